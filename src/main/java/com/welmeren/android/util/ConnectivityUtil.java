/*
 * Estimates the current connection speed in Kbps and buckets it into a coarse class.
 * getNetworkSpeedClass calls getNetworkSpeed, which asks the system for the active network. Wi-Fi
 * speed comes from the reported link speed, while mobile speed comes from getMobileTypeSpeed
 * looking the radio type up in the fixed mobileNetworkInfo table. Every case without a usable
 * connection yields 0.
 */
package com.welmeren.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ConnectivityUtil {

	/**
	 * Used only in debug log messages; the returned values carry no unit.
	 */
	public static final String CONN_SPEED_UNITS = "Kbps";

	/**
	 * These thresholds double as the values getNetworkSpeedClass returns, so callers can compare
	 * against the same constants.
	 */
	public static final int CONN_SPEED_CLASS_NULL = 0;
	public static final int CONN_SPEED_CLASS_LOW = 500;
	public static final int CONN_SPEED_CLASS_MEDIUM = 800;
	public static final int CONN_SPEED_CLASS_HIGH = 1200;

	public static final int NETWORK_TYPE_EVDO_B = 12;
	public static final int NETWORK_TYPE_EHRPD = 14;
	public static final int NETWORK_TYPE_HSPAP = 15;

	public static final int NETWORK_TYPE_IDEN = 11;
	public static final int NETWORK_TYPE_LTE = 13;

	// Estimated speed in Kbps for each mobile network type
	public static final MobileNetworkInfo[] mobileNetworkInfo = {

	new MobileNetworkInfo(TelephonyManager.NETWORK_TYPE_1xRTT, 50),
			new MobileNetworkInfo(TelephonyManager.NETWORK_TYPE_CDMA, 100),
			new MobileNetworkInfo(TelephonyManager.NETWORK_TYPE_EDGE, 50),
			new MobileNetworkInfo(NETWORK_TYPE_EHRPD, 1500), new MobileNetworkInfo(TelephonyManager.NETWORK_TYPE_EVDO_0, 1200),
			new MobileNetworkInfo(TelephonyManager.NETWORK_TYPE_EVDO_A, 1500), new MobileNetworkInfo(NETWORK_TYPE_EVDO_B, 3500),
			new MobileNetworkInfo(TelephonyManager.NETWORK_TYPE_GPRS, 80), new MobileNetworkInfo(TelephonyManager.NETWORK_TYPE_HSDPA, 2000),
			new MobileNetworkInfo(TelephonyManager.NETWORK_TYPE_HSPA, 1200), new MobileNetworkInfo(NETWORK_TYPE_HSPAP, 1200),
			new MobileNetworkInfo(TelephonyManager.NETWORK_TYPE_HSUPA, 2900), new MobileNetworkInfo(NETWORK_TYPE_IDEN, 500),
			new MobileNetworkInfo(NETWORK_TYPE_LTE, 5000),
			new MobileNetworkInfo(TelephonyManager.NETWORK_TYPE_UMTS, 7000),
			new MobileNetworkInfo(TelephonyManager.NETWORK_TYPE_UNKNOWN, 500) };

	/**
	 * Pairs a network type code with its estimated speed in Kbps; entries are only read by
	 * getMobileTypeSpeed.
	 */
	public static class MobileNetworkInfo {

		public MobileNetworkInfo(int type, int speed) {
			this.type = type;
			this.speed = speed;
		}

		public int type;
		public int speed;
	}

	/**
	 * Scans the table in order and the first entry with a matching type wins; a type with no entry
	 * returns 0, not the 500 listed for NETWORK_TYPE_UNKNOWN.
	 */
	public static int getMobileTypeSpeed(int type) {
		int speed = 0;
		for (MobileNetworkInfo mni : mobileNetworkInfo) {
			if (mni.type == type) {
				speed = mni.speed;
				break;
			}
		}
		return speed;
	}

	/**
	 * Rounds the raw speed down to the nearest threshold and lifts anything from 1 to 499 up to
	 * LOW, while 0 or below is returned unchanged. For example, EDGE maps to 50, which becomes
	 * 500, and HSDPA at 2000 becomes 1200.
	 */
	public static int getNetworkSpeedClass(Context context) {
		int netSpeed = getNetworkSpeed(context);
		if (netSpeed >= CONN_SPEED_CLASS_HIGH) {
			netSpeed = CONN_SPEED_CLASS_HIGH;
		} else if (netSpeed >= CONN_SPEED_CLASS_MEDIUM) {
			netSpeed = CONN_SPEED_CLASS_MEDIUM;
		} else if (netSpeed >= CONN_SPEED_CLASS_LOW) {
			netSpeed = CONN_SPEED_CLASS_LOW;
		} else if (netSpeed > CONN_SPEED_CLASS_NULL) {
			netSpeed = CONN_SPEED_CLASS_LOW;
		}
		return netSpeed;
	}

	/**
	 * Returns 0 when there is no active network, it is not connected, the Wi-Fi info is null, or
	 * the connected type is neither Wi-Fi nor mobile; only the first two cases log NoConnection.
	 */
	public static int getNetworkSpeed(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		int linkspeed = 0;
		if (activeNetworkInfo != null) {
			int linktype = activeNetworkInfo.getType();
			if (activeNetworkInfo.isConnected()) {
				if (linktype == ConnectivityManager.TYPE_WIFI) {
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					// A 54 Mbps link gives 54 * 1024 = 55296, which the class method caps at HIGH.
					if (wifiInfo != null) {
						// link speed is reported in Mbps
						linkspeed = wifiInfo.getLinkSpeed() * 1024;
						Log.d("ConnectivityUtil", "Wifi.speed:" + linkspeed
								+ " " + CONN_SPEED_UNITS);
					}
				} else if (linktype == ConnectivityManager.TYPE_MOBILE) {
					TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					int nt = tm.getNetworkType();
					linkspeed = getMobileTypeSpeed(nt);
					Log.d("ConnectivityUtil", "Mobile.speed:" + linkspeed + " "
							+ CONN_SPEED_UNITS);
				}
				// A connected network returns here without the NoConnection log, even when the
				// speed stayed 0.
				return linkspeed;
			}
		}
		Log.d("ConnectivityUtil", "NoConnection");
		return linkspeed;
	}
}
