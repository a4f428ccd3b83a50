/*
 * Pushes three Robolectric activities onto the ActivityManager stack, pops all but the middle one,
 * then pops the rest, and checks isFinishing after each step.
 */
package com.zennovel.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The screen stack closes the screens pushed on it, and only those.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

	private static Activity start() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void popsAllButOneThenAll() {
		ActivityManager screens = ActivityManager.getScreenManager();
		Activity first = start();
		Activity kept = start();
		Activity last = start();
		// other is never pushed, so it should still be unfinished after popAllActivity; that shows
		// the pops reach only activities on the stack.
		Activity other = start();
		screens.pushActivity(first);
		screens.pushActivity(kept);
		screens.pushActivity(last);

		screens.popAllActivityExceptOne(kept);
		assertTrue(first.isFinishing());
		assertTrue(last.isFinishing());
		// kept is spared even though it sits in the middle of the stack, between first and last.
		assertFalse(kept.isFinishing());

		screens.popAllActivity();
		assertTrue(kept.isFinishing());
		assertFalse(other.isFinishing());
	}
}
