/*
 * A video player view built on HLSVideoPlayer that plays through the io.vov.vitamio VideoView and
 * MediaPlayer. initLayout finds the video view, subscribes to its prepared callback and attaches a
 * hidden MediaController. onPrepared keeps the player, subscribes to seek and buffering events,
 * updates the buffering counters, installs touch listeners and hides the loading spinner. Later
 * seek and buffering callbacks decide when the spinner goes away and touch is re-enabled.
 */
package com.welmeren.android.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welmeren.android.cc.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

@SuppressWarnings("unused")
public class LegacyVideoPlayer extends HLSVideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {
	protected VideoView mVideoView;
	protected MediaController mMediaController;
	protected MediaPlayer mMediaPlayer;  

	public LegacyVideoPlayer(Context context) {
		super(context);
	}
	
	public LegacyVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LegacyVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		
		mVideoView = (VideoView) findViewById(R.id.videoplayer_videoview);
		// mMediaPlayer is assigned only when this callback fires; until then stop() ends in its
		// empty catch.
		mVideoView.setOnPreparedListener(this);
		
		mMediaController = new MediaController(mContext);
		mMediaController.setVisibility(View.GONE);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setVideoLayout(1, 1.7f);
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
		// The position is cast to int milliseconds to fit the int return type.
		return (int)mVideoView.getCurrentPosition();
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mVideoView.setOnErrorListener(listener);
	}

	@Override
	public void start(String url) {
		super.start(url);
		
		mVideoView.requestFocus();   
	}

	@Override
	public void play() {
		mVideoView.start();
		mPlayPause.setSelected(true);
	}

	@Override
	public void pause() {
		mVideoView.pause();
		mPlayPause.setSelected(false);
	}

	@Override
	public void seekTo(int msec) {
		mVideoView.seekTo(msec);
	}

	@Override
	public int getPosition() {
		return (int)mVideoView.getCurrentPosition();
	}

	@Override
	public void togglePlayBack() {
		if (mVideoView.isPlaying()) pause();
		else play();
	}

	@Override
	public void initSeekbar() {
		mSeekbar.setMax((int)mVideoView.getDuration());
	}

	/**
	 * Because this returns false, onPrepared never initialises or shows the seekbar here.
	 */
	@Override
	public boolean canSeek() {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer = mp;
		mp.setOnSeekCompleteListener(this);
		mp.setOnBufferingUpdateListener(this);
		
		setPercentBuffered(100);
		addCountBuffer(2);
		
		if (canSeek()) {
			initSeekbar();
			showSeekbar();
		}

    setControlsListeners();

		hideLoading();
		tm.reset();
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// A seek completion only counts as a buffer round once the buffer is loaded. When all
		// rounds are done, the spinner hides and touch input is accepted again.
		if (isBufferLoaded()) {
			addCountBuffer(1);
			
			if (isBufferRoundsCompleted()) {
				hideLoading();
				
				tm.ignoreTouch(false);
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		setPercentBuffered(percent);
		
		// With 95 the spinner hides, and with 90 nothing changes; a low percentage never shows it
		// again here.
		if (percent >= 92) hideLoading();
	}
	
	@Override
	protected void setControlsListeners() {
		super.setControlsListeners();
		mVideoView.setOnTouchListener(this);
	}

	/**
	 * Touches on the video view toggle the controls and return false. Touches on any other view
	 * are consumed. Either way the tm timer is reset.
	 */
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
	public void setVideoLayout(int layout, float aspectRatio) {
		mVideoView.setVideoLayout(layout, aspectRatio);
	}

	/**
	 * Only the Vitamio listener overload is forwarded, since this class plays through Vitamio's
	 * player.
	 */
	@Override
	public void setOnErrorListener(android.media.MediaPlayer.OnErrorListener listener) {}

	@Override
	public void stop() {
			// Exceptions from stopping the player are ignored.
			mVideoView.stopPlayback();
      try
      {
        mMediaPlayer.stop();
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
}
