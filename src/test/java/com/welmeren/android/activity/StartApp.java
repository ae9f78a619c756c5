package com.welmeren.android.activity;

import com.welmeren.android.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): runs the app from its launcher activity against the shop server
 * and prints what the main screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		AppHost host = new AppHost();
		host.launch();
		host.runUntil("the main screen", 60000, () -> host.find(TabHostActivity.class) != null || ShadowDialog.getLatestDialog() != null);
		host.run(3000);
		TabHostActivity main = host.find(TabHostActivity.class);
		if (main == null) {
			System.out.println("== The app stopped at " + host.top().getClass().getSimpleName() + " with a dialog:");
			System.out.println(AppHost.dialogTexts());
			return;
		}
		System.out.println("== Main screen (" + main.getClass().getSimpleName() + "), visible texts:");
		for (String t : AppHost.visibleTexts(main.getWindow().getDecorView())) System.out.println("  " + t);
	}
}
