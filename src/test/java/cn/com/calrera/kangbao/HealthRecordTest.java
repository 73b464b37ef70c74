/*
 * Covers the daily health record: the weight page, the schedule list of days with heat totals and
 * BMR, the redirect to login after logout, the heat and weight charts, the server-or-phone default
 * date, and PageHelper's per-day BMR. Tests seed records through RemoteScheduleProvider and then
 * open pages, so what a page shows is checked against what was stored. Dates are seeded unpadded
 * and read back zero-padded. The chart helper overrides Canvas drawing calls to capture labels and
 * count points instead of painting.
 */
package cn.com.calrera.kangbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.calrera.kangbao.helper.DateHelper;
import cn.com.calrera.kangbao.helper.PageHelper;
import cn.com.calrera.kangbao.service.IScheduleProvider;
import cn.com.calrera.kangbao.service.impl.RemoteScheduleProvider;
import cn.com.calrera.kangbao.service.impl.RemoteSysProvider;
import cn.com.calrera.kangbao.service.impl.RemoteUserProvider;
import cn.com.calrera.kangbao.ui.ChartPage;
import cn.com.calrera.kangbao.ui.LoginPage;
import cn.com.calrera.kangbao.ui.R;
import cn.com.calrera.kangbao.ui.RecFoodPage;
import cn.com.calrera.kangbao.ui.RecSportPage;
import cn.com.calrera.kangbao.ui.RecWeightPage;
import cn.com.calrera.kangbao.ui.SchedulePage;
import cn.com.calrera.kangbao.vo.DailyRecordVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HealthRecordTest extends AppTestCase {

	private final IScheduleProvider schedule = new RemoteScheduleProvider(null);

	@Test
	public void weightPageShowsTheDaysWeightAndChecksTheRange() throws Exception {
		String password = "p&w #1";
		// The password contains &, a space and #; recording and reading back with it succeed only
		// if it reaches the backend unaltered.
		String user = login(password);
		schedule.recordWeight(user, password, "2026-8-1", 66.5f);
		RecWeightPage page = asOnAPhone(null, () -> open(RecWeightPage.class, new Intent().putExtra("ScheduleDate", "2026-8-1")));
		assertEquals("66.5", text(page, R.id.EditText02));
		// 15 and 400 fall outside the accepted weight range and abc is not a number; each is
		// refused, and the stored 66.5 stays.
		for (String wrong : new String[] { "15", "400", "abc" }) {
			type(page, R.id.EditText02, wrong);
			click(page, R.id.btnOaky);
			assertEquals("记录体重不成功!", toast());
		}
		assertEquals("66.5", schedule.findRecWeight(user, password, "2026-08-01"));
		type(page, R.id.EditText02, "64");
		click(page, R.id.btnOaky);
		assertEquals("记录体重成功!", toast());
		assertEquals("64.0", schedule.findRecWeight(user, password, "2026-08-01"));

		// Without a ScheduleDate extra the page defaults to today.
		RecWeightPage today = asOnAPhone(null, () -> open(RecWeightPage.class));
		assertEquals(DateHelper.format(new Date()), text(today, R.id.chooseDateBtn));
		asOnAPhone(null, () -> click(today, R.id.chooseDateBtn));
		// The password was changed elsewhere, so the backend refuses the record
		new RemoteUserProvider(null).updateUser(user, "changed", user + "@kangbao.cn", "M", 30, 170f, 65f, "13800000000");
		type(today, R.id.EditText02, "64");
		click(today, R.id.btnOaky);
		assertEquals("记录体重不成功!", toast());
	}

	@Test
	public void scheduleShowsNewDaysOnReturnAndPagesOlderOnes() throws Exception {
		String user = login();
		// The page is built with a controller rather than open() so the test can pause and resume
		// the same activity, which is how returning to the page is acted out.
		ActivityController<SchedulePage> controller = Robolectric.buildActivity(SchedulePage.class).setup();
		SchedulePage page = controller.get();
		idle();
		ListView list = list(page, R.id.schedulelist);
		// There are no records yet, so the empty-list text shows.
		assertEquals(View.VISIBLE, page.findViewById(R.id.noneText).getVisibility());
		for (int day = 1; day <= 11; day++) {
			schedule.recordWeight(user, "pw", "2026-11-" + day, 60f);
		}
		// Resuming reloads the list, so the eleven days recorded in the meantime appear.
		asOnAPhone(list, () -> controller.pause().resume());
		assertEquals(View.GONE, page.findViewById(R.id.noneText).getVisibility());
		// Back again: the list drops the rows at once and shows them again once reloaded
		assertEquals(Integer.valueOf(0), asOnAPhone(list, () -> {
			controller.pause().resume();
			return list.getCount();
		}));
		// Days are listed newest first.
		assertEquals("2026-11-11", cell(list, 0, R.id.scheduleTime));
		asOnAPhone(list, () -> list.setSelection(9));
		// Ten rows per page: the eleventh day arrives after the tenth row is selected.
		assertEquals(11, list.getCount());
	}

	@Test
	public void recordPageOpenedAfterLogoutSendsTheUserToLogIn() throws Exception {
		login();
		SchedulePage page = open(SchedulePage.class);
		click(page, R.id.radio_account);
		click(next(page), R.id.btnLogout);
		click(page, R.id.btnRecFood);
		Activity record = next(page);
		assertEquals("请先登录", toast());
		// With nobody logged in, the record page finishes itself at once and then starts the login
		// page.
		assertTrue(record.isFinishing());
		assertEquals(LoginPage.class, next(record).getClass());
	}

	@Test
	public void scheduleListsDaysWithTheirBmrAndOpensThatDatesRecords() throws Exception {
		String user = login();
		schedule.recordFood(user, "pw", "2026-9-1", "200", "1", "1");
		schedule.recordSport(user, "pw", "2026-9-1", "30", "1");
		schedule.recordWeight(user, "pw", "2026-9-2", 64f);
		schedule.recordSport(user, "pw", "2026-9-3", "15", "2");
		SchedulePage page = open(SchedulePage.class);
		ListView list = list(page, R.id.schedulelist);
		// Three days have records, listed newest first.
		assertEquals(3, list.getCount());
		assertEquals("2026-09-03", cell(list, 0, R.id.scheduleTime));
		assertEquals("64.0克", cell(list, 0, R.id.weight));
		list.setSelection(2);
		idle();
		assertEquals("2026-09-01", cell(list, 2, R.id.scheduleTime));
		assertEquals("232.0千卡", cell(list, 2, R.id.eatFoodHeat));
		assertEquals("250.0千卡", cell(list, 2, R.id.doSportHeat));
		// The balance is food heat minus sport heat: 232.0 − 250.0 = −18.0, with rice at 116 kcal
		// per 100 g and sport 1 at 250 kcal per 30 minutes.
		assertEquals("-18.0千卡", cell(list, 2, R.id.KK));
		// 2853.6 equals calBMR for a 170 cm, 65 kg, 30-year-old man.
		assertEquals("2853.6千卡", cell(list, 2, R.id.BMR));

		// The long-press menu starts the chosen record page and passes that row's date as
		// ScheduleDate.
		longPress(page, R.id.schedulelist, 2, "修改食物");
		Intent food = shadowOf(page).getNextStartedActivity();
		assertEquals(RecFoodPage.class.getName(), food.getComponent().getClassName());
		assertEquals("2026-09-01", food.getStringExtra("ScheduleDate"));
		list.setSelection(0);
		idle();
		longPress(page, R.id.schedulelist, 0, "修改运动");
		assertEquals(RecSportPage.class, next(page).getClass());
		longPress(page, R.id.schedulelist, 1, "修改体重");
		// The weight page opened from a row shows that day's stored 64.0.
		assertEquals("64.0", text(next(page), R.id.EditText02));
		click(page, R.id.btnRecWeight);
		assertEquals(RecWeightPage.class, next(page).getClass());
	}

	@Test
	public void chartsDrawEachSeriesFromTheFirstDay() throws Exception {
		String user = login();
		schedule.recordFood(user, "pw", "2026-10-5", "100", "1", "4");
		schedule.recordWeight(user, "pw", "2026-10-7", 63f);
		schedule.recordFood(user, "pw", "2026-10-9", "300", "2", "1");
		ChartPage chart = open(ChartPage.class);
		// The heat chart gets a green point for each of the three recorded days, though food was
		// recorded on only two, and its x labels are the days of the month.
		assertEquals(List.of("热量摄入曲线", "05", "07", "09", "起始时间: 2026-10-05"), drawn(chart, Color.GREEN, 3));
		click(chart, R.id.weightBtn);
		Activity weight = next(chart);
		// Switching to the weight chart finishes the current chart page.
		assertTrue(chart.isFinishing());
		assertEquals(List.of("体重变化曲线", "05", "07", "09", "起始时间: 2026-10-05"), drawn(weight, Color.GREEN, 3));
	}

	/** Draws the page's chart and returns its title, legend and x labels; checks the points. */
	private static List<String> drawn(Activity page, int color, int points) {
		// The chart is the first child of the page's chartsView container.
		View chart = ((LinearLayout) page.findViewById(R.id.chartsView)).getChildAt(0);
		final List<String> texts = new ArrayList<String>();
		// A one-element array lets the anonymous Canvas update the count, since captured locals
		// must be effectively final.
		final int[] circles = { 0 };
		// The bitmap only gives the canvas the view's size; the overrides below record text and
		// circles instead of painting them.
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (text.contains("曲线") || text.contains("起始") || text.matches("\\d\\d")) {
					// Strips anything drawn before the start-date label in the same string.
					texts.add(text.replaceAll(".*(起始时间.*)", "$1"));
				}
			}

			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				// Only circles in the requested colour count as data points.
				circles[0] += paint.getColor() == color ? 1 : 0;
			}
		});
		assertEquals(points, circles[0]);
		return texts;
	}

	@Test
	public void defaultDatesComeFromTheServerElseThePhone() throws Exception {
		Date server = new RemoteSysProvider(null).getServerDateTime();
		// The server time is fetched for real and must be within one minute of the test machine's
		// clock.
		assertTrue(Math.abs(server.getTime() - System.currentTimeMillis()) < 60000);
		login();
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes requests through the proxy fail, so getServerDateTime returns null and the
		// page falls back to the phone's date.
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals(null, new RemoteSysProvider(null).getServerDateTime());
			assertEquals(DateHelper.format(new Date()), text(open(RecWeightPage.class), R.id.chooseDateBtn));
		} finally {
			// The port is restored in finally so that later tests reach the backend again.
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void bmrOfEachDayFollowsTheStoredSexAndRoundsTheHeats() {
		// After the date, 1234.56, 100.04 and 1134.52 are read back as the food heat, sport heat
		// and balance by the getters below.
		DailyRecordVo day = new DailyRecordVo(new Date(), 65f, 1234.56f, 100.04f, 0f, 1134.52f);
		// Height, sex and age arrive as strings; sex M gives the same value as calBMR for a man.
		PageHelper.calBMRInDailyRecordVoList(new ArrayList<DailyRecordVo>(Arrays.asList(day)), "170", "M", "30");
		assertEquals(2853.6f, day.getMBR(), 0.001);
		// The heats are rounded to one decimal: 1234.56 to 1234.6, 100.04 to 100.0, and 1134.52 to
		// 1134.5.
		assertEquals(1234.6f, day.getFoodHeat(), 0.001);
		assertEquals(100f, day.getSportHeat(), 0.001);
		assertEquals(1134.5f, day.getLST(), 0.001);
		PageHelper.calBMRInDailyRecordVoList(new ArrayList<DailyRecordVo>(Arrays.asList(day)), "160", "F", "28");
		// The same day recomputed with F matches calBMR for a 160 cm, 65 kg, 28-year-old woman.
		assertEquals(2461.3f, day.getMBR(), 0.001);
	}

	@Test
	public void bmrIsLeftAsItWasWhenTheStoredProfileIsMissing() {
		DailyRecordVo day = new DailyRecordVo(new Date(), 65f, 10f, 5f, 0f, 5f);
		// Empty profile strings leave the BMR at 0 and the heats unrounded.
		PageHelper.calBMRInDailyRecordVoList(new ArrayList<DailyRecordVo>(Arrays.asList(day)), "", "", "");
		assertEquals(0f, day.getMBR(), 0);
		assertEquals(10f, day.getFoodHeat(), 0);
	}
}
