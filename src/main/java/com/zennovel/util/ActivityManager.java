/*
 * Keeps a single process-wide stack of activities that screens push themselves onto.
 * popAllActivity and popAllActivityExceptOne finish the tracked screens and drop them from the
 * stack, so a later call sees only screens pushed since.
 */
package com.zennovel.util;

import android.app.Activity;

import java.util.Collections;
import java.util.Stack;

/**
 * The app's own stack of open screens (not android.app.ActivityManager), used to close them
 * all before the main screen starts.
 */
public class ActivityManager {
	private static final ActivityManager INSTANCE = new ActivityManager();
	private final Stack<Activity> mActivities = new Stack<Activity>();

	public static ActivityManager getScreenManager() {
		return INSTANCE;
	}

	public void pushActivity(Activity activity) {
		mActivities.push(activity);
	}

	public void popAllActivity() {
		popAllActivityExceptOne(null);
	}

	/**
	 * Finishes every screen on the stack but keep, which stays on it if it was there.
	 */
	public void popAllActivityExceptOne(Activity keep) {
		// Finishing here only asks each screen to close; the stack itself is pruned afterwards, so
		// the loop never changes the list it walks.
		for (Activity activity : mActivities) {
			if (activity != keep) {
				activity.finish();
			}
		}
		// Keeps only entries equal to keep; with keep null, as popAllActivity passes, every screen
		// is removed.
		mActivities.retainAll(Collections.singleton(keep));
	}
}
