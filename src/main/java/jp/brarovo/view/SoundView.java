/*
 * An image view that plays one audio source through a lazily created MediaPlayer and hands its own
 * MediaPlayerControl methods to a MediaController. setMediaController links the controller to this
 * view and installs the player's listeners. setSoundURI loads and prepares a source, and the
 * prepared listener posts a task that shows the controller and starts playback. A touch-down shows
 * the controller, and detaching from the window cancels that pending task, hides the controller
 * and releases the player.
 */
package jp.brarovo.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;

import java.io.IOException;

public class SoundView extends ImageView implements MediaController.MediaPlayerControl {

	public static final String TAG = SoundView.class.getSimpleName();

	private MediaController controller;

	private MediaPlayer mediaPlayer;

	private Handler handler;

	private Runnable runnable;

	public SoundView(Context context) {
		this(context, null);
	}

	public SoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes a start task still queued by onPrepared, so it cannot touch the player after the
		// release below.
		getHandler().removeCallbacks(getRunnable());
		if (getMediaController().isShowing()) {
			getMediaController().hide();
		}
		getMediaPlayer().reset();
		getMediaPlayer().release();
		// A released player cannot be used again: the next call makes a new one.
		mediaPlayer = null;
		super.onDetachedFromWindow();
	}

	/**
	 * Listeners go onto whatever player exists now, so a player recreated after detaching has none
	 * until setMediaController runs again.
	 */
	private void updateController() {

		getMediaController().setMediaPlayer(this);
		getMediaController().setAnchorView(this);

		getMediaController().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		// start playback with the controller shown once the player is ready
		getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				getHandler().post(getRunnable());
			}
		});

		// rewind to the beginning when playback finishes
		getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Leaves the player paused at the start instead of completed, so the controller's
				// play button replays from zero.
				getMediaPlayer().seekTo(0);
			}
		});

		getMediaPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});

	}

	public void setSoundPath(String path) {
		setSoundURI(Uri.parse(path));
	}

	public void setSoundURI(Uri uri) {
		try {
			// Back to the idle state, the only one that takes a source, also when one was set.
			getMediaPlayer().reset();
			getMediaPlayer().setDataSource(getContext(), uri);
			// Blocks until the source is ready; any failure, such as a bad URI, is only printed
			// and the player is left unprepared.
			getMediaPlayer().prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on first use, including after onDetachedFromWindow clears it.
	 */
	public MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		return mediaPlayer;
	}

	public void setMediaController(MediaController controller) {
		this.controller = controller;
		updateController();
	}

	public MediaController getMediaController() {
		if (controller == null) {
			controller = new MediaController(getContext());
		}
		return controller;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			getMediaController().show();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		// Reports nothing buffered, so the controller shows no secondary progress.
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return getMediaPlayer().getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return getMediaPlayer().getDuration();
	}

	@Override
	public boolean isPlaying() {
		return getMediaPlayer().isPlaying();
	}

	@Override
	public void pause() {
		getMediaPlayer().pause();
	}

	@Override
	public void seekTo(int pos) {
		getMediaPlayer().seekTo(pos);
	}

	@Override
	public void start() {
		getMediaPlayer().start();
	}

	/**
	 * stop() puts the player in the stopped state, from which start() is not allowed without a new
	 * prepare(); preparing here keeps play usable. A paused player is not touched.
	 */
	public void stopPlayback() {
		if (getMediaPlayer().isPlaying()) {
			getMediaPlayer().stop();
			try {
				getMediaPlayer().prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Handler getHandler() {
		// Overrides View.getHandler, so posts go to a handler bound to the creating thread's
		// looper even before the view is attached.
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	/**
	 * Cached so the very instance posted by onPrepared is the one removed on detach.
	 */
	public Runnable getRunnable() {
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					getMediaController().setEnabled(true);
					getMediaController().show();
					getMediaPlayer().start();
				}
			};
		}
		return runnable;
	}

	@Override
	public int getAudioSessionId() {
		// Always reports 0 as the audio session id.
		return 0;
	}

}
