/*
 * Inflates every layout listed in the generated R.layout class without a parent. Each failure's
 * field name and exception is collected rather than stopping at the first one, and the test then
 * fails once with the whole list as its message.
 */
package com.zennovel;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		List<String> failed = new ArrayList<String>();
		for (Field f : R.layout.class.getFields()) {
			try {
				// The fields of R.layout are static ints, hence get on null. With a null root the
				// top view's layout parameters are not applied.
				inflater.inflate(f.getInt(null), null);
			} catch (RuntimeException e) {
				failed.add(f.getName() + ": " + e);
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
