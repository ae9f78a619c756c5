/*
 * Base view for a video player that inflates one of two control layouts, binds the header,
 * controls, play/pause button, seek bar and loading spinner, and starts a TimeManager task at
 * construction. Subclasses supply playback through the abstract methods; start shows the spinner,
 * hides the controls, sets the URL and toggles playback. TimeManager ticks once a second, hides
 * the controls after three seconds without a reset and moves the seek bar to the current position
 * unless the user is scrubbing. Taps, seeks and scrubbing reset its count, and the buffer counters
 * here are filled and queried by subclasses.
 */
package com.welmeren.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welmeren.android.cc.R;
import com.welmeren.android.util.AndroidUtil;

public abstract class HLSVideoPlayer extends RelativeLayout implements View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * isBufferRoundsCompleted becomes true once countBuffer reaches 2, for example after
	 * resetCountBuffer followed by two calls of addCountBuffer(1).
	 */
	public static final int BUFFER_ROUNDS = 2;

	/**
	 * After a reset the counter reads 0, 1 and 2 on the first three ticks, and the fourth tick
	 * sees 3 and hides the controls, about three seconds later.
	 */
	public static final int DELAY_CONTROLS_SECONDS = 3;
	
	protected Context mContext;

	protected TextView mTitle;
	protected ProgressBar mLoading;
	protected ViewGroup mHeader, mControls;
	protected ImageButton mPlayPause;
	protected SeekBar mSeekbar;

	protected TimeManager tm;

	protected Window mWindow;
	
	protected int countBuffer;
	protected int percentBuffered;
	protected String videoURI;
	protected boolean visibleControls;
	protected boolean allowSeek;
	protected boolean isScrubbing;
	
	public HLSVideoPlayer(Context context) {
		super(context);

		initialize(context);	
	}
	
	public HLSVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		initialize(context);	
	}
	
	public HLSVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
		initialize(context);	
	}
	
	public void initialize(Context context) {
		mContext = context;

		init();
	}
	
	private void init() {
		initLayout();
		initData();
		initManagers();
	}
	
	protected void initLayout() {
		ViewGroup vg;
		// Legacy devices get a different layout file, and both files must contain every id looked
		// up below, or that field is null.
		if(AndroidUtil.supportsLegacyVideo()){
			vg = (ViewGroup) inflate(mContext, R.layout.videoplayer_legacy, this);
		}
		else
			vg = (ViewGroup) inflate(mContext, R.layout.videoplayer, this);

		mHeader = (ViewGroup) vg.findViewById(R.id.videoplayer_header);
		mTitle = (TextView) vg.findViewById(R.id.videoplayer_title);

		mControls = (ViewGroup) vg.findViewById(R.id.videoplayer_controls);
		mPlayPause = (ImageButton) vg.findViewById(R.id.videoplayer_playpause);
		mSeekbar = (SeekBar) vg.findViewById(R.id.videoplayer_seekbar);

		mLoading = (ProgressBar) vg.findViewById(R.id.videoplayer_loading);
	}
	
	/**
	 * Nothing in this class calls it, so touches, taps and seek bar changes reach this class only
	 * after a subclass does.
	 */
	protected void setControlsListeners() {
		mHeader.setOnTouchListener(this);
		mControls.setOnTouchListener(this);
		
		mPlayPause.setOnClickListener(this);
		
		mSeekbar.setOnSeekBarChangeListener(this);
	}
	
	private void initData() {
		
	}	

	@SuppressLint("NewApi")
	private void initManagers() {		
		tm = new TimeManager();
		
        // From Honeycomb on, execute runs tasks one at a time on a shared serial executor, where
        // this never-ending task would hold up every later execute call; the thread pool executor
        // runs it alongside them.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
        	tm.execute();
        } else {
        	tm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // Only on 3.0+
        }
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
		
	/**
	 * True once a subclass has stored a URL in videoURI, which nothing in this class sets.
	 */
	public boolean isLoaded() {
		return (videoURI != null);
	}

	protected void setPercentBuffered(int p) {
		percentBuffered = p;
	}
	
	/**
	 * Ready only at 100 percent or more, so 99 still counts as not loaded; each call also logs the
	 * percentage.
	 */
	public boolean isBufferLoaded() {
		Log.d("BufferLoaded", percentBuffered + "%");
		return (percentBuffered >= 100);
	}
	
	public void resetCountBuffer() {
		countBuffer = 0;
	}
	
	public void addCountBuffer(int number){
		this.countBuffer += number;
	}
	
	public int getCountBuffer() {
		return countBuffer;
	}
	
	public boolean isBufferRoundsCompleted() {		
		return (countBuffer >= BUFFER_ROUNDS);
	}
	
	public void setVolumeControlStream(Activity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	// Must be overridden to use correct HLS player
	public abstract void suspend();
	public abstract void resume();
	public abstract void stop();

	public abstract void setOnErrorListener(MediaPlayer.OnErrorListener listener);

	public abstract void setOnErrorListener(io.vov.vitamio.MediaPlayer.OnErrorListener onErrorListener);

	public void start(String url) {
		showLoading();
		hideControls();
		
		setVideoUrl(url);
		togglePlayBack();
	}
	
	public abstract void play();
	public abstract void pause();

	public void setAllowSeek(boolean allow) {
		allowSeek = allow;
	}
	
	public abstract void seekTo(int position);
	public abstract int getPosition();
	public abstract int getCurrentPosition();
	public abstract boolean canSeek();
	public abstract void initSeekbar();
	public void showSeekbar() {
		if (allowSeek) {
			mSeekbar.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideSeekbar() {
		mSeekbar.setVisibility(View.GONE);
	}
	
	public void updatePrimaryProgress() {
		mSeekbar.setProgress(getCurrentPosition());
	}
	
	public abstract void togglePlayBack();
	
	public void showControls() {
		mHeader.setVisibility(View.VISIBLE);
		mControls.setVisibility(View.VISIBLE);
		visibleControls = true;
	}
	
	public void hideControls() {
		mHeader.setVisibility(View.GONE);
		mControls.setVisibility(View.GONE);
		visibleControls = false;
	}
	
	public void toggleControls() {
		if (visibleControls) {
			hideControls();
		} else {
			showControls();
		}	
	}
	
	public void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
	}
	
	public void hideLoading() {
		mLoading.setVisibility(View.GONE);
	}
	
	@Override
	public abstract boolean onTouch(View v, MotionEvent event);
	
	@Override
	public void onClick(View v) {
		// Each tap on play/pause also restarts the hide countdown, so the controls stay up for
		// about three more seconds.
		togglePlayBack();
		tm.reset();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress from updatePrimaryProgress also triggers this callback with fromUser false.
		// Without this check, every tick would seek to the current position and call play.
		if (fromUser) {
			 seekTo(progress);
			 play();
			 tm.reset();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isScrubbing = true;
		showLoading();
		resetCountBuffer();
		// Freezes the counter so the controls are not hidden while the user drags the seek bar.
		tm.ignoreTouch(true);
		tm.reset();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		tm.reset();
		isScrubbing = false;
	}
	
	public abstract void setVideoLayout(int layout, float ratio);
	public abstract void setVideoUrl(String url);
	
	// Ticks once a second: hides the controls after a period without touch and updates the seek bar
	protected class TimeManager extends AsyncTask<Object, Boolean, Boolean>{
		/**
		 * Written by the task thread and reset from the UI thread. The increment and reset lock
		 * the same TimeManager monitor, so a reset cannot land between the read and the write of
		 * an increment.
		 */
		volatile int secondsSinceLastTouch = 0;
		private boolean ignoreTouch = false;
		
		@Override
	    protected Boolean doInBackground(Object... params) {
			while(!isCancelled()){
				try {
					// values[0] asks for the controls to be hidden and values[1] for a seek bar
					// update. Both are computed here on the background thread and applied in
					// onProgressUpdate on the UI thread.
					publishProgress((secondsSinceLastTouch >= DELAY_CONTROLS_SECONDS), !isScrubbing);
					
					if(ignoreTouch == false) {
						synchronized (this) { secondsSinceLastTouch++; }
					}

					// An interrupt is printed and the loop carries on; only cancellation, seen
					// through isCancelled, ends it.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		
		@Override
		protected void onProgressUpdate(Boolean... values) {
			super.onProgressUpdate(values);
			if(values[0]){
				hideControls();
			}
			if(values[1]){
				updatePrimaryProgress();
			}
		}
		
		protected synchronized void reset(){
			this.secondsSinceLastTouch = 0;
		}
		
		protected void ignoreTouch(boolean ignore){
			this.ignoreTouch = ignore;
		}
	}
	
}
