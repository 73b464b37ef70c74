package cn.com.calrera.kangbao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrera.kangbao.helper.SharedHelper;
import cn.com.calrera.kangbao.service.impl.RemoteUserProvider;
import cn.com.calrera.kangbao.stub.MobileService;
import cn.com.calrera.kangbao.ui.R;
import cn.com.calrera.kangbao.vo.FoodDescVo;
import cn.com.calrera.kangbao.vo.SportBriefVo;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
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

	/**
	 * Takes the step as a phone would: the AsyncTask work it starts runs after it, each piece on a
	 * thread of its own while the list, if any, is between the measure and the layout of a frame,
	 * and then the results are posted back. A backend call on the main thread fails the test.
	 */
	protected static <T> T asOnAPhone(ListView list, Callable<T> step) throws Exception {
		List<Runnable> work = new ArrayList<Runnable>();
		List<URI> onMainThread = new ArrayList<URI>();
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					onMainThread.add(uri);
				}
				return system.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				system.connectFailed(uri, address, e);
			}
		});
		ShadowPausedAsyncTask.overrideExecutor(work::add);
		try {
			T result = step.call();
			while (!work.isEmpty()) {
				if (list != null) {
					list.requestLayout();
					list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
				}
				List<Runnable> now = new ArrayList<Runnable>(work);
				work.clear();
				for (Runnable piece : now) {
					Thread thread = new Thread(piece);
					thread.start();
					thread.join();
				}
				if (list != null) {
					list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
				}
				idle();
			}
			assertEquals("backend calls on the main thread", new ArrayList<URI>(), onMainThread);
			return result;
		} finally {
			ProxySelector.setDefault(system);
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		}
	}

	/** A step that gives nothing back; the frame after it is run too, as its scrolls start loads. */
	protected interface Step {
		void run() throws Exception;
	}

	protected static void asOnAPhone(ListView list, Step step) throws Exception {
		asOnAPhone(list, () -> {
			step.run();
			idle();
			return null;
		});
	}

	/**
	 * Binds a row to the item at from while its picture downloads, then to the item at to, whose
	 * picture is in the cache by then: the row must go on showing to's picture.
	 */
	protected static void recycledRowKeepsItsPicture(ListView list, int from, int to) throws Exception {
		Adapter adapter = list.getAdapter();
		View shown = adapter.getView(to, null, list);
		waitFor(() -> picture(shown).contains("Bitmap for file:"));
		newPicture(adapter.getItem(from));
		View row = adapter.getView(from, null, list);
		adapter.getView(to, row, list);
		newPicture(adapter.getItem(from));
		View later = adapter.getView(from, null, list);
		// Pictures download one after another, so the row's late one has come when later's has.
		waitFor(() -> picture(later).contains("Bitmap for file:"));
		assertEquals(picture(shown), picture(row));
	}

	/** Points the item at a picture address loaded by no one before, so it is not in the cache. */
	private static void newPicture(Object item) {
		String query = "?" + System.nanoTime();
		if (item instanceof FoodDescVo) {
			((FoodDescVo) item).setImageUrl(((FoodDescVo) item).getImageUrl() + query);
		} else {
			((SportBriefVo) item).setImageUrl(((SportBriefVo) item).getImageUrl() + query);
		}
	}

	/** What the row's picture was drawn from, as Robolectric's canvas records it. */
	protected static String picture(View row) {
		ImageView img = (ImageView) row.findViewById(R.id.img);
		return shadowOf(((BitmapDrawable) img.getDrawable()).getBitmap()).getDescription();
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	protected static String login() {
		return login("pw");
	}

	/** Registers a new user with the backend and stores it as logged in, as RegisterPage does. */
	protected static String login(String password) {
		String name = "user" + (++users);
		new RemoteUserProvider(null).registerUser(name, password, name + "@kangbao.cn", "M", 30, 170f, 65f, "13800000000");
		SharedHelper shared = new SharedHelper(RuntimeEnvironment.getApplication());
		shared.add("username", name);
		shared.add("password", password);
		shared.add("height", "170.0");
		shared.add("sex", "M");
		shared.add("age", "30");
		return name;
	}
}
