package com.lvrenyang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Work that the screens hand to their executors ends on the main looper: this runs that looper
 * until the condition holds.
 */
public class Waiting {

	public static void until(Callable<Boolean> condition) throws Exception {
		// The 30 s limit fails the test by assertion instead of hanging it.
		long end = System.currentTimeMillis() + 30000;
		// Runs posted work before the first check, so a condition that already holds costs no
		// sleep.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
