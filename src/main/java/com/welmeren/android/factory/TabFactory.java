/*
 * Wires a TabHost to activity-backed tabs. The constructor stores the activity,
 * LocalActivityManager and host, then init prepares the host and registers this object as its
 * tab-change listener. Each added tab launches its activity class through an Intent, and tabs are
 * selected and reported by their string tags.
 */
package com.welmeren.android.factory;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TabHost;

public class TabFactory implements TabHost.OnTabChangeListener {
    public Activity mActivity;
    public TabHost mTabHost;
    public LocalActivityManager mlam;

    @SuppressWarnings("deprecation")
    public TabFactory(Activity activity, LocalActivityManager mLocalActivityManager, TabHost tabHost) {
        this.mActivity = activity;
        this.mTabHost = tabHost;
        this.mlam = mLocalActivityManager;

        init();
    }

    @SuppressWarnings("deprecation")
    public void init() {
        // Initialise the target host
        mTabHost.setup(this.mlam);
        // A later call to setOnTabChangedListener replaces this listener, and onTabChanged then
        // stops running.
        mTabHost.setOnTabChangedListener(this);
    }

    public void addTabToHost(String tag, Class<?> activityClass, String indicator) {
        addTabToHost(tag, activityClass, indicator, null);
    }

    public void addTabToHost(String tag, Class<?> activityClass, View indicator) {
        addTabToHost(tag, activityClass, indicator, null);
    }

    public void addTabToHost(String tag, Class<?> activityClass, Object indicator, Drawable icon) {
        TabHost.TabSpec tab = mTabHost.newTabSpec(tag);

        // set indicator view
        if (indicator != null) {
            // With an icon, the indicator must be a CharSequence label; without one, a
            // CharSequence becomes a text label and anything else is cast to View, so any other
            // type throws ClassCastException.
            if (icon == null) {
                if (CharSequence.class.isAssignableFrom(indicator.getClass()))
                    tab.setIndicator((CharSequence) indicator);
                else
                    tab.setIndicator((View) indicator);
            } else
                tab.setIndicator((CharSequence) indicator, icon);
        }

        // Set the Intent to launch an Activity when the tab is selected
        Intent itab = new Intent().setClass(mActivity, activityClass);
        tab.setContent(itab);

        mTabHost.addTab(tab);
    }

    public void onTabChanged(String tabId) {
        // The host has already switched to tabId when this runs, so this selects the same tag
        // again.
        setCurrentTab(tabId);
    }

    public void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
        mTabHost.setOnTabChangedListener(listener);
    }

    public void setCurrentTab(String tabId) {
        mTabHost.setCurrentTabByTag(tabId);
    }

    public String getCurrentTab() {
        return mTabHost.getCurrentTabTag();
    }
}
