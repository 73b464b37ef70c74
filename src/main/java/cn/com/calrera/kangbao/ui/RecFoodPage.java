/*
 * Lists the logged-in user's recorded foods for one date and one meal, and from there lets the
 * user change the date or meal, search for foods, reopen a record for editing, or delete it. The
 * date is held only as the date button's text and the meal in timeTag; RecFoodTask reads both,
 * then replaces recFoodList, which RecFoodListAdapter reads on each call. Each meal button sets
 * timeTag and starts a load. The date picker, the server-date arrival, onResume and a successful
 * delete all reload by clicking the breakfast button, so they always return to the first meal. A
 * long press stores the record's id in _recFoodId, which the context-menu delete then uses.
 */
package cn.com.calrera.kangbao.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrera.kangbao.R;
import cn.com.calrera.kangbao.core.BaseActivity;
import cn.com.calrera.kangbao.helper.DateHelper;
import cn.com.calrera.kangbao.helper.PageHelper;
import cn.com.calrera.kangbao.helper.StringHelper;
import cn.com.calrera.kangbao.service.IDataProvider;
import cn.com.calrera.kangbao.service.IScheduleProvider;
import cn.com.calrera.kangbao.service.ISysProvider;
import cn.com.calrera.kangbao.service.impl.RemoteDataProvider;
import cn.com.calrera.kangbao.service.impl.RemoteScheduleProvider;
import cn.com.calrera.kangbao.service.impl.RemoteSysProvider;
import cn.com.calrera.kangbao.vo.FoodDescVo;
import cn.com.calrera.kangbao.vo.RecFoodVo;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RecFoodPage extends BaseActivity {
	private static final int DAILOG_DATEPICK = 1; //日期选择对话框
	/**
	 * Id of the context menu's single delete item, matched in onContextItemSelected.
	 */
	private static final int ITEM_DEL = Menu.FIRST;

	private int pageIndex = 1;
	/**
	 * Set by the item long-click listener before the context menu opens, and read by
	 * DelRecFoodTask.
	 */
	private String _recFoodId;
	private int timeTag = PageHelper.ZAOCAN;
	/**
	 * The adapter reads this field on each call, so assigning a new list in RecFoodTask is enough
	 * to change the rows shown.
	 */
	private ArrayList<RecFoodVo> recFoodList;
	
	private EditText searchEdit;
	private Button searchBtns;
	private Button dateBtn,zaocanBtn,wucanBtn,wancanBtn,jiacanBtn;
	private ListView listView;
	private TextView loading;
	private TextView noneText;
	private TextView titleView;

	private IScheduleProvider scheduleProvider;
	private ISysProvider sysProvider;
	private IDataProvider dataProvider;

	@Override
	public void initialActivityUI() {
		if(!PageHelper.checkLogin(this)) {
			Intent intent = new Intent(this, LoginPage.class);
			startActivity(intent);
			Toast.makeText(this, R.string.NO_ACCESS_TIP, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			setContentView(R.layout.record_food);
			// Services first, then views, then values: the listeners attached in initialValue use
			// both the providers and the views.
			initialService();
			initComponent();
			initialValue();
		}
	}

	/**
	 * 初始化所需的服务对象
	 */
	private void initialService(){
		scheduleProvider = new RemoteScheduleProvider(this);
		sysProvider = new RemoteSysProvider(this);
		dataProvider = new RemoteDataProvider(this);
	}

	/**
	 * 初始化数据
	 */
	private void initialValue() {
		Intent intent = getIntent(); 
		String scheduleDate = intent.getStringExtra("ScheduleDate");
		titleView.setText(getString(R.string.FOOD_TOOL));
		if(StringHelper.isEmpty(scheduleDate)) {
			// 服务器时间在后台取得，有了日期再查询第一餐的记录
			new ServerDateTask() {
				@Override
				protected void onPostExecute(Date curDateTime) {
					if(curDateTime == null)
						curDateTime = new Date(); // 取当前时间为记录时间
					String now = DateHelper.format(curDateTime);
					dateBtn.setText(now);
					// Starts the first load only once a date is on the button; the click sets the
					// meal to breakfast and starts RecFoodTask.
					zaocanBtn.performClick();
				}
			}.execute(sysProvider);
		} else
			dateBtn.setText(scheduleDate);

		searchBtns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String search = searchEdit.getText().toString();
				// An empty keyword is refused with a toast, and the search page is not opened.
				if(StringHelper.isEmpty(search))
					Toast.makeText(RecFoodPage.this, "关键字不能为空", Toast.LENGTH_SHORT).show();
				else {
					Intent intent = new Intent(RecFoodPage.this, SearchFoodPage.class);
					intent.putExtra("query", search);
					// Passes the shown date on, so a food found by the search is recorded on the
					// date being viewed.
					intent.putExtra("RecDate", dateBtn.getText().toString());
					startActivity(intent);
				}
			}
		});
		
		dateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DAILOG_DATEPICK);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The holder attached by RecFoodListAdapter.getView carries the row's record.
				RecViewHolder vHolder = (RecViewHolder) view.getTag();
				_recFoodId = String.valueOf(vHolder.foodVo.getRecFoodId());
				// Returning false lets the long press go on to open the context menu registered
				// below, so _recFoodId is already set when delete is chosen.
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		RecViewHolder vHolder = (RecViewHolder) view.getTag();
	    		final RecFoodVo foodVo = vHolder.foodVo;
	    		// 食物详细资料在后台取得后再打开记录画面
	    		new AsyncTask<Object, Void, FoodDescVo>() {
	    			@Override
	    			protected FoodDescVo doInBackground(Object... params) {
	    				return dataProvider.getFood(foodVo.getFoodId());
	    			}
	    			@Override
	    			protected void onPostExecute(FoodDescVo detail) {
	    				Intent intent = new Intent(RecFoodPage.this, RecFoodDescPage.class);
	    				// These extra keys are the ones RecFoodDescPage reads, so the record page
	    				// opens with this record's meal, weight and date already filled in.
	    				intent.putExtra("Detail", detail); // 传入食物详细资料
	    				intent.putExtra("TimeTag", foodVo.getTimeTag());
	    				intent.putExtra("RecWeight", foodVo.getRecWeight());
	    				intent.putExtra("RecDate", DateHelper.format(foodVo.getRecDate()));
	    				startActivity(intent);
	    			}
	    		}.execute();
	    	}
	    });
	    registerForContextMenu(listView);

	    // The listener holds no state of its own; it tells the buttons apart by the clicked view.
	    zaocanBtn.setOnClickListener(new MealOnClickListener());
	    wucanBtn.setOnClickListener(new MealOnClickListener());
	    wancanBtn.setOnClickListener(new MealOnClickListener());
	    jiacanBtn.setOnClickListener(new MealOnClickListener());
	}

	/**
	 * 初始化控件
	 */
	private void initComponent() {
		loading = (TextView) findViewById(R.id.Loading);
		noneText=(TextView)findViewById(R.id.noneText);
		searchEdit=(EditText)findViewById(R.id.searchEdit);
		zaocanBtn=(Button)findViewById(R.id.zaocanBtn);
		wucanBtn=(Button)findViewById(R.id.wucanBtn);
		wancanBtn=(Button)findViewById(R.id.wancanBtn);
		jiacanBtn=(Button)findViewById(R.id.jiacanBtn);
		searchBtns=(Button)findViewById(R.id.searchBtns);
		dateBtn = (Button) findViewById(R.id.dateBtn);
		titleView = (TextView) findViewById(R.id.topMenuTitle);
		listView = (ListView) findViewById(R.id.list);
		recFoodList = new ArrayList<RecFoodVo>();
		// The "no records" hint stays hidden until a load comes back empty.
		noneText.setVisibility(View.GONE);
	}

	@Override
	public int getBottomButtonId() {
		return R.id.radio_record;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The button is null when login failed. Clicking it reloads the first meal on every
		// return, for example after saving a record. Without a date yet, the load starts when
		// the server's date arrives.
		if(zaocanBtn != null && dateBtn.length() != 0)
			zaocanBtn.performClick();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Keeps a row's views and the record it shows, so that the click handlers can get the record
	 * back from view.getTag().
	 */
	class RecViewHolder {
		public TextView txtFoodTitle;
		public TextView txtWeight;
		public TextView txtFoodHeat;
		public RecFoodVo foodVo;
	}

	/**
	 * 食物记录列表
	 */
	final class RecFoodListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public RecFoodListAdapter() {
			mInflater = LayoutInflater.from(RecFoodPage.this);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecViewHolder holder;
			// A recycled row already carries its holder, so rows are inflated only when no view is
			// passed in.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.record_food_item,null);
				holder = new RecViewHolder();
				holder.txtFoodTitle = (TextView) convertView.findViewById(R.id.foodtitle);
				holder.txtWeight = (TextView) convertView.findViewById(R.id.foodweight);
				holder.txtFoodHeat = (TextView) convertView.findViewById(R.id.foodheat);
				convertView.setTag(holder);
			} else {
				holder = (RecViewHolder) convertView.getTag();
			}
			RecFoodVo recFoodVo = recFoodList.get(position);
			holder.txtFoodTitle.setText(recFoodVo.getFoodName());
			// Weight and heat are shown as stored, each followed by its unit string.
			holder.txtWeight.setText(new StringBuilder("").append(recFoodVo.getRecWeight()).append(getString(R.string.WEIGHT_UNIT)));
			holder.txtFoodHeat.setText(new StringBuilder("").append(recFoodVo.getFoodHeat()).append(getString(R.string.HEAT_UNIT)));
			holder.foodVo = recFoodVo;
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position, and no handler here reads it.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return recFoodList.get(position);
		}

		@Override
		public int getCount() {
			return recFoodList.size();
		}
	}

	/**
	 * 执行查询食物的异步任务
	 */
	final class RecFoodTask extends AsyncTask<Object, Void, ArrayList<RecFoodVo>>{
		@Override
	    protected void onPreExecute() {
			// The loading text shows and the empty hint hides while the request is running.
			loading.setVisibility(View.VISIBLE);
			noneText.setVisibility(View.GONE);
		}
		@Override
	    protected ArrayList<RecFoodVo> doInBackground(Object... params) {
			// The request uses the button's date text and the current timeTag, read when the task
			// runs.
			String[] userInfo = PageHelper.getCookieUser(RecFoodPage.this);
			return scheduleProvider.findRecFoodsByDate(
					userInfo[0], userInfo[1], dateBtn.getText().toString(), timeTag);
	    }
	    @Override
	    protected void onPostExecute(ArrayList<RecFoodVo> list) {
			// 向Adapter填充数据: the fetched records replace those of the meal or date before, here
			// on the main thread where the adapter reads them, so overlapping loads add nothing twice.
			recFoodList = list;
			loading.setVisibility(View.GONE);
			// On an empty result the hint is shown, and the list drops the rows of the meal before.
			if (recFoodList == null || recFoodList.size() == 0) {// 文字提示
				noneText.setVisibility(View.VISIBLE);
				if (listView.getAdapter() != null)
					((RecFoodListAdapter) listView.getAdapter()).notifyDataSetChanged();
			}else{
				if (listView.getAdapter()== null) {
					// The adapter is created only on the first non-empty result; after that, the
					// same adapter is refreshed.
					listView.setAdapter(new RecFoodListAdapter());
				} else {
					((RecFoodListAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
			}
	    }
	}

	// 上下文菜单
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu has a single item; the record it deletes is the one last long-pressed.
		menu.add(Menu.NONE, ITEM_DEL, Menu.NONE, "删除该记录");
	}

	// 上下文菜单的选择
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM_DEL: {
			new DelRecFoodTask().execute();
			break;
		}
		}
		// The selection is reported as handled for any item.
		return true;
	}

	/**
	 * 删除食物记录
	 */
	final class DelRecFoodTask extends AsyncTask<Object, Void, Void> {
		private String delResult;
		@Override
	    protected Void doInBackground(Object... params) {
			// delResult holds the service's reply; only the success value counts as deleted.
			delResult = scheduleProvider.deleteRecFood(_recFoodId);
	        return null;
	    }
	    @Override
	    protected void onPostExecute(Void result) {
			if(PageHelper.SUCCESS.equals(delResult)) {
				Toast.makeText(RecFoodPage.this, "删除记录成功!", Toast.LENGTH_SHORT).show();
				// After a delete the list reloads with the breakfast meal, whichever meal was
				// being shown.
				zaocanBtn.performClick();
			} else {
				Toast.makeText(RecFoodPage.this, "删除记录不成功!", Toast.LENGTH_SHORT).show();
			}
	    }
	}

	class MealOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// All four buttons are reset to their plain drawables, and then only the clicked one
			// gets its underscored, highlighted drawable.
			zaocanBtn.setBackgroundResource(R.drawable.zaocan);
			wucanBtn.setBackgroundResource(R.drawable.wucan);
			wancanBtn.setBackgroundResource(R.drawable.wancan);
			jiacanBtn.setBackgroundResource(R.drawable.jiacan);
			if (v.equals(zaocanBtn)){
				timeTag = PageHelper.ZAOCAN;
				zaocanBtn.setBackgroundResource(R.drawable.zaocan_);
			} else if (v.equals(wucanBtn)) {
				timeTag = PageHelper.WUCAN;
				wucanBtn.setBackgroundResource(R.drawable.wucan_);
			} else if (v.equals(wancanBtn)) {
				timeTag = PageHelper.WANCAN;
				wancanBtn.setBackgroundResource(R.drawable.wancan_);
			} else if (v.equals(jiacanBtn)) {
				timeTag = PageHelper.JIACAN;
				jiacanBtn.setBackgroundResource(R.drawable.jiacan_);
			}
			// The task's records replace those of the previous meal or date.
			new RecFoodTask().execute(pageIndex);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The activity builds this dialog once. It opens on today by the phone's time, and moves to
		// today by server time once that arrives.
		if (DAILOG_DATEPICK == id) {
			Date curDateTime = new Date();// 获得手机当前时间
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(curDateTime);

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The month is zero-based, so 1 is added, and there is no zero padding:
					// monthOfYear 0 with dayOfMonth 9 gives a text ending in "-1-9".
					dateBtn.setText(year + "-" + (monthOfYear+1) + "-" + dayOfMonth);
					// Picking a date reloads the list for that date, starting from the breakfast
					// meal.
					if(zaocanBtn != null)
						zaocanBtn.performClick();
				}
			}, year, month, day);
			showServerDate(sysProvider, (DatePickerDialog) dialog); // 获得服务器当前时间
		} 
		
		return dialog;
	}
}
