package com.telroto.ORBA;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import stubs.StubServers;

/** The host's part of a run under Robolectric: the device's fixed folders, the stand-in servers, and starting
 *  the activities that the app asks for, as Android would. */
public final class AppHost {

	/** Makes the folders the code writes to by fixed path; external storage is /sdcard, as on a device. */
	public static void prepare() {
		// These are the fixed paths the app caches images and files under.
		new File("/sdcard/ORBA/Images").mkdirs();
		new File("/data/data/com.telroto.ORBA/ORBA").mkdirs();
		// Tests check files under /sdcard, so external storage must point there.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		StubServers.start();
	}

	/** Runs the main looper, in real time too, until the condition holds, starting the services that the app
	 *  asks for as Android would; fails after the time limit. */
	public static void waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Services are started on every round because a service may ask for another.
			startServices();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// idleFor advances the looper's clock so delayed posts run. The real sleep lets
			// background threads such as AsyncTasks and downloads make progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Creates and starts each service that has been asked for since the last call. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void startServices() {
		Intent s;
		while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class c = Class.forName(s.getComponent().getClassName());
				// Each requested service is created and then sent one start command, with flags 0
				// and startId 1.
				Robolectric.buildService(c, s).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Changes the app's database as a sync or the user would have. */
	public static void sql(Activity a, String update, Object... args) {
		// The database file is opened directly rather than through DBAdapter, and the args bind to
		// "?" placeholders.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("ORBA.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(update, args);
		db.close();
	}

	/** The launcher intent, resolved as the home screen would. */
	public static Intent launcherIntent() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.telroto.ORBA");
		// get(0) takes the first launcher activity and throws if the manifest declares none.
		android.content.pm.ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(i, 0).get(0);
		return i.setClassName(r.activityInfo.packageName, r.activityInfo.name);
	}

	/** Starts the activity that the given one asked for last (or fails when it asked for none of that class). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity consumes the intent, so each follow needs its own start.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + ", got " + next);
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Pulls the list down from its top and lets go, as a finger would. */
	public static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The finger moves from y=10 to y=400, 390 px, which exceeds the list's 80 dp threshold at
		// densities up to 4.8.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Launcher → splash → menu: the app's own start, up to the Welcome screen after the sync chain. */
	public static MenuActivity startApp() {
		prepare();
		final MainActivity splash = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
		// The splash finishes itself once it has started the menu.
		waitFor(() -> splash.isFinishing(), 60000);
		final MenuActivity menu = follow(splash, MenuActivity.class);
		// The sync chain sets ALL_PARSE_FINISHED when it has run through.
		waitFor(() -> Info.ALL_PARSE_FINISHED, 60000);
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	static List<String> since(int mark) {
		synchronized (StubServers.LOG) {
			// The log is copied under its lock so the server threads can keep appending.
			return new ArrayList<String>(StubServers.LOG.subList(mark, StubServers.LOG.size()));
		}
	}

	static int count(List<String> log, String feed) {
		int n = 0;
		for (String l : log) {
			if (l.contains("/feed/" + feed)) n++;
		}
		return n;
	}

	/** Waits until every sync chain started since mark has run through (each asks the event feed first and the
	 *  store feed last); AsyncTasks run one at a time, so a marker task queued behind them runs once they have. */
	static void settle(int mark) {
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end) {
			final AtomicBoolean ran = new AtomicBoolean();
			// SERIAL_EXECUTOR runs tasks in order, so the marker runs only after every task queued
			// before it.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
			waitFor(ran::get, 60000);
			shadowOf(Looper.getMainLooper()).idle();
			List<String> log = since(mark);
			// Equal counts of the first and last feeds mean every chain that started has reached
			// its end.
			if (Info.ALL_PARSE_FINISHED && count(log, "eventxmlfeed") == count(log, "shopfeed")) return;
		}
		throw new AssertionError("the sync did not run through");
	}
}
