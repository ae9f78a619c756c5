package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for the Vitamio player's VideoView, which no package registry serves. It decodes no
 * video: it keeps its play state and position, and tells the prepared listener when a stream is
 * set.
 */
public class VideoView extends SurfaceView {

	private final MediaPlayer mPlayer = new MediaPlayer();
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private long mPosition;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
	}

	public void setMediaController(MediaController controller) {
	}

	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void setVideoURI(Uri uri) {
		mPosition = 0;
		if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mPlayer);
	}

	public void start() {
		mPlayer.start();
	}

	public void pause() {
		mPlayer.stop();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public void seekTo(long msec) {
		mPosition = msec;
	}

	public long getCurrentPosition() {
		return mPosition;
	}

	public long getDuration() {
		return 0;
	}

	public void stopPlayback() {
		mPlayer.stop();
	}

	public void suspend() {
	}

	public void resume() {
	}
}
