/*
 * Displays the show that is currently live (thumbnail, title, time range, description) with a
 * watch button, and refreshes it every 60 seconds through DataUpdateCtrl. Each refresh goes
 * through requestLiveShow, and the result comes back in onUpdateCompleted, which rebuilds the
 * screen with init. When the new live show differs from the previous one, the schedule is
 * re-requested and the schedule screen is told to reload at once. If the new show has not started
 * yet, it is told again ten seconds after the start. It reaches the schedule screen through the
 * static WeakReference held in Tab22Activity.InitListHandler.
 */
package com.welmeren.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.ActivityCtrl;
import com.welmeren.android.ctrl.AnalyticsCtrl;
import com.welmeren.android.ctrl.DataCtrl;
import com.welmeren.android.ctrl.DataUpdateCtrl;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.model.Show;
import com.welmeren.android.ui.ImageBoot;
import com.welmeren.android.util.DateUtil;
import com.welmeren.android.util.FormatUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

public class Tab21Activity extends Activity implements View.OnClickListener, OnUpdateListener
{
	/**
	 * Message code for the delayed schedule reload posted to scheduleUpdateHandler.
	 */
	public static final int HANDLER_ID_LIST = 1228;

	private final int AUTOUPDATE_ID = 1210;
	private final int AUTOUPDATE_SECONDS = 60;

	private Show show;
	private Show lastshow;

	public Tab21Activity()
	{
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        DataUpdateCtrl.register(AUTOUPDATE_ID, AUTOUPDATE_SECONDS, this);
		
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
		setContentView(R.layout.show_info);
	}

	public void initData()
	{
		// Keeps the previous show before fetching the new one, so onUpdateCompleted can use equals
		// to detect that the live show changed.
		lastshow = show;
		show = DataCtrl.getLiveShow();
	}

	public void initWidget()
	{
		// With no live show, the freshly inflated layout keeps its default contents and no click
		// listeners are attached.
		if(show != null)
		{
			// Thumb
			ImageBoot ib = (ImageBoot)findViewById(R.id.show_info_thumb);
			ib.setImageURL(show.getThumbUrl(), R.drawable.empty_thumb);
			ib.load();
			ib.setOnClickListener(this);
			// Button
			ImageView iv = (ImageView)findViewById(R.id.show_info_button_watch);
			iv.setOnClickListener(this);
			// Title
			TextView tv1 = (TextView)findViewById(R.id.show_info_title);
			tv1.setText(show.getTitle());
			// Time
			TextView tv2 = (TextView)findViewById(R.id.show_info_time);
			tv2.setText(FormatUtil.getTimeToTime(show.getDateStart(), show.getDateEnd()));
			// Description
			TextView tv3 = (TextView)findViewById(R.id.show_info_description);
			tv3.setText(show.getDescription());
		}
	}

	@Override
	public void onClick(View v)
	{
		// Shared by the thumbnail and the watch button, so both open the player with the live
		// show's code and record the same analytics.
		ActivityCtrl.startVideoPlayer(this, show.getCode());
		
		AnalyticsCtrl.setPathHelpPlayer(AnalyticsCtrl.PAGE_21W);
		AnalyticsCtrl.trackPage(AnalyticsCtrl.PAGE_21W);
		AnalyticsCtrl.trackShow("Live", show);
	}
	
	// Send event to parent
	@Override
    public void onBackPressed()
    {
        // super is not called, so this tab does not finish itself; the parent decides what back
        // does.
        getParent().onBackPressed();
    }

	// AutoUpdate Schedule
	@Override
	public void onUpdateRequired()
	{
		// Passes this as the listener, so the result arrives in onUpdateCompleted or
		// onUpdateError; exceptions are printed, not thrown to the caller.
		try{ DataCtrl.requestLiveShow(this); }
		catch(Exception e){ e.printStackTrace(); }
	}

	@Override
	public void onUpdateCompleted(boolean success)
	{
		if(success)
		{
			// Re-inflates the layout and re-reads the live show, which also moves the old show
			// into lastshow.
			init();
			// Update Schedule tab aswell, this could get better!
			if(show != null && !show.equals(lastshow))
			{
				DataCtrl.requestSchedule(null, 0);
				try
				{
					if(DateUtil.isFuture(show.getDateStart()))
					{
						// For example, a show starting 90 s from now gives 90000 + 10000 = 100000
						// ms.
						long delay = (show.getDateStart().getTime() - new Date().getTime()) + 10000; // schedule check after 10sec after new show
						scheduleUpdateHandler.sendEmptyMessageDelayed(HANDLER_ID_LIST, delay);
					}
					Log.d("Live Show", "Show's changed so update schedule");
					// If no schedule screen has set the static reference, the null dereference is
					// caught and printed.
					Tab22Activity.InitListHandler.mActivity.get().onUpdateRequired();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onUpdateError(String message)
	{
		// Ignore
	}

	// Update schedule Handler
	Handler scheduleUpdateHandler = new ScheduleUpdateHandler(this);
	/**
	 * Posts the delayed schedule reload. Its static reference is set only by the first instance
	 * built with a non-null activity, and every later instance shares it. When a message arrives,
	 * the schedule screen held by Tab22Activity.InitListHandler is told to refresh, and any
	 * exception is printed.
	 */
	protected static class ScheduleUpdateHandler extends Handler
	{
		protected static WeakReference<Tab21Activity> mActivity;
		public ScheduleUpdateHandler(Tab21Activity activity)
		{
			if(mActivity == null && activity != null)
				mActivity = new WeakReference<Tab21Activity>(activity);
		}
		@Override
		public void handleMessage(Message msg)
		{
			if(mActivity != null)
			{
				super.handleMessage(msg);
				try{ Tab22Activity.InitListHandler.mActivity.get().onUpdateRequired(); }
				catch(Exception e){ e.printStackTrace(); }
			}
		}
	}
}
