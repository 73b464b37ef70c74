/*
 * Shows the splash background for two seconds, then opens the home page with a fade transition and
 * closes itself.
 */
package cn.com.calrera.kangbao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.mobclick.android.MobclickAgent;

public class SplashPage extends Activity {
	private Window mWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mWindow = getWindow();
		// The drawable goes on the window and no content view is ever set, so the splash image
		// fills the whole page.
		mWindow.setBackgroundDrawableResource(R.drawable.splash);
		super.onCreate(savedInstanceState);
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Back during the splash finishes the page, and then no home page opens.
				if (msg != null && !isFinishing()) {
					Intent intent=new Intent(SplashPage.this,HomePage.class); 
					startActivity(intent);
					// Build.VERSION.SDK is a string and is parsed here; overridePendingTransition
					// exists only from API level 5.
					if ( Integer.valueOf(Build.VERSION.SDK) >= 5 ) 
		  				overridePendingTransition(R.anim.splash_screen_hold, R.anim.splash_screen_fade); 
					finish();
				}
			}
		}.sendMessageDelayed(Message.obtain(), 2000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
