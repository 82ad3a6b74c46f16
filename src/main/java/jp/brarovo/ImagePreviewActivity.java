/*
 * Shows one image file in a pinch-zoom view, under a header that holds the file name, a back
 * button and a reset button. The path and name arrive as intent extras and are cached on first
 * read. onCreate wires the listeners, then loads the label and bitmap, then schedules the header
 * to hide. After that, a single tap on the image toggles the header. Each view comes from a getter
 * that caches its findViewById result, so these getters return views only after setContentView has
 * run.
 */
package jp.brarovo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;

import jp.brarovo.library.Logger;
import jp.brarovo.view.PinchInOutView;

public class ImagePreviewActivity extends Activity {

    public static final String TAG = ImagePreviewActivity.class.getSimpleName();
    /**
     * Intent extra keys for the displayed name and the file path. If either extra is absent, its
     * getter falls back to an empty string.
     */
    public static final String EXTRAS_KEY_FILENAME = "extras_key_fileName";
    public static final String EXTRAS_KEY_FILEPATH = "extras_key_filePath";

    private ImageButton resetButton;
    private ImageButton backButton;
    private PinchInOutView pinchInOutView;

    private String filePath;
    private String fileName;
    private TextView labelTextView;
    private GestureDetector gestureDetector;
    private View headerView;

    /**
     * Created along with the activity on the main thread, so runnables posted to it run on the UI
     * thread, where view visibility may be changed.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the calls below, because every view getter looks its view up in
        // this layout.
        this.setContentView(R.layout.file_image_preview);
        setOnListener();
        updateView();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The runnable hides the header unconditionally after 2000 ms. A tap made before then can
     * toggle the header, but the timer still hides it.
     */
    private void init() {
        try {
            // Hide the header shortly after the preview opens
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setHeaderVisible(false);
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateView() {
        try {
            // The label is set before decoding, so the name still shows if the image fails to
            // load.
            getLabelTextView().setText(getFileName());
            // decodeFile returns null for a missing or undecodable file instead of throwing, so
            // that is thrown here for the catch below.
            Bitmap bmp = BitmapFactory.decodeFile(getFilePath());
            if (bmp == null) {
                throw new FileNotFoundException(getFilePath());
            }
            getPinchInOutView().setImageBitmap(bmp);
        } catch (Exception e) {
            // Any failure in this method ends in the same short toast, and no bitmap is set on the
            // pinch view.
            Toast.makeText(this, R.string.FileNotFoundException, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void setOnListener() {

        getBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImagePreviewActivity.this.finish();
            }
        });

        getResetButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPinchInOutView().resetScale();
            }
        });

        getPinchInOutView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch is first fed to the gesture detector for tap detection. Returning
                // false lets the pinch view still handle the same events itself. The detector is
                // assigned further down in this method, before any touch can arrive.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Only onSingleTapUp acts. Every other callback does nothing and returns false.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                        float distanceY) {
                    return false;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // %2s pads the action code to width two, so ACTION_UP (1) logs as
                    // "onSingleTapUp: 1".
                    Logger.d(TAG, String.format("onSingleTapUp:%2s", e.getAction()));
                    // isShown is false when the header or any ancestor is hidden. So the first tap
                    // after the timed hide shows the header, and the next tap hides it.
                    boolean isVisible = getHeaderView().isShown();
                    setHeaderVisible(!isVisible);
                    return false;
                }
            });
        }
    }

    private void setHeaderVisible(boolean visible) {
        if (visible) {
            getHeaderView().setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden header gives up its layout space.
            getHeaderView().setVisibility(View.GONE);
        }
    }

    private ImageButton getResetButton() {
        if (resetButton == null) {
            resetButton = (ImageButton) findViewById(R.id.ResetButton);
        }
        return resetButton;
    }

    private ImageButton getBackButton() {
        if (backButton == null) {
            backButton = (ImageButton) findViewById(R.id.BackButton);
        }
        return backButton;
    }

    private PinchInOutView getPinchInOutView() {
        if (pinchInOutView == null) {
            pinchInOutView = (PinchInOutView) findViewById(R.id.pinchInOutView);
        }
        return pinchInOutView;
    }

    /**
     * A missing extra is cached as an empty string, so the intent is not read again. decodeFile
     * then gets an empty path, returns null, and the toast is shown.
     */
    private String getFilePath() {
        if (filePath == null) {
            filePath = getIntent().getStringExtra(EXTRAS_KEY_FILEPATH);
            if (filePath == null) {
                filePath = new String();
            }
        }
        return filePath;
    }

    /**
     * Same caching as getFilePath, so a missing name extra shows as an empty label.
     */
    public String getFileName() {
        if (fileName == null) {
            fileName = getIntent().getStringExtra(EXTRAS_KEY_FILENAME);
            if (fileName == null) {
                fileName = new String();
            }
        }
        return fileName;
    }

    public TextView getLabelTextView() {
        if (labelTextView == null) {
            labelTextView = (TextView) findViewById(R.id.LabelView);
        }
        return labelTextView;
    }

    private View getHeaderView() {
        if (headerView == null) {
            headerView = findViewById(R.id.HeaderLayout);
        }
        return headerView;
    }
}
