/*
 * Reads height, weight and age from text fields and the sex from two radio buttons, and builds a
 * CustomerVo from them. HealthCaculate turns it into BMI, healthy and standard weight, basal
 * metabolism and fat range, which are written into the result views before the result list is
 * shown. Input checks stop at the first bad field with a toast. onResume and onPause report the
 * session to the analytics agent.
 */
package cn.com.calrera.kangbao.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrera.kangbao.core.BaseActivity;
import cn.com.calrera.kangbao.vo.CustomerVo;

import com.mobclick.android.MobclickAgent;

/**
 * 健康计算器：由身高、体重、年龄和性别计算BMI、健康体重、基础代谢和脂肪范围
 */
public class HealthPage extends BaseActivity {

	private EditText heightTxt, weightTxt, ageTxt;
	private RadioButton manBtn, womanBtn;

	@Override
	public void initialActivityUI() {
		setContentView(R.layout.cal);
		((TextView) findViewById(R.id.topMenuTitle)).setText(getString(R.string.HEALTH_TOOL));

		heightTxt = (EditText) findViewById(R.id.editText1);
		weightTxt = (EditText) findViewById(R.id.EditText01);
		ageTxt = (EditText) findViewById(R.id.EditText02);
		manBtn = (RadioButton) findViewById(R.id.RadioButton01);
		womanBtn = (RadioButton) findViewById(R.id.RadioButton02);

		findViewById(R.id.calBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calculate();
			}
		});
	}

	private void calculate() {
		// Each field is read only when the one before it parsed, so a single toast names the first
		// bad field, and any failure leaves age null.
		Float height = readNumber(heightTxt, R.string.TALL_MSG);
		Float weight = height == null ? null : readNumber(weightTxt, R.string.WEIGHT_MSG);
		Float age = weight == null ? null : readNumber(ageTxt, R.string.YEARSOLD_MSG);
		if (age == null) {
			return;
		}
		// With neither button checked the sex is unknown, so the calculation stops here; setSex
		// below takes true for the man button.
		if (!manBtn.isChecked() && !womanBtn.isChecked()) {
			Toast.makeText(this, R.string.SEX_MSG, Toast.LENGTH_SHORT).show();
			return;
		}
		CustomerVo user = new CustomerVo();
		user.setHeight(height);
		user.setWeight(weight);
		// intValue truncates, so an entered age of 29.9 is used as 29.
		user.setAge(age.intValue());
		user.setSex(manBtn.isChecked());

		setText(R.id.HealthPage_bmiTextView, "BMI指数：" + HealthCaculate.saveOneDot(HealthCaculate.calBMI(user)));
		setText(R.id.boolWeightHealth, HealthCaculate.boolHealth(user));
		setText(R.id.HealthPage_weightTextView, "健康体重：" + HealthCaculate.saveOneDot(HealthCaculate.lowHealthWeight(user))
				+ "～" + HealthCaculate.saveOneDot(HealthCaculate.highHealthWeight(user)) + "公斤");
		setText(R.id.HealthPage_standardTextView, "标准体重：" + HealthCaculate.saveOneDot(HealthCaculate.standardHealthWeight(user)) + "公斤");
		setText(R.id.HealthPage_bmrTextView, "基础代谢：" + HealthCaculate.saveInt(HealthCaculate.calBMR(user)) + getString(R.string.HEAT_UNIT));
		setText(R.id.HealthPage_fatTextView, "脂肪指数：" + HealthCaculate.saveInt(HealthCaculate.lowFat(user)) + "～"
				+ HealthCaculate.saveInt(HealthCaculate.highFat(user)));
		// Made visible only after every result text has been set.
		findViewById(R.id.resultList).setVisibility(View.VISIBLE);
	}

	/**
	 * 输入为空或不是数字时提示并返回null
	 */
	private Float readNumber(EditText input, int msgId) {
		// trim lets surrounding spaces pass; an empty field makes Float.valueOf throw
		// NumberFormatException, which lands in the toast branch.
		try {
			return Float.valueOf(input.getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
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
