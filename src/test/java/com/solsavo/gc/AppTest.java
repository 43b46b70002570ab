package com.solsavo.gc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.stubs.StandIns;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Lays the device's data folder out under target/ (ANDROID_DATA) as the app expects it, gives each
 * test a fresh database helper, and points the app at the stand-in servers with their data reloaded.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

	@Before
	public void layOutDevice() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Path appData = Paths.get(System.getenv("ANDROID_DATA"), "data", context.getPackageName());
		Files.createDirectories(appData.getParent());
		Files.deleteIfExists(appData);
		Files.createSymbolicLink(appData, Paths.get(context.getApplicationInfo().dataDir));
		Field instance = DBHelper.class.getDeclaredField("myObj");
		instance.setAccessible(true);
		instance.set(null, null);
		StandIns.start();
		StandIns.reset();
	}

	/** Runs the main looper and the AsyncTasks until both have nothing left to do. */
	protected static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the app did not settle");
	}

	/** The activity that the given one started last, created and resumed. */
	protected static Activity next(Activity from) {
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

	protected static boolean databaseFileExists() {
		return new File(DBHelper.DB_PATH + DBHelper.DB_NAME1).exists();
	}
}
