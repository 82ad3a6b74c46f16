/*
 * Plays a sound file on its own screen: the file's path and display name arrive as intent extras,
 * and a back button closes the screen. onCreate sets the layout, configures the SoundView with a
 * MediaController and the path, shows the name in a label, then wires the back button. Playback
 * starts in onResume unless it is already running, and pauses in onPause. Views and extras are
 * looked up lazily and cached in fields on first access.
 */
package jp.brarovo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;

import jp.brarovo.view.SoundView;

/**
 * サウンド再生画面Activity
 *
 */
public class SoundPlayerActivity extends Activity {

    public static final String TAG = SoundPlayerActivity.class
        .getSimpleName();
    /**
     * Callers put the file path under this key and the display name under the next one.
     */
    public static final String EXTRAS_KEY_FILEPATH = "extras_key_filePath";
    public static final String EXTRAS_KEY_FILENAME = "extras_key_fileName";

    private SoundView soundView;
    private ImageButton backButton;
    private TextView labelTextView;

    private String filePath;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_sound_preview);

        // This must follow setContentView, since the lazy view getters call findViewById, which
        // finds nothing before the layout is set.
        updateView();
        setOnListener();
    }

    @Override
    protected void onResume() {
        // The isPlaying check keeps resume from restarting playback that is already running.
        if (!getSoundView().isPlaying()) {
            getSoundView().start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        getSoundView().pause();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    private void setOnListener() {
        // 戻るボタン
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayerActivity.this.finish();
            }
        });
    }

    private void updateView() {
        try {
            getSoundView().requestFocus();
            getSoundView().setMediaController(new MediaController(this));
            getSoundView().setSoundPath(getFilePath());
            getLabelTextView().setText(getFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SoundView getSoundView() {
        if (soundView == null) {
            soundView = (SoundView) findViewById(R.id.soundView);
        }
        return soundView;
    }

    private String getFilePath() {
        // If the extra is missing, the field stays null, so the intent is read again on every
        // call.
        if (filePath == null) {
            filePath = getIntent().getStringExtra(EXTRAS_KEY_FILEPATH);
        }
        return filePath;
    }


    private ImageButton getBackButton() {
        if (backButton == null) {
            backButton = (ImageButton) findViewById(R.id.BackButton);
        }
        return backButton;
    }

    public TextView getLabelTextView() {
        if (labelTextView == null) {
            labelTextView = (TextView) findViewById(R.id.LabelView);
        }
        return labelTextView;
    }

    public String getFileName() {
        if (fileName == null) {
            fileName = getIntent().getStringExtra(EXTRAS_KEY_FILENAME);
        }
        return fileName;
    }
}
