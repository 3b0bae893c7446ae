package com.lvrenyang.myactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lvrenyang.posprinter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way the launcher does, from the manifest, and opens each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	@Test
	public void launcherStartsMainAndEachButtonOpensItsScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lvrenyang.posprinter");
		assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();

		int[] buttons = { R.id.btConnectPrinterMac, R.id.btListenAndConnect, R.id.btConnectBLE,
				R.id.btLabel };
		Class<?>[] screens = { ActivityConnectBTPrinterByAddress.class,
				ActivityConnectBTPrinterByListen.class, ActivityConnectBLEPrinterBySearch.class,
				ActivityLabel.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// the screen starts from what the button sent
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
		}
	}
}
