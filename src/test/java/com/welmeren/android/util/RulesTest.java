/*
 * Checks rules from several helpers under Robolectric: DateUtil day arithmetic, FormatUtil price
 * and time text, ConnectivityUtil's speed class from shadowed connectivity and telephony services,
 * DataUpdateCtrl timing driven by idling the main Looper, and Show and DataCtrl live checks
 * against the wall clock. The update test depends on its own call order, since all its
 * registrations share one clock between start and stop. The price test sets the default time zone
 * to UTC and leaves it set.
 */
package com.welmeren.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.welmeren.android.ctrl.DataCtrl;
import com.welmeren.android.ctrl.DataUpdateCtrl;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.model.Product;
import com.welmeren.android.model.Show;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

/** The rules the screens rest on: dates, prices, network speed, update timing, live positions. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static final long HOUR = 3600 * 1000L;

	@Test
	public void datesCountWholeDaysAndNowExcludesItsBounds() {
		// In UTC 34 hours is 10:00 on day 1; 36 hours is still day 1 (0), 60 hours is 12:00 on day
		// 2 (1), and 23 hours is day 0 (-1) though only 11 hours earlier, so whole calendar days
		// count, not 24-hour spans.
		Date tenOClock = new Date(34 * HOUR);
		assertEquals(0, DateUtil.offsetDay(tenOClock, new Date(36 * HOUR)));
		assertEquals(1, DateUtil.offsetDay(tenOClock, new Date(60 * HOUR)));
		assertEquals(-1, DateUtil.offsetDay(tenOClock, new Date(23 * HOUR)));
		long now = System.currentTimeMillis();
		assertTrue(DateUtil.isNow(new Date(now - 1000), new Date(now + 1000)));
		assertFalse(DateUtil.isNow(new Date(now + 1000), new Date(now + 2000)));
		// The last argument is a tolerance: seekDay(-1) must land one day before now within 1000
		// ms.
		assertEquals(-DateUtil.MILLIS_ON_DAY, DateUtil.seekDay(-1).getTime() - now, 1000);
		// the same day is the same calendar date, not the same weekday
		assertTrue(DateUtil.sameDay(new Date(126, 0, 5, 9, 0), new Date(126, 0, 5, 22, 0)));
		assertFalse(DateUtil.sameDay(new Date(126, 0, 5, 9, 0), new Date(126, 0, 12, 9, 0)));
	}

	@Test
	public void pricesReadTheServersTextAndShowPounds() {
		assertEquals("£1,234.50", FormatUtil.formatPrice("1,234.5"));
		// Unreadable text gives £0.00 instead of an exception.
		assertEquals("£0.00", FormatUtil.formatPrice("not a price"));
		// Needed so 10 * HOUR renders as 10:00 whatever zone the machine runs in.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		assertEquals("10:00 - 12:00", FormatUtil.getTimeToTime(new Date(10 * HOUR), new Date(12 * HOUR)).toString());
	}

	@Test
	public void networkSpeedFallsIntoTheStreamClasses() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A connected mobile network makes the speed class depend on the telephony network type
		// set below.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Pairs of network type and expected class: LTE and HSUPA give 1200, IDEN, GPRS and
		// UNKNOWN give 500.
		int[][] cases = { { TelephonyManager.NETWORK_TYPE_LTE, 1200 }, { TelephonyManager.NETWORK_TYPE_HSUPA, 1200 },
				{ TelephonyManager.NETWORK_TYPE_IDEN, 500 }, { TelephonyManager.NETWORK_TYPE_GPRS, 500 },
				{ TelephonyManager.NETWORK_TYPE_UNKNOWN, 500 } };
		for (int[] c : cases) {
			shadowOf(tm).setNetworkType(c[0]);
			assertEquals("type " + c[0], c[1], ConnectivityUtil.getNetworkSpeedClass(app));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network the class is 0.
		assertEquals(0, ConnectivityUtil.getNetworkSpeedClass(app));
	}

	/**
	 * Counts only update requests; the other callbacks are ignored.
	 */
	static class Counter implements OnUpdateListener {
		int required;

		public void onUpdateRequired() {
			required++;
		}

		public void onUpdateCompleted(boolean updated) {
		}

		public void onUpdateError(String message) {
		}
	}

	@Test
	public void updatesComeEveryIntervalAndAtOnceWhenOneHasPassed() {
		DataUpdateCtrl.start();
		Counter every30 = new Counter();
		// Id 1 every 30 s; at registration the shared clock is at 0, so no call yet.
		DataUpdateCtrl.register(1, 30, every30);
		assertEquals(0, every30.required);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(1, every30.required);

		// registered once a full interval has passed on the shared clock: at once
		Counter every20 = new Counter();
		// At 30 s, 20 s has already passed, so the call comes at once.
		DataUpdateCtrl.register(2, 20, every20);
		assertEquals(1, every20.required);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(2, every30.required);
		// every20 was called at once at 30 s and again at 50 s, so 2 at 60 s.
		assertEquals(2, every20.required);

		// the shared clock wraps past 60 s, so a new registration then waits a full interval
		Counter every45 = new Counter();
		DataUpdateCtrl.register(3, 45, every45);
		// At 60 s the clock wraps to 0, below 45.
		assertEquals(0, every45.required);
		// registering an id again drops its pending call
		DataUpdateCtrl.register(1, 600, every30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// every30 would have fired at 90 s but its re-registration at 600 s replaced that call, so
		// it stays at 2.
		assertEquals(2, every30.required);
		DataUpdateCtrl.stop();
	}

	private static Product onAir(long from, long to) {
		Product p = new Product("1", "p", "", "1.00", false, "0", false, 2, false, false, "");
		// One air time from the given bounds; the constructor values are only filler for these
		// checks.
		p.setAirTimes(new Product.AirTime[] { p.new AirTime(from, to) });
		return p;
	}

	@Test
	public void theShowAndProductOnAirFollowTheClock() {
		long now = System.currentTimeMillis();
		Show soon = new Show("1", "", "", "", "", "", "", new Date(now + 2 * 60000), new Date(now + HOUR), new Product[] { onAir(0, 99), onAir(100, 200) });
		Show later = new Show("2", "", "", "", "", "", "", new Date(now + 4 * 60000), new Date(now + HOUR), new Product[0]);
		// Starts 2 minutes ahead, so within the three-minute early window; later, at 4 minutes, is
		// outside it.
		assertTrue("live three minutes early", soon.isLive());
		assertFalse(later.isLive());
		assertFalse("no catch-up stream", soon.isVOD());

		// The offset matches an air time inclusive at both ends: 99 gives index 0, 100 and 200
		// give index 1, 201 matches none and gives -1.
		assertEquals(0, DataCtrl.getNowShowingProductPosition(soon, 99));
		assertEquals(1, DataCtrl.getNowShowingProductPosition(soon, 100));
		assertEquals(1, DataCtrl.getNowShowingProductPosition(soon, 200));
		assertEquals(-1, DataCtrl.getNowShowingProductPosition(soon, 201));
	}
}
