package com.solsavo.gc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.stubs.StandIns;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solsavo.gc.ui.activities.LoginActivity;
import com.solsavo.gc.ui.activities.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Lays the device's data folder out under target/ (ANDROID_DATA) as the app expects it, gives each
 * test a fresh database helper, and points the app at the stand-in servers with their data reloaded.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

	/** AsyncTasks run one at a time, as AsyncTask.execute runs them, and are counted until done. */
	private static final ExecutorService taskThread = Executors.newSingleThreadExecutor(task -> {
		// A daemon thread, so a task left running does not keep the test JVM alive.
		Thread thread = new Thread(task, "async-tasks");
		thread.setDaemon(true);
		return thread;
	});
	private static final AtomicInteger runningTasks = new AtomicInteger();

	@Before
	public void layOutDevice() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// ANDROID_DATA must be set, since a null first element makes Paths.get throw.
		Path appData = Paths.get(System.getenv("ANDROID_DATA"), "data", context.getPackageName());
		Files.createDirectories(appData.getParent());
		// The link from the last test has to go first, because createSymbolicLink fails when the
		// path exists.
		Files.deleteIfExists(appData);
		// Paths the app builds under ANDROID_DATA then reach the files Robolectric gives the
		// application.
		Files.createSymbolicLink(appData, Paths.get(context.getApplicationInfo().dataDir));
		Field instance = DBHelper.class.getDeclaredField("myObj");
		instance.setAccessible(true);
		// Clearing the static instance makes the next getDBInstance build a helper against this
		// test's files.
		instance.set(null, null);
		// as in a new process
		NetworkUtil.isHomeScreenlaunched = false;
		StandIns.reset();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Counted before it is queued, so settle never sees zero while a task waits to start.
			runningTasks.incrementAndGet();
			taskThread.execute(() -> {
				try {
					task.run();
				} finally {
					runningTasks.decrementAndGet();
				}
			});
		});
	}

	/**
	 * The home screen shows its prompts from a java.util.Timer, in real time; a test waits for a
	 * pending one to fire here so that it does not fire into the next test.
	 */
	@After
	public void letTimersFire() throws InterruptedException {
		// At most 50 rounds of 100 ms, five seconds; a Timer thread with nothing scheduled sits in
		// WAITING, and a pending task keeps it TIMED_WAITING or running.
		for (int i = 0; i < 50 && Thread.getAllStackTraces().keySet().stream().anyMatch(
				t -> t.getName().startsWith("Timer-") && t.getState() != Thread.State.WAITING); i++) {
			Thread.sleep(100);
		}
		// Runs what the fired timer posted to the main thread while this test is still current.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper and the AsyncTasks until both have nothing left to do. */
	protected static void settle() throws InterruptedException {
		// Up to 2000 rounds of at least 10 ms, about 20 seconds; the looper is idled before
		// checking, because a finished task may just have posted to it.
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (runningTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the app did not settle");
	}

	/** The activity that the given one started last, created and resumed. */
	protected static Activity next(Activity from) {
		// Each started intent is taken once, so a second call gives the next one or null.
		Intent started = shadowOf(from).getNextStartedActivity();
		return started == null ? null
				: Robolectric.buildActivity(activityClass(started), started).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the app as a first install would, up to the login screen. */
	protected static LoginActivity openLogin() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The paused looper's clock moves 3 seconds, so a splash wait longer than that would leave
		// no login to return.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		return (LoginActivity) next(splash);
	}

	/** Types the card and the email or postcode into the login screen and taps the login button. */
	protected static void typeAndLogin(LoginActivity login, String card, String emailOrPostcode)
			throws InterruptedException {
		((EditText) login.findViewById(R.id.loginId)).setText(card);
		((EditText) login.findViewById(R.id.zipcode)).setText(emailOrPostcode);
		login.findViewById(R.id.okbtn).performClick();
		settle();
	}

	/** Signs in from a first launch; returns the screen that login opens. */
	protected static Activity signIn(String card, String emailOrPostcode) throws InterruptedException {
		LoginActivity login = openLogin();
		typeAndLogin(login, card, emailOrPostcode);
		Activity reached = next(login);
		settle();
		return reached;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a view of the screen. */
	protected static void click(Activity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		settle();
	}

	/** Taps a button of the dialog shown last. */
	protected static void answer(int button) throws InterruptedException {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		settle();
	}

	/** Runs the drawer's slide to its end: Robolectric draws no frames that would move it. */
	protected static void slide(DrawerLayout drawer) throws InterruptedException {
		// 60 frames of 16 ms make about one simulated second of sliding.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		settle();
	}

	/** Whether the drawer is open. */
	protected static boolean drawerOpen(Activity a) {
		return ((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(a.findViewById(R.id.list_slidermenu));
	}

	/** Taps the shown screen's menu button and lets the drawer slide. */
	protected static void tapMenu(Activity a) throws InterruptedException {
		((ActionBarActivity) a).getSupportActionBar().getCustomView().findViewById(R.id.menu).performClick();
		slide((DrawerLayout) a.findViewById(R.id.drawer_layout));
	}

	/** Opens the drawer with the shown screen's menu button and picks the item with this label. */
	protected static ActionBarActivity pick(Activity a, String item) throws InterruptedException {
		tapMenu(a);
		ListView list = a.findViewById(R.id.list_slidermenu);
		for (int i = 0; i < list.getCount(); i++) {
			// A label that is not in the list clicks nothing and does not fail.
			if (item.equals(list.getItemAtPosition(i))) {
				shadowOf(list).performItemClick(i);
			}
		}
		slide((DrawerLayout) a.findViewById(R.id.drawer_layout));
		return (ActionBarActivity) a;
	}

	/** The text of the dialog shown last, or of its message view. */
	protected static String dialogText() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof android.app.AlertDialog) {
			CharSequence message = shadowOf((android.app.AlertDialog) dialog).getMessage();
			if (message != null && message.length() > 0) {
				return message.toString();
			}
		}
		// With no message text, the dialog's custom alert_msg view is read; null if it has none.
		TextView text = dialog.findViewById(R.id.alert_msg);
		return text == null ? null : text.getText().toString();
	}

	/** Both networks, and so the active one, report the state (CONNECTED is online). */
	protected static void setNetworks(NetworkInfo.State state) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// NetworkInfo.State and DetailedState share the names used here, so valueOf maps one
			// to the other.
			NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
					type, 0, true, state);
			shadowOf(manager).setNetworkInfo(type, info);
			// Set once for each type; WIFI is set last, so it stays the active network.
			shadowOf(manager).setActiveNetworkInfo(info);
		}
	}

	/** The activity as the system builds it again after a configuration change, from its saved state. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T recreate(T activity) throws InterruptedException {
		Bundle state = new Bundle();
		InstrumentationRegistry.getInstrumentation()
				.callActivityOnSaveInstanceState(activity, state);
		// Building from the saved bundle makes onCreate take its restore path, as after rotation.
		T rebuilt = Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state).get();
		settle();
		return rebuilt;
	}

	/** An address on this machine where nothing listens, as when a server is down. */
	protected static String nothingListens() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			// The socket closes on return, leaving the port free, so connections to it are
			// refused.
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	/** Whether a progress dialog is still showing. */
	protected static boolean progressShowing() {
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	protected static boolean databaseFileExists() {
		return new File(DBHelper.DB_PATH + DBHelper.DB_NAME1).exists();
	}
}
