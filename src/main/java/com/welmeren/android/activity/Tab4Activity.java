/*
 * Builds the "more" settings list with one Preference per item of Startup.getMoreMenu, each
 * inflated from the R.xml.more template. It fills in the title, a version summary and, where a
 * link is given, an intent that opens it in CustomWebActivity.
 */
package com.welmeren.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import com.welmeren.android.cc.R;
import com.welmeren.android.model.Startup;
import com.welmeren.android.util.AndroidUtil;

public class Tab4Activity extends PreferenceActivity
{
	Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivity = this;

		init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	public void init()
	{
		initPreferences();
	}

	public void initPreferences()
	{
		for(Startup.MenuItem item : Startup.getMoreMenu())
			addPreference(item);
	}

	private void addPreference(Startup.MenuItem item)
	{
		// Each call appends another copy of the template. Renaming the key below stops earlier
		// copies from matching "new", so findPreference returns the copy just added.
		addPreferencesFromResource(R.xml.more);
		Preference pref = findPreference("new");
		pref.setTitle(item.title);
		pref.setKey(item.title);
		
		// Add Version
		if(item.title.toLowerCase().contains("version"))
		{
			Context context = getApplicationContext();
			String version = AndroidUtil.getAppVersion(context);
			String summary = context.getString(R.string.more_summary_version, version);
			pref.setSummary(summary);
		}
		
		// Items without a link get no intent, so tapping them opens nothing.
		if(!TextUtils.isEmpty(item.linkAddress))
		{
			Intent intent = new Intent(this, CustomWebActivity.class);
			intent.putExtra("url", item.linkAddress);
			pref.setIntent(intent);
		}
	}
}
