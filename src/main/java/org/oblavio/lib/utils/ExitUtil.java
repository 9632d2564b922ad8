/*
 * Keeps the open activities in one singleton list so a double BACK press can finish them all, and
 * empties the app's cache folder. Screens register with addInstance and leave through
 * finishActivity. Between calls, exitShowToast keeps the time of the last press to choose between
 * showing a hint and exiting. clearAppCache deletes the folder tree depth first and stops at the
 * first file that will not go.
 */
package org.oblavio.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.oblavio.lib.Config;

/**
 * Keeps the open screens so that the app can close them all at once.
 */
public class ExitUtil {
	/**
	 * Two BACK presses closer than this exit the app.
	 */
	private static final long EXIT_INTERVAL = 2000;
	private static ExitUtil instance;

	/**
	 * Holds each activity at most once, in order of registration, because addInstance skips
	 * duplicates.
	 */
	private final List<Activity> mActivities = new LinkedList<Activity>();
	/**
	 * Time of the press that showed the hint, or -1 when no hint is pending.
	 */
	private long mLastPressTime = -1;

	private ExitUtil() {
	}

	public static synchronized ExitUtil getInstance() {
		if (instance == null) {
			instance = new ExitUtil();
		}
		return instance;
	}

	public void addInstance(Activity activity) {
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	/**
	 * Removes the screen and finishes it unless it is already going away.
	 */
	public void finishActivity(Activity activity) {
		mActivities.remove(activity);
		if (!activity.isFinishing() && !activity.isDestroyed()) {
			activity.finish();
		}
	}

	/**
	 * The first press shows a hint; a second press within two seconds finishes every screen.
	 */
	public void exitShowToast(Context context) {
		long now = SystemClock.elapsedRealtime();
		// Example: presses at 10000 ms and 11500 ms are 1500 apart, under 2000, so the second
		// press exits; a press at 12500 ms would only show the hint again.
		if (mLastPressTime >= 0 && now - mLastPressTime < EXIT_INTERVAL) {
			// Resetting means the next press after an exit starts with the hint again.
			mLastPressTime = -1;
			exit();
		} else {
			mLastPressTime = now;
			AlertUtil.showToast(context, "再按一次退出程序");
		}
	}

	private void exit() {
		// Loops over a copy so that changes to the list while screens finish do not disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				activity.finish();
			}
		}
		mActivities.clear();
	}

	/**
	 * Deletes everything in the app's cache folder, the one FileUtil.getCacheSize measures.
	 *
	 * @throws IOException when a file could not be deleted
	 */
	public void clearAppCache(Context context) throws IOException {
		File[] children = FileUtil.getCacheDir(context, Config.CACHE_ROOT).listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
	}

	private static void delete(File file) throws IOException {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// A false result counts as a failure only if the file still exists. The exception stops
		// the remaining deletions.
		if (!file.delete() && file.exists()) {
			throw new IOException("Cannot delete " + file);
		}
	}
}
