/*
 * Fetches a startup configuration from the URL held in the startup string resource, parses the
 * response body into a Startup object and keeps it in a static field that every static getter
 * reads. Until an init call succeeds, each URL getter logs an error and returns an empty string,
 * getServiceVersion returns "1" and getMoreMenu returns a new empty list. A later successful init
 * replaces the held instance, and a failed one leaves any earlier instance in place.
 */
package com.welmeren.android.model;

import android.content.Context;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welmeren.android.cc.R;

import java.util.ArrayList;
import java.util.List;

public class Startup {
	private static final String LOGTAG = Startup.class.getSimpleName();

	/**
	 * Null until init receives a 200 response; each getter checks it before reading a field.
	 */
	private static Startup mInstance;
	
	/**
	 * Filled from the response body by field name when Ion parses it with Gson. A key missing from
	 * the body leaves its field null, and the getters then return null instead of the empty-string
	 * fallback.
	 */
	private String newsUrl;
	private String todayPicksUrl;
	private String specialOffersUrl;
	private String liveShowUrl;
	private String vodShowUrl;
	private String scheduleUrl;
	private String productWebUrl;
	private String trackingUrl;
	private String basketUrl;
	private String checkoutUrl;
	private String productUrl;
	private String currencySymbol;
	private String serviceVersion;
	
	private List<MenuItem> moreMenu;
		
	/**
	 * One entry of the more menu, parsed along with the rest of the body; submenu holds further
	 * entries, so the menu can nest.
	 */
	public static class MenuItem {
		public String title;
		public String linkAddress;
		public boolean webview;
		public int level;
		public List<MenuItem> submenu;
		
		/* Equality based entirely on title */
		@Override
		public boolean equals(Object o) {
			return o instanceof MenuItem && title.equals(((MenuItem)o).title);
		}
	}

	
	// Loads the startup configuration; results are stored in the shared instance.
	public static void init(Context context, final InitCallback callback) {
		// Disable response caching so the startup configuration is always fetched fresh
		Ion.getDefault(context).configure().getResponseCache().setCaching(false);
		Ion.with(context)
		.load(context.getResources().getString(R.string.startup))
		.as(Startup.class)
		.withResponse()
		.setCallback(new FutureCallback<Response<Startup>>() {
			@Override
			public void onCompleted(Exception e, Response<Startup> result) {
				// An exception and a missing response both count as failure. onFail can receive
				// null when a response is missing and no exception came with it.
				if (e != null || result == null) {
					if (e != null && e.getCause() != null) {
						Log.e(LOGTAG, e.getCause().toString());
					}
					
					if (callback != null) {
						callback.onFail(e);
					}
				} else if (result.getHeaders().code() == 200) {
					mInstance = result.getResult();
					
					if (callback != null) {
						callback.onSuccess();
					}
				} else if (callback != null) {
					callback.onFail(new Exception("Startup answered " + result.getHeaders().code()));
				}
			}
		});
	}
	
	public static boolean isEmpty() {
		return (mInstance == null);
	}
	
	/**
	 * The empty-string fallback keeps callers from getting null before init, so a caller that
	 * needs a real URL should test isEmpty first.
	 */
	public static String getNewsUrl() {
		if (mInstance != null) {
			return mInstance.newsUrl;
		} else {
			Log.e(LOGTAG, "Startup is null !!!");
			return "";
		}
	}

	public static String getTodayPicksUrl() {
		if (mInstance != null) {
			return mInstance.todayPicksUrl;
		} else {
			Log.e(LOGTAG, "Startup is null !!!");
			return "";
		}
	}

	public static String getSpecialOffersUrl() {
		if (mInstance != null) {
			return mInstance.specialOffersUrl;
		} else {
			Log.e(LOGTAG, "Startup is null !!!");
			return "";
		}
	}

	public static String getLiveShowUrl() {
		if (mInstance != null) {
			return mInstance.liveShowUrl;
		} else {
			Log.e(LOGTAG, "Startup is null !!!");
			return "";
		}
	}

	public static String getVodShowUrl() {
		if (mInstance != null) {
			return mInstance.vodShowUrl;
		} else {
			Log.e(LOGTAG, "Startup is null !!!");
			return "";
		}
	}

	public static String getScheduleUrl() {
		if (mInstance != null) {
			return mInstance.scheduleUrl;
		} else {
			Log.e(LOGTAG, "Startup is null !!!");
			return "";
		}
	}

	public static String getProductWebUrl() {
		if (mInstance != null) {
			return mInstance.productWebUrl;
		} else {
			Log.e(LOGTAG, "Startup is null !!!");
			return "";
		}
	}

	public static String getTrackingUrl() {
		if (mInstance != null) {
			return mInstance.trackingUrl;
		} else {
			Log.e(LOGTAG, "Startup is null !!!");
			return "";
		}
	}

	public static String getBasketUrl() {
		if (mInstance != null) {
			return mInstance.basketUrl;
		} else {
			Log.e(LOGTAG, "Startup is null !!!");
			return "";
		}
	}

	public static String getCheckoutUrl() {
		if (mInstance != null) {
			return mInstance.checkoutUrl;
		} else {
			Log.e(LOGTAG, "Startup is null !!!");
			return "";
		}
	}

	public static String getProductUrl() {
		if (mInstance != null) {
			return mInstance.productUrl;
		} else {
			Log.e(LOGTAG, "Startup is null !!!");
			return "";
		}
	}

	public static String getCurrencySymbol() {
		if (mInstance != null) {
			return mInstance.currencySymbol;
		} else {
			Log.e(LOGTAG, "Startup is null !!!");
			return "";
		}
	}

	/**
	 * Unlike the URL getters, this one falls back to "1" instead of an empty string when nothing
	 * is loaded.
	 */
	public static String getServiceVersion() {
		if (mInstance != null) {
			return mInstance.serviceVersion;
		} else {
			Log.e(LOGTAG, "Startup is null !!!");
			return "1";
		}
	}
	
	/**
	 * Returns a new empty list and logs nothing when nothing is loaded. Otherwise it returns the
	 * parsed list itself, which is null if the body had no moreMenu key.
	 */
	public static List<MenuItem> getMoreMenu() {
		if (mInstance != null) {
			return mInstance.moreMenu;
		} else {
			return new ArrayList<MenuItem>();
		}
	}

	/**
	 * Receives the outcome of init: onSuccess after mInstance is set, onFail for an exception, a
	 * missing response or a status other than 200.
	 */
	public interface InitCallback {
		public void onSuccess();
		public void onFail(Exception e);
	}
}
