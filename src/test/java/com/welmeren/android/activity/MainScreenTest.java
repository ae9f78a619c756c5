/*
 * Checks the main tab screen after a full launch. It covers the tab order and default tab, the
 * news marquee cycling and opening links, back closing the nested tab activities, the periodic
 * news reload, the rating prompt driven through its preferences, and the pages sent to the
 * analytics tracker. Expected values are read from the stub server where possible, so the tests
 * follow its data rather than fixed strings.
 */
package com.welmeren.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.TabWidget;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.gson.JsonArray;
import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.DataCtrl;
import com.welmeren.android.rate.AppiraterBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The main screen and analytics. */
public class MainScreenTest extends AppTest {

	/**
	 * Reads the text of the switcher's currently visible child, which is the headline on screen.
	 */
	private static String marquee(TabHostActivity main) {
		TextSwitcher s = main.findViewById(R.id.marquee);
		return ((TextView) s.getCurrentView()).getText().toString();
	}

	@Test
	public void showsFourTabsWithTvFirstAndTheServersHeadlinesInTurn() {
		TabHostActivity main = launch();

		TabWidget tabs = main.findViewById(android.R.id.tabs);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) names.add(text(tabs.getChildTabViewAt(i), R.id.tab_text));
		// The indicators must read in this order, and the TV tab must be the one selected at
		// start.
		assertEquals(List.of("TV", "Store", "Basket", "More"), names);
		assertEquals(TabHostActivity.TAB_2_TAG, ((android.widget.TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag());

		JsonArray news = server("/news").getAsJsonObject().getAsJsonArray("items");
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < news.size(); i++)
			titles.add(news.get(i).getAsJsonObject().get("title").getAsString().toUpperCase(Locale.US));
		String first = marquee(main);
		assertTrue(first, titles.contains(first));
		host.advance(Duration.ofSeconds(10));
		String next = marquee(main);
		// After ten seconds the marquee should show the next headline, wrapping around; for
		// example, with three titles and the first at index 2, the next is index 0.
		assertEquals(titles.get((titles.indexOf(first) + 1) % titles.size()), next);

		// tapping the headline asks first, then opens its link in the browser
		click(((TextSwitcher) main.findViewById(R.id.marquee)).getCurrentView());
		AlertDialog ask = latestAlert();
		assertEquals(main.getString(R.string.dialog_goonline_message), alertMessage(ask));
		press(ask, ACCEPT);
		Intent browser = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The expected link belongs to the headline on screen at the tap, which is the one shown
		// after the ten-second advance.
		assertEquals(news.get(titles.indexOf(next)).getAsJsonObject().get("link").getAsString(), browser.getDataString());
	}

	@Test
	public void backClosesTheMainScreenWithTheScreensOfItsTabs() {
		TabHostActivity main = launch();
		Activity tv = tab(main, TabHostActivity.TAB_2_TAG);
		Activity live = tab(tv, TabHost2Activity.TAB_1_TAG);
		// onKeyDown is called directly; the destroyed flags of the tab and its nested tab show
		// that the whole hierarchy went with the main screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.step();
		assertTrue(main.isDestroyed());
		assertTrue(tv.isDestroyed());
		assertTrue(live.isDestroyed());
	}

	@Test
	public void reloadsTheNewsEvery240Seconds() {
		launch();
		// The old feed object is kept by identity, and the wait passes once the reload stores a
		// different object.
		Object before = field(DataCtrl.class, null, "dataNews");
		host.advance(Duration.ofSeconds(240));
		waitFor("the news reload", () -> field(DataCtrl.class, null, "dataNews") != before);
	}

	@Test
	public void asksForARatingOnceTheLaunchThresholdIsPassed() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppiraterBase.PREFS, Context.MODE_PRIVATE);
		// Seeding the counter at the threshold minus two means launch's own onCreate raises it to
		// one below, so no prompt appears yet and the next created activity reaches the threshold.
		prefs.edit().putInt(AppiraterBase.KEY_LAUNCHES, AppiraterBase.LAUNCHES_UNTIL_PROMPT - 2).commit();
		TabHostActivity main = launch();
		assertEquals(AppiraterBase.LAUNCHES_UNTIL_PROMPT - 1, prefs.getInt(AppiraterBase.KEY_LAUNCHES, 0));

		// the next start passes the threshold: "later" starts the count again
		rate(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, prefs.getInt(AppiraterBase.KEY_LAUNCHES, -1));
		// After the reset, the counter is raised by hand to one below the threshold so the
		// following start prompts again.
		prefs.edit().putInt(AppiraterBase.KEY_LAUNCHES, AppiraterBase.LAUNCHES_UNTIL_PROMPT - 1).commit();
		// rating opens the store page and stops the prompt for good
		rate(ACCEPT);
		Intent store = host.outside.get(host.outside.size() - 1);
		assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
		assertTrue(prefs.getBoolean(AppiraterBase.KEY_DONT_SHOW, false));
		// With the flag set, another start must show no alert.
		org.robolectric.Robolectric.buildActivity(TabHostActivity.class).setup();
		assertNull(latestAlert());
	}

	private void rate(int button) {
		// Each call builds and fully sets up a new main activity, which counts as one more launch.
		org.robolectric.Robolectric.buildActivity(TabHostActivity.class).setup();
		AlertDialog d = latestAlert();
		assertNotNull(d);
		assertTrue(alertMessage(d), alertMessage(d).contains("If you enjoy using Shopping TV, would you mind"));
		press(d, button);
	}

	@Test
	public void sendsThePagesShownToTheTracker() {
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.hits.clear();
		launch();
		// The tracker records hits as strings; the session hit carries the analytics key resource,
		// and the product hit carries the app's name and version.
		assertTrue(tracker.hits.toString(), tracker.hits.contains("session " + RuntimeEnvironment.getApplication().getString(R.string.analytics_key)));
		assertTrue(tracker.hits.toString(), tracker.hits.contains("page /AppStarted/"));
		assertTrue(tracker.hits.toString(), tracker.hits.contains("page /TVSection/WatchLive/"));
		assertTrue(tracker.hits.toString(), tracker.hits.contains("product Shopping TV 3.0.3"));
	}
}
