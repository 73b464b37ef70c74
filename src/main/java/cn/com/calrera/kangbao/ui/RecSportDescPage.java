/*
 * Records how many minutes a logged-in user spent on one sport and on which day, and sends that
 * record to the schedule service. The sport, any earlier minutes and the date arrive as intent
 * extras. They are shown in the shared food-record layout, with its food-only widgets hidden.
 * SaveTask checks the minutes and posts the record off the main thread. On success it opens
 * RecSportPage for the saved day and closes this page. Views must be looked up and the extras read
 * before initValues writes into them, and initService must run before it because the date fetch
 * uses sysProvider.
 */
package cn.com.calrera.kangbao.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrera.kangbao.R;
import cn.com.calrera.kangbao.core.BaseActivity;
import cn.com.calrera.kangbao.helper.DateHelper;
import cn.com.calrera.kangbao.helper.PageHelper;
import cn.com.calrera.kangbao.helper.StringHelper;
import cn.com.calrera.kangbao.service.IScheduleProvider;
import cn.com.calrera.kangbao.service.ISysProvider;
import cn.com.calrera.kangbao.service.impl.RemoteScheduleProvider;
import cn.com.calrera.kangbao.service.impl.RemoteSysProvider;
import cn.com.calrera.kangbao.vo.SportBriefVo;

import com.mobclick.android.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class RecSportDescPage extends BaseActivity {

	/**
	 * Dialog id passed to showDialog by the date button and matched in onCreateDialog.
	 */
	public static final int DAILOG_DATEPICK = 1;
	private Button datetimeBtn;
	private Button submitBtn;
	private Button backfBtn;
	private Spinner typesSpinner;
	private LinearLayout textLayout;
	private TextView titleTxt;
	private TextView heatTxt;
	private EditText costTimeTxt;
	private TextView zlText;
	private TextView dwText;

	private ISysProvider sysProvider;
	private IScheduleProvider scheduleProvider;

	private SportBriefVo detail;
	/**
	 * Holds -1 when the launching intent carried no RecMinutes; initValues then shows
	 * DEFAULT_REC_MINUTES instead.
	 */
	private int recMinutes;
	private String recDate;
	private static final String DEFAULT_REC_MINUTES = "60";
	
	@Override
	public void initialActivityUI() {
		// Without a login the page never builds its views: it opens LoginPage, shows a tip and
		// finishes.
		if (!PageHelper.checkLogin(this)) {
			Intent intent = new Intent(this, LoginPage.class);
			startActivity(intent);
			Toast.makeText(this, R.string.NO_ACCESS_TIP,Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// initComponet runs first because initValues writes into the views it looks up.
			setContentView(R.layout.food_recordcontent);
			initComponet();
			fetchDeliveryData();
			initService();
			initValues();
		}
	}
	
	private void fetchDeliveryData() {
		Intent intent = getIntent();
		// initValues and SaveTask read detail for the name, heat and id, so the caller must supply
		// this extra.
		this.detail = (SportBriefVo)intent.getSerializableExtra("Detail");
		this.recMinutes = intent.getIntExtra("RecMinutes", -1);
		this.recDate = intent.getStringExtra("RecDate");
	}
	
	private void initService() {
		sysProvider = new RemoteSysProvider(this);	
		scheduleProvider = new RemoteScheduleProvider(this);
	}
	
	private void initValues() {
		// With no RecDate, server time is used, and the device clock is used if the server returns
		// null. The server is asked off the main thread.
		if (StringHelper.isEmpty(this.recDate)) {
			new ServerDateTask() {
				@Override
				protected void onPostExecute(Date curDateTime) {
					if (curDateTime == null) {
						curDateTime = new Date();
					}
					String now = DateHelper.format(curDateTime);	
					datetimeBtn.setText(now);
				}
			}.execute(sysProvider);
		} else {
			datetimeBtn.setText(this.recDate);
		}
		// The heat label reads as heat per getDesc() minutes; a desc of "30" gives the tail
		// "/每30分钟".
		titleTxt.setText(this.detail.getName());
		heatTxt.setText(df.format(detail.getHeat()) + getString(R.string.HEAT_UNIT) + "/每"+detail.getDesc()+"分钟");
		zlText.setText("时间：");
		if (this.recMinutes == -1) {
			// Only the -1 marker gets the default, so a stored record of 0 minutes shows "0".
			costTimeTxt.setText(DEFAULT_REC_MINUTES);
		} else {
			costTimeTxt.setText(Integer.toString(this.recMinutes));
		}
		dwText.setText("分钟");
	}
	
    protected void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (DAILOG_DATEPICK == id) {
			// The picker always opens on today's date, not on the date already shown on the
			// button: the phone's, then the server's once it arrives.
			Date curDateTime = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(curDateTime);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// DatePicker months count from zero, so monthOfYear 2 is written as 3;
							// parts are not zero-padded, giving text like year-3-5.
							datetimeBtn.setText(year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth);
						}
					}, year, month, day);
			showServerDate(sysProvider, (DatePickerDialog) dialog);
		}
		return dialog;
	}	
	
	@Override
	public int getBottomButtonId() {
		return R.id.radio_record;
	}
	
	private void initComponet() {
		TextView titleView = (TextView) findViewById(R.id.topMenuTitle);
		titleView.setText("记录运动");
		datetimeBtn = (Button) findViewById(R.id.Datetime);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		backfBtn = (Button) findViewById(R.id.backfBtn);
		typesSpinner = (Spinner) findViewById(R.id.Types);
		textLayout = (LinearLayout) findViewById(R.id.TextLayout);
		titleTxt = (TextView) findViewById(R.id.Title);
		heatTxt = (TextView) findViewById(R.id.Heat);
		costTimeTxt = (EditText) findViewById(R.id.Weight);
		zlText = (TextView) findViewById(R.id.zlText);
		dwText = (TextView) findViewById(R.id.dwText);
		
		// The number keyboard only narrows input; SaveTask still checks the text itself.
		costTimeTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The shared layout's extra text row and type spinner have no use for a sport record, so
		// they are hidden.
		textLayout.setVisibility(View.GONE);
		typesSpinner.setVisibility(View.GONE);

		datetimeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DAILOG_DATEPICK);
			}
		});
		backfBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RecSportDescPage.this.finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A fresh task per click, since an AsyncTask instance can run only once.
				new SaveTask().execute();
			}
		});
	}

	/**
	 * Disables submit while saving so one tap saves once; errorText staying empty is the only
	 * signal of success.
	 */
	final class SaveTask extends AsyncTask<Object, Void, Void> {

		/**
		 * Starts empty; any caught exception overwrites it. An exception with a null message also
		 * counts as failure, since "".equals(null) is false.
		 */
		private String errorText="";

		@Override
		protected void onPreExecute() {
			submitBtn.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Object...items) {
			try {
				// The trimmed text must be digits only: " 45 " passes and is sent as "45", while
				// "", "4.5" or "-3" fail with TIME_MSG_1 before any network call.
				String recMinutes = costTimeTxt.getEditableText().toString();
				if (recMinutes == null || !recMinutes.trim().matches("[0-9]+")) {
					throw new Exception(getString(R.string.TIME_MSG_1));
				}
				// The first two cookie entries are passed as the first two arguments of the
				// service call.
				String[] userInfo = PageHelper.getCookieUser(RecSportDescPage.this);
				// The checked, trimmed minutes are sent, and only the server's "success" saves.
				String result = scheduleProvider.recordSport(userInfo[0],userInfo[1],datetimeBtn.getText().toString(),recMinutes.trim(), detail.getId());
				// Any reply other than SUCCESS, including null, is turned into the error text.
				if (!PageHelper.SUCCESS.equals(result)) {
					throw new Exception(result);
				}
			} catch (Exception e) {
				errorText = e.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			// Re-enabled on both outcomes so a failed save can be retried.
			submitBtn.setEnabled(true);
			if("".equals(errorText))
				{
					Toast.makeText(RecSportDescPage.this, "记录运动成功!", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(RecSportDescPage.this, RecSportPage.class);
					// The saved day goes along as ScheduleDate, so RecSportPage lists that day
					// rather than fetching the server date.
					intent.putExtra("ScheduleDate", datetimeBtn.getText().toString());
                    startActivity(intent);
                    finish();
				}
			else
				{
					// The error text itself is not shown; the user only sees this generic toast.
					Toast.makeText(RecSportDescPage.this, "记录运动不成功!", Toast.LENGTH_SHORT).show();
				}
        }
	}
}
