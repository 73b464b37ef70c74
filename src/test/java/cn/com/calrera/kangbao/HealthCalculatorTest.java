/*
 * Checks the health calculator in two ways. Through HealthPage, the calculate button checks
 * height, age and sex in that order before showing the results panel. Through HealthCaculate
 * directly, the tests call the static BMI-band and BMR methods. The customer helper builds the
 * CustomerVo those static methods read.
 */
package cn.com.calrera.kangbao;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RadioButton;

import cn.com.calrera.kangbao.ui.HealthCaculate;
import cn.com.calrera.kangbao.ui.HealthPage;
import cn.com.calrera.kangbao.ui.HomePage;
import cn.com.calrera.kangbao.ui.R;
import cn.com.calrera.kangbao.vo.CustomerVo;

import org.junit.Test;

public class HealthCalculatorTest extends AppTestCase {

	private static CustomerVo customer(float height, float weight, int age, boolean man) {
		CustomerVo c = new CustomerVo();
		c.setHeight(height);
		c.setWeight(weight);
		c.setAge(age);
		c.setSex(man);
		return c;
	}

	@Test
	public void toolButtonCalculatesTheFigures() throws Exception {
		HomePage home = open(HomePage.class);
		click(home, R.id.toolBtn);
		HealthPage page = (HealthPage) next(home);
		click(page, R.id.calBtn);
		assertEquals("请输入身高", toast());
		type(page, R.id.editText1, "170");
		// The weight is entered together with the height, so the next refusal is about the age.
		type(page, R.id.EditText01, "65");
		click(page, R.id.calBtn);
		assertEquals("请输入年龄", toast());
		type(page, R.id.EditText02, "30");
		click(page, R.id.calBtn);
		assertEquals("请选择性别", toast());
		// While any input is missing, the results panel stays hidden.
		assertEquals(View.GONE, page.findViewById(R.id.resultList).getVisibility());

		((RadioButton) page.findViewById(R.id.RadioButton01)).setChecked(true);
		click(page, R.id.calBtn);
		assertEquals(View.VISIBLE, page.findViewById(R.id.resultList).getVisibility());
		// 65 kg / 1.70² = 22.49, shown to one decimal as 22.5; the healthy range 52.0 to 69.4
		// equals 18 and 24 times 1.70².
		assertEquals("BMI指数：22.5", text(page, R.id.HealthPage_bmiTextView));
		assertEquals("健康体重", text(page, R.id.boolWeightHealth));
		assertEquals("健康体重：52.0～69.4公斤", text(page, R.id.HealthPage_weightTextView));
		assertEquals("标准体重：62.1公斤", text(page, R.id.HealthPage_standardTextView));
		// The page rounds the 2853.6 that calBMR returns below to whole kilocalories.
		assertEquals("基础代谢：2854千卡", text(page, R.id.HealthPage_bmrTextView));
		assertEquals("脂肪指数：102～136", text(page, R.id.HealthPage_fatTextView));

		type(page, R.id.editText1, "160");
		type(page, R.id.EditText01, "80");
		((RadioButton) page.findViewById(R.id.RadioButton02)).setChecked(true);
		click(page, R.id.calBtn);
		assertEquals("身体肥胖", text(page, R.id.boolWeightHealth));
		assertEquals("基础代谢：2989千卡", text(page, R.id.HealthPage_bmrTextView));
	}

	@Test
	public void bmiBandsMeetAtTheirLowerBounds() {
		// A height of 100 makes the BMI equal the weight, so the cases sit just below and exactly
		// on each band's lower bound: 18.5, 24 and 28.
		assertEquals("体重偏轻", HealthCaculate.boolHealth(customer(100, 18.49f, 30, true)));
		assertEquals("健康体重", HealthCaculate.boolHealth(customer(100, 18.5f, 30, true)));
		assertEquals("健康体重", HealthCaculate.boolHealth(customer(100, 23.99f, 30, true)));
		assertEquals("体重超重", HealthCaculate.boolHealth(customer(100, 24f, 30, true)));
		assertEquals("身体肥胖", HealthCaculate.boolHealth(customer(100, 28f, 30, true)));
		// A zero height is still classed as obese.
		assertEquals("身体肥胖", HealthCaculate.boolHealth(customer(0, 60f, 30, true)));
	}

	@Test
	public void bmrUsesTheFormulaOfEachSex() {
		assertEquals(2853.6f, HealthCaculate.calBMR(customer(170, 65, 30, true)), 0.1);
		assertEquals(2461.3f, HealthCaculate.calBMR(customer(160, 65, 28, false)), 0.1);
		// The two calBMR overloads agree; the explicit one takes sex, weight, height and age in
		// that order.
		assertEquals(HealthCaculate.calBMR(customer(160, 65, 28, false)), HealthCaculate.calBMR(false, 65, 160, 28), 0);
	}
}
