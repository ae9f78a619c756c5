/*
 * Lists recent shows read from DataCtrl and opens a show's VOD page when an item is tapped. It
 * registers as the recent-shows listener, and each successful update re-runs init to rebuild the
 * list.
 */
package com.welmeren.android.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;

import com.welmeren.android.adapter.ShowsListAdapter;
import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.ActivityCtrl;
import com.welmeren.android.ctrl.AnalyticsCtrl;
import com.welmeren.android.ctrl.DataCtrl;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.model.Show;

public class Tab23Activity extends ListActivity implements View.OnClickListener, OnUpdateListener
{
	ShowsListAdapter vla;
	Show[] shows;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered before init so a completed recent-shows update reaches onUpdateCompleted.
		DataCtrl.registerRecentShowsListener(this);
		
		init();
	}

	public void init()
	{
		initLayout();
		initData();
		initWidget();
	}

	public void initLayout()
	{
		setContentView(R.layout.content_list);
	}

	public void initData()
	{
		shows = DataCtrl.getRecentShows();
	}

	public void initWidget()
	{
		vla = new ShowsListAdapter(this, shows);
		setListAdapter(vla);
	}

	@Override
	public void onClick(View v)
	{
		// Items carry their adapter position as the tag, which selects the show to open.
		Show s = vla.getItem((Integer)v.getTag());
		ActivityCtrl.startVodShow(this, s.getCode());
		
		AnalyticsCtrl.setPathHelpPlayer(AnalyticsCtrl.PAGE_23W);
		AnalyticsCtrl.trackPage(AnalyticsCtrl.PAGE_23W);
		AnalyticsCtrl.trackShow("Recent", s);
	}

	public void onEmptyListClick(View view)
	{
		ActivityCtrl.goToWatchLive();
	}
	
	// Send event to parent
	@Override
    public void onBackPressed()
    {
        getParent().onBackPressed();
    }
	
	@Override
	public void onUpdateRequired()
	{}

	@Override
	public void onUpdateCompleted(boolean success)
	{
		// A failed update leaves the current list in place.
		if(success) init();
	}

	@Override
	public void onUpdateError(String message)
	{}
}
