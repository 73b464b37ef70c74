/*
 * Drives the food-recording pages through the app's activities and checks each result against the
 * backend by reading records back through a RemoteScheduleProvider. The first test goes from a
 * food's detail page to the record form and covers the login gate, the date picker and weight
 * validation. The second seeds three records for one day, then walks the day list through
 * switching meals, concurrent loads, editing and deletion. Records are looked up with zero-padded
 * dates, while the date picker writes the unpadded form back to the page.
 */
package cn.com.calrera.kangbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import cn.com.calrera.kangbao.helper.DateHelper;
import cn.com.calrera.kangbao.service.IScheduleProvider;
import cn.com.calrera.kangbao.service.impl.RemoteDataProvider;
import cn.com.calrera.kangbao.service.impl.RemoteScheduleProvider;
import cn.com.calrera.kangbao.ui.FoodDescPage;
import cn.com.calrera.kangbao.ui.LoginPage;
import cn.com.calrera.kangbao.ui.R;
import cn.com.calrera.kangbao.ui.RecFoodDescPage;
import cn.com.calrera.kangbao.ui.RecFoodPage;
import cn.com.calrera.kangbao.vo.RecFoodVo;

import java.util.Date;
import java.util.List;

import org.junit.Test;

public class FoodRecordTest extends AppTestCase {

	/**
	 * Seeds and reads records without going through any page, so the assertions check what the
	 * backend stored rather than what a page shows.
	 */
	private final IScheduleProvider schedule = new RemoteScheduleProvider(null);

	@Test
	public void mealButtonRecordsTheFoodOnThePickedDate() throws Exception {
		FoodDescPage desc = open(FoodDescPage.class, new Intent().putExtra("Detail", new RemoteDataProvider(null).getFood(13)));
		// The page checks the login when the button is pressed, not when it opens: this same page,
		// opened while logged out, records once login() has run below.
		click(desc, R.id.wancanBtn);
		assertEquals("请先登录", toast());
		assertEquals(LoginPage.class, next(desc).getClass());

		String user = login();
		click(desc, R.id.wancanBtn1);
		Activity record = asOnAPhone(null, () -> next(desc));
		assertEquals(DateHelper.format(new Date()), text(record, R.id.Datetime));
		assertEquals("晚餐", ((Spinner) record.findViewById(R.id.Types)).getSelectedItem());
		assertEquals("鸡蛋", text(record, R.id.Title));
		assertEquals("100", text(record, R.id.Weight));
		asOnAPhone(null, () -> click(record, R.id.Datetime));
		((DatePickerDialog) dialog()).updateDate(2026, 2, 5);
		answer(DialogInterface.BUTTON_POSITIVE);
		// updateDate takes a zero-based month, so (2026, 2, 5) is 5 March; the field shows it
		// unpadded, while the backend lookups below use 2026-03-05.
		assertEquals("2026-3-5", text(record, R.id.Datetime));

		type(record, R.id.Weight, "two eggs");
		click(record, R.id.submitBtn);
		assertEquals("记录食物不成功!", toast());
		// A weight that is not a number stores nothing; meal type 3 is the one the dinner button
		// preselects.
		assertEquals(0, schedule.findRecFoodsByDate(user, "pw", "2026-03-05", 3).size());
		type(record, R.id.Weight, "120");
		click(record, R.id.submitBtn);
		assertEquals("记录食物成功!", toast());
		assertTrue(record.isFinishing());
		List<RecFoodVo> dinner = schedule.findRecFoodsByDate(user, "pw", "2026-03-05", 3);
		assertEquals(120f, dinner.get(0).getRecWeight(), 0);
		// The stored heat scales with the weight: 120 g giving 172.8 kcal is 1.44 kcal per gram,
		// or 144 kcal per 100 g of food 13.
		assertEquals(172.8f, dinner.get(0).getFoodHeat(), 0.01);
	}

	@Test
	public void dayListShowsEachMealEditsAndDeletes() throws Exception {
		String user = login();
		// After the password come date, grams, meal type and food id; rice at 116 kcal per 100 g
		// gives 200 g → 232.0 kcal, the first row's heat below.
		schedule.recordFood(user, "pw", "2026-4-1", "200", "1", "1");
		schedule.recordFood(user, "pw", "2026-4-1", "150", "2", "18");
		schedule.recordFood(user, "pw", "2026-4-1", "50", "2", "22");
		RecFoodPage page = open(RecFoodPage.class, new Intent().putExtra("ScheduleDate", "2026-04-01"));
		assertEquals("记录饮食", text(page, R.id.topMenuTitle));
		ListView list = list(page, R.id.list);
		// The page opens on meal type 1, so only the rice record is listed.
		assertEquals(1, list.getCount());
		assertEquals("米饭", cell(list, 0, R.id.foodtitle));
		assertEquals("232.0千卡", cell(list, 0, R.id.foodheat));
		// Two taps start two loads at once
		asOnAPhone(list, () -> {
			page.findViewById(R.id.wucanBtn).performClick();
			page.findViewById(R.id.wucanBtn).performClick();
		});
		// Both concurrent loads have finished, yet the lunch rows are not doubled: two rows, not
		// four.
		assertEquals(2, list.getCount());
		assertEquals("苹果", cell(list, 0, R.id.foodtitle));

		asOnAPhone(list, () -> clickItem(page, R.id.list, 1));
		RecFoodDescPage edit = (RecFoodDescPage) next(page);
		assertEquals("花生", text(edit, R.id.Title));
		assertEquals("50.0", text(edit, R.id.Weight));
		assertEquals("2026-04-01", text(edit, R.id.Datetime));
		assertEquals("午餐", ((Spinner) edit.findViewById(R.id.Types)).getSelectedItem());
		type(edit, R.id.Weight, ".");
		click(edit, R.id.submitBtn);
		assertEquals("记录食物不成功!", toast());
		// The "." weight is refused and the stored lunch weight stays 50; get(1) is the peanut
		// row, matching the order the list shows.
		assertEquals(50f, schedule.findRecFoodsByDate(user, "pw", "2026-04-01", 2).get(1).getRecWeight(), 0);
		type(edit, R.id.Weight, "30");
		click(edit, R.id.submitBtn);
		assertEquals(30f, schedule.findRecFoodsByDate(user, "pw", "2026-04-01", 2).get(1).getRecWeight(), 0);

		// Deletes the apple row, leaving one lunch record; the extra-meal button then shows an
		// empty list because nothing was recorded for that meal.
		longPress(page, R.id.list, 0, "删除该记录");
		assertEquals("删除记录成功!", toast());
		assertEquals(1, schedule.findRecFoodsByDate(user, "pw", "2026-04-01", 2).size());
		click(page, R.id.jiacanBtn);
		assertEquals(0, list.getCount());

		schedule.recordFood(user, "pw", DateHelper.format(new Date()), "100", "1", "16");
		// Without a ScheduleDate extra the page uses today, so the record just made for today's
		// date appears.
		RecFoodPage today = asOnAPhone(null, () -> open(RecFoodPage.class));
		assertEquals(DateHelper.format(new Date()), text(today, R.id.dateBtn));
		assertEquals("牛奶", cell(list(today, R.id.list), 0, R.id.foodtitle));
		asOnAPhone(null, () -> click(today, R.id.dateBtn));
	}
}
