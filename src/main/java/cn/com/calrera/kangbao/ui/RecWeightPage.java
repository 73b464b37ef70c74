/*
 * Lets the user record a body weight for a chosen date. initialActivityUI binds the views and
 * takes the date from the "ScheduleDate" intent extra. When that extra is empty, it runs a
 * background server-date lookup that falls back to the phone clock. Once the date is known,
 * FindWeightTask prefills any weight already recorded for it. Tapping the date field opens a date
 * picker through showDialog and onCreateDialog, and that picker only rewrites the field text. OK
 * runs RecWtTask, which validates the typed weight and sends it for the date currently in the
 * field, while scheduleDate keeps the date used for the lookup.
 */
package cn.com.calrera.kangbao.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrera.kangbao.core.BaseActivity;
import cn.com.calrera.kangbao.helper.DateHelper;
import cn.com.calrera.kangbao.helper.PageHelper;
import cn.com.calrera.kangbao.helper.StringHelper;
import cn.com.calrera.kangbao.service.IScheduleProvider;
import cn.com.calrera.kangbao.service.ISysProvider;
import cn.com.calrera.kangbao.service.impl.RemoteScheduleProvider;
import cn.com.calrera.kangbao.service.impl.RemoteSysProvider;

import java.util.Calendar;
import java.util.Date;

/**
 * 记录体重页面
 */
public class RecWeightPage extends BaseActivity{
	
     //选择日期对话框
     public static final int DAILOG_DATEPICK = 1;
     
     /**
      * Both providers are assigned in initialActivityUI before any task that uses them is started.
      */
     private IScheduleProvider scheduleProvider;
     private ISysProvider sysProvider;
     
     //选择日期文本
     private EditText dateTxt;
     //日程日期
     private String scheduleDate;
     //确定按钮
     private Button okayBtn;
     //取消按钮
     private Button cancelBtn;
     //体重文本框
     private EditText txtWeight;
     
     public void initialActivityUI(){
    	 
    	 this.setContentView(R.layout.record_weight);
         
         TextView titleView = (TextView) this.findViewById(R.id.topMenuTitle);
         titleView.setText(this.getString(R.string.WEIGHT_TOOL));
         
         // 初始化Provider
         this.sysProvider = new RemoteSysProvider(this);
         this.scheduleProvider = new RemoteScheduleProvider(this);
    	 
    	 // 创建控件对象
 		 dateTxt = (EditText) this.findViewById(R.id.chooseDateBtn);
 		 okayBtn = (Button) this.findViewById(R.id.btnOaky);
 		 cancelBtn = (Button) this.findViewById(R.id.btnCancel);
 		 txtWeight = (EditText)this.findViewById(R.id.EditText02);
 		 
 		//获取传递过来的参数
 		scheduleDate = this.getIntent().getStringExtra("ScheduleDate");
 		 
 		 //判断日期是否为空
 		 if (StringHelper.isEmpty(scheduleDate)) {
 		    //如果日期为空，则显示当前日期（服务器时间在后台取得）
 			new ServerDateTask() {
 				@Override
 				protected void onPostExecute(Date curDateTime) {
 					// A failed server lookup still yields a date, so the field is filled and the
 					// weight lookup runs either way.
 					if(curDateTime == null) {
 						curDateTime = new Date();
 					}			 
 					scheduleDate = DateHelper.format(curDateTime);
 					dateTxt.setText(scheduleDate);
 					// Started here rather than after the if/else because scheduleDate is only set
 					// once the asynchronous date arrives.
 					new FindWeightTask().execute();
 				}
 			}.execute(sysProvider);
 		 }
 		 else {
 			dateTxt.setText(scheduleDate);
 			new FindWeightTask().execute();
 		 }

 		//绑定日期选择
 		dateTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		 			//调用Dialog显示日期
		 			RecWeightPage.this.showDialog(DAILOG_DATEPICK);
				}
		});
         		
		//取消按钮
		cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the page without sending anything.
					RecWeightPage.this.finish();
				}
			}
 		);

 		//确定按钮
 		okayBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new task per click, because an AsyncTask instance can only be executed
					// once; onPreExecute disables the button until this run ends.
					new RecWtTask().execute();
				}
			}
 		);
     }
     
	@Override 
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id other than DAILOG_DATEPICK.
		Dialog dialog = null;
			
		switch(id) {
		case DAILOG_DATEPICK:
			//先取手机的当前日期，服务器时间取得后换上
			Date curDateTime = new Date();
			
			//日期转换
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(curDateTime);
			
			int year      = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so it is
			// passed on unchanged.
			int month     = calendar.get(Calendar.MONTH);
			int day      = calendar.get(Calendar.DAY_OF_MONTH);
	
			dialog = new DatePickerDialog(this,
				
			new DatePickerDialog.OnDateSetListener() {
				  
				@Override  
				public void onDateSet(DatePicker view, int year, 
												int monthOfYear, int dayOfMonth) {
												    
					// monthOfYear is zero-based, so picking the third month gives 2, written as
					// "3"; no zero padding is added. Only the field changes: scheduleDate and the
					// prefilled weight stay as they were.
					dateTxt.setText(year+"-" +(monthOfYear + 1)+"-"+dayOfMonth);
				}
			},
			year,month , day);
			showServerDate(sysProvider, (DatePickerDialog) dialog);
			break;
		}

		return dialog;
	}
	
	@Override
	public int getBottomButtonId() {
		// Id of the bottom-bar radio button tied to this page.
		return R.id.radio_record;
	}


	/**
	 * 后台读取当前用户在该日期已记录的体重
	 */
	final class FindWeightTask extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object... params) {
			String[] userInfo = PageHelper.getCookieUser(RecWeightPage.this);
			// The first two entries of the stored user array go to the provider in the same order
			// recordWeight receives them.
			return scheduleProvider.findRecWeight(userInfo[0], userInfo[1], scheduleDate);
		}

		@Override
		protected void onPostExecute(String weight) {
			// Whatever the provider returns replaces the field text, so an earlier entry for that
			// date can be edited and resent.
			txtWeight.setText(weight);
		}
	}

	/**
	 * 后台线程
	 * 
	 */
	final class RecWtTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Stays "" only if every check and the server call pass; onPostExecute decides success
		 * from that alone.
		 */
		private String errorText = "";//异常

		@Override
		protected void onPreExecute() {
			// Blocks repeated taps from sending parallel records; re-enabled in onPostExecute.
			RecWeightPage.this.okayBtn.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Object... params) {
			try {
				String weight = txtWeight.getEditableText().toString();
				// 检查体重
				if (weight == null || !weight.trim().matches("[0-9.]+")) {
					throw new Exception(getString(R.string.WEIGHT_MSG_2));
				}

				// 验证体重上限
				float fltWeight = Float.parseFloat(weight);
				// The accepted range is 20 to 300 inclusive: 300 passes and 300.5 fails; 20 passes
				// and 19.9 fails.
				if (fltWeight > 300) {
					throw new Exception(getString(R.string.WEIGHT_MSG_3));
				}

				// 验证体重的下限
				if (fltWeight < 20) {
					throw new Exception(getString(R.string.WEIGHT_MSG_4));
				}

				// 记录体重，服务器没有回答success时也不成功
				String[] userInfo = PageHelper.getCookieUser(RecWeightPage.this);
				// The date sent is the field text, which the picker may have changed, not
				// scheduleDate.
				String result = scheduleProvider.recordWeight(userInfo[0], userInfo[1],
						dateTxt.getText().toString(), fltWeight);
				if (!PageHelper.SUCCESS.equals(result)) {
					throw new Exception(result);
				}

			} catch (Exception e) {
				// Any failure lands here, including a NumberFormatException from parseFloat; a
				// null message makes errorText null.
				errorText = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			RecWeightPage.this.okayBtn.setEnabled(true);

			// A null errorText also counts as failure. The failure toast is fixed text and does
			// not show the message.
			if ("".equals(errorText)) {
				Toast.makeText(RecWeightPage.this, "记录体重成功!", Toast.LENGTH_SHORT)
						.show();
				// The page closes only on success; on failure the input stays for another try.
				RecWeightPage.this.finish();
			} else {
				Toast.makeText(RecWeightPage.this, "记录体重不成功!", Toast.LENGTH_SHORT).show();
			}
		}

	}


}
