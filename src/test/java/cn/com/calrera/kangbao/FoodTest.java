/*
 * Exercises the food library pages: category lists, paged food lists with downloaded pictures, the
 * detail page, favourites behind a login, and food search. Each test opens activities, acts on
 * their views and follows the activities they start with next(), so a test reads as one path
 * through the app. Paging is triggered by moving the list selection near the end, which makes the
 * page fetch the next batch. The 10-then-12 and 10-then-11 counts show ten items per fetched page.
 */
package cn.com.calrera.kangbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import cn.com.calrera.kangbao.service.impl.RemoteDataProvider;
import cn.com.calrera.kangbao.ui.FoodBriefPage;
import cn.com.calrera.kangbao.ui.FoodDescPage;
import cn.com.calrera.kangbao.ui.FoodPage;
import cn.com.calrera.kangbao.ui.LoginPage;
import cn.com.calrera.kangbao.ui.R;
import cn.com.calrera.kangbao.ui.RecFoodPage;
import cn.com.calrera.kangbao.ui.SearchFoodPage;
import cn.com.calrera.kangbao.vo.FoodDescVo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FoodTest extends AppTestCase {

	@Test
	public void libraryListsCategoriesAndPagesTheirFoods() throws Exception {
		FoodPage food = open(FoodPage.class);
		// The first view lists six categories; button2 and button switch between two category
		// groups, each identified by its first title.
		assertEquals(6, list(food, R.id.foodlist).getCount());
		click(food, R.id.button2);
		assertEquals("家常菜", cell(list(food, R.id.foodlist), 0, R.id.title));
		click(food, R.id.button);
		assertEquals("谷薯芋、杂豆、主食", cell(list(food, R.id.foodlist), 0, R.id.title));

		clickItem(food, R.id.foodlist, 0);
		Activity brief = next(food);
		ListView foods = list(brief, R.id.foodOutlineList);
		// Category 1 holds twelve foods: the first page brings ten, and selecting the tenth row
		// fetches the remaining two.
		assertEquals(10, foods.getCount());
		assertEquals("米饭", cell(foods, 0, R.id.title));
		asOnAPhone(foods, () -> foods.setSelection(9));
		assertEquals(12, foods.getCount());
		// Selecting the last row when no further page exists gives a toast instead of another
		// load.
		foods.setSelection(11);
		idle();
		assertEquals("没有更多内容了", toast());

		// The picture downloaded to the cache, not food_loading
		View last = row(foods, 11);
		waitFor(() -> picture(last).contains("Bitmap for file:"));
		assertTrue(picture(last), picture(last).contains("Bitmap for file:"));
		recycledRowKeepsItsPicture(foods, 1, 0);
	}

	@Test
	public void detailShowsTheFoodAndItsSections() throws Exception {
		FoodBriefPage brief = open(FoodBriefPage.class, new Intent().putExtra("Id", 1).putExtra("Type", "食物"));
		clickItem(brief, R.id.foodOutlineList, 0);
		Activity desc = next(brief);
		assertEquals("米饭", text(desc, R.id.foodTitle));
		// These values come from the rice record: 116 kcal per 100 g, rated four stars.
		assertEquals("热量：116.0千卡", text(desc, R.id.foodHeat));
		assertEquals("重量：100.0克", text(desc, R.id.foodWeight));
		assertEquals("帮瘦指数：4星", text(desc, R.id.foodZhiShu));
		assertEquals("类别：谷薯芋、杂豆、主食", text(desc, R.id.foodClass));
		assertEquals("食用建议", text(desc, R.id.title02));
		// Section slots beyond the food's own sections are hidden: for rice the third content is
		// visible and the fourth title is gone.
		assertEquals(View.VISIBLE, desc.findViewById(R.id.content03).getVisibility());
		assertEquals(View.GONE, desc.findViewById(R.id.title04).getVisibility());
	}

	@Test
	public void favouritesNeedALoginAndAreListed() throws Exception {
		FoodPage food = open(FoodPage.class);
		click(food, R.id.button3);
		assertEquals("登录后才能查看收藏", toast());
		assertEquals(LoginPage.class, next(food).getClass());
		FoodDescPage desc = open(FoodDescPage.class, new Intent().putExtra("Detail", new RemoteDataProvider(null).getFood(4)));
		click(desc, R.id.favBtn);
		assertEquals("请先登录", toast());
		assertEquals(LoginPage.class, next(desc).getClass());

		login();
		// The login happened after this page opened, yet favouriting now succeeds; pressing
		// favBtn1 for the same food is refused with the already-saved toast.
		click(desc, R.id.favBtn);
		assertEquals("收藏成功", toast());
		click(desc, R.id.favBtn1);
		assertEquals("已经收藏过了", toast());
		FoodDescVo unknown = new FoodDescVo();
		unknown.setFoodId("999");
		// A food id that the backend does not know makes the favourite fail.
		click(open(FoodDescPage.class, new Intent().putExtra("Detail", unknown)), R.id.favBtn);
		assertEquals("收藏失败", toast());

		click(food, R.id.button3);
		Activity favourites = next(food);
		assertEquals("我的收藏", text(favourites, R.id.topMenuTitle));
		// Only the food saved above is listed, because the unknown id was never stored.
		assertEquals(1, list(favourites, R.id.foodOutlineList).getCount());
		assertEquals("燕麦片", cell(list(favourites, R.id.foodOutlineList), 0, R.id.title));
	}

	@Test
	public void searchFromTheTopBarAndTheRecordPageListsMatches() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		String key = "android.app.default_searchable";
		// Search is declared for the whole application in the manifest metadata, and FoodPage has
		// no metadata of its own, so the application-level entry applies to it.
		assertEquals(".ui.SearchFoodPage", pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key));
		assertEquals(null, pm.getActivityInfo(new ComponentName(app, FoodPage.class), PackageManager.GET_META_DATA).metaData);
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()).putExtra(SearchManager.QUERY, "米");
		// An ACTION_SEARCH intent limited to this package resolves to SearchFoodPage.
		assertEquals(SearchFoodPage.class.getName(), pm.queryIntentActivities(search, PackageManager.GET_META_DATA).get(0).activityInfo.name);

		SearchFoodPage found = open(SearchFoodPage.class, search);
		ListView foods = list(found, R.id.foodOutlineList);
		assertEquals("米饭", cell(foods, 0, R.id.title));
		assertEquals("玉米", cell(foods, 1, R.id.title));
		// The query matches five foods; selecting the fifth finds no further page and shows the
		// end-of-list toast.
		foods.setSelection(4);
		idle();
		assertEquals("没有更多内容了", toast());
		clickItem(found, R.id.foodOutlineList, 4);
		assertEquals("玉米粥", text(next(found), R.id.foodTitle));
		recycledRowKeepsItsPicture(foods, 1, 0);

		// A query containing % has to reach the backend intact to match exactly one food.
		found = open(SearchFoodPage.class, new Intent(search).putExtra(SearchManager.QUERY, "100%橙汁"));
		assertEquals("100%橙汁", cell(list(found, R.id.foodOutlineList), 0, R.id.title));
		found = open(SearchFoodPage.class, new Intent(search).putExtra(SearchManager.QUERY, "粥"));
		ListView porridges = list(found, R.id.foodOutlineList);
		asOnAPhone(porridges, () -> porridges.setSelection(9));
		// Eleven porridges are listed: ten on the first page, then one more after scrolling.
		assertEquals(11, porridges.getCount());

		login();
		RecFoodPage record = open(RecFoodPage.class, new Intent().putExtra("ScheduleDate", "2026-03-05"));
		click(record, R.id.searchBtns);
		// An empty keyword is refused before any activity starts.
		assertEquals("关键字不能为空", toast());
		type(record, R.id.searchEdit, "米");
		click(record, R.id.searchBtns);
		Intent started = shadowOf(record).getNextStartedActivity();
		assertEquals(SearchFoodPage.class.getName(), started.getComponent().getClassName());
		assertEquals("米", started.getStringExtra(SearchManager.QUERY));
		// The search carries the record page's date as RecDate, so the date travels on to the
		// results.
		assertEquals("2026-03-05", started.getStringExtra("RecDate"));
	}
}
