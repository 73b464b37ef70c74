/*
 * Activity that only shows the about layout and does nothing else.
 */
package cn.com.calrera.kangbao.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 关于我们
 */
public class AboutPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
