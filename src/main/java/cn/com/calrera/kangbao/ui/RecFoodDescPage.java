/*
 * Shows the details of one food passed in by the previous screen and records an amount of it for a
 * logged-in user, on a chosen date and meal. After the login check, initComponent binds the views,
 * listeners and services, and initialActivityUI then fills them from the intent extras. The date
 * lives only as the date button's text: the extra, the server's date, or a date picked in the
 * dialog. The meal lives in timeTag, which the spinner listener keeps in step with the selected
 * item. SaveTask sends that date, the typed weight, timeTag and the food id to the schedule
 * service, and closes the page on success.
 */
package cn.com.calrera.kangbao.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import cn.com.calrera.kangbao.vo.FoodDescVo;

import com.mobclick.android.MobclickAgent;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class RecFoodDescPage extends BaseActivity {
	/**
	 * Id passed to showDialog by the date button and matched in onCreateDialog.
	 */
	public static final int DAILOG_DATEPICK = 1; // 日期选择对话框
	private static final String DEFAULT_WEIGHT = "100";
	// 前置画面的数据
	private FoodDescVo detail;
	/**
	 * Meal code sent with the record; the spinner shows it at position timeTag - 1, and the
	 * listener sets it to 0 when the label matches no meal.
	 */
	private int timeTag;
	/**
	 * -1 means the caller passed no weight, so the field shows DEFAULT_WEIGHT.
	 */
	private float weight;
	private String recDate = "";

	// 画面组件
	private TextView titleView, titleTxt; // 显示标题
	private Button dateBtn; // 记录日期
	private TextView heatTxt;
	private EditText weightTxt;
	private Spinner typesSpinner;
	private Button submitBtn; // 提交记录
	private Button backfBtn; // 返回
	private LinearLayout textLayout;

	private IScheduleProvider scheduleProvider;
	private ISysProvider sysProvider;

	@Override
	public void initialActivityUI() {
		// Without a login the page opens the login screen and closes; none of the views are bound
		// in that case.
		if(!PageHelper.checkLogin(this)) {
			Intent intent = new Intent(this, LoginPage.class);
			startActivity(intent);
			Toast.makeText(this, R.string.NO_ACCESS_TIP, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			setContentView(R.layout.food_recordcontent);
			initComponent();
			Intent intent = getIntent();
			// The "Detail" extra must be present, because its name and heat are read unguarded
			// below.
			detail = (FoodDescVo) intent.getSerializableExtra("Detail"); // 取得前置画面传入的食物详细资料
			timeTag = intent.getIntExtra("TimeTag", PageHelper.ZAOCAN);
			weight = intent.getFloatExtra("RecWeight", -1);
			recDate = intent.getStringExtra("RecDate");

			titleTxt.setText(detail.getName());
			titleView.setText("记录食物");
			// If no record date is passed, the server's time is used, then the phone's if the
			// server gives none. The server is asked off the main thread.
			if(StringHelper.isEmpty(recDate)) {
				new ServerDateTask() {
					@Override
					protected void onPostExecute(Date curDateTime) {
						if(curDateTime == null)
							curDateTime = new Date(); // 取当前时间为记录时间
						String now = DateHelper.format(curDateTime);
						dateBtn.setText(now);
					}
				}.execute(sysProvider);
			} else
				dateBtn.setText(recDate);

			heatTxt.setText(df.format(detail.getHeat()) + getString(R.string.HEAT_UNIT) + "/" + df2.format(detail.getWeight()) + getString(R.string.WEIGHT_UNIT)); // 20.45kcal/100g
			if (weight == -1)
				weightTxt.setText(DEFAULT_WEIGHT);
			else
				weightTxt.setText(Float.toString(weight));
			// The four meal labels are added in the same order as the meal codes, so for example a
			// timeTag of 2 selects the second label.
			typesSpinner.setSelection(timeTag - 1);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		// The activity builds this dialog once and reuses it. It opens on the phone's current
		// date, moved to the server's once that arrives, not on the date shown on the button.
		if (DAILOG_DATEPICK == id) {
			Date curDateTime = new Date();// 获得手机当前时间
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(curDateTime);

			int year = calendar.get(Calendar.YEAR);
			// Calendar months are zero-based, which is the form DatePickerDialog expects.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The picker's month is zero-based, so 1 is added: monthOfYear 2 with
					// dayOfMonth 5 gives a text ending in "-3-5", with no zero padding.
					dateBtn.setText(year + "-" + (monthOfYear+1) + "-" + dayOfMonth);
				}
			}, year, month, day);
			showServerDate(sysProvider, (DatePickerDialog) dialog); // 获得服务器当前时间
		} 

		return dialog;
	}

	private void initComponent() {
		titleView = (TextView) findViewById(R.id.topMenuTitle);
		dateBtn = (Button) findViewById(R.id.Datetime);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		backfBtn = (Button) findViewById(R.id.backfBtn);
		typesSpinner = (Spinner) findViewById(R.id.Types);
		textLayout = (LinearLayout) findViewById(R.id.TextLayout);
		
		titleTxt = (TextView) findViewById(R.id.Title);
		heatTxt = (TextView) findViewById(R.id.Heat);
		weightTxt = (EditText) findViewById(R.id.Weight);

		// The weight field accepts digits and a decimal point.
		textLayout.setVisibility(View.GONE); // 隐藏文本布局
	    // 过滤输入框的输入内容为数字
	    weightTxt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		dateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DAILOG_DATEPICK);
			}
		});

		backfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onPreExecute disables the button, so a second SaveTask can't start until the
				// first one finishes.
				new SaveTask().execute();
			}
		});
		// The providers are created here, so every task and the server-date lookup depend on
		// initComponent having run first.
		scheduleProvider = new RemoteScheduleProvider(this);
		sysProvider = new RemoteSysProvider(this);
		
		// 设置Spinner
		// set spinner adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				Arrays.asList(getString(R.string.ZAO_CAN), getString(R.string.WU_CAN), getString(R.string.WAN_CAN), getString(R.string.JIA_CAN)));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typesSpinner.setAdapter(adapter);
		typesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override  
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
	            @SuppressWarnings("unchecked") 
				ArrayAdapter<String> adapter = (ArrayAdapter<String>)parent.getAdapter(); 
	            String selected = adapter.getItem(position);

	            // The meal code is derived by comparing the selected label's text; a label
	            // matching none of the four gives 0.
	            timeTag = getString(R.string.ZAO_CAN).equals(selected) ? PageHelper.ZAOCAN : 
	            		  getString(R.string.WU_CAN).equals(selected) ? PageHelper.WUCAN :
	            		  getString(R.string.WAN_CAN).equals(selected) ? PageHelper.WANCAN :
	            		  getString(R.string.JIA_CAN).equals(selected) ? PageHelper.JIACAN : 0;
	        }  
	  
	        @Override  
	        public void onNothingSelected(AdapterView<?> parent) {
	        	timeTag = 0;
	        }
		});
	}

	/**
	 * 执行记录食物的异步任务
	 */
	final class SaveTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Stays empty on success; any thrown exception's message replaces it, and onPostExecute
		 * treats any other value as failure.
		 */
		private String errorText = "";

		@Override
	    protected void onPreExecute() {
			submitBtn.setEnabled(false);
		}
		@Override
	    protected Void doInBackground(Object... params) {
			try {
				String weight = weightTxt.getEditableText().toString();
				// Only digits and dots pass: "12.5" and "." pass, while "", "-3" or "1e2" are
				// rejected before any request is made.
				if(weight == null || !weight.trim().matches("[0-9.]+"))
					throw new Exception(getString(R.string.WEIGHT_MSG_2));
				
				// The first two entries of the stored cookie user are passed on as the first two
				// arguments.
				String[] userInfo = PageHelper.getCookieUser(RecFoodDescPage.this);
				String result = scheduleProvider.recordFood(userInfo[0], userInfo[1], dateBtn.getText().toString(), 
						weight, "" + timeTag, detail.getFoodId());
				// The server refuses, for example, a weight of "."; only its "success" saves.
				if (!PageHelper.SUCCESS.equals(result))
					throw new Exception(result);
			} catch (Exception e) {
				errorText = e.getMessage();
			}
	        return null;
	    }
	    @Override
	    protected void onPostExecute(Void result) {
			// The button is re-enabled in both outcomes, so a failed save can be retried.
			submitBtn.setEnabled(true);
			if("".equals(errorText)) {
				Toast.makeText(RecFoodDescPage.this, "记录食物成功!", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(RecFoodDescPage.this, "记录食物不成功!", Toast.LENGTH_SHORT).show();
			}
	    }
	}

	@Override
	public int getBottomButtonId() {
		return R.id.radio_record;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so each visit to the page is reported with its
		// start and its end.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
