/*
 * Hosts three nested tabs inside a TabHost whose child activities run under a LocalActivityManager
 * owned by this activity; TabHostActivity adds this activity as its "store" tab. onCreate creates
 * the manager from saved state, registers this activity with ActivityCtrl and then calls init.
 * init runs initData, initLayout and initWidget in that order, because the TabHost is looked up in
 * the layout that initLayout sets. Each lifecycle callback forwards to the manager so the child
 * activities follow this one. Tab switches go through updateReferences, which sets the help page
 * and analytics path; refreshCurrentTab re-applies them without logging a page view.
 */
package com.welmeren.android.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.ActivityCtrl;
import com.welmeren.android.ctrl.AnalyticsCtrl;
import com.welmeren.android.ctrl.HelpCtrl;
import com.welmeren.android.factory.TabFactory;

public class TabHost1Activity extends Activity implements TabHost.OnTabChangeListener {

	public static final String TAB_1_TAG = "pickoftheday";
	public static final String TAB_2_TAG = "onairnow";
	public static final String TAB_3_TAG = "specialoffers";
	
	public TabFactory tc;
	
	Bundle savedInstanceState;
	
	/**
	 * Created with single mode off (second argument false), so more than one child activity may
	 * stay resumed at once.
	 */
	LocalActivityManager mlam = new LocalActivityManager(this, false);
	   
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		// The manager is created from the saved state before init() runs, so it already exists
		// when TabFactory receives it and the tabs are added.
		mlam.dispatchCreate(savedInstanceState);
		ActivityCtrl.setTabHost1Activity(this);
		init();
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back key event (repeat count 0) finishes the activity and is consumed;
	    // held-key repeats and every other key go to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	        finish();
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
    
    @Override
    public void onResume() {
        // Child activities are resumed before this activity's own onResume completes.
        mlam.dispatchResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // isFinishing() tells the manager whether the children are being paused because this
        // activity is going away for good.
        mlam.dispatchPause(isFinishing());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mlam.dispatchDestroy(isFinishing());
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
    	Log.d("TabHost1Activity", "onBackPressed");
    	super.onBackPressed();
    }

	public void init() {
        initData();
        initLayout();
        initWidget();
    }

    public void initData() {
       
    }

    public void initLayout() {
        setContentView(R.layout.tabhost_custom);
    }

    public void initWidget() {
        // savedInstanceState is the copy kept in onCreate; initTabHost receives it but does not
        // read it.
        initTabHost(this, savedInstanceState, R.id.tabhost);
    }
    
    public void initTabHost(Activity activity, Bundle savedInstanceState, int tabHostId) {
    	TabHost th = (TabHost)activity.findViewById(tabHostId);
    	ActivityCtrl.setTabHost1(th);
        tc = new TabFactory(activity, mlam, th);
        tc.setOnTabChangedListener(this);
        // Each tab gets its own freshly inflated indicator; the tags passed to addTabToHost are
        // the constants that updateReferences compares against.
        View tabview = createTabView(this, activity.getString(R.string.tab_1_1));
        tc.addTabToHost(TAB_1_TAG, Tab11Activity.class, tabview);
        tabview = createTabView(this, activity.getString(R.string.tab_1_2));
        tc.addTabToHost(TAB_2_TAG, Tab12Activity.class, tabview);
        tabview = createTabView(this, activity.getString(R.string.tab_1_3));
        tc.addTabToHost(TAB_3_TAG, Tab13Activity.class, tabview);
    }
       
    public static View createTabView(final Context context, final String text) {
        // Inflated with a null parent, so the indicator has no parent layout params until the tab
        // widget attaches it.
        final View view = LayoutInflater.from(context).inflate(R.layout.tabhost_custom_indicator, null);
        final TextView tv = (TextView) view.findViewById(R.id.tab_text);
        tv.setText(text);
        return view;
    }
    
    @Override
	public void onTabChanged(String tabId) {
    	updateReferences(tabId, true);
	}
    
    /**
     * tabId must be non-null, and a tag matching none of the three constants changes nothing.
     * first is true for real tab switches, which also log a page view, and false from
     * refreshCurrentTab, which only resets the help path and page. For example
     * onTabChanged("onairnow") tracks PAGE_12, then sets the analytics path and help page to their
     * page-12 values.
     */
    public void updateReferences(String tabId, boolean first) {
    	if (tabId.equals(TAB_1_TAG)) {
    		if (first) AnalyticsCtrl.trackPage(AnalyticsCtrl.PAGE_11);
        	AnalyticsCtrl.setPathHelp(AnalyticsCtrl.PAGE_11);
        	HelpCtrl.setPage(HelpCtrl.PAGE_11);			
		} else if (tabId.equals(TAB_2_TAG)) {
			if (first) AnalyticsCtrl.trackPage(AnalyticsCtrl.PAGE_12);
        	AnalyticsCtrl.setPathHelp(AnalyticsCtrl.PAGE_12);
        	HelpCtrl.setPage(HelpCtrl.PAGE_12);				
		} else if (tabId.equals(TAB_3_TAG)) {
			if (first) AnalyticsCtrl.trackPage(AnalyticsCtrl.PAGE_13);
        	AnalyticsCtrl.setPathHelp(AnalyticsCtrl.PAGE_13);
        	HelpCtrl.setPage(HelpCtrl.PAGE_13);				
		}
	}
    
    public void refreshCurrentTab() {
    	// Takes the current tab's tag from the factory, so help and analytics state match the tab
    	// now showing without counting a new page view.
    	updateReferences(tc.getCurrentTab(), false);
    }
	
}
