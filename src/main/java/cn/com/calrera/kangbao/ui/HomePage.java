/*
 * Home screen: checks the home tab of the bottom bar, registers six feature buttons with the
 * inherited bindOnClickListener, and reports each resume and pause to the analytics agent.
 */
package cn.com.calrera.kangbao.ui;

import android.widget.RadioButton;

import cn.com.calrera.kangbao.core.BaseActivity;

import com.mobclick.android.MobclickAgent;

/**
 * 首页：六个功能按钮
 */
public class HomePage extends BaseActivity {

	@Override
	public void initialActivityUI() {
		setContentView(R.layout.home);

		// Checking this button marks the home tab as current; getBottomButtonId returns the same
		// id.
		RadioButton radioButton = (RadioButton) findViewById(R.id.radio_home);
		radioButton.setChecked(true);

		bindOnClickListener(R.id.foodBtn);
		bindOnClickListener(R.id.sportsBtn);
		bindOnClickListener(R.id.toolBtn);
		bindOnClickListener(R.id.healthBtn);
		bindOnClickListener(R.id.profileBtn);
		bindOnClickListener(R.id.adBtn);
	}

	@Override
	public int getBottomButtonId() {
		return R.id.radio_home;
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
