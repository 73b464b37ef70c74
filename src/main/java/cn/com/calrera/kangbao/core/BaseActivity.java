/*
 * Base for the app's pages. onCreate calls the subclass's initialActivityUI to build the layout,
 * then wires the shared bottom RadioGroup, an optional search button and an optional back button.
 * The record and account tabs and the profile, health and ad buttons need a login: a user who
 * fails PageHelper.checkLogin is sent to LoginPage with a toast. Every other id is looked up in
 * PageHelper's activity map and that activity is started. onWindowFocusChanged repaints the bottom
 * buttons so the one named by getBottomButtonId stands out, and the options menu offers feedback,
 * an about page and a confirmed exit.
 */
package cn.com.calrera.kangbao.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.calrera.kangbao.helper.PageHelper;
import cn.com.calrera.kangbao.service.ISysProvider;
import cn.com.calrera.kangbao.ui.AboutPage;
import cn.com.calrera.kangbao.ui.LoginPage;
import cn.com.calrera.kangbao.ui.R;

import com.feedback.UMFeedbackService;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class BaseActivity extends Activity{

	/**
	 * Shared number formats: df keeps two decimals (3.456 gives "3.46", 0.5 gives "0.50") and df2
	 * keeps none (3.6 gives "4").
	 */
	public static final DecimalFormat df = new DecimalFormat("#0.00");
	public static final DecimalFormat df2 = new DecimalFormat("#0");
	
	/**
	 * Set in onCreate from bottom_menu_group and read again in onWindowFocusChanged, so it must be
	 * non-null by the time the window gains focus.
	 */
	private RadioGroup homeGroup;
	
	/**
	 * Item ids offset from Menu.FIRST; onCreateOptionsMenu adds them and onOptionsItemSelected
	 * switches on them.
	 */
	private static final int FEEDBACK_MENU = Menu.FIRST + 10;
	private static final int ABOUTUS_MENU = Menu.FIRST + 11;
	private static final int EXIT_MENU = Menu.FIRST + 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Subclasses set their layout here, so this must run before any findViewById. Each layout
		// must contain bottom_menu_group, or homeGroup stays null and the next call throws. A page
		// that sent the user to LoginPage instead set no layout and is finishing.
		initialActivityUI();
		if (isFinishing()) return;
		
		homeGroup =  (RadioGroup)findViewById(R.id.bottom_menu_group);
		
		homeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Only these two tabs need a login. When the check fails, LoginPage is started on
				// top of this page and the tab's own page is not opened.
				if ((R.id.radio_record == checkedId || R.id.radio_account == checkedId) && !PageHelper.checkLogin(getApplicationContext())) {
					
					Intent intent = new Intent(BaseActivity.this, LoginPage.class);
					startActivity(intent);
					
					Toast.makeText(BaseActivity.this, R.string.NO_ACCESS_TIP, Toast.LENGTH_SHORT).show();
				} else {
					// The checked radio button's id is the key into PageHelper's activity map, so
					// every tab id must have an entry there.
					gotoActivity(PageHelper.getActivityMap().get(checkedId));
				}
			}
		});
		
		// 拦截搜索按钮
		View v = findViewById(R.id.popupSearchBtn);
		View s = findViewById(R.id.searchBtn);
		
		// popupSearchBtn takes precedence, and searchBtn is used only when the layout lacks it.
		// With neither present, no search button is wired.
		if (v == null) {
			v = s;
		}
		
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					BaseActivity.this.onSearchRequested();
				}
				
			});
		}
		
		// backBtn is optional; a layout without it skips both listeners.
		View back = findViewById(R.id.backBtn);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseActivity.this.finish();
				}
				
			});
			
			// The page finishes on the first touch event on the button, before a click completes.
			// Returning false leaves the event unconsumed, so the click listener still receives
			// it.
			back.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					BaseActivity.this.finish();
					return false;
				}
				
			});
		}
		
	}
	
	@Override
	public boolean onSearchRequested() {
	    // Opens the system search with empty initial text, nothing preselected, no app data and
	    // local rather than global search. Returning true reports the request as handled.
	    startSearch("", false, null, false);
	    return true;
	}
	
	public abstract void initialActivityUI();
	
	/**
	 * 在后台线程取得服务器的当前时间，交给主线程的onPostExecute；取不到时为null
	 */
	protected static class ServerDateTask extends AsyncTask<ISysProvider, Void, Date> {
		@Override
		protected Date doInBackground(ISysProvider... sysProvider) {
			// Only the first provider passed to execute is used.
			return sysProvider[0].getServerDateTime();
		}
	}
	
	/**
	 * 日期对话框先按手机时间打开，服务器的当前时间取得后换上
	 */
	protected static void showServerDate(ISysProvider sysProvider, final DatePickerDialog dialog) {
		// onPostExecute runs on the main thread, so the captured dialog may be updated there.
		// Calendar.MONTH is zero-based, which is what updateDate takes.
		new ServerDateTask() {
			@Override
			protected void onPostExecute(Date curDateTime) {
				if (curDateTime != null) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(curDateTime);
					dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				}
			}
		}.execute(sysProvider);
	}
	
	/**
	 * Id of this page's own bottom button, highlighted in onWindowFocusChanged; an id not found in
	 * the layout highlights nothing.
	 */
	public abstract int getBottomButtonId();
	
	public void gotoActivity(Class<? extends Activity> specifiedActivityClass) {
		Intent intent = new Intent(this, specifiedActivityClass);
		startActivity(intent);
	}
	
	/**
	 * The view with this id must be a Button in the current layout, because of the cast. On click,
	 * the same id picks the activity from PageHelper's map, behind a login check for three ids.
	 */
	public void bindOnClickListener(final int viewResourceId) {
		Button btn = (Button) findViewById(viewResourceId);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewResourceId == R.id.profileBtn
						|| viewResourceId == R.id.healthBtn || viewResourceId == R.id.adBtn) {
					if (!PageHelper.checkLogin(getApplicationContext())) {

						Intent intent = new Intent(BaseActivity.this,
								LoginPage.class);
						startActivity(intent);

						Toast.makeText(BaseActivity.this,
								R.string.NO_ACCESS_TIP, Toast.LENGTH_SHORT)
								.show();
					} else {
						gotoActivity(PageHelper.getActivityMap().get(
								viewResourceId));
					}
				} else {
					gotoActivity(PageHelper.getActivityMap().get(
							viewResourceId));
				}
			}
		});
	}
	
	/**
	 * Each time focus returns, every bottom button gets the plain background first and then this
	 * page's button gets the highlighted one. This restores the highlight after coming back from
	 * another page.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			for (int i=0;i<homeGroup.getChildCount();i++) {
				homeGroup.getChildAt(i).setBackgroundResource(R.drawable.bg_btn_bottom2);
			}
			View v = this.findViewById(this.getBottomButtonId());
			if (v != null) v.setBackgroundResource(R.drawable.bg_btn_bottom3);
		}
	}
	@Override
   public boolean onCreateOptionsMenu(Menu menu) {
		
		// Group 0 with orders 0, 1 and 2 keeps feedback, about and exit in that order.
		menu.add(0, FEEDBACK_MENU, 0, "反馈意见");
		menu.add(0, ABOUTUS_MENU, 1, "关于我们");
		menu.add(0, EXIT_MENU, 2, "退出");
       
       return super.onCreateOptionsMenu(menu);
   }

	
	@Override
   public boolean onOptionsItemSelected(MenuItem item) {

       switch (item.getItemId()) {
	       case ABOUTUS_MENU:
	    	   Intent intent = new Intent(this, AboutPage.class);
	    	   startActivity(intent);
	    	   break;
	       case FEEDBACK_MENU:
	    	   UMFeedbackService.openUmengFeedbackSDK(this);
	    	   break;
	       case EXIT_MENU:
	    	   exit();
	    	   break;
       }
       // Every item, handled or not, is also passed to the superclass, and its result is returned.
       return super.onOptionsItemSelected(item);	
	}
	
	/**
	 * Asks for confirmation first. On confirm, the dialog is dismissed and the whole process is
	 * killed at once, without finishing the open activities one by one.
	 */
	protected void exit() {
	
		new AlertDialog.Builder(this)
		.setTitle("提示").setMessage("确定要退出吗?")
		.setPositiveButton("确认", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				android.os.Process.killProcess( android.os.Process.myPid() );  
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
}
