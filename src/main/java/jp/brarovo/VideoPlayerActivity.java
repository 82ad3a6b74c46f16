/*
 * Plays one video file, whose path arrives in the EXTRAS_KEY_FILEPATH extra, in a MyVideoView with
 * a MediaController. onCreate wires the view to the path. onResume starts playback unless it is
 * already running, and onPause pauses it, so playback follows whether the screen is in front.
 */
package jp.brarovo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;

import jp.brarovo.view.MyVideoView;

/**
 * Plays the video file named by the EXTRAS_KEY_FILEPATH extra with a media controller.
 */
public class VideoPlayerActivity extends Activity {

    public static final String TAG = VideoPlayerActivity.class.getSimpleName();
    public static final String EXTRAS_KEY_FILEPATH = "extras_key_filePath";

    private MyVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_video_preview);
        // Any failure while wiring the view is only printed, and the screen stays open without a
        // video.
        try {
            getVideoView().setMediaController(new MediaController(this));
            getVideoView().setVideoPath(getIntent().getStringExtra(EXTRAS_KEY_FILEPATH));
            getVideoView().requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        if (!getVideoView().isPlaying()) {
            getVideoView().start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        getVideoView().pause();
        super.onPause();
    }

    /**
     * Finds the view on first use and keeps it. onResume and onPause rely on setContentView in
     * onCreate having run before this lookup.
     */
    private MyVideoView getVideoView() {
        if (videoView == null) {
            videoView = (MyVideoView) findViewById(R.id.videoView);
        }
        return videoView;
    }
}
