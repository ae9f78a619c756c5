/*
 * Static helpers that read the running platform's API level, lift StrictMode limits, look up the
 * package's version name and label, start activities, and style text.
 */
package com.welmeren.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.widget.TextView;

/**
 * Platform checks and small helpers shared by the activities.
 */
public class AndroidUtil {

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean supportsGingerbread() {
		return getAndroidVersion() >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * The platform VideoView plays HLS from Ice Cream Sandwich on; older releases use the Vitamio
	 * player.
	 */
	public static boolean supportsLegacyVideo() {
		// True below API level 14.
		return getAndroidVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Permits network and disk access on the calling thread.
	 */
	public static void disableStrict() {
		if (supportsGingerbread()) {
			// StrictMode exists from API level 9, hence the guard; permitAll replaces only the
			// calling thread's policy.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields an empty version string instead of an exception.
			return "";
		}
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static void openBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a Context that is not an activity, such as the application, start the
		// intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openActivity(Context context, Class<?> activityClass) {
		Intent intent = new Intent(context, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void setStrikeThrough(TextView tv) {
		// OR-ing the flag in keeps the view's other paint flags set.
		tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}
}
