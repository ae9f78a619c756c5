/*
 * Fetches the app's news, today's picks, special deals, live show, VOD show and a ten-day schedule
 * with asynchronous HTTP GETs to URLs taken from Startup, parses each JSON answer with Gson and
 * caches the result in static fields. Each request method clears that feed's up-to-date flag,
 * keeps the listener when one is given, splits the URL into scheme plus host and path, and passes
 * a response handler to makeAsyncRequest. Each handler stores the parsed data, sets the flag, adds
 * to a shared progress total and calls the feed's listener with onUpdateCompleted or
 * onUpdateError. A live show answer also fills the on-air-now products, and a today's picks answer
 * starts thumbnail loads counted by an image listener. init must run first, since the Context it
 * stores is used for thumbnails and schedule headers.
 */
package com.welmeren.android.ctrl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welmeren.android.cc.R;
import com.welmeren.android.event.OnImageLoadedListener;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.model.New;
import com.welmeren.android.model.NewList;
import com.welmeren.android.model.Product;
import com.welmeren.android.model.ProductList;
import com.welmeren.android.model.Show;
import com.welmeren.android.model.ShowList;
import com.welmeren.android.model.Startup;
import com.welmeren.android.ui.ImageBoot;
import com.welmeren.android.util.DateUtil;
import com.welmeren.android.util.FormatUtil;
import com.welmeren.android.util.GsonUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Controller to retrieve/manage app data via HTTP GET
 */
public class DataCtrl {
	
	private static final String LOGTAG = DataCtrl.class.getSimpleName();
	
	/**
	 * Set by init and used to build thumbnail loaders and to look up the "today" header string; it
	 * stays null until init runs.
	 */
	private static Context mContext;
	
	/**
	 * Each feed has a trio of fields: a flag set only when its last answer was parsed and
	 * accepted, the cached data, and the listener to call.
	 */
	private static boolean u2dNews;
	private static NewList dataNews;
	private static OnUpdateListener oulNews;
	
	private static boolean u2dTodaysPicks;
	private static ProductList dataTodaysPicks;
	/**
	 * The list from the previous accepted answer, kept so getTodaysPicksNewItems can count the
	 * products that are new this time.
	 */
	private static ProductList dataTodaysPicksOld;
	private static OnUpdateListener oulTodaysPicks;

	/**
	 * Thumbnail load callbacks received for the current picks list, reset to zero with each new
	 * answer.
	 */
	private static int imagesTodaysPicksCount;
	/**
	 * One loader per product, at the same index as in the product array.
	 */
	private static ImageBoot[] imagesTodaysPicks;
	
	private static boolean u2dOnAirNow;
	private static ProductList dataOnAirNow;
	private static OnUpdateListener oulOnAirNow;

	private static boolean u2dSpecialDeals;
	private static ProductList dataSpecialDeals;
	private static OnUpdateListener oulSpecialDeals;

	private static boolean u2dLiveShow;
	private static Show dataLiveShow;
	private static OnUpdateListener oulLiveShow;
	
	private static boolean u2dVodShow;
	private static Show dataVodShow;
	private static OnUpdateListener oulVodShow;

	/**
	 * One ShowList per day that has answered, kept in date order by sortSchedule after every
	 * addition.
	 */
	private static ArrayList<ShowList> dataSchedule;
	private static OnUpdateListener oulSchedule;

	/**
	 * Called only when a live show answer is accepted.
	 */
	private static OnUpdateListener oulVideoPlayer;
	
	private static OnUpdateListener oulRecentShows;
	
	/**
	 * Sum of the amounts passed to addProgress; getProgress divides it by progressTotal.
	 */
	private static double progress;
	private static double progressTotal;

	// Range of day offsets requested for the schedule :
	// -2 = 2 days ago, 7 = 7 days ahead.
	private static int SCHEDULE_OFFSET_DAY_MIN = -2;
	private static int SCHEDULE_OFFSET_DAY_MAX = 7;
	/**
	 * With -2 and 7 this is 2 + 7 + 1 = 10 days, offsets -2 to 7 inclusive; the sum of absolute
	 * values counts correctly only while MIN is at most 0 and MAX at least 0.
	 */
	private static int SCHEDULE_OFFSET_DAY_TOTAL = Math.abs(SCHEDULE_OFFSET_DAY_MIN) + Math.abs(SCHEDULE_OFFSET_DAY_MAX) + 1;

	/**
	 * Upper bound on the number of shows getRecentShows returns.
	 */
	private static int MAX_RECENT_SHOWS = 10;
	
	public static void init(Context c) {
		mContext = c;
		progress = 0;
		// Five feeds at 0.1, ten schedule days at 0.1 and the thumbnails at 1.0 in all: 2.5 once
		// everything is in.
		progressTotal = 2.5;
	}
	
	/**
	 * Starts the five groups of requests and returns 5, counting the schedule as one group
	 * although it sends ten requests; each result arrives later through its own handler.
	 */
	public static int requestAll(OnUpdateListener oul) {
		requestTodaysPicks(oul);
		requestSpecialDeals(oul);
		requestLiveShow(oul);
		requestNews(oul);
		requestAllSchedule(oul);
		return 5;
	}
	
	/**
	 * The flag is cleared first so updatedTodaysPicks reads false until this answer is accepted; a
	 * null listener leaves the one registered earlier in place.
	 */
	public static void requestTodaysPicks(OnUpdateListener oul) {
		u2dTodaysPicks = false;
		if (oul != null) oulTodaysPicks = oul;
		URL u;
		try {
			u = new URL(Startup.getTodayPicksUrl());
			// URL.getFile keeps the path together with any query string, and the base is the
			// scheme and host only.
			makeAsyncRequest(u.getProtocol() + "://" + u.getHost(), (u.getFile() != null ? u.getFile() : ""), handlerTodaysPicks);
		} catch (MalformedURLException e) {
			// On a malformed URL the error is only logged: no request is sent, no listener is
			// called and the flag stays false.
			Log.e(LOGTAG, e.getMessage());
		}
	}

	/*
	 *  SPECIAL DEALS 
	 */
	public static void requestSpecialDeals(OnUpdateListener oul) {
		// Same steps as requestTodaysPicks, using the special offers URL.
		u2dSpecialDeals = false;
		if (oul != null) oulSpecialDeals = oul;
		URL u;
		try {
			u = new URL(Startup.getSpecialOffersUrl());
			makeAsyncRequest(u.getProtocol() + "://" + u.getHost(), (u.getFile() != null ? u.getFile() : ""), handlerSpecialDeals);
		} catch (MalformedURLException e) {
			Log.e(LOGTAG, e.getMessage());
		}
	}

	/*
	 * LIVE SHOW
	 */
	public static void requestLiveShow(OnUpdateListener oul) {
		// Same steps again; an accepted live show answer also fills the on-air-now data.
		u2dLiveShow = false;
		if (oul != null) oulLiveShow = oul;
		URL u;
		try {
			u = new URL(Startup.getLiveShowUrl());
			makeAsyncRequest(u.getProtocol() + "://" + u.getHost(), (u.getFile() != null ? u.getFile() : ""), handlerLiveShow);
		} catch (MalformedURLException e) {
			Log.e(LOGTAG, e.getMessage());
		}
	}
	
	/**
	 * Sends no request: on-air-now data comes only from a live show answer, so this just clears
	 * the flag and keeps the listener for that moment.
	 */
	public static void registerOnAirNowListener(OnUpdateListener oul) {
		u2dOnAirNow = false;
		if (oul != null) oulOnAirNow = oul;
	}
	
	/*
	 * VOD SHOW
	 */
	public static void requestVodShow(OnUpdateListener oul, String code) {
		// Only this feed and the schedule fill a format pattern in the URL path: if the path were
		// "/vod/%s" and code "abc", the request path would be "/vod/abc".
		u2dVodShow = false;
		if (oul != null) oulVodShow = oul;
		URL u;
		try {
			u = new URL(Startup.getVodShowUrl());
			// Locale.US keeps the formatted path the same whatever the device's locale.
			makeAsyncRequest(u.getProtocol() + "://" + u.getHost(), (u.getFile() != null ? String.format(Locale.US, u.getFile(), code) : ""), handlerVodShow);
		} catch (MalformedURLException e) {
			Log.e(LOGTAG, e.getMessage());
		}
	}
	
	/*
	 *  NEWS
	 */
	public static void requestNews(OnUpdateListener oul) {
		// Same steps as the other feeds, using the news URL.
		u2dNews = false;
		if (oul != null) oulNews = oul;
		URL u;
		try {
			u = new URL(Startup.getNewsUrl());
			makeAsyncRequest(u.getProtocol() + "://" + u.getHost(), (u.getFile() != null ? u.getFile() : ""), handlerNews);
		} catch (MalformedURLException e) {
			Log.e(LOGTAG, e.getMessage());
		}
	}

	/*
	 *  SCHEDULE
	 */
	public static void requestAllSchedule(OnUpdateListener oul) {
		// The list is emptied before the ten requests go out, so updatedSchedule counts only
		// answers from this round.
		dataSchedule = new ArrayList<ShowList>();
		// Runs once for each offset from -2 to 7, ten requests in all.
		for (int i = SCHEDULE_OFFSET_DAY_MIN; i <= SCHEDULE_OFFSET_DAY_MAX ; i++) {
			requestSchedule(oul, i);
		}
	}

	/**
	 * Unlike the other feeds, no flag is cleared here; schedule readiness is the number of days
	 * held, and an answer for a day already held replaces it.
	 */
	public static void requestSchedule(OnUpdateListener oul, int dayDiff) {

		registerScheduleListener(oul);

		URL u;
		try {
			Log.d(LOGTAG, String.format("day offset %d", dayDiff));
			u = new URL(Startup.getScheduleUrl());
			// The day offset is formatted into the path with %d-style formatting, so an offset of
			// -1 gives "-1".
			makeAsyncRequest(u.getProtocol() + "://" + u.getHost(), (u.getFile() != null ? String.format(Locale.US, u.getFile(), dayDiff) : ""), handlerSchedule);
		} catch (MalformedURLException e) {
			Log.e(LOGTAG, e.getMessage());
		}
	}

	/**
	 * A null listener leaves the one registered earlier in place, as in the two methods below.
	 */
	public static void registerScheduleListener(OnUpdateListener oul) {
		if (oul != null) oulSchedule = oul;
	}
	
	public static void registerRecentShowsListener(OnUpdateListener oul) {
		if (oul != null) oulRecentShows = oul;
	}
	
	public static void registerVideoPlayerListener(OnUpdateListener oul) {
		if (oul != null) oulVideoPlayer = oul;
	}

	/*
	 *  REST 
	 */
	private static void makeAsyncRequest(String baseUrl, String relativeUrl, AsyncHttpResponseHandler handler) {
		// A new client is built for each request from the base URL, and no extra parameters are
		// passed.
		SSRestClient ssrc = new SSRestClient(baseUrl);
		ssrc.get(relativeUrl, null, handler);
	}

	/** Make a rest call 
	 * 
	 * @param baseUrl
	 * @param relativeUrl
	 * @param handler
	 * @param params
	 */
	private static void makeAsyncRequest(String baseUrl, String relativeUrl, AsyncHttpResponseHandler handler, RequestParams params) {
		// params must not be null; the caller's own object gets the version entry added before the
		// GET is sent.
		SSRestClient ssrc = new SSRestClient(baseUrl);
		// Appends the version argument
		params.put("version", Startup.getServiceVersion());
		ssrc.get(relativeUrl, params, handler);
	}
	
	/** Filter the shows to only those in the given day
	 * 
	 * @param sl The ShowList that will be filtered to only show within it that are on its Date
	 * @return the same ShowList, holding only the filtered shows
	 */
	private static ShowList filterShowsOnlyForThisDay(ShowList sl) {
		
		// The window runs from one hour before the list date's midnight hour to 23:59 of that day,
		// with minutes and seconds of the start copied from the list date: a date of 14:30 gives a
		// start of 23:30 on the day before.
		Calendar startDayCal = Calendar.getInstance();
		startDayCal.setTimeInMillis(sl.getDate().getTime());
		// the start is an hour before midnight to include time diffs
		startDayCal.set(Calendar.HOUR_OF_DAY, 0);		
		startDayCal.add(Calendar.HOUR, -1);

		Calendar endDayCal = Calendar.getInstance();
		endDayCal.setTimeInMillis(sl.getDate().getTime());
		// the end is 23:59 24 hour clock
		endDayCal.set(Calendar.HOUR_OF_DAY, 23);		
		endDayCal.set(Calendar.MINUTE, 59);		
		
		Calendar showCal = Calendar.getInstance();
		showCal.setTimeZone(TimeZone.getDefault());
		
		Log.d(DataCtrl.class.getName(), String.format(" startday %s %s %s - %s:%s", startDayCal.get(Calendar.DAY_OF_MONTH),  startDayCal.get(Calendar.MONTH), startDayCal.get(Calendar.YEAR), startDayCal.get(Calendar.HOUR_OF_DAY), startDayCal.get(Calendar.MINUTE)));
		
		// keep any shows that start within this range
		ArrayList<Show> daysWorthShow = new ArrayList<Show>();
		// Both bounds are strict, so a show starting exactly at the start or end of the window is
		// dropped.
		for (int i = 0; i < sl.getItems().length; ++i) {
			Show currentshow = sl.getItems()[i];
			// get start date
			showCal.setTimeInMillis(currentshow.getDateStart().getTime());
			if ((showCal.after(startDayCal)) && (showCal.before(endDayCal))) {
				daysWorthShow.add(currentshow);
			}
		}
		// now replace the items with a list of only this day
		Show[] filteredShows = new Show[daysWorthShow.size()];
		// The list's items are replaced in place, so the returned list is the same object that was
		// passed in.
		sl.setItems(daysWorthShow.toArray(filteredShows));
		return sl;
	}
	
	/**
	 * News handles failure differently from the other feeds: onFailure still reports completion
	 * with true, so the news listener never receives onUpdateError.
	 */
	private static AsyncHttpResponseHandler handlerNews = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String s) {	
			try {
				Gson gson = GsonUtil.Gson();
				// A parse exception sets dataNews to null, so getNews then returns an empty array.
				dataNews = gson.fromJson(s, NewList.class);
			} catch (Exception e) {
				e.printStackTrace();
				dataNews = null;
			}				
			if (dataNews != null && dataNews.getItems() != null) {
				u2dNews = true;
				addProgress(0.1);
				notifyUpdateCompleted(oulNews, true);
			} else {
				onFailure(null);
			}
		}
		@Override
		public void onFailure(Throwable t) {
			notifyUpdateCompleted(oulNews, true);
		}
	};

	/**
	 * The current list is saved as the old one before parsing, so the new-items count always
	 * compares against the previous answer.
	 */
	private static AsyncHttpResponseHandler handlerTodaysPicks = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String s) {
			try {
				Gson gson = GsonUtil.Gson();
				dataTodaysPicksOld = dataTodaysPicks;
				dataTodaysPicks = gson.fromJson(s, ProductList.class);
			} catch (Exception e) {
				e.printStackTrace();
				dataTodaysPicks = null;
			}				
			if (dataTodaysPicks != null && dataTodaysPicks.getItems() != null) {
				u2dTodaysPicks = true;
				addProgress(0.1);
				// Passes false while thumbnails are to load; the image listener reports true once
				// every image has been counted. With no products there is none to wait for.
				notifyUpdateCompleted(oulTodaysPicks, dataTodaysPicks.getItems().length == 0);

				// The count is reset and the loader array rebuilt before any load starts, so every
				// callback from this round counts against the new product count.
				int i = 0;
				imagesTodaysPicksCount = 0;
				imagesTodaysPicks = new ImageBoot[dataTodaysPicks.getItems().length];
				for (Product p : dataTodaysPicks.getItems()) {
					// Each loader starts with the empty_thumb placeholder, and its listener is
					// attached before load is called.
					ImageBoot ib = new ImageBoot(mContext, p.getThumbUrl(), R.drawable.empty_thumb);		
					imagesTodaysPicks[i++] = ib;
					ib.setOnImageLoadedListener(todaysPicksImageLoadedListener);
					ib.load();
				}
			} else {
				onFailure(null);
			}
		}
		@Override
		public void onFailure(Throwable t) {
			notifyUpdateError(oulTodaysPicks);
		}
	};
	
	/**
	 * Each callback adds 1/n of progress, so all thumbnails together add 1.0: with 4 products each
	 * adds 0.25, and the fourth callback reports true.
	 */
	private static OnImageLoadedListener todaysPicksImageLoadedListener = new OnImageLoadedListener() {
		@Override
		public void onImageLoaded(String imageUrl, Drawable im, Boolean bNew) {
			imagesTodaysPicksCount++;
			addProgress(1.0 / dataTodaysPicks.getItems().length);
			notifyUpdateCompleted(oulTodaysPicks, updatedTodaysPicksImages());
		}
	};

	private static AsyncHttpResponseHandler handlerSpecialDeals = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String s) {
			try {
				Gson gson = GsonUtil.Gson();
				dataSpecialDeals = gson.fromJson(s, ProductList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}				
			// An answer is accepted when it parsed and has an items array, even an empty one.
			if (dataSpecialDeals != null && dataSpecialDeals.getItems() != null) {
				u2dSpecialDeals = true;
				addProgress(0.1);
				notifyUpdateCompleted(oulSpecialDeals, true);
			} else {
				onFailure(null);
			}
		}
		@Override
		public void onFailure(Throwable t) {
			// The listener is told of the error before the cause is logged.
			notifyUpdateError(oulSpecialDeals);
			try {
				Log.v("ISDClient", "Error caused " + (t.getCause() != null ? t.getCause().toString() : ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * An accepted answer needs a non-null show code; it notifies the live show and video player
	 * listeners, then builds the on-air-now list, adding 0.1 of progress for each step, 0.2 in
	 * all.
	 */
	private static AsyncHttpResponseHandler handlerLiveShow = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String s) {
			try {
				Gson gson = GsonUtil.Gson();
				dataLiveShow = gson.fromJson(s, Show.class);
			} catch (Exception e) {
				e.printStackTrace();
				dataLiveShow = null;
			}				
			if (dataLiveShow != null && dataLiveShow.getCode() != null) {
				u2dLiveShow = true;
				addProgress(0.1);
				notifyUpdateCompleted(oulLiveShow, true);
				notifyUpdateCompleted(oulVideoPlayer, true);

				// the 'on air now' products are the live show's products
				dataOnAirNow = new ProductList(new Date(), dataLiveShow.getProducts());
				u2dOnAirNow = true;
				addProgress(0.1);
				notifyUpdateCompleted(oulOnAirNow, true);
			} else {
				// A new Throwable is passed because onFailure calls toString and printStackTrace
				// on it directly.
				onFailure(new Throwable());
			}
		}
		@Override
		public void onFailure(Throwable t) {
			Log.v("ISDClient", "Error caused " + t.toString());
			t.printStackTrace();
			notifyUpdateError(oulLiveShow);
		}
	};
	
	/**
	 * This feed adds no progress, so it is not part of the startup total set in init.
	 */
	private static AsyncHttpResponseHandler handlerVodShow = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String s) {
			try {
				Gson gson = GsonUtil.Gson();
				dataVodShow = gson.fromJson(s, Show.class);
			} catch (Exception e) {
				e.printStackTrace();
			}				
			if (dataVodShow != null && dataVodShow.getCode() != null) {
				u2dVodShow = true;
				notifyUpdateCompleted(oulVodShow, true);
			} else {
				onFailure(new Throwable());
			}
		}
		@Override
		public void onFailure(Throwable t) {
			try {
				Log.v("ISDClient", "Error caused " + t.getCause().toString());
				t.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyUpdateError(oulVodShow);
		}
	};

	/**
	 * Each day's answer is filtered to shows that start on its date, stored as that day's only
	 * entry, and the list re-sorted; the schedule listener gets true only once all ten days are
	 * held, while the recent shows listener always gets true.
	 */
	private static AsyncHttpResponseHandler handlerSchedule = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String s) {
			ShowList sl = null;
			try {
				Gson gson = GsonUtil.Gson();
				sl = gson.fromJson(s, ShowList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}				
			if (sl != null && sl.getItems() != null) {
				int dayOffset = DateUtil.offsetDay(sl.getTime(), sl.getDate());

				getScheduleArrayIndex(dayOffset);
				sl = filterShowsOnlyForThisDay(sl);
				// A day already held is replaced by its fresh answer, so each day keeps one list.
				for (int i = dataSchedule.size() - 1; i >= 0; i--) {
					if (DateUtil.sameDay(dataSchedule.get(i).getDate(), sl.getDate())) dataSchedule.remove(i);
				}
				dataSchedule.add(sl);

				// Sorting after every addition keeps the list oldest-first, so once all ten days
				// are held, index 0 is offset -2 and index 9 is offset 7.
				sortSchedule();
				addProgress(0.1);
				notifyUpdateCompleted(oulSchedule, updatedSchedule());
				notifyUpdateCompleted(oulRecentShows, updatedRecentShows());
				
			} else {
				onFailure(null);
			}
		}
		@Override
		public void onFailure(Throwable t) {
			try {
				if (t.getCause() != null) {
					Log.v("ISDClient", "Error caused " + t.getCause().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyUpdateError(oulSchedule);
		}
	};
	
	/*
	 *  GETTERS
	 */
	public static Product[] getTodaysPicks() {
		// Any exception, such as no list having arrived yet, yields an empty array.
		Product[] a;
		try {
			a = dataTodaysPicks.getItems();
		} catch (Exception e) {
			a = new Product[0];
		}
		return a;
	}

	/**
	 * Counts products in the current list that equal none in the previous one: old [A, B] and new
	 * [B, C, D] gives 2. With no previous list, every product counts; the current list must exist.
	 */
	public static int getTodaysPicksNewItems() {
		int count = 0;
		if (dataTodaysPicksOld != null) {
			for (Product p : dataTodaysPicks.getItems()) {
				boolean isOld = false;
				for (Product po : dataTodaysPicksOld.getItems()) {
					if (p.equals(po)) {
						isOld = true;
						break;
					}				
				}
				if (!isOld) count++;
			}
		} else {
			count = dataTodaysPicks.getItems().length;
		}
		return count;
	}

	/**
	 * Null until the first accepted picks answer.
	 */
	public static ImageBoot[] getTodaysPicksImages() {
		return imagesTodaysPicks;
	}

	public static Product[] getOnAirNow() {
		return dataOnAirNow.getItems();
	}

	public static Product[] getSpecialDeals() {
		return dataSpecialDeals.getItems();
	}

	public static Show getLiveShow() {
		return dataLiveShow;
	}

	public static Show getVODShow() {
		return dataVodShow;
	}

	/**
	 * The index is a position in the date-sorted list; getScheduleArrayIndex maps a day offset to
	 * it.
	 */
	public static Show[] getSchedule(int index) {
		return dataSchedule.get(index).getItems();
	}

	/**
	 * Offset -2 maps to 0, 0 to 2 and 7 to 9; getScheduleDay below does the reverse, so index 2
	 * maps back to 0.
	 */
	public static int getScheduleArrayIndex(int offsetDay) {
		return offsetDay - SCHEDULE_OFFSET_DAY_MIN;
	}
	
	public static int getScheduleDay(int arrayIndex) {
		return SCHEDULE_OFFSET_DAY_MIN + arrayIndex;
	}
	
	public static New[] getNews() {
		// Empty when no news has been parsed, or after a failed parse.
		return dataNews == null ? new New[0] : dataNews.getItems();
	}
	
	/* Sort the data Schedule from oldest to newest
	 */
	public static void sortSchedule() {
		// Collections.sort is stable, so lists with equal dates keep their order.
		ShowListComparator slc = new ShowListComparator();
		Collections.sort(dataSchedule, slc);
	}
	
	/*
	 *  LISTENER REMOVAL
	 */
	public static void removeAllListeners() {
		oulLiveShow = null;
		oulNews = null;
		oulOnAirNow = null;
		oulRecentShows = null;
		oulSchedule = null;
		oulSpecialDeals = null;
		oulTodaysPicks = null;
		oulVideoPlayer = null;
		oulVodShow = null;
	}

	/*
	 * UPDATING
	 */
	public static void requestLiveShowIfNecessary(OnUpdateListener oul) {
		// A new request is made when there is no cached show or it has ended. With a current
		// one, the listener gets an immediate completed call and nothing is fetched.
		if (dataLiveShow == null || dataLiveShow.isPast()) {
			requestLiveShow(oul);
		} else {
			notifyUpdateCompleted(oul, true);
		}
	}
	
	/** Get the position of the live show in the given schedule
	 * 
	 * @param schedule the shows to search
	 * @return the live show's index, or 0 if none is live or the schedule is not fully updated
	 */
	public static int getScheduleLivePosition(Show[] schedule) {
		int i = 0;
		if (updatedSchedule()) {
			// The first show whose isLive is true wins, scanning in array order.
			for (Show s : schedule) {
				if (s.isLive()) {
					return i;
				}
				i++;
			}
		}
		return 0;
	}	
	
	/** Get all past Vod Showings ready for recent view
	 * 
	 * @return the list of recent shows
	 */
	public static Show[] getRecentShows() {
		// Collects past shows that have VOD, walking today's list from its end back, then
		// yesterday's, and stops at ten: if today has 4 such shows and yesterday 8, the result is
		// those 4 followed by 6 of yesterday's.
		ArrayList<Show> recentShows = new ArrayList<Show>();
		int x = 0;
		
		if (updatedSchedule()) {
			
			// Index 2 is today and index 1 yesterday; this holds only with all ten days held and
			// sorted, which the updatedSchedule check ensures.
			Show[] sTod = dataSchedule.get(getScheduleArrayIndex(0)).getItems();
			for (int i = 0; i < sTod.length; i++) {
				if (x < MAX_RECENT_SHOWS) {
					Show s = sTod[sTod.length - i - 1];
					// they are past and VOD available
					if (s.isPast() && s.isVOD()) {
						recentShows.add(s);
						x++;
					}
				} else break;
			}	
			
			Show[] sYes = dataSchedule.get(getScheduleArrayIndex(-1)).getItems();
			for (int i = 0; i < sYes.length; i++) {
				if (x < MAX_RECENT_SHOWS) {
					Show s = sYes[sYes.length - i - 1];
					// they are past and VOD available
					if (s.isPast() && s.isVOD()) {
						recentShows.add(s);
						x++;
					}
				} else break;
			}			
			
		}

		return recentShows.toArray(new Show[0]);
	}
	
	/** Get the position of the currently showing
	 * 
	 * @return -1 if none are currently showing, else the now showing index
	 */
	public static int getNowShowingProductPosition(Show s, long time) {
		// Returns the index of the first product whose isNowShowing accepts the given time.
		int pos = 0; 
		for (Product p : s.getProducts()) {
			if (p.isNowShowing(time)) return pos;
			pos++;
		}
		return -1;
	}
	
	/** Get a header for each schedule day: its day of the week or today */
	public static String[] getScheduleHeaders() {

		// One header per held day, in list order: the resource string for today, otherwise the
		// day-of-week text from FormatUtil.
		String[] headers = new String[dataSchedule.size()];
		int i = 0;
		for (ShowList sch : dataSchedule) {
			if (DateUtils.isToday(sch.getDate().getTime())) {
				headers[i++] = mContext.getString(R.string.list_schedule_header_today);
			} else {
				headers[i++] = (String) FormatUtil.getDayOfWeek(sch.getDate());
			}
		}
		
		return headers;
	}
	
	public static boolean updatedAll() {
		// The VOD show is not part of this; all eight checks must pass, and evaluation stops at
		// the first false.
		return updatedNews() && updatedTodaysPicks() && updatedTodaysPicksImages() && updatedSpecialDeals() && updatedLiveShow() && updatedOnAirNow() && updatedSchedule() && updatedRecentShows();
	}

	public static boolean updatedNews() {
		return u2dNews;
	}


	public static boolean updatedTodaysPicks() {
		return u2dTodaysPicks;
	}

	public static boolean updatedTodaysPicksImages() {
		// With no products the array is empty and 0 >= 0 gives true at once.
		return imagesTodaysPicksCount >= imagesTodaysPicks.length;
	}

	public static boolean updatedSpecialDeals() {
		return u2dSpecialDeals;
	}

	public static boolean updatedLiveShow() {
		return u2dLiveShow;
	}

	public static boolean updatedOnAirNow() {
		return u2dOnAirNow;
	}

	public static boolean updatedVodShow() {
		return u2dVodShow;
	}

	public static boolean updatedSchedule() {
		// Each successful schedule response adds one list, or replaces its day's, and a failed day
		// adds none, so this stays false until all ten days have arrived.
		return dataSchedule != null && dataSchedule.size() >= SCHEDULE_OFFSET_DAY_TOTAL;
	}

	/** Recent shows are always treated as ready
	 * 
	 * @return true
	 */
	public static boolean updatedRecentShows() {
		return true;
	}

	public static double getProgress() {
		// After news and the live show, progress is 0.1 + 0.2 = 0.3, giving 0.3 / 2.5 = 0.12;
		// progress is reset only by init, so later refreshes keep adding to it.
		return progress / progressTotal;
	}

	private static void addProgress(double v) {
		progress += v;
	}

	private static void notifyUpdateCompleted(OnUpdateListener oul, boolean allComplete) {
		// A null listener is skipped, so handlers may call this before any listener is registered.
		if (oul != null) oul.onUpdateCompleted(allComplete);
	}

	private static void notifyUpdateError(OnUpdateListener oul) {
		// A stack trace of a new Throwable is printed to show where the error was reported; the
		// listener always gets the same "Connection error" text, whatever the cause.
		Throwable t = new Throwable();
		t.printStackTrace();
		if (oul != null) oul.onUpdateError("Connection error");
	}

	/**
	 * Orders ShowLists by date, oldest first (used in Collections.sort).
	 */
	public static class ShowListComparator implements Comparator {
		/**
		 * Returns 1, -1 or 0 by comparing the two list dates; a null date in either list makes
		 * Date.after throw a NullPointerException.
		 */
		public int compare(Object obj1,Object obj2){
			ShowList slA = (ShowList) obj1;
			ShowList slB = (ShowList) obj2;
			//sort order
			Date objDateA = slA.getDate();
			Date objDateB = slB.getDate();

			if (objDateA.after(objDateB)) return 1;
			if (objDateA.before(objDateB)) return -1;

			// equal
			return 0;
		}
	}

}
