/*
 * Drives the splash, home and food pages under Robolectric and checks which page each button, tab
 * and menu item starts. The splash test advances the main looper by hand, so the delayed start of
 * HomePage appears only after 2000 ms. The home test first checks that, with no user logged in,
 * the three guarded buttons and the record and account tabs all lead to LoginPage. After login()
 * it checks that each tab reaches its own page. Each assertion reads the next started activity
 * from the page's shadow, and that call removes the intent it returns, so every click is checked
 * before the next one.
 */
package cn.com.calrera.kangbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.widget.RadioButton;

import cn.com.calrera.kangbao.ui.AboutPage;
import cn.com.calrera.kangbao.ui.ChartPage;
import cn.com.calrera.kangbao.ui.FoodPage;
import cn.com.calrera.kangbao.ui.HealthPage;
import cn.com.calrera.kangbao.ui.HomePage;
import cn.com.calrera.kangbao.ui.LoginPage;
import cn.com.calrera.kangbao.ui.R;
import cn.com.calrera.kangbao.ui.RegisterPage;
import cn.com.calrera.kangbao.ui.SchedulePage;
import cn.com.calrera.kangbao.ui.SplashPage;
import cn.com.calrera.kangbao.ui.SportPage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

public class StartAndHomeTest extends AppTestCase {

	@Test
	public void splashOpensHomeAfterTwoSeconds() throws Exception {
		SplashPage splash = open(SplashPage.class);
		assertEquals(R.drawable.splash, shadowOf(splash.getWindow().getDecorView().getBackground()).getCreatedFromResId());
		// At 1900 ms the splash delay has not run out, so no activity may have started yet; the
		// next 100 ms brings the total to 2000 ms, which must start HomePage and finish the
		// splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(HomePage.class, next(splash).getClass());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeButtonsAndTabsOpenTheirPagesAndAskForALogin() throws Exception {
		HomePage home = open(HomePage.class);
		assertEquals(R.drawable.bg_btn_bottom3, shadowOf(home.findViewById(R.id.radio_home).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_btn_bottom2, shadowOf(home.findViewById(R.id.radio_food).getBackground()).getCreatedFromResId());
		int[] open = { R.id.foodBtn, R.id.sportsBtn, R.id.toolBtn };
		Class<?>[] pages = { FoodPage.class, SportPage.class, HealthPage.class };
		for (int i = 0; i < open.length; i++) {
			click(home, open[i]);
			assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// With no user logged in, these buttons must open LoginPage instead of their own pages and
		// show the toast asking the user to log in first.
		for (int id : new int[] { R.id.healthBtn, R.id.profileBtn, R.id.adBtn }) {
			click(home, id);
			assertEquals(LoginPage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertEquals("请先登录", toast());
		}
		// Checking a radio button fires the tab's change listener, so it acts like a tap. Before
		// login, both tabs must redirect to LoginPage; this loop checks only the started page.
		for (int id : new int[] { R.id.radio_record, R.id.radio_account }) {
			((RadioButton) home.findViewById(id)).setChecked(true);
			assertEquals(LoginPage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		// After login the same tabs open their own pages. Checking radio_home last opens HomePage
		// again.
		login();
		int[] tabs = { R.id.radio_food, R.id.radio_sports, R.id.radio_record, R.id.radio_account, R.id.radio_home };
		pages = new Class<?>[] { FoodPage.class, SportPage.class, SchedulePage.class, RegisterPage.class, HomePage.class };
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) home.findViewById(tabs[i])).setChecked(true);
			assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// adBtn asked for a login above; with a user logged in it must open ChartPage.
		click(home, R.id.adBtn);
		assertEquals(ChartPage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// A fresh FoodPage is opened so that its back button can be tested; pressing it must
		// finish that page.
		FoodPage food = open(FoodPage.class);
		click(food, R.id.backBtn);
		assertTrue(food.isFinishing());
	}

	@Test
	public void optionsMenuGivesFeedbackAboutAndExit() throws Exception {
		HomePage home = open(HomePage.class);
		menu(home, "反馈意见");
		// UMFeedbackService.openUmengFeedbackSDK writes one line under this tag, so exactly one
		// entry shows that the feedback item reached it.
		assertEquals(1, ShadowLog.getLogsForTag("UMFeedbackService").size());
		menu(home, "关于我们");
		assertEquals(AboutPage.class, next(home).getClass());

		menu(home, "退出");
		// Declining the exit dialog must leave the process alive. The second attempt, which is
		// accepted, must kill it, and ShadowProcess records the kill.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		menu(home, "退出");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
