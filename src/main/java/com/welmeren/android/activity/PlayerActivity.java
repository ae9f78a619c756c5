/*
 * Plays a live or on-demand show's video stream above a scrolling gallery of the show's products.
 * onCreate builds the layout, applies the current orientation and asks DataCtrl for the show
 * picked by the intent's "action" and "code" extras while a loading dialog is up.
 * onUpdateCompleted then reads the show, starts the player once and builds the gallery. A
 * one-second handler loop feeds the play time to the gallery adapter and, once the gallery has
 * gone untouched long enough, selects the product DataCtrl reports for that time. Load and stream
 * errors open dialogs whose neutral button closes the activity.
 */
package com.welmeren.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmeren.android.adapter.ProductGalleryAdapter;
import com.welmeren.android.cc.R;
import com.welmeren.android.ctrl.ActivityCtrl;
import com.welmeren.android.ctrl.AnalyticsCtrl;
import com.welmeren.android.ctrl.DataCtrl;
import com.welmeren.android.ctrl.DialogCtrl;
import com.welmeren.android.ctrl.HelpCtrl;
import com.welmeren.android.event.OnUpdateListener;
import com.welmeren.android.model.Product;
import com.welmeren.android.model.Show;
import com.welmeren.android.ui.Animate;
import com.welmeren.android.ui.HLSVideoPlayer;
import com.welmeren.android.util.AndroidUtil;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class PlayerActivity extends Activity
implements
View.OnTouchListener,
OnUpdateListener,
MediaPlayer.OnErrorListener, io.vov.vitamio.MediaPlayer.OnErrorListener
{

	public static final String SHOP_TRACKING_PAGE = "Video"; 

	public static final int HANDLER_ID_SYNC = 2010;
	/**
	 * Message id that TimeHandler posts back to itself, so one message drives the whole one-second
	 * loop.
	 */
	public static final int HANDLER_ID_TIMER = 2011;
	/**
	 * Number of handler ticks without a gallery touch before the gallery follows the video again.
	 */
	public static final int DELAY_GALLERY_SCROLL_SECONDS = 30;

	protected HLSVideoPlayer mVideoPlayer;
	private TextView showTitle;
	private TextView mCorrectPrices;
	private Gallery mGallery;
	private ViewGroup header;
	private Context mContext;

	private Product[] products;
	private Show oldShow;
	private Show show;
	private ProductGalleryAdapter pga;

	public static final int ACTION_LIVESHOW = 0; 
	public static final int ACTION_VODSHOW = 1;

	/**
	 * Either ACTION_LIVESHOW or ACTION_VODSHOW, taken from the intent in requestData; it picks the
	 * data request, whether seeking is allowed and whether the corrected-prices note shows.
	 */
	private int action; 
	/**
	 * Show code passed to DataCtrl only for VOD requests; it is null when the intent has no "code"
	 * extra.
	 */
	private String code;
	/**
	 * This player's last pause position in msec, so each show starts at its beginning.
	 */
	private int pausePos = 0;

	/**
	 * Counts timer ticks, not wall-clock seconds: TimeHandler adds one per tick and onTouch sets
	 * it back to zero.
	 */
	private int secondsSinceLastTouch = 0;


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// If a native library fails to link during setup, the activity is closed instead of
		// crashing.
		try {	
			super.onCreate( savedInstanceState );

			AndroidUtil.disableStrict();

			mContext = this;
			
			DataCtrl.registerVideoPlayerListener(this);

			initLayout();
			// Must follow initLayout, because goLandscape and goPortrait use the views found
			// there.
			updateOrientation();

			requestData();
		} catch (java.lang.UnsatisfiedLinkError e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("PlayerActivity", "Pause: " + mVideoPlayer.getPosition() + " (msec)");
		// The position is kept in milliseconds and given back to seekTo in onResume; before any
		// pause it is 0, so the first resume seeks to the start.
		pausePos = mVideoPlayer.getPosition();
		mVideoPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("PlayerActivity", "Resume at: " + pausePos + " (msec)");
		mVideoPlayer.seekTo(pausePos);
		mVideoPlayer.play();
		mVideoPlayer.seekTo(pausePos);
	}

	@Override
	protected void onDestroy() {
		// Playback is stopped before the activity is torn down. Without the native library the
		// player was never made.
		if (mVideoPlayer != null) mVideoPlayer.stop();
		super.onDestroy();
	}

	public void disclose() {
		// Stopping the timer first matters because the handler keeps re-posting ticks on its own
		// until its pending message is removed.
		stopTimer();

		finish();
	}   

	/**
	 * Shared by all three error dialogs; only the neutral button dismisses the dialog and closes
	 * the activity.
	 */
	DialogInterface.OnClickListener errorConnectListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEUTRAL) {
				dialog.dismiss();
				disclose();
			}
		}
	};

	View.OnClickListener helpClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			HelpCtrl.show(mContext, HelpCtrl.PAGE_PLAYER);
			AnalyticsCtrl.trackPage(AnalyticsCtrl.getPageHelpPlayer());
		}
	};


	View.OnClickListener doneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			disclose();
		}
	};

	View.OnClickListener button1Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag must hold its Integer position in the adapter, which is used
			// to look up the product to open.
			Product p = pga.getItem((Integer) v.getTag());
			ActivityCtrl.startProductDetails(mContext, p.getCode());
		}
	};

	public void initLayout() {
		// The same legacy-video test decides in initPlayer whether the HTTP MP4 URL or the
		// adaptive URL is played.
		if (AndroidUtil.supportsLegacyVideo()) {
			setContentView(R.layout.show_player_legacy);
		} else {
			setContentView(R.layout.show_player);
		}

		Button doneButton = (Button) findViewById(R.id.header_button_done);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setOnClickListener(doneClickListener);

		showTitle = (TextView) findViewById(R.id.show_info_header);
		mVideoPlayer = (HLSVideoPlayer) findViewById(R.id.videoplayer);

		// Two listeners of different player types are set; both send the error's what code to
		// analytics and return false.
		mVideoPlayer.setOnErrorListener(new io.vov.vitamio.MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
				AnalyticsCtrl.trackError("VideoPlayer", Integer.toString(what));
				return false;
			}
		});
		
		mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d("PlayerActivity", "onError: (" + what + ", " + extra + ")");
				AnalyticsCtrl.trackError("VideoPlayer", Integer.toString(what));
				return false;
			}
		});
		
		mCorrectPrices = (TextView) findViewById(R.id.show_player_correctprices);
		header = (ViewGroup) findViewById(R.id.show_player_header);
		mGallery = (Gallery) findViewById(R.id.show_player_gallery);
	}

	public void requestData() {
		DialogCtrl.showLoading(mContext , loadingVODCancelListener);

		// A missing "action" extra falls back to the live show.
		action = getIntent().getIntExtra("action", ACTION_LIVESHOW);
		code = getIntent().getStringExtra("code");
		requestShow(action);
	}

	DialogInterface.OnCancelListener loadingVODCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			disclose();
		}
	};

	public void initData() {
		// The previous show is kept so onUpdateCompleted can tell whether a live update brought a
		// different show.
		oldShow = this.show;
		if( action == ACTION_LIVESHOW ) this.show = DataCtrl.getLiveShow();
		else if( action == ACTION_VODSHOW ) this.show = DataCtrl.getVODShow(); 
	}

	public void requestShow( int action ) {
		if( action == ACTION_LIVESHOW ) {
			// Live data is requested only when DataCtrl decides it is needed, while a VOD request
			// is always sent with the code.
			DataCtrl.requestLiveShowIfNecessary(this);
		} else if( action == ACTION_VODSHOW ) {
			DataCtrl.requestVodShow( this, code );
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////// TIMER METHOD
	//////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void startTimer() {
		// The first tick runs at once; every later tick is posted by handleMessage 1000 ms after
		// the last one.
		timeHandler.sendEmptyMessage(HANDLER_ID_TIMER);
	}

	public void stopTimer() {
		// Removing the pending message ends the loop, since only handleMessage posts the next
		// tick.
		timeHandler.removeMessages(HANDLER_ID_TIMER);
	}

	public Handler timeHandler = new TimeHandler(this);

	static class TimeHandler extends Handler
	{
		/**
		 * Held weakly so queued ticks don't keep a finished activity alive; once it is collected,
		 * ticks stop posting themselves.
		 */
		private final WeakReference<PlayerActivity> mPlayer; 

		TimeHandler( PlayerActivity activity)
		{
			mPlayer = new WeakReference<PlayerActivity>(activity);
		}

		@Override
		public void handleMessage( Message msg)
		{
			if( mPlayer != null && mPlayer.get() != null ) {


				super.handleMessage(msg);


				// Milliseconds become whole seconds, for example 95400 ms gives 95; pga is always
				// set here because the timer is started only from initGallery.
				long seconds = mPlayer.get().mVideoPlayer.getCurrentPosition() / 1000;
				mPlayer.get().pga.setPlayTime( seconds );

				// After a touch the counter is 0, so ticks with counts 0 to 29 leave the gallery
				// alone; from count 30 on, every tick selects the current product until the next
				// touch.
				if( mPlayer.get().secondsSinceLastTouch >= DELAY_GALLERY_SCROLL_SECONDS ) {
					int nowShowing = DataCtrl.getNowShowingProductPosition(mPlayer.get().show, seconds);
					mPlayer.get().mGallery.setSelection(nowShowing, true);
				}

				mPlayer.get().secondsSinceLastTouch++;

				sendEmptyMessageDelayed(HANDLER_ID_TIMER, 1000);

			}
		}
	}

	public void initGallery() {
		if( show != null ) {
			products = show.getProducts();

			pga = new ProductGalleryAdapter( this, products );
			pga.setOnClickListener( button1Listener );
			mGallery.setAdapter( pga );

			mGallery.setOnTouchListener(this);
			mGallery.startAnimation( Animate.getAnimation( this, R.anim.elastic_up_in_quick) );
			// Stopping before starting keeps a single tick chain when the gallery is rebuilt; two
			// chains would double the counting.
			stopTimer();
			startTimer();
		}
	}

	public void initPlayer() {
		// A stream is started only for a show marked as VOD, even when the live action was asked
		// for.
		if( show != null && show.isVOD() ) {
			String url;
			if( action == ACTION_LIVESHOW ) {
				// Live shows hide the corrected-prices note; goPortrait likewise shows it only for
				// VOD.
				mCorrectPrices.setVisibility( View.GONE );
				if( AndroidUtil.supportsLegacyVideo() ) {
					url = show.getStreamUrlHttp_mp4Adaptive(this);
				} else {
					url = show.getStreamUrlAdaptive(this);
				}
			} else {
				//VOD
				if( AndroidUtil.supportsLegacyVideo() ) {
					url = show.getStreamUrlHttp_mp4Adaptive(this);
				} else {
					url = show.getStreamUrlAdaptive(this);
				}
			}

			if( url != null ) {
				mVideoPlayer.setTitle( show.getTitle() );
				showTitle.setText( show.getTitle() );
				// Seeking is allowed only for on-demand shows.
				mVideoPlayer.setAllowSeek( action == ACTION_VODSHOW );
				mVideoPlayer.setVolumeControlStream(this);
				mVideoPlayer.start(url);
			} else {
				if( show == null ) throwLoadError();
				else throwError();
			}
		} else {
			// The dialog is picked by cause: no show gives the loading error, a non-VOD show the
			// not-VOD error, and anything else the connection error.
			if( show == null ) throwLoadError();
			else  {
				Log.v("PLAYER ERROR", "VOD: " + show.isVOD() );
				if( !show.isVOD() ) {
					throwNotVodError();
				} else {
					throwError();
				}
			}
		}
	}



	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );

		// Any other orientation value leaves the layout as it is.
		if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			goLandscape();
		} else if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
			goPortrait();
		}
	}

	public void goLandscape() {

		// Landscape hides everything except the video, makes the window fullscreen and drops the
		// player's margins.
		header.setVisibility( View.GONE );
		showTitle.setVisibility( View.GONE );
		mGallery.setVisibility( View.GONE );
		mCorrectPrices.setVisibility( View.GONE );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		mVideoPlayer.setVideoLayout( 1, 1.7f);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoPlayer.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		mVideoPlayer.setLayoutParams(lp);
		Toast.makeText(this, R.string.default_play_mode_landscape, Toast.LENGTH_LONG).show();

		AnalyticsCtrl.trackVideoPlayer("Orientation", "Landscape");

	}

	public void goPortrait() {

		// Portrait restores the header, title and gallery, leaves fullscreen and gives the player
		// a 6-pixel margin on each side.
		header.setVisibility( View.VISIBLE );
		showTitle.setVisibility( View.VISIBLE );
		mGallery.setVisibility( View.VISIBLE );
		if( action == ACTION_VODSHOW ) mCorrectPrices.setVisibility( View.VISIBLE );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		mVideoPlayer.setVideoLayout(1, 1.7f);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoPlayer.getLayoutParams();
		lp.setMargins(6, 6, 6, 6);
		mVideoPlayer.setLayoutParams(lp);

		AnalyticsCtrl.trackVideoPlayer("Orientation", "Portrait");

	}

	public void updateOrientation() {
		Configuration config = getResources().getConfiguration();
		// The handler is called directly with the current configuration, so startup also sends an
		// orientation analytics event and, in landscape, shows the toast.
		onConfigurationChanged(config);
		mVideoPlayer.setVideoLayout(1, 1.7f);
	}
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		secondsSinceLastTouch = 0;
		// Returning false leaves the event unconsumed, so the gallery still scrolls as usual.
		return false;
	}



	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////// ERRORS
	//////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void throwNotVodError() {
		DialogCtrl.showNotVodError(this, errorConnectListener);
	}

	public void throwLoadError() {
		DialogCtrl.showErrorLoading(this, errorConnectListener);
	}

	public void throwError() {
		DialogCtrl.showErrorConnect(this, errorConnectListener);
	}

	@Override
	public void onUpdateRequired() {

	}

	@Override
	public void onUpdateCompleted(boolean success) {
		// An update with success false does nothing in this method.
		if( success ) {

			initData();

			if( show != null ) {
				// The player is started only once; later updates can only refresh the gallery.
				if( ! mVideoPlayer.isLoaded() )
					initPlayer();

				// For example, on the first update the adapter is null and the gallery is built; a
				// later live update whose show equals the previous one leaves it alone.
				if( mGallery.getAdapter() == null || (action == ACTION_LIVESHOW && oldShow != null && !this.show.equals(oldShow)) ) {
					initGallery();

				}

				// The loading dialog is hidden only when a show arrived; otherwise an error dialog
				// takes over.
				DialogCtrl.hideLoading();
			} else {
				throwError();
			}
		}
	}

	@Override
	public void onUpdateError(String error) {
		throwError();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Like the listeners set in initLayout, this reports the what code to analytics and
		// returns false.
		AnalyticsCtrl.trackError("VideoPlayer", Integer.toString(what));
		
		return false;
	}

	@Override
	public boolean onError(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
		AnalyticsCtrl.trackError("VideoPlayer", Integer.toString(what));
		
		return false;
	}

}
