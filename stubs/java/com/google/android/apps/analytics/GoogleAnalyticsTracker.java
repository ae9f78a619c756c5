package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old analytics tracker, which no package registry serves. It sends nothing: it
 * keeps and logs the sessions, page views and events it is given, so a run can read them.
 */
public class GoogleAnalyticsTracker {

	private static final String LOGTAG = "AnalyticsTracker";
	private static GoogleAnalyticsTracker instance;

	/** Every hit in the order it came: "session KEY", "page PATH" or "event CATEGORY/ACTION/LABEL/VALUE". */
	public final List<String> hits = new ArrayList<String>();
	public String sessionKey;
	private int dispatched;

	public static GoogleAnalyticsTracker getInstance() {
		if (instance == null) instance = new GoogleAnalyticsTracker();
		return instance;
	}

	private void hit(String hit) {
		hits.add(hit);
		Log.i(LOGTAG, hit);
	}

	public void startNewSession(String accountId, Context context) {
		sessionKey = accountId;
		hit("session " + accountId);
	}

	public void stopSession() {
		hit("stop " + sessionKey);
		sessionKey = null;
	}

	public void setProductVersion(String name, String version) {
		hit("product " + name + " " + version);
	}

	public void trackPageView(String page) {
		hit("page " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		hit("event " + category + "/" + action + "/" + label + "/" + value);
	}

	/** Marks every hit so far as sent; true when there were any. */
	public boolean dispatch() {
		boolean any = dispatched < hits.size();
		dispatched = hits.size();
		return any;
	}
}
