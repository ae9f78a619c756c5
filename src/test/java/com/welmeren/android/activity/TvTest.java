/*
 * Tests the TV tab: the live show screen and its player, the ten-day schedule with its help
 * overlay, per-show reminders through AlarmManager and notifications, the recent catch-up list,
 * and refusing a show not yet on air. Each test launches through AppTest and reaches a screen by
 * tab selection. The server's JSON serves as the expected data, and Robolectric shadows are read
 * for what the app hands the platform. awaitPlayer and stream read the player's video view, and
 * reminderAlarm finds the app's reminder among the scheduled alarms.
 */
package com.welmeren.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welmeren.android.alarm.AlarmReceiver;
import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.ActivityCtrl;
import com.welmeren.android.ctrl.AlarmCtrl;
import com.welmeren.android.ctrl.DataCtrl;
import com.welmeren.android.host.AppHost;
import com.welmeren.android.model.Show;
import com.welmeren.android.util.FormatUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The TV tab, reminders, the player and the help overlays. */
public class TvTest extends AppTest {

	/**
	 * Server times are seconds, and Date wants milliseconds, so a value of 90 becomes 90000 ms.
	 */
	private static Date date(JsonElement show, String key) {
		return new Date(show.getAsJsonObject().get(key).getAsLong() * 1000);
	}

	/**
	 * The top activity must already be the player, and the message shows what is on top instead.
	 * The wait then ends on a video URI or on an alert, so a caller gets either a playing stream
	 * or the error dialog, which aShowNotYetOnAirCannotBePlayed relies on.
	 */
	private PlayerActivity awaitPlayer() {
		assertTrue(String.valueOf(host.top()), host.top() instanceof PlayerActivity);
		PlayerActivity player = (PlayerActivity) host.top();
		waitFor("the stream", () -> shadowOf((VideoView) player.findViewById(R.id.videoplayer_videoview)).getVideoURIString() != null
				|| latestAlert() != null);
		return player;
	}

	/**
	 * Null until the player has set a URI on its video view.
	 */
	private static String stream(PlayerActivity player) {
		return shadowOf((VideoView) player.findViewById(R.id.videoplayer_videoview)).getVideoURIString();
	}

	@Test
	public void watchLiveShowsTheLiveShowAndPlaysItsStreamWithItsProducts() {
		TabHostActivity main = launch();
		Activity live = tab(tab(main, TabHostActivity.TAB_2_TAG), TabHost2Activity.TAB_1_TAG);
		JsonObject show = server("/live").getAsJsonObject();
		assertEquals(str(show, "title"), text(live, R.id.show_info_title));
		// The time line is the same FormatUtil.getTimeToTime text the app builds from the show's
		// start and end.
		assertEquals(FormatUtil.getTimeToTime(date(show, "showstarttime"), date(show, "showendtime")).toString(), text(live, R.id.show_info_time));
		assertEquals(str(show, "description"), text(live, R.id.show_info_description));

		click(live.findViewById(R.id.show_info_button_watch));
		PlayerActivity player = awaitPlayer();
		// The player gets the showId as its "code" extra, and its stream is the show's http_m3u
		// URL.
		assertEquals(str(show, "showId"), player.getIntent().getStringExtra("code"));
		assertEquals(str(show.getAsJsonObject("streamurl"), "http_m3u"), stream(player));
		assertEquals(str(show, "title"), text(player, R.id.show_info_header));

		Gallery gallery = player.findViewById(R.id.show_player_gallery);
		JsonArray products = show.getAsJsonArray("items");
		assertEquals(products.size(), gallery.getAdapter().getCount());
		// One second of app clock lets the delayed messages that fall due run before the gallery
		// rows are built.
		host.advance(Duration.ofSeconds(1));
		// the stand-in video view sits at 0 s, where the first product is on air
		View first = gallery.getAdapter().getView(0, null, gallery);
		assertEquals(View.VISIBLE, first.findViewById(R.id.list_item_nowshowing).getVisibility());
		// Only the on-air product is marked: row 0 shows the marker and row 1 hides it.
		assertEquals(View.GONE, gallery.getAdapter().getView(1, null, gallery).findViewById(R.id.list_item_nowshowing).getVisibility());

		// The configuration change is delivered by calling the handler directly. Landscape hides
		// the header and the gallery, and portrait shows both again.
		player.onConfigurationChanged(config(Configuration.ORIENTATION_LANDSCAPE));
		assertEquals(View.GONE, player.findViewById(R.id.show_player_header).getVisibility());
		assertEquals(View.GONE, gallery.getVisibility());
		player.onConfigurationChanged(config(Configuration.ORIENTATION_PORTRAIT));
		assertEquals(View.VISIBLE, player.findViewById(R.id.show_player_header).getVisibility());
		assertEquals(View.VISIBLE, gallery.getVisibility());

		// The row came from getView with no recycled view, so a working button shows that the
		// listener is attached when getView builds the row.
		click(first.findViewById(R.id.gallery_item_button1));
		assertTrue(host.top() instanceof ProductDetailsActivity);
		assertEquals(str(products.get(0), "itemcode"), host.top().getIntent().getStringExtra("code"));
	}

	/**
	 * Only the orientation is set, and every other configuration field keeps its default.
	 */
	private static Configuration config(int orientation) {
		Configuration c = new Configuration();
		c.orientation = orientation;
		return c;
	}

	@Test
	public void aNewLiveShowOnTheMinuteRefreshRefreshesTheSchedule() throws Exception {
		TabHostActivity main = launch();
		Tab21Activity live = (Tab21Activity) tab(tab(main, TabHostActivity.TAB_2_TAG), TabHost2Activity.TAB_1_TAG);
		select(tab(main, TabHostActivity.TAB_2_TAG), TabHost2Activity.TAB_2_TAG);
		// Puts a show made here into Tab21Activity's private "show" field, so the test can see by
		// reference when the refresh replaces it.
		java.lang.reflect.Field shown = Tab21Activity.class.getDeclaredField("show");
		shown.setAccessible(true);
		Show earlier = new Show("earlier", "Earlier show", "", "", "", "", "", new Date(), new Date(), new com.welmeren.android.model.Product[0]);
		shown.set(live, earlier);
		// A null instance reads DataCtrl's static schedule data, which is kept to check that the
		// refresh rebuilds it.
		Object before = field(DataCtrl.class, null, "dataSchedule");

		// Sixty seconds of app clock reaches the once-a-minute refresh.
		host.advance(Duration.ofSeconds(60));
		waitFor("the new live show", () -> field(Tab21Activity.class, live, "show") != earlier);
		assertNotSame(before, field(DataCtrl.class, null, "dataSchedule"));
		// The schedule rebuild finishes after the live show changes, so the test waits for
		// updatedSchedule and settles before reading the headers.
		waitFor("the schedule", DataCtrl::updatedSchedule);
		settle();
		// today's extra answer takes today's place: ten days, "Today" once
		List<String> headers = java.util.Arrays.asList(DataCtrl.getScheduleHeaders());
		assertEquals(10, headers.size());
		assertEquals(1, java.util.Collections.frequency(headers, "Today"));
	}

	@Test
	public void scheduleShowsTenDaysFromTodayAtTheLiveShowAndPlaysPastShows() {
		TabHostActivity main = launch();
		Activity tv = tab(main, TabHostActivity.TAB_2_TAG);
		Tab22Activity schedule = (Tab22Activity) select(tv, TabHost2Activity.TAB_2_TAG);

		// the first visit shows the schedule's help overlay, once; a tap closes it
		assertTrue(host.top() instanceof HelpActivity);
		ImageView overlay = host.top().findViewById(R.id.help_thumb);
		// Checks the overlay by the drawable resource it was created from, help_overlay_22.
		assertEquals(R.drawable.help_overlay_22, shadowOf(overlay.getDrawable()).getCreatedFromResId());
		click(overlay);
		assertTrue(host.top() instanceof TabHostActivity);

		Gallery days = schedule.findViewById(R.id.schedule_list_header);
		// Ten days with the selection at position 2 reading "Today" means two days before today
		// and seven after.
		assertEquals(10, days.getAdapter().getCount());
		assertEquals(2, days.getSelectedItemPosition());
		assertEquals("Today", days.getAdapter().getItem(2));

		// "/schedule/0" is today, and the test uses 1 for tomorrow and -1 for yesterday.
		JsonArray today = items("/schedule/0");
		ListView list = schedule.getListView();
		assertEquals(today.size(), list.getAdapter().getCount());
		String liveCode = str(server("/live"), "showId");
		int livePosition = 0;
		while (!((Show) list.getAdapter().getItem(livePosition)).getCode().equals(liveCode)) livePosition++;
		// 200 ms of looper time lets the list scroll to the live show before its first visible row
		// is read.
		host.run(200);
		assertEquals(livePosition, list.getFirstVisiblePosition());
		View liveRow = row(list, livePosition);
		assertEquals(View.VISIBLE, liveRow.findViewById(R.id.list_item_live).getVisibility());
		// the live show offers Watch alone, its word on the button; no stray word of another button
		assertEquals(View.VISIBLE, liveRow.findViewById(R.id.list_item_button_watch).getVisibility());
		assertEquals(View.GONE, liveRow.findViewById(R.id.list_item_button_remind).getVisibility());
		assertFalse(AppHost.visibleTexts(liveRow).contains("Remind"));

		// choosing another day shows that day's shows
		schedule.onItemSelected(days, null, 3, 3);
		// Position 3 is tomorrow. The 300 ms advance lets the delayed day change run, after which
		// row 0 must be tomorrow's first show.
		host.advance(Duration.ofMillis(300));
		JsonArray tomorrow = items("/schedule/1");
		assertEquals(str(tomorrow.get(0), "showId"), ((Show) schedule.getListView().getAdapter().getItem(0)).getCode());

		// watch on a past show plays its catch-up stream
		schedule.onItemSelected(days, null, 2, 2);
		host.advance(Duration.ofMillis(300));
		// The row just above the live show is the one that ended before it, so it needs
		// livePosition of at least 1.
		assertTrue("a show has ended today", livePosition > 0);
		click(row(schedule.getListView(), livePosition - 1).findViewById(R.id.list_item_button_watch));
		PlayerActivity player = awaitPlayer();
		// A past show opens the player as ACTION_VODSHOW and plays that show's own http_m3u
		// stream.
		assertEquals(PlayerActivity.ACTION_VODSHOW, player.getIntent().getIntExtra("action", -1));
		assertEquals(str(today.get(livePosition - 1).getAsJsonObject().getAsJsonObject("streamurl"), "http_m3u"), stream(player));

		// a schedule screen made again shows the days chosen on it
		Tab22Activity again = org.robolectric.Robolectric.buildActivity(Tab22Activity.class).setup().get();
		// Only the position is passed, with no gallery, and the new screen must still list
		// tomorrow.
		again.onItemSelected(null, null, 3, 3);
		host.advance(Duration.ofMillis(300));
		assertEquals(str(tomorrow.get(0), "showId"), ((Show) again.getListView().getAdapter().getItem(0)).getCode());
	}

	@Test
	public void remindSetsAndUnsetsTheAlarmAndTheAlarmPostsTheReminder() {
		TabHostActivity main = launch();
		Tab22Activity schedule = (Tab22Activity) select(tab(main, TabHostActivity.TAB_2_TAG), TabHost2Activity.TAB_2_TAG);
		// Closes what select left on top, which is the schedule's help overlay on a first visit.
		// The step lets the host destroy it and resume the screen below.
		host.top().finish();
		host.step();
		// Tomorrow's shows are all in the future, so their rows offer Remind and hide Watch.
		schedule.onItemSelected(null, null, 3, 3);
		host.advance(Duration.ofMillis(300));
		Show show = (Show) schedule.getListView().getAdapter().getItem(0);
		View first = row(schedule.getListView(), 0);
		View remind = first.findViewById(R.id.list_item_button_remind);
		assertEquals(View.VISIBLE, remind.getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.list_item_button_watch).getVisibility());
		assertFalse(AppHost.visibleTexts(first).contains("Watch"));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) schedule.getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		click(remind);
		assertTrue(remind.isSelected());
		ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm(alarms);
		// The alarm fires AlarmCtrl.OFFSET_SHOW_START_MILLIS before the show starts.
		assertEquals(show.getDateStart().getTime() - AlarmCtrl.OFFSET_SHOW_START_MILLIS, alarm.triggerAtTime);
		// Reminder notifications are tagged with the show code under id 1900, so each later state
		// replaces the one before for that show.
		Notification set = shadowOf(nm).getNotification(show.getCode(), 1900);
		assertEquals(main.getString(R.string.notification_remind_set_ticker), String.valueOf(set.tickerText));

		// each show has its own alarm: a second leaves the first, and unsetting it leaves the first
		Show next = (Show) schedule.getListView().getAdapter().getItem(1);
		View remindNext = row(schedule.getListView(), 1).findViewById(R.id.list_item_button_remind);
		click(remindNext);
		List<String> codes = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (a.operation != null) codes.add(shadowOf(a.operation).getSavedIntent().getStringExtra("code"));
		assertTrue(codes.toString(), codes.contains(show.getCode()) && codes.contains(next.getCode()));
		click(remindNext);
		// After the second show's reminder is toggled off, the first AlarmReceiver alarm found is
		// still the first show's.
		assertEquals(show.getCode(), shadowOf(reminderAlarm(alarms).operation).getSavedIntent().getStringExtra("code"));

		click(remind);
		assertFalse(remind.isSelected());
		// Unsetting removes the receiver alarm and replaces the notification with the unset
		// ticker.
		assertEquals(null, reminderAlarm(alarms));
		assertEquals(main.getString(R.string.notification_remind_unset_ticker), String.valueOf(shadowOf(nm).getNotification(show.getCode(), 1900).tickerText));

		click(remind);
		// Sets the reminder again and fires it. The step delivers the broadcast, and the resulting
		// notification opens TabHostActivity.
		alarms.fireAlarm(reminderAlarm(alarms));
		host.step();
		Notification fired = shadowOf(nm).getNotification(show.getCode(), 1900);
		assertEquals(main.getString(R.string.notification_remind_fire_ticker), String.valueOf(fired.tickerText));
		assertEquals(TabHostActivity.class.getName(), shadowOf(fired.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * Returns the first scheduled alarm whose saved intent targets AlarmReceiver, or null when
	 * there is none. Alarms with no PendingIntent are passed over.
	 */
	private static ShadowAlarmManager.ScheduledAlarm reminderAlarm(ShadowAlarmManager alarms) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(AlarmReceiver.class.getName()))
				return a;
		return null;
	}

	@Test
	public void recentShowsListTodaysAndYesterdaysCatchUpNewestFirst() {
		TabHostActivity main = launch();
		Tab23Activity recent = (Tab23Activity) select(tab(main, TabHostActivity.TAB_2_TAG), TabHost2Activity.TAB_3_TAG);

		List<String> expected = new ArrayList<>();
		// Seconds, to compare with the server's showendtime.
		long now = System.currentTimeMillis() / 1000;
		// Walks today and then yesterday from the last show to the first. It keeps ended shows
		// that have a non-empty http_m3u and stops at ten, so four such shows today leave room for
		// six from yesterday.
		for (String day : new String[] { "/schedule/0", "/schedule/-1" }) {
			JsonArray shows = items(day);
			for (int i = shows.size() - 1; i >= 0 && expected.size() < 10; i--) {
				JsonObject s = shows.get(i).getAsJsonObject();
				if (s.get("showendtime").getAsLong() < now && !str(s.getAsJsonObject("streamurl"), "http_m3u").isEmpty())
					expected.add(str(s, "showId"));
			}
		}
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < recent.getListView().getAdapter().getCount(); i++)
			shown.add(((Show) recent.getListView().getAdapter().getItem(i)).getCode());
		assertEquals(expected, shown);

		click(row(recent.getListView(), 0).findViewById(R.id.list_item_button_watch));
		PlayerActivity player = awaitPlayer();
		assertEquals(PlayerActivity.ACTION_VODSHOW, player.getIntent().getIntExtra("action", -1));
		// Catch-up streams end in the showId followed by ".m3u8".
		assertTrue(stream(player).endsWith(expected.get(0) + ".m3u8"));

		// the next show starts at its beginning, wherever the one before was left
		((VideoView) player.findViewById(R.id.videoplayer_videoview)).seekTo(60000);
		// Done closes the player, so the host resumes the recent list before the second row is
		// tapped.
		click(player.findViewById(R.id.header_button_done));
		click(row(recent.getListView(), 1).findViewById(R.id.list_item_button_watch));
		PlayerActivity next = awaitPlayer();
		assertTrue(stream(next).endsWith(expected.get(1) + ".m3u8"));
		assertEquals(0, ((VideoView) next.findViewById(R.id.videoplayer_videoview)).getCurrentPosition());
	}

	@Test
	public void aShowNotYetOnAirCannotBePlayed() {
		TabHostActivity main = launch();
		// Tomorrow's first show has not aired. The step starts the player, and awaitPlayer returns
		// on the alert, whose title must be not_vod_title.
		ActivityCtrl.startVodShow(main, str(items("/schedule/1").get(0), "showId"));
		host.step();
		awaitPlayer();
		assertEquals(main.getString(R.string.not_vod_title), String.valueOf(shadowOf(latestAlert()).getTitle()));
		// The neutral button closes the player, leaving the main screen on top.
		press(latestAlert(), android.content.DialogInterface.BUTTON_NEUTRAL);
		assertTrue(host.top() instanceof TabHostActivity);
	}
}
