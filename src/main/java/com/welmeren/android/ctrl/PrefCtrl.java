/*
 * Static access to the default SharedPreferences for a first-launch flag. init must run before the
 * getter or setter, which both dereference mPrefs; after clear, init is needed again.
 */
package com.welmeren.android.ctrl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefCtrl {
    private static SharedPreferences mPrefs;

    public static final String KEY_VERSION = "version";
    public static final String KEY_FIRST_LAUNCH_SCHEDULE = "first_launch_schedule";

    public static void init(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getFirstLaunchSchedule() {
        // Defaults to true while the key has never been written.
        return mPrefs.getBoolean(KEY_FIRST_LAUNCH_SCHEDULE, true);
    }

    public static void setFirstLaunchSchedule(boolean firstlaunch) {
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putBoolean(KEY_FIRST_LAUNCH_SCHEDULE, firstlaunch);
        // commit writes synchronously before returning.
        ed.commit();
    }

    public static void clear() {
        mPrefs = null;
    }

}
