/*
 * Lists the sports a user has recorded for one day and lets them change the day, search for a
 * sport to add, open a record to edit, or delete one. The day lives only in dateBtn's text, which
 * each RecSportTask sends to the schedule service. That text comes from the ScheduleDate extra, or
 * else from the server, with the device clock used when the server returns null. A long press
 * stores the row's record id in _recSportId before the context menu opens, and the menu's delete
 * task sends that id. A tap fetches the full sport and hands it, with the record's minutes and
 * date, to RecSportDescPage.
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
import cn.com.calrera.kangbao.vo.RecSportVo;
import cn.com.calrera.kangbao.vo.SportBriefVo;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RecSportPage extends BaseActivity {
	private Button searchBtns;
	private Button dateBtn;
	private Button zaocanBtn;
	private Button wucanBtn;
	private Button wancanBtn;
	private Button jiacanBtn;
	private ListView listView;
	private EditText searchEdit;
	private View line2;
	private TextView titleView;
	private TextView loading;
	private TextView noneText;

	private static final int DAILOG_DATEPICK = 1;
	/**
	 * Id of the context menu's one entry, matched in onContextItemSelected.
	 */
	private static final int ITEM_DEL = Menu.FIRST;

	/**
	 * Replaced by every RecSportTask result; the adapter reads this field directly, so it reflects
	 * whatever list arrived last.
	 */
	private ArrayList<RecSportVo> recSportList;
	private IDataProvider dataProvider;
	private IScheduleProvider scheduleProvider;
	private ISysProvider sysProvider;
	
	/**
	 * Set by the long-press listener and read by DelRecSportTask; it holds the id of the last row
	 * pressed.
	 */
	private String _recSportId;
	
	@Override
	public void initialActivityUI() {
		// The layout must be set before initComponent looks up views in it.
		setContentView(R.layout.record_food);
		initComponent();
		initialService();
		initialValue();
	}
	
	private void initialService() {
		scheduleProvider = new RemoteScheduleProvider(this);
		dataProvider = new RemoteDataProvider(this);
		sysProvider = new RemoteSysProvider(this);
	}

	private void initialValue() {
		Intent intent = getIntent();
		// RecSportDescPage sets this after a save so the list reopens on the saved day.
		String scheduleDate = intent.getStringExtra("ScheduleDate");
		titleView.setText(getString(R.string.SPORT_TOOL));
		if (StringHelper.isEmpty(scheduleDate)) {
			// The server's date is fetched off the main thread; the list loads once it is shown.
			new ServerDateTask() {
				@Override
				protected void onPostExecute(Date curDateTime) {
					if (curDateTime == null) {
						curDateTime = new Date();
					}
					String now = DateHelper.format(curDateTime);	
					dateBtn.setText(now);
					// The first load starts here, because onResume skips loading while the date
					// button is still empty.
					new RecSportTask().execute(1);
				}
			}.execute(sysProvider);
		} else {
			// This branch starts no load of its own.
			dateBtn.setText(scheduleDate);
		}
		dateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DAILOG_DATEPICK);
			}
		});
		
		searchBtns.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String search = RecSportPage.this.searchEdit.getText().toString();
                if (StringHelper.isEmpty(search)) {
                        Toast.makeText(RecSportPage.this, "关键字不能为空", Toast.LENGTH_SHORT)
                                        .show();
                } else {
                        Intent intent = new Intent(RecSportPage.this,SearchSportPage.class);
                        intent.putExtra("query", search);
                        // The current day is forwarded so a sport added from search is recorded on
                        // the day being viewed.
                        intent.putExtra("RecDate", dateBtn.getText().toString());
                        startActivity(intent);
                }
            }
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
		          RecViewHolder vHolder = (RecViewHolder)view.getTag();
		          // Returning false lets the long press go on to the context menu registered
		          // below, so the id is already stored when delete is chosen.
		          _recSportId = String.valueOf(vHolder.sportVo.getRecSportId());
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			   // The tag is the RecViewHolder set in getView, whose sportVo is the record bound to
			   // this row.
			   RecViewHolder vHolder = (RecViewHolder)view.getTag();
			   final RecSportVo sportVo = vHolder.sportVo;
			   // The sport is fetched off the main thread, then the edit page opens.
			   new AsyncTask<Object, Void, SportBriefVo>() {
				   @Override
				   protected SportBriefVo doInBackground(Object... params) {
					   // Only the record's sport id is known here; the edit page needs the full
					   // sport for its name, heat and id.
					   return dataProvider.getSport(sportVo.getSportId());
				   }
				   @Override
				   protected void onPostExecute(SportBriefVo detail) {
					   Intent intent = new Intent(RecSportPage.this, RecSportDescPage.class);
					   intent.putExtra("Detail", detail);
					   // Minutes and date pre-fill the edit page, which then skips fetching the
					   // server date.
					   intent.putExtra("RecMinutes", sportVo.getRecMinutes());
					   intent.putExtra("RecDate", DateHelper.format(sportVo.getRecDate()));
					   startActivity(intent);
					   // This page closes; a successful save on the edit page starts a new list
					   // page for the saved day.
					   finish();
				   }
			   }.execute();
			}
		});
		registerForContextMenu(listView);
	}

	public void initComponent() {
        loading = (TextView)findViewById(R.id.Loading);
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		zaocanBtn = (Button) findViewById(R.id.zaocanBtn);
		wucanBtn = (Button) findViewById(R.id.wucanBtn);
		wancanBtn = (Button) findViewById(R.id.wancanBtn);
		jiacanBtn = (Button) findViewById(R.id.jiacanBtn);
		searchBtns = (Button) findViewById(R.id.searchBtns);
		dateBtn = (Button) findViewById(R.id.dateBtn);
        titleView = (TextView) findViewById(R.id.topMenuTitle);
        listView = (ListView) findViewById(R.id.list);
        noneText = (TextView) findViewById(R.id.noneText);
        line2 = findViewById(R.id.line2);
        
        // The loading label is shown only while RecSportTask runs; the meal buttons and divider of
        // the shared layout are hidden for sports.
        loading.setVisibility(View.GONE);
        zaocanBtn.setVisibility(View.GONE);
		wucanBtn.setVisibility(View.GONE);
		wancanBtn.setVisibility(View.GONE);
		jiacanBtn.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		searchEdit.setHint("运动名称");
		noneText.setText("目前没有内容，请在上方的搜索框中查找你需要的运动，并将其添加到运动列表中。");
		noneText.setVisibility(View.GONE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog _dialog = null;
		if (DAILOG_DATEPICK == id) {
			// Opens on the phone's date; the server's replaces it once it arrives.
			Date curDateTime = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(curDateTime);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			_dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Same unpadded year-month-day text as the edit page; the list is
							// reloaded for the new day.
							dateBtn.setText(year+"-"+(monthOfYear + 1)+"-"+dayOfMonth);
							new RecSportTask().execute(1);
						}
					}, year, month, day);
			showServerDate(sysProvider, (DatePickerDialog) _dialog);
		}
		return _dialog;
	}
    protected void onResume(){
    	super.onResume();
    	MobclickAgent.onResume(this);
    	// Reloads every time the page returns to the foreground, so records added from search or
    	// edit show up. The same load runs after a date change and after a delete. Without a date
    	// yet, the load starts when the server's date arrives.
    	if (dateBtn.length() != 0)
    		new RecSportTask().execute(1);
    }
    
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
		
	@Override
	public int getBottomButtonId() {
		return R.id.radio_record;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Registered on listView, so this single entry appears for any row's long press.
		menu.add(0, ITEM_DEL, 0, "删除该记录");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	    case ITEM_DEL:
	    	// Deletes whichever record _recSportId points to, which is the row long-pressed last.
	    	new DelRecSportTask().execute();
	      break;
	  }
	  // True for any item id, so every selection counts as handled.
	  return true;
	}
	
	final class DelRecSportTask extends AsyncTask<Object, Void, Void> {
        
		private String delResult;
		
		@Override
		protected Void doInBackground(Object...items) {
			// The reply is compared with SUCCESS on the main thread; a null reply counts as
			// failure.
			delResult = scheduleProvider.deleteRecSport(_recSportId);
			return null;
		}
		
		@Override 
        protected void onPostExecute(Void result){
                if(PageHelper.SUCCESS.equals(delResult))
                	{
	                     Toast.makeText(RecSportPage.this, "删除记录成功!", Toast.LENGTH_SHORT).show();
	                     // On success the list reloads for the current day so the deleted row
	                     // disappears.
	                     new RecSportTask().execute(1);
                	}
                else
                	{
	                    Toast.makeText(RecSportPage.this, "删除记录不成功!", Toast.LENGTH_SHORT).show();
                	}
         }
	}
	
	final class RecSportTask extends AsyncTask<Object, Void, ArrayList<RecSportVo>> {
		@Override 
        protected void onPreExecute(){
               // The loading label stays up and the empty-list hint stays hidden until the reply
               // arrives.
               loading.setVisibility(View.VISIBLE);
	           noneText.setVisibility(View.GONE);
         }
		
		@Override
		protected ArrayList<RecSportVo> doInBackground(Object...items) {
			// The cookie user's first two entries and the date button's text are the query for the
			// service.
			String[] userInfo = PageHelper.getCookieUser(RecSportPage.this);
			return scheduleProvider.findRecSportsByDate(userInfo[0],userInfo[1],dateBtn.getText().toString());
		}
		
		@Override 
        protected void onPostExecute(ArrayList<RecSportVo> list){
			  // The reply replaces the rows shown before, here on the main thread where the adapter
			  // reads them, so overlapping reloads show no row twice.
			  recSportList = list;
			  loading.setVisibility(View.GONE);
              if(recSportList!=null&&recSportList.size()!=0)
             {
                 // The adapter is created on the first non-empty result; later results only notify
                 // it, since it reads recSportList itself.
                 if (listView.getAdapter()==null) {
                          listView.setAdapter(new RecSportListAdapter());
                   }else{
                	      ((RecSportListAdapter)listView.getAdapter()).notifyDataSetChanged();
                   }
             }
             else
             {
                 // Shown only when no rows exist; the hint tells the user to search and add a
                 // sport, and the list drops the rows shown before.
                 noneText.setVisibility(View.VISIBLE);
                 if (listView.getAdapter() != null)
                	 ((RecSportListAdapter) listView.getAdapter()).notifyDataSetChanged();
             }
         }
	}
	
	final class RecSportListAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater = LayoutInflater.from(RecSportPage.this);
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecViewHolder holder;
		    // Recycled rows keep their holder in the tag, so inflating and view lookups happen
		    // once per row view.
		    if (convertView == null) {
		       convertView = mInflater.inflate(R.layout.record_food_item, null);
		       holder = new RecViewHolder();
		       holder.txtTitle = (TextView) convertView.findViewById(R.id.foodtitle);
		       holder.txtWeight = (TextView) convertView.findViewById(R.id.foodweight);
		       holder.lblWeight = (TextView) convertView.findViewById(R.id.weightText);
		       holder.txtFoodHeat = (TextView) convertView.findViewById(R.id.foodheat);
		       convertView.setTag(holder);
		    } else {
		       holder = (RecViewHolder) convertView.getTag();
		    }
		    RecSportVo recSportVo = recSportList.get(position);
		    holder.txtTitle.setText(recSportVo.getSportName());
		    holder.lblWeight.setText(getString(R.string.SPORT_TIME_TITLE));
		    // The minutes are followed by the time unit; 30 minutes shows as "30" plus TIME_UNIT.
		    holder.txtWeight.setText(new StringBuilder("").append(recSportVo.getRecMinutes()).
		    		append(getString(R.string.TIME_UNIT)));
		    holder.txtFoodHeat.setText(new StringBuilder("").append(recSportVo.getSportHeat()).append(getString(R.string.HEAT_UNIT)));
		    // Reset on every bind so a recycled row view carries the record now at its position,
		    // which the click handlers rely on.
		    holder.sportVo = recSportVo;
		    return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; record ids are read from the holder instead.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return recSportList.get(position);
		}

		@Override
		public int getCount() {
			// Count of the list from the latest RecSportTask.
			return recSportList.size();
		}
	}
	
	/**
	 * Caches one row's views and the record bound to them; stored as the row view's tag.
	 */
	class RecViewHolder {
			public TextView txtTitle;
			public TextView txtWeight;
			public TextView lblWeight;
			public TextView txtFoodHeat;
			public RecSportVo sportVo;
		}
}
