/*
 * Wraps a Google Analytics tracker held in static state. start opens a session with the key from
 * resources, and the track methods send events and page views through that tracker. start must run
 * before any other tracking call, because the tracker field is set only there. The event helpers
 * map app objects to a category, action, label and value. The page constants and help-path helpers
 * build the page names passed to trackPage.
 */
package com.welmeren.android.ctrl;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.welmeren.android.cc.R;
import com.welmeren.android.model.New;
import com.welmeren.android.model.Product;
import com.welmeren.android.model.Show;
import com.welmeren.android.util.AndroidUtil;
import com.welmeren.android.util.DateUtil;

public class AnalyticsCtrl {

	public static final String PAGE_TRACK_SEPARATOR = "/";
	public static final String PAGE_START = "/AppStarted/";

	public static final String PAGE_1 = "/StoreSection/";
	public static final String PAGE_2 = "/TVSection/";
	public static final String PAGE_21 = "/TVSection/WatchLive/";
	public static final String PAGE_21W = "/TVSection/WatchLive/WatchNow/";
	public static final String PAGE_22 = "/TVSection/Schedule/";
	public static final String PAGE_22W = "/TVSection/Schedule/WatchNow/";
	public static final String PAGE_23 = "/TVSection/RecentShows/";
	public static final String PAGE_23W = "/TVSection/RecentShows/WatchNow/";
	public static final String PAGE_3 = "Basket/";
	public static final String PAGE_4 = "More/";

	public static final String PAGE_HELP = "Help/";
	
	public static final String PAGE_11 = PAGE_1 + "PickOfTheDay/";
	public static final String PAGE_12 = PAGE_1 + "OnAirNow/";
	public static final String PAGE_13 = PAGE_1 + "SpecialOffers/";

	private static String pathHelp;
	private static String pathHelpPlayer;

	private static Context mContext;
	private static GoogleAnalyticsTracker tracker;
	
	public static void start(Context context) {
		mContext = context;
		// pathHelp starts empty, so getPageHelp gives "Help/" until setPathHelp runs.
		pathHelp = "";
		tracker = GoogleAnalyticsTracker.getInstance();
		
		String UA_KEY = mContext.getString(R.string.analytics_key);
		tracker.startNewSession(UA_KEY, mContext);
	}
	
	public static void stop() {
		tracker.stopSession();
	}
	
	public static void trackApp(Context context) {
		String appname = AndroidUtil.getAppName(context);
		String version = AndroidUtil.getAppVersion(context);
		tracker.setProductVersion(appname, version);
	}
	
	/**
	 * Tracker failures are printed and swallowed, so an analytics error never reaches the caller.
	 */
	public static void trackEvent(String category, String action, String label, int value) {
		try {
			tracker.trackEvent(category, action, label, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackReminder(String action, Show s) {
		String code = s.getCode();
		// The event value is whatever DateUtil.offsetDay returns for the show's start.
		int day = DateUtil.offsetDay(s.getDateStart());
		trackEvent("Reminder", action, code, day);
	}
	public static void trackShow(String action, Show s) {
		String code = s.getCode();
		trackEvent("Show", action, code, 0);
	}
	public static void trackBuy(String action, Product p) {
		String code = p.getCode();
		// The price is cut to an int for the event value, so 19.99 gives 19.
		int price = p.getPrice().intValue();
		trackEvent("Buy", action, code, price);
	}
	public static void trackNews(String action, New n) {
		String link = n.getLinkUrl();
		trackEvent("News", action, link, 0);
	}
	public static void trackVideoPlayer(String action, String label) {
		trackEvent("VideoPlayer", action, label, 0);
	}
	public static void trackError(String where, String what) {
		int version = AndroidUtil.getAndroidVersion();
		// The version number is part of the category, so a version of 10 gives the category
		// "Error.10".
		trackEvent("Error." + version, where, what, 0);
	}
	
	public static void trackPage(String page) {
		tracker.trackPageView(page);
		// Dispatches right after each page view, so hits are sent at once instead of waiting in
		// the tracker's queue.
		tracker.dispatch();
	}

	public static String getPageHelp() {
		return pathHelp + PAGE_HELP;
	}
	public static String getPageHelp(String path) {
		return path + PAGE_HELP;
	}
	public static void setPathHelp(String path) {
		pathHelp = path;
	}
	public static String getPageHelpPlayer() {
		return pathHelpPlayer + PAGE_HELP;
	}
	public static void setPathHelpPlayer(String path) {
		pathHelpPlayer = path;
	}
	/**
	 * Day 2 gives "/TVSection/Schedule/2/".
	 */
	public static String getPageScheduleDay(int day) {
		return PAGE_22 + day + PAGE_TRACK_SEPARATOR;
	}

}
