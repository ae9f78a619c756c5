/*
 * A video player view built on HLSVideoPlayer using the platform VideoView and MediaPlayer. It has
 * the same prepare, seek and buffering flow as the Vitamio variant. It adds a polling Runnable
 * that refreshes the seekbar and shows the loading spinner when playback stalls. play(), and
 * onPrepared when the stream can seek, start that Runnable, and it reposts itself while video
 * plays. setVideoLayout sizes the view to the display width and a given aspect ratio, and it is
 * reapplied on every configuration change.
 */
package com.welmeren.android.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.welmeren.android.cc.R;

public class VideoPlayer extends HLSVideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {
	private VideoView mVideoView;
	private MediaPlayer mMediaPlayer;
	/**
	 * Both are static, so every VideoPlayer instance shares the stall counter and last position
	 * used by onEverySecond.
	 */
	private static int checkCount = 0;
	private static int lastPos = 0;
	
	public VideoPlayer(Context context) {
		super(context);
	}
	
	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		
		mVideoView = (VideoView) findViewById(R.id.videoplayer_videoview);
		mVideoView.setOnPreparedListener(this);
    }

	@Override
	public void setVideoUrl(String url) {
		videoURI = url;
		Uri uri = Uri.parse(url);
		Log.v("VideoPlayer", uri.toString());
		mVideoView.setVideoURI(uri);
	}

	@Override
	public int getCurrentPosition() {
		return mVideoView.getCurrentPosition();
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mVideoView.setOnErrorListener(listener);
	}

	@Override
	public void play() {
		mVideoView.start();
		// The first tick is posted after 1 s. Ticks stop once playback stops, so each play()
		// restarts polling.
		hideLoading();
		
		mPlayPause.setSelected(true);
		
		if (mSeekbar != null) mSeekbar.postDelayed(onEverySecond, 1000);
	}

	@Override
	public void pause() {
		mVideoView.pause();
		// Before onPrepared runs, mMediaPlayer is null and the exception is ignored by the empty
		// catch.
		try
		{
			mMediaPlayer.pause();
		}
		catch (Exception e) {}
		
		mPlayPause.setSelected(false);
	}

	@Override
	public void seekTo(int msec) {
		mVideoView.seekTo(msec);
	}

	@Override
	public int getPosition() {
		return mVideoView.getCurrentPosition();
	}

	@Override
	public void togglePlayBack() {
		if (mVideoView.isPlaying()) pause();
		else play();
	}

	@Override
	public void initSeekbar() {
		mSeekbar.setMax(mVideoView.getDuration());
        mSeekbar.setOnSeekBarChangeListener(this);
	}

	@Override
	public boolean canSeek() {
		// Seeking is offered only when the stream allows both directions.
		return mVideoView.canSeekForward() && mVideoView.canSeekBackward();
	}

	@Override
	protected void setControlsListeners() {
		super.setControlsListeners();
		
		mVideoView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		boolean consumed = false;
		
		if (v == mVideoView) {
			toggleControls();
		}
		else
		{
			consumed = true;
		}

		tm.reset();
		
		return consumed;
	}

	@Override
	public void start(String url) {
		super.start(url);
		
		mVideoView.requestFocus();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer = mp;
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		
		setPercentBuffered(100);
		addCountBuffer(2);
		
		// Polling starts here as well, so the seekbar tracks position even before play() is
		// called.
		if (canSeek()) {
			initSeekbar();
			showSeekbar();
			
			mSeekbar.postDelayed(onEverySecond, 1000);
		}

		setControlsListeners();

		hideLoading();
		tm.reset();
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// A seek that completes before the buffer is loaded shows the spinner instead.
		if (isBufferLoaded()) {
			addCountBuffer(1);
			
			if (isBufferRoundsCompleted()) {
				hideLoading();

				tm.ignoreTouch(false);
			}
		}
		else showLoading();
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		setPercentBuffered(percent);
		
		if (percent >= 92) hideLoading();
	}

	@Override
	public void stop() {
		mVideoView.stopPlayback();
		try
		{
			// stop() is called only on a player that is still playing.
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
			}
		}
		catch (Exception e) {}
	}

	@Override
	public void suspend() {
		mVideoView.suspend();
	}

	@Override
	public void resume() {
		mVideoView.resume();
	}
	
	/**
	 * Progress and max are both refreshed on every tick. An unchanged position is counted while
	 * paused, or while checkCount is at most 10. The spinner appears on a playing tick that comes
	 * after more than 10 unchanged ticks (about 5 s at 500 ms). A changed position resets the
	 * count and hides the spinner.
	 */
	private Runnable onEverySecond = new Runnable() {
		
		@Override 
		public void run() {
			if (mSeekbar != null) {
				mSeekbar.setProgress(getCurrentPosition());
				mSeekbar.setMax(mVideoView.getDuration());
				
				// For example, with checkCount at 11 and the position unchanged on a playing tick,
				// the count is not raised. The spinner is shown again on each such tick until the
				// position moves.
				if (getCurrentPosition() == lastPos) {
					if (!mVideoView.isPlaying() || checkCount <= 10) checkCount++;
					else showLoading();
				} else {
					checkCount = 0;
					hideLoading();
				}
				lastPos = getCurrentPosition();
			}
			
			// Once paused or stopped, the chain ends here.
			if (mVideoView.isPlaying()) { 
				mSeekbar.postDelayed(onEverySecond, 500);
			}
	    }
	};

	@Override
	public void setVideoLayout(int layout, float aspectRatio) {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int vidWidth = display.getWidth();
		// For example, a width of 1080 with a ratio of 1.7 gives 635.29, which truncates to 635.
		int vidHeight = (int)(vidWidth / aspectRatio);

		RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(vidWidth, vidHeight);

		videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// Margins are added only for a 180° rotation. The spare height is split evenly, so a
		// height of 1920 gives a margin of 642 above and below.
		if (display.getOrientation() == Surface.ROTATION_180) {
			int spareSpace = display.getHeight() - vidHeight;
			videoLayoutParams.setMargins(0, spareSpace / 2, 0, spareSpace / 2);
		}

		mVideoView.setLayoutParams(videoLayoutParams);
	}

	/**
	 * Only the platform listener overload is forwarded, since this class plays through
	 * android.media.
	 */
	@Override
	public void setOnErrorListener(io.vov.vitamio.MediaPlayer.OnErrorListener listener) {}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is recomputed from the new display width. Failures are printed and do not
		// propagate.
		try {
			setVideoLayout(1, 1.7f);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
