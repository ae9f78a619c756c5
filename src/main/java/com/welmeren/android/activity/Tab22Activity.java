/*
 * Shows the schedule as a horizontal Gallery of day headers above a list of that day's shows, with
 * data read from DataCtrl. A 600 s auto update and the DataCtrl schedule listener both lead to
 * onUpdateCompleted, which rebuilds the whole screen on today's day. Picking a day in the gallery
 * only records indexHeader. The list is reloaded by a delayed message to initListHandler: 200 ms
 * after a selection made without a finger down, or after the finger is lifted on a new day. Any
 * touch cancels a pending reload. InitListHandler's static reference to the newest screen also
 * lets Tab21Activity trigger refreshes here.
 */
package com.welmeren.android.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.welmeren.android.adapter.HeaderGalleryAdapter;
import com.welmeren.android.adapter.ScheduleListAdapter;
import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.ActivityCtrl;
import com.welmeren.android.ctrl.AnalyticsCtrl;
import com.welmeren.android.ctrl.DataCtrl;
import com.welmeren.android.ctrl.DataUpdateCtrl;
import com.welmeren.android.ctrl.HelpCtrl;
import com.welmeren.android.ctrl.PrefCtrl;
import com.welmeren.android.ctrl.ReminderCtrl;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.model.Show;

import java.lang.ref.WeakReference;

public class Tab22Activity extends ListActivity implements View.OnClickListener, OnUpdateListener, AdapterView.OnItemSelectedListener, View.OnTouchListener
{
	public static final int HANDLER_ID_LIST = 1221;

	private final int AUTOUPDATE_ID = 1220;
	/**
	 * 600 seconds, so the full schedule is re-requested every ten minutes.
	 */
	private final int AUTOUPDATE_SECONDS = 600;

	Gallery g;
	ListView mListView;
	HeaderGalleryAdapter hga;
	ScheduleListAdapter sla;

	private String[] headers;
	private Show[] schedule;
	
	// Scroll fix, boolean that cheks who user is selecting on the gallery!
	private boolean touchDown;
	/**
	 * Gallery position last selected; may run ahead of the list until the delayed reload runs.
	 */
	private int indexHeader;
	/**
	 * Day index the list currently shows; onTouch compares it with indexHeader to decide whether a
	 * reload is still needed.
	 */
	private int indexList;

	public Tab22Activity()
	{
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        DataUpdateCtrl.register(AUTOUPDATE_ID, AUTOUPDATE_SECONDS, this);
        DataCtrl.registerScheduleListener(this);
		
        // The flag is cleared before the help is shown, so the help appears only on the first
        // launch.
        showHelp();
		init();
	}

	public void showHelp()
	{
		boolean firstlaunch = PrefCtrl.getFirstLaunchSchedule();
		if(firstlaunch)
		{
			PrefCtrl.setFirstLaunchSchedule(false);
			HelpCtrl.show(this, HelpCtrl.PAGE_22);
	    }
	}
	
	public void init()
	{
		initLayout();
		int todayIndex = getTodayIndexFromHeaders();
		initWidget(todayIndex, true);
	}
	
	// Get Today Headers index
	private int getTodayIndexFromHeaders()
	{
		// Also refreshes the headers field as a side effect. Returns the first header matching the
		// localized "today" string, ignoring case, or 0 when there is no match or headers is null.
		headers = DataCtrl.getScheduleHeaders();
		if(headers != null)
		for(int i = 0; i < headers.length; i++)
			if(headers[i].equalsIgnoreCase(getString(R.string.list_schedule_header_today)))
				return i;
		return 0;
	}

	public void initLayout()
	{
		setContentView(R.layout.schedule_list);
		mListView = getListView();
		g = (Gallery)findViewById(R.id.schedule_list_header);
		g.setCallbackDuringFling(false); // Bug: CallbackDuringFling, sets it to false!
		// Scroll fix
		g.setOnTouchListener(this);
		g.setOnItemSelectedListener(this);
	}

	public void initWidget(int index, boolean initHeader)
	{
		// Handler-driven reloads pass false so the gallery keeps its position and only the list is
		// rebuilt.
		if(initHeader) initHeader(index);
		initList(index);
		
		// Auto scroll to live show
		if(index == getTodayIndexFromHeaders())
			scrollToLive(schedule);
		
		AnalyticsCtrl.trackPage(AnalyticsCtrl.getPageScheduleDay(DataCtrl.getScheduleDay(index)));
	}

	public void initHeader(int index)
	{
		// A NullPointerException here leaves an empty gallery rather than failing.
		try{ headers = DataCtrl.getScheduleHeaders(); }
		catch(NullPointerException e){ headers = new String[0]; }
		
		hga = new HeaderGalleryAdapter(this, headers);
		g.setAdapter(hga);
		g.setSelection(index, false);
	}

	public void initList(int index)
	{
		// Recorded before loading, so even a failed load counts as having shown this day.
		indexList = index; // Scroll fix!
		
		// Any failure yields an empty array, so the adapter always gets a non-null schedule.
		try{ schedule = DataCtrl.getSchedule(index); }
		catch(Exception e){ schedule = new Show[0]; }

		sla = new ScheduleListAdapter(this, schedule);
		setListAdapter(sla);
	}

	public void scrollToLive(Show[] schedule)
	{
		int i = DataCtrl.getScheduleLivePosition(schedule);
		// Puts the live show's row at the very top of the list.
		mListView.setSelectionFromTop(i, 0);
	}

	@Override
	public void onClick(View v)
	{
		Show s = null;
		// Row buttons carry their adapter position as the tag; views with no tag leave s null.
		if(v.getTag() != null) s = sla.getItem((Integer)v.getTag());
		
		// Play
		if(v.getId() == R.id.list_item_button_watch)
		{
			// A show that is neither live nor VOD starts nothing, but the player-page analytics
			// below are still recorded.
			if(s.isLive())
			{
				ActivityCtrl.startVideoPlayer(this, s.getCode());
				
				AnalyticsCtrl.trackShow("Live", s);
			}
			else if(s.isVOD())
			{
				ActivityCtrl.startVodShow(this, s.getCode());
				
				AnalyticsCtrl.trackShow("Vod", s);
			}
			
			AnalyticsCtrl.setPathHelpPlayer(AnalyticsCtrl.PAGE_22W);
			AnalyticsCtrl.trackPage(AnalyticsCtrl.PAGE_22W);
		}
		else if(v.getId() == R.id.list_item_button_remind)
		{
			// Unset
			if(v.isSelected())
			{
				ReminderCtrl.unsetReminder(this, s);
				AnalyticsCtrl.trackReminder("Unset", s);
			}
			// Set
			else
			{
				ReminderCtrl.setReminder(this, s);
				AnalyticsCtrl.trackReminder("Set", s);
			}
			v.setSelected(!v.isSelected());
		}
	}

	public void onEmptyListClick(View view)
	{
		// Tapping the empty-list view switches to the live tab instead of showing an empty day.
		ActivityCtrl.goToWatchLive();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Set new index, not on the list!
		indexHeader = position;
		// Play fix
		if(!touchDown)
		{
			// Cancelling first means rapid selection changes collapse into one reload 200 ms after
			// the last one.
			initListHandler.removeMessages(HANDLER_ID_LIST);
			sendListRefresh(200);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{}

	// Scroll fix
	@Override
	public boolean onTouch(View view, MotionEvent e)
	{
		// Play fix
		initListHandler.removeMessages(HANDLER_ID_LIST);
		
		if(e.getAction() == MotionEvent.ACTION_DOWN)
		{
			touchDown = true;
		}
		else if(e.getAction() == MotionEvent.ACTION_UP)
		{
			touchDown = false;
			// load after letting go of the gallery!
			if(indexHeader != indexList) sendListRefresh(200);
		}
		// Returns false so the Gallery still receives and handles the touch itself.
		return false;
	}
	
	public void sendListRefresh(int milliseconds)
	{
		// The handler reads indexHeader when the message is delivered, not when it is sent, so the
		// latest selection wins.
		initListHandler.sendEmptyMessageDelayed(Tab22Activity.HANDLER_ID_LIST, milliseconds);
	}

	// Send event to parent
	@Override
    public void onBackPressed()
    {
        getParent().onBackPressed();
    }

	// AutoUpdate All Schedule
	@Override
	public void onUpdateRequired()
	{
		// Passes this as the listener, so a successful result rebuilds the screen in
		// onUpdateCompleted.
		DataCtrl.requestAllSchedule(this);
	}

	@Override
	public void onUpdateCompleted(boolean success)
	{
		// A full init returns the gallery and list to today's day, discarding the day the user was
		// viewing.
		if(success) init();
	}

	@Override
	public void onUpdateError(String message)
	{
		// Ignore
	}

	// InitListHandler Handler, fix for long gallery press
	Handler initListHandler = new InitListHandler(this);
	/**
	 * Runs the deferred list reload. Each new instance replaces the static reference, so messages
	 * always act on the newest schedule screen as long as it has not been collected.
	 */
	protected static class InitListHandler extends Handler
	{
		/**
		 * The schedule screen created last, so a recreated screen gets its own list reloads.
		 */
		protected static WeakReference<Tab22Activity> mActivity;
		public InitListHandler(Tab22Activity activity)
		{
			if(activity != null)
				mActivity = new WeakReference<Tab22Activity>(activity);
		}
		@Override
		public void handleMessage(Message msg)
		{
			if(mActivity != null && mActivity.get() != null)
			{
				super.handleMessage(msg);
				// Reloads the list only, for the gallery's current selection, leaving the gallery
				// itself untouched.
				mActivity.get().initWidget(mActivity.get().indexHeader, false);
			}
		}
	}
}
