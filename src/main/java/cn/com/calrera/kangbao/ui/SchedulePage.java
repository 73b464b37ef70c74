/*
 * Shows the signed-in user's daily health records as a paged list that loads more rows as the user
 * scrolls, and opens the food, sport and weight entry pages from buttons or from a row's context
 * menu. ScheduleTask fetches one page through scheduleProvider off the main thread and fills in
 * BMR values from the user's cookie data. Back on the main thread it makes that page scheduleList
 * or appends it, and ScheduleListAdapter reads that list directly. The scroll listener and the
 * task share the startup and stopExec flags, so only one load runs at a time and paging ends after
 * an empty page. onResume clears the list and starts again at page 1.
 */
package cn.com.calrera.kangbao.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrera.kangbao.core.BaseActivity;
import cn.com.calrera.kangbao.helper.DateHelper;
import cn.com.calrera.kangbao.helper.PageHelper;
import cn.com.calrera.kangbao.service.IScheduleProvider;
import cn.com.calrera.kangbao.service.impl.RemoteScheduleProvider;
import cn.com.calrera.kangbao.vo.DailyRecordVo;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

/**
 * 日常活动记录列表画面
 */
public class SchedulePage extends BaseActivity{

	/**
	 * Context menu item ids; onContextItemSelected switches on the same values to choose which
	 * page to open.
	 */
	private final static int ITEM_FOOD = 1;
	private final static int ITEM_SPORT = 2;
	private final static int ITEM_WEIGHT = 3;
	private ListView scheduleListView;
	private TextView loading, noneText;
	/**
	 * True from a task's onPreExecute until its onPostExecute, so the scroll listener starts no
	 * second load while one is running.
	 */
	private boolean startup;
	private ArrayList<DailyRecordVo> scheduleList;
    /**
     * Date text of the last long-pressed row, exactly as the row shows it; sent as the
     * ScheduleDate extra when a context menu item opens an entry page.
     */
    private String recDate;
	
    /**
     * Set when a page comes back null or empty; only onResume clears it again.
     */
    private boolean stopExec = false;
    /**
     * Number of the last page requested; it starts at 1 and grows by one with each load started by
     * scrolling.
     */
    private int pageIndex = 1;
    
    private IScheduleProvider scheduleProvider;
    
	@Override
	public void initialActivityUI() {
		setContentView(R.layout.schedule);
		((TextView)findViewById(R.id.topMenuTitle)).setText("健康记录");
		
		scheduleList = new ArrayList<DailyRecordVo>();
		scheduleListView = (ListView)findViewById(R.id.schedulelist);
		loading = (TextView)findViewById(R.id.Loading);
		noneText = (TextView) findViewById(R.id.noneText);
		scheduleProvider = new RemoteScheduleProvider(this);
		
		scheduleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The callback also fires on layout changes, so an empty list is skipped. Example:
				// with 20 rows from page 1 and row 19 visible, pageIndex becomes 2 and page 2 is
				// fetched.
				if(view.getCount() != 0) {
					// 滚动到底时查下一页
					if(view.getLastVisiblePosition() == view.getCount() - 1 && !startup && !stopExec)
						new ScheduleTask().execute(++pageIndex);
				}
			}
		});
		
		scheduleListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press runs before the context menu is built, so recDate holds this row's
				// date by the time a menu item is chosen.
				ScheduleViewHolder vHolder = (ScheduleViewHolder)view.getTag();
				recDate=vHolder.txtScheduelTime.getText().toString();
				// Returning false lets the long press go on to open the registered context menu.
				return false;
			}
		});
		
		registerForContextMenu(scheduleListView);
		Toast.makeText(this, "按某项可弹出选择框!", Toast.LENGTH_SHORT).show();
	Button btnRecFood =  (Button) findViewById(R.id.btnRecFood);
	btnRecFood.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SchedulePage.this, RecFoodPage.class);	
				
				startActivity(intent);
			}
		});
		
		
		Button btnRecSport =  (Button) findViewById(R.id.btnRecSport);
		btnRecSport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SchedulePage.this, RecSportPage.class);	
				
				startActivity(intent);
			}
		});
		
		
		Button btnRecWeight =  (Button) findViewById(R.id.btnRecWeight);
		btnRecWeight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SchedulePage.this, RecWeightPage.class);	
				
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 重新从第一页加载记录
		if(scheduleList != null) {
			scheduleList.clear();
			// The list is told at once, so it shows no rows of the records before.
			if(scheduleListView.getAdapter() != null)
				((ScheduleListAdapter)scheduleListView.getAdapter()).notifyDataSetChanged();
			stopExec = false;
			pageIndex = 1;
		}
		// After the reset above, pageIndex is 1 here, so each return to this page fetches page 1
		// again.
		new ScheduleTask().execute(pageIndex);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		// The same three items appear for every row; the row itself is identified only through
		// recDate.
		menu.add(0, ITEM_FOOD, 0, "修改食物");
		menu.add(0, ITEM_SPORT, 0, "修改运动");
		menu.add(0, ITEM_WEIGHT, 0, "修改体重");

        return;
    }

	@Override
	public int getBottomButtonId() {
		return R.id.radio_record;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Each case opens its entry page with the saved recDate. The method returns true for any
		// id, including ids it does not know.
		switch (item.getItemId()) {
		case ITEM_FOOD:
			{
                Intent intent = new Intent(this, RecFoodPage.class);	
                intent.putExtra("ScheduleDate", recDate);
				startActivity(intent);
				break;
			}
		case ITEM_SPORT:
			{
                Intent intent = new Intent(this, RecSportPage.class);	
                intent.putExtra("ScheduleDate", recDate);
				startActivity(intent);
				break;
			}
			
		case ITEM_WEIGHT:
			{
                Intent intent = new Intent(this, RecWeightPage.class);	
                intent.putExtra("ScheduleDate", recDate);
				startActivity(intent);
				break;
			}
		default:
			break;
		}
		
		return true;
			
	}

	/**
	 * Reads the outer scheduleList field on every call. That is why replacing or extending that
	 * list and then calling notifyDataSetChanged is enough to refresh the rows.
	 */
	final class ScheduleListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		public ScheduleListAdapter() {
			mInflater = LayoutInflater.from(SchedulePage.this);
		}
		
		@Override
		public int getCount() {
			return scheduleList.size();
		}

		@Override
		public Object getItem(int position) {
			return scheduleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScheduleViewHolder holder;
			
			// A new row gets its views looked up once and stored in its tag; a recycled row reuses
			// that holder.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.schedule_item, null);
				holder = new ScheduleViewHolder();

				holder.txtScheduelTime = (TextView)convertView.findViewById(R.id.scheduleTime);
				holder.txtWeight = (TextView)convertView.findViewById(R.id.weight);
				holder.txtFoodHeat = (TextView)convertView.findViewById(R.id.eatFoodHeat);
				holder.txtSportHeat = (TextView)convertView.findViewById(R.id.doSportHeat);
				holder.txtBMR = (TextView)convertView.findViewById(R.id.BMR);
				holder.txtKK = (TextView)convertView.findViewById(R.id.KK);
				
				convertView.setTag(holder);
			} else {
				holder = (ScheduleViewHolder) convertView.getTag();
			}
			
			DailyRecordVo dailyRec = scheduleList.get(position);
			
			holder.txtScheduelTime.setText(DateHelper.format(dailyRec.getRecordDate()));
			holder.txtWeight.setText("" + dailyRec.getWeight() + getString(R.string.WEIGHT_UNIT));
			holder.txtFoodHeat.setText("" + dailyRec.getFoodHeat() + getString(R.string.HEAT_UNIT));
			holder.txtSportHeat.setText("" + dailyRec.getSportHeat() + getString(R.string.HEAT_UNIT));
			// A BMR of zero or less is shown as "--" followed by the unit, not as a number.
			holder.txtBMR.setText( dailyRec.getMBR() <= 0 ? "--" + getString(R.string.HEAT_UNIT) : "" + dailyRec.getMBR() + getString(R.string.HEAT_UNIT));
			holder.txtKK.setText("" + dailyRec.getLST() + getString(R.string.HEAT_UNIT));
				
			return convertView;
		}
		
	}
	
	/**
	 * Text views of one row; the long-click listener reads txtScheduelTime from it.
	 */
	class ScheduleViewHolder {
		public TextView txtScheduelTime;
		public TextView txtWeight;
		public TextView txtFoodHeat;
		public TextView txtSportHeat;
		public TextView txtBMR;
		public TextView txtKK;
	}
	

	final class ScheduleTask extends AsyncTask<Object, Void, ArrayList<DailyRecordVo>> {

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			startup = true;
		}
		
		@Override
		protected ArrayList<DailyRecordVo> doInBackground(Object... vals) {
			// The first two cookie entries go to the record query and the next three to the BMR
			// calculation, so the array needs at least five entries.
			String[] userInfo = PageHelper.getCookieUser(SchedulePage.this);
			
			// vals[0] must be the Integer page number passed to execute.
			ArrayList<DailyRecordVo> list = scheduleProvider.findDailyRecords(userInfo[0], userInfo[1], (Integer)vals[0]);
			PageHelper.calBMRInDailyRecordVoList(list, userInfo[2], userInfo[3], userInfo[4]);
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<DailyRecordVo> list) {
			// A null or empty page means there is no more data, so paging stops here. The list the
			// adapter reads changes here, on the main thread.
			if(list != null && list.size() != 0) {
				// 新纪录时直接新增
				if(scheduleList == null || scheduleList.size() == 0)
					scheduleList = list;
				else
					scheduleList.addAll(list);
			} else
				stopExec = true;
			
			loading.setVisibility(View.GONE);
			// The empty-state text shows only when no record is held at all, whether from this
			// page or from earlier ones.
			if(scheduleList == null || scheduleList.size() == 0) {
				noneText.setVisibility(View.VISIBLE);
			} else {
				noneText.setVisibility(View.GONE);
				// The end-of-data toast appears only when some records are already on screen.
				if(stopExec)
					Toast.makeText(SchedulePage.this, R.string.NOT_FOUND_TIP, Toast.LENGTH_SHORT).show();
				
				// The adapter is created when the first data arrives; later loads only notify it.
				if(scheduleListView.getAdapter() == null)
					scheduleListView.setAdapter(new ScheduleListAdapter());
				else
					((ScheduleListAdapter)scheduleListView.getAdapter()).notifyDataSetChanged();
			}
				
			// Cleared last, after the list and adapter are up to date, so the next scroll can
			// start a load.
			startup = false;
		}
	}

}
