/*
 * Main screen: a four-tab TabHost whose tab activities, two of them nested tab hosts, run under a
 * LocalActivityManager, plus a rotating news marquee. onCreate resets the basket, then initView
 * creates the manager, starts analytics, registers for data updates and calls init, which loads
 * the news, sets the layout and builds the tabs. NewsHandler keeps the marquee moving: each
 * message advances index, shows that headline and schedules the next message ten seconds later.
 * onClick opens the headline at the same index. Successful update callbacks reload the news array,
 * and tab changes refresh help and analytics state.
 */
package com.welmeren.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.ActivityCtrl;
import com.welmeren.android.ctrl.AnalyticsCtrl;
import com.welmeren.android.ctrl.BasketService;
import com.welmeren.android.ctrl.DataCtrl;
import com.welmeren.android.ctrl.DataUpdateCtrl;
import com.welmeren.android.ctrl.DialogCtrl;
import com.welmeren.android.ctrl.HelpCtrl;
import com.welmeren.android.ctrl.PrefCtrl;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.factory.TabFactory;
import com.welmeren.android.model.New;
import com.welmeren.android.rate.AppiraterBase;
import com.welmeren.android.util.AndroidUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class TabHostActivity extends AppiraterBase implements ViewSwitcher.ViewFactory, View.OnClickListener, OnUpdateListener, TabHost.OnTabChangeListener {
		
	private static final String LOGTAG = TabHostActivity.class.getName();
	
	public static final String TAB_1_TAG = "store";
	public static final String TAB_2_TAG = "tv";
	public static final String TAB_3_TAG = "cart";
	public static final String TAB_4_TAG = "more";
	
	private TextSwitcher mSwitcher;
    
    public Handler mHandler;	

    /**
     * Id and interval in seconds handed to DataUpdateCtrl.register in initView.
     */
    private final int AUTOUPDATE_ID = 1000;
    private final int AUTOUPDATE_SECONDS = 240;
    
    private final int HANDLER_ID_TIMER = 1001;
    
    /**
     * 10,000 ms between marquee messages.
     */
    public static final int MARQUEE_TOTAL_DELAY = 1000 * 10;
    
    New[] news;
    /**
     * Position of the headline the marquee shows. NewsHandler, updateNextNew, initData and onClick
     * all read or move it, all on the main thread that built the handler.
     */
    private int index = 0;
	
    private TabFactory tc;
    
    Bundle savedInstanceState;
	
	LocalActivityManager mlam = new LocalActivityManager(this, false);
	    
    public TabHostActivity() {
		// The handler is built in the constructor so it exists before initWidget posts the first
		// message.
		mHandler = new NewsHandler(this);
    }
    
    private static class NewsHandler extends Handler {
        
        /**
         * Holds the activity weakly so a pending delayed message does not keep a destroyed
         * activity reachable.
         */
        private final WeakReference<TabHostActivity> mActivity; 
        
        NewsHandler(TabHostActivity activity) {
            mActivity = new WeakReference<TabHostActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
        	// Once the activity has been collected, this returns without rescheduling, which ends
        	// the marquee loop.
        	if (mActivity == null || mActivity.get() == null) return;
        	super.handleMessage(msg);
        	// With three headlines and index 0, the first message moves index to 1 and shows
        	// news[1]; later messages show 2, 0, 1 and so on. With an empty array, index wraps to
        	// 0, the bounds check fails and the text stays unchanged.
        	if (mActivity.get().news != null) {
        		mActivity.get().updateNextNew();
        		if (mActivity.get().index >= 0 && mActivity.get().index < mActivity.get().news.length) {
        			// Upper-casing with Locale.US keeps the result independent of the device
        			// locale.
        			mActivity.get().mSwitcher.setText(mActivity.get().news[mActivity.get().index].getTitle().toUpperCase(Locale.US));
        		}
            }
            // Rescheduled even when news is null, so the loop runs until the activity is gone;
            // msg.what is never checked on receipt.
            sendEmptyMessageDelayed(mActivity.get().HANDLER_ID_TIMER, MARQUEE_TOTAL_DELAY);
        }
        
    };
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Gingerbread (API 9) the screen is locked to portrait.
        if (AndroidUtil.getAndroidVersion() < Build.VERSION_CODES.GINGERBREAD) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.savedInstanceState = savedInstanceState;
        
        // The basket reset runs before initView, so BasketId is "0" and getBasket has been called
        // before any tab is built.
        cleanBasket();
        initView();
    }
	
	private void cleanBasket() {
		BasketService.getInstance(this).BasketId = "0";
		BasketService.getInstance(this).getBasket(this);
	}	
    
    @Override
    public void onResume() {
        mlam.dispatchResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mlam.dispatchPause(isFinishing());
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        // AnalyticsCtrl.stop runs after super.onDestroy, pairing with AnalyticsCtrl.start in
        // initView.
        mlam.dispatchDestroy(isFinishing());
        super.onDestroy();
        AnalyticsCtrl.stop();
    }
	
	private void initView() {
		// The manager must be created before init() builds the tabs that use it.
		mlam.dispatchCreate(savedInstanceState);
		AnalyticsCtrl.start(this);
		AnalyticsCtrl.trackApp(this);
		AnalyticsCtrl.trackPage(AnalyticsCtrl.PAGE_START);
		// Registers this activity under update id 1000 with a value of 240 seconds;
		// onUpdateRequired and onUpdateCompleted below are its OnUpdateListener callbacks.
		DataUpdateCtrl.register(AUTOUPDATE_ID, AUTOUPDATE_SECONDS, this);
		PrefCtrl.init(this);
		init();
	}
	
	@SuppressWarnings("unused")
	private void showConnectionErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("An active internet connection is required in order to use this app.")
		    .setTitle("No Internet");
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
		
	@SuppressWarnings("unused")
	private void showRetrieveDataError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("There was an error retrieving the data sources.")
		    .setTitle("");
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("TabHostActivity", "onKeyDown");	    
	    // Only the first back key event (repeat count 0) finishes the activity and is consumed;
	    // everything else goes to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {	    	
	    	finish();
	    	Log.d("TabHostActivity", "onBackPressed");
	    	return true;	    	
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
    
    @Override
    public void onBackPressed() {
    	Log.d("TabHostActivity", "onBackPressed");
    	super.onBackPressed();
    }

	public void init() {
        initData();
        initLayout();
        initWidget();
    }

    public void initData() {
    	// DataCtrl.getNews must return a non-null array here. A reload keeps index while it is
    	// still in range, so the marquee does not restart. It resets index to 0 when the new array
    	// is shorter: index 4 with three headlines becomes 0.
    	news = DataCtrl.getNews();
    	if (index >= news.length) index = 0;
    }

    public void initLayout() {
        setContentView(R.layout.tabhost_default);
    	mSwitcher = (TextSwitcher) findViewById(R.id.marquee);
		// The switcher builds its child views through makeView, so every marquee item gets this
		// activity as its click listener.
		mSwitcher.setFactory(this);
    }

    public void initWidget() {
        initTabHost(this, savedInstanceState, R.id.tabhost);
        // Starts the marquee loop: the first message is handled right away and each later one ten
        // seconds after the previous.
        mHandler.sendEmptyMessage(HANDLER_ID_TIMER);
    }
    
    public void initTabHost(Activity activity, Bundle savedInstanceState, int tabHostId) {
    	TabHost th = (TabHost)activity.findViewById(tabHostId);
    	ActivityCtrl.setTabHost(th);
        tc = new TabFactory(activity, mlam, th);
        tc.setOnTabChangedListener(this);
        // The tv tab is added first and made current at the end; the tags are the ones
        // onTabChanged compares against.
        View tabview = createTabView(this, TAB_2_TAG, activity.getString(R.string.tab_2), R.drawable.tab_tv);
        tc.addTabToHost(TAB_2_TAG, TabHost2Activity.class, tabview);
        tabview = createTabView(this, TAB_1_TAG, activity.getString(R.string.tab_1), R.drawable.tab_shop);
        tc.addTabToHost(TAB_1_TAG, TabHost1Activity.class, tabview);
        tabview = createTabView(this, TAB_3_TAG, activity.getString(R.string.tab_3), R.drawable.tab_basket);
        tc.addTabToHost(TAB_3_TAG, Tab3Activity.class, tabview);
        tabview = createTabView(this, TAB_4_TAG, activity.getString(R.string.tab_4), R.drawable.tab_more);
        tc.addTabToHost(TAB_4_TAG, Tab4Activity.class, tabview);
        tc.setCurrentTab(TAB_2_TAG);
    }
       
    public static View createTabView(final Context context, final String tag, final String text, final int id) {
        final View view = LayoutInflater.from(context).inflate(R.layout.tabhost_default_indicator, null);
        view.setTag(tag);
        final TextView tv = (TextView) view.findViewById(R.id.tab_text);
        tv.setText(text);
        final ImageView iv = (ImageView) view.findViewById(R.id.tab_thumb);
        iv.setImageResource(id);
        return view;
    }
    
	/**
	 * Wraps to 0 past the last headline; an empty array also leaves 0. Requires news to be
	 * non-null.
	 */
	public void updateNextNew() {
		index++;
		if (index >= news.length) index = 0;
	}
	
	@Override
	public View makeView() {
		TextView t = (TextView) getLayoutInflater().inflate(R.layout.news_marquee_item, null);
		t.setOnClickListener(this);
		return t;
	}
	
	@Override
	public void onClick(View v) {
		// Only clicks on marquee_item are handled. news[index] is normally the headline the
		// handler last displayed, since both use the same index. Any exception, such as indexing
		// an empty array, is printed and ignored.
		if (v.getId() == R.id.marquee_item) {
			if (news == null) return;
			try {
				New n = news[index];
				DialogCtrl.showGoOnline(this,n);
				AnalyticsCtrl.trackNews("Click", n);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// For the store and tv tabs, ActivityCtrl asks the nested host to refresh its current tab.
		// For cart and more, the help page is set here. Every case then logs the top-level page,
		// and an unknown tag does nothing.
		if (tabId.equals(TAB_1_TAG)) {
			ActivityCtrl.refreshCurrentTabHost1Activity();
			AnalyticsCtrl.trackPage(AnalyticsCtrl.PAGE_1);	
		} else if (tabId.equals(TAB_2_TAG)) {
			ActivityCtrl.refreshCurrentTabHost2Activity();
			AnalyticsCtrl.trackPage(AnalyticsCtrl.PAGE_2);
		} else if (tabId.equals(TAB_3_TAG)) {
        	HelpCtrl.setPage(HelpCtrl.PAGE_3);
        	AnalyticsCtrl.trackPage(AnalyticsCtrl.PAGE_3);			
		} else if (tabId.equals(TAB_4_TAG)) {
			HelpCtrl.setPage(HelpCtrl.PAGE_4);		
        	AnalyticsCtrl.trackPage(AnalyticsCtrl.PAGE_4);	
		}		
	}

	@Override
	public void onUpdateRequired() {
		// Requests fresh news, passing this activity; the array is replaced only when
		// onUpdateCompleted later reports success.
		DataCtrl.requestNews(this);
	}

	@Override
	public void onUpdateCompleted(boolean success) {
		// On failure the old news array and index stay as they were.
		if (success) {
			initData();
		}
	}	
	
	@Override
	public void onUpdateError(String message) {
		
	}

}
