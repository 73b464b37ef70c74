package cn.com.calrera.kangbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrera.kangbao.helper.SharedHelper;
import cn.com.calrera.kangbao.service.impl.RemoteUserProvider;
import cn.com.calrera.kangbao.stub.MobileService;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app's pages under Robolectric against the backend stand-in, which the build makes the
 * HTTP proxy. AsyncTask work runs at once on the calling thread, so each step is done when the
 * looper is idle. The backend keeps its data for the whole run, so each test uses its own user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	private static int users;

	@BeforeClass
	public static void startBackend() throws Exception {
		MobileService.start(Integer.getInteger("http.proxyPort"));
	}

	@Before
	public void runTasksAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Starts the page and gives its window the focus, as the system does once it shows; a page
	 * that finished while it was created never shows.
	 */
	protected static <T extends Activity> T open(Class<T> page, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
		if (!controller.get().isFinishing()) {
			controller.windowFocusChanged(true);
		}
		idle();
		return controller.get();
	}

	protected static <T extends Activity> T open(Class<T> page) {
		return open(page, new Intent());
	}

	/** Opens the page the activity started last, as the system would. */
	protected static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Runs what the main thread has due, the next frame's layout included. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** The view that shows the row at that position of the list. */
	protected static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The text of the view with that id in the row at that position of the list. */
	protected static String cell(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	protected static void clickItem(Activity activity, int listId, int position) {
		ListView list = list(activity, listId);
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	/** A long press on a row, then the context menu item with that title. */
	protected static void longPress(Activity activity, int listId, int position, String title) {
		ListView list = list(activity, listId);
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, list, null);
		activity.onContextItemSelected(find(menu, title));
		idle();
	}

	/** The options menu item with that title. */
	protected static void menu(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(find(menu, title));
		idle();
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the dialog shown last. */
	protected static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	/** Registers a new user with the backend and stores it as logged in, as RegisterPage does. */
	protected static String login() {
		String name = "user" + (++users);
		new RemoteUserProvider(null).registerUser(name, "pw", name + "@kangbao.cn", "M", 30, 170f, 65f, "13800000000");
		SharedHelper shared = new SharedHelper(RuntimeEnvironment.getApplication());
		shared.add("username", name);
		shared.add("password", "pw");
		shared.add("height", "170.0");
		shared.add("sex", "M");
		shared.add("age", "30");
		return name;
	}
}
