/*
 * Exercises the sport pages: the category library with its paged list, search from the top bar and
 * from the record page, recording minutes for a sport, and the day list with editing and deletion.
 * Tests act on activities, follow the ones they start with next(), and confirm stored minutes
 * through RemoteScheduleProvider with zero-padded dates, while the pages pass dates on unpadded.
 * Opening or recording a sport needs a login, which is checked when the action happens.
 */
package cn.com.calrera.kangbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import cn.com.calrera.kangbao.helper.DateHelper;
import cn.com.calrera.kangbao.service.IScheduleProvider;
import cn.com.calrera.kangbao.service.impl.RemoteDataProvider;
import cn.com.calrera.kangbao.service.impl.RemoteScheduleProvider;
import cn.com.calrera.kangbao.service.impl.RemoteUserProvider;
import cn.com.calrera.kangbao.ui.LoginPage;
import cn.com.calrera.kangbao.ui.R;
import cn.com.calrera.kangbao.ui.RecSportDescPage;
import cn.com.calrera.kangbao.ui.RecSportPage;
import cn.com.calrera.kangbao.ui.SearchSportPage;
import cn.com.calrera.kangbao.ui.SportBriefPage;
import cn.com.calrera.kangbao.ui.SportPage;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SportTest extends AppTestCase {

	private final IScheduleProvider schedule = new RemoteScheduleProvider(null);

	@Test
	public void libraryPagesASportCategoryAndOpensASportAfterLogin() throws Exception {
		SportPage sports = open(SportPage.class);
		// Three categories are listed; the first is the aerobic list of twelve sports, shown ten
		// per page.
		assertEquals(3, list(sports, R.id.sportlist).getCount());
		clickItem(sports, R.id.sportlist, 0);
		Activity brief = next(sports);
		assertEquals("有氧运动", text(brief, R.id.topMenuTitle));
		ListView list = list(brief, R.id.sportsOutlineList);
		assertEquals(10, list.getCount());
		// Each row shows the heat burned per 30 minutes.
		assertEquals("消耗热量：250.0千卡", cell(list, 0, R.id.txtHeat));
		assertEquals("时间：每30分钟", cell(list, 0, R.id.txtTimeUnit));
		asOnAPhone(list, () -> list.setSelection(9));
		assertEquals(12, list.getCount());
		recycledRowKeepsItsPicture(list, 10, 11);
		list.setSelection(11);
		idle();

		clickItem(brief, R.id.sportsOutlineList, 11);
		// Opening a sport needs a login; the same list works once the user has logged in.
		assertEquals("请先登录", toast());
		assertEquals(LoginPage.class, next(brief).getClass());
		login();
		clickItem(brief, R.id.sportsOutlineList, 11);
		assertEquals("跳舞", text(next(brief), R.id.Title));
	}

	@Test
	public void searchFromTheTopBarAndTheRecordPageListsMatches() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Unlike food search, sport search is declared in SportBriefPage's own activity metadata.
		assertEquals(".ui.SearchSportPage", pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(),
				SportBriefPage.class), PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable"));

		SearchSportPage found = open(SearchSportPage.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "球"));
		ListView list = list(found, R.id.sportsOutlineList);
		assertEquals(3, list.getCount());
		assertEquals("篮球", cell(list, 0, R.id.title));
		// Search rows show the minutes without the 每 prefix that the category rows use.
		assertEquals("时间：30分钟", cell(list, 0, R.id.txtTimeUnit));
		recycledRowKeepsItsPicture(list, 1, 0);
		ListView chores = list(open(SearchSportPage.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "做")), R.id.sportsOutlineList);
		asOnAPhone(chores, () -> chores.setSelection(9));
		// Eleven matches: ten on the first page, then one more after scrolling.
		assertEquals(11, chores.getCount());

		login();
		RecSportPage record = open(RecSportPage.class, new Intent().putExtra("ScheduleDate", "2026-05-02"));
		assertEquals(View.GONE, record.findViewById(R.id.zaocanBtn).getVisibility());
		type(record, R.id.searchEdit, "跑");
		click(record, R.id.searchBtns);
		Activity results = next(record);
		assertEquals("慢跑", cell(list(results, R.id.sportsOutlineList), 0, R.id.title));
		clickItem(results, R.id.sportsOutlineList, 0);
		// The record page's date passes through the search results to the record form.
		assertEquals("2026-05-02", text(next(results), R.id.Datetime));
	}

	@Test
	public void recordingMinutesOpensThatDaysList() throws Exception {
		String user = login();
		Intent badminton = new Intent().putExtra("Detail", new RemoteDataProvider(null).getSport(14));
		RecSportDescPage record = asOnAPhone(null, () -> open(RecSportDescPage.class, badminton));
		assertEquals(DateHelper.format(new Date()), text(record, R.id.Datetime));
		// Minutes default to 60; badminton burns 200 kcal per 30 minutes.
		assertEquals("60", text(record, R.id.Weight));
		assertEquals("200.00千卡/每30分钟", text(record, R.id.Heat));
		asOnAPhone(null, () -> click(record, R.id.Datetime));
		((DatePickerDialog) dialog()).updateDate(2026, 5, 9);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Fractional minutes are refused.
		type(record, R.id.Weight, "1.5");
		click(record, R.id.submitBtn);
		assertEquals("记录运动不成功!", toast());
		type(record, R.id.Weight, "45");
		click(record, R.id.submitBtn);
		assertEquals("记录运动成功!", toast());
		assertTrue(record.isFinishing());
		Intent list = shadowOf(record).getNextStartedActivity();
		assertEquals(RecSportPage.class.getName(), list.getComponent().getClassName());
		// The new day list gets the picked date unpadded: zero-based month 5 is June, so it reads
		// 2026-6-9, while the backend is read with the padded form.
		assertEquals("2026-6-9", list.getStringExtra("ScheduleDate"));
		assertEquals("45", schedule.findRecSportMinutes(user, "pw", "2026-06-09", "14"));

		// The password was changed elsewhere, so the backend refuses the record
		new RemoteUserProvider(null).updateUser(user, "changed", user + "@kangbao.cn", "M", 30, 170f, 65f, "13800000000");
		// The default minutes are submitted unchanged, so only the stale password makes this fail.
		click(open(RecSportDescPage.class, badminton), R.id.submitBtn);
		assertEquals("记录运动不成功!", toast());
	}

	@Test
	public void dayListEditsAndDeletes() throws Exception {
		String user = login();
		schedule.recordSport(user, "pw", "2026-7-1", "30", "1");
		schedule.recordSport(user, "pw", "2026-7-1", "20", "16");
		RecSportPage page = open(RecSportPage.class, new Intent().putExtra("ScheduleDate", "2026-07-01"));
		ListView list = list(page, R.id.list);
		// Both seeded sports show for 1 July.
		assertEquals(2, list.getCount());
		// Picking the date twice starts two reloads at once
		asOnAPhone(list, () -> {
			for (int i = 0; i < 2; i++) {
				click(page, R.id.dateBtn);
				((DatePickerDialog) dialog()).updateDate(2026, 6, 1);
				// Month 6 is July, so both picks choose the day the page already shows.
				answer(DialogInterface.BUTTON_POSITIVE);
			}
		});
		// After both reloads finish, the two rows are not doubled.
		assertEquals(2, list.getCount());
		assertEquals("做家务", cell(list, 1, R.id.foodtitle));
		assertEquals("20分钟", cell(list, 1, R.id.foodweight));
		// 20 minutes giving 66.67 kcal implies 100 kcal per 30 minutes for sport 16: 20 × 100 /
		// 30, printed as the float 66.666664.
		assertEquals("66.666664千卡", cell(list, 1, R.id.foodheat));

		asOnAPhone(list, () -> clickItem(page, R.id.list, 0));
		Activity edit = next(page);
		assertEquals("30", text(edit, R.id.Weight));
		type(edit, R.id.Weight, "40");
		click(edit, R.id.submitBtn);
		assertEquals("40", schedule.findRecSportMinutes(user, "pw", "2026-07-01", "1"));

		// Saving an edit starts a fresh day list, and the deletions below act on that list.
		RecSportPage saved = (RecSportPage) next(edit);
		longPress(saved, R.id.list, 0, "删除该记录");
		// Row 0 again: after the first deletion the other record moves up to the top.
		longPress(saved, R.id.list, 0, "删除该记录");
		assertEquals("删除记录成功!", toast());
		assertEquals(0, list(saved, R.id.list).getCount());
		// With both records gone, the empty-list text shows.
		assertEquals(View.VISIBLE, saved.findViewById(R.id.noneText).getVisibility());

		schedule.recordSport(user, "pw", DateHelper.format(new Date()), "10", "17");
		// Without a date extra the page opens on today.
		RecSportPage today = asOnAPhone(null, () -> open(RecSportPage.class));
		assertEquals(DateHelper.format(new Date()), text(today, R.id.dateBtn));
		assertEquals("散步", cell(list(today, R.id.list), 0, R.id.foodtitle));
	}
}
