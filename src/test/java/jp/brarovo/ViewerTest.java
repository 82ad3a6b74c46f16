package jp.brarovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import jp.brarovo.view.PinchInOutView;
import jp.brarovo.view.SoundView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The viewers, each opened with the extras FileListActivity gives it. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /** A sample file copied into the files dir under a cache-like name, as FileToCash leaves it. */
    private static String cached(String sample) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "2024-01-01_00-00-00");
        Files.copy(Paths.get("stubs/data/files/share/Team", sample), file.toPath());
        return file.getPath();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> viewer, String path, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer).setAction(Intent.ACTION_VIEW)
                .putExtra("extras_key_filePath", path);
        if (name != null) intent.putExtra("extras_key_fileName", name);
        return Robolectric.buildActivity(viewer, intent).setup();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Two fingers: the first stays, the second moves away through the given spans and lifts. */
    private static void pinch(View view, float... spans) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, spans[0]));
        for (float span : spans) {
            view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, span));
        }
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, spans[spans.length - 1]));
        touch(view, MotionEvent.ACTION_UP, 100, 100);
    }

    private static MotionEvent fingers(int action, float span) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = at[0].y = at[1].y = 100;
        at[1].x = 100 + span;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void textShowsTheFileWithItsNameAndToastsForAMissingFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cache");
        Files.write(file.toPath(), "日本語\nです".getBytes(StandardCharsets.UTF_8));
        Activity activity = open(TextPreviewActivity.class, file.getPath(), "メモ.txt").get();
        String text = ((TextView) activity.findViewById(R.id.previewTextView)).getText().toString();
        assertEquals("日本語" + System.lineSeparator() + "です", text);
        assertEquals("メモ.txt", ((TextView) activity.findViewById(R.id.LabelView)).getText().toString());
        assertEquals(null, ShadowToast.getLatestToast());

        open(TextPreviewActivity.class, file.getPath() + ".gone", "gone.txt");
        assertEquals(activity.getString(R.string.FileNotFoundException), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageIsFittedDraggedResetAndItsHeaderHidesAndReturns() throws Exception {
        Activity activity = open(ImagePreviewActivity.class, cached("logo.png"), "logo.png").get();
        PinchInOutView image = activity.findViewById(R.id.pinchInOutView);
        assertEquals("logo.png", ((TextView) activity.findViewById(R.id.LabelView)).getText().toString());
        assertNotNull(image.getDrawable());
        float s = Math.min(5f, Math.min(image.getWidth() / 64f, image.getHeight() / 48f));
        Matrix fitted = new Matrix();
        fitted.postScale(s, s);
        fitted.postTranslate((image.getWidth() - 64 * s) / 2, (image.getHeight() - 48 * s) / 2);
        assertEquals(fitted, image.getImageMatrix());

        touch(image, MotionEvent.ACTION_DOWN, 10, 10);
        touch(image, MotionEvent.ACTION_MOVE, 40, 60);
        touch(image, MotionEvent.ACTION_UP, 40, 60);
        assertNotEquals(fitted, image.getImageMatrix());
        activity.findViewById(R.id.ResetButton).performClick();
        assertEquals(fitted, image.getImageMatrix());

        // From a fitted scale of 1 a pinch zooms on to 1440 / 480 = 3 times.
        image.setImageBitmap(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888));
        pinch(image, 400, 480, 600, 800, 1000, 1200, 1440);
        float[] zoom = new float[9];
        image.getImageMatrix().getValues(zoom);
        assertEquals(3f, zoom[Matrix.MSCALE_X], 0.01f);

        View header = activity.findViewById(R.id.HeaderLayout);
        idle(1900);
        assertTrue(header.isShown());
        idle(200);
        assertFalse(header.isShown());
        touch(image, MotionEvent.ACTION_DOWN, 50, 50);
        touch(image, MotionEvent.ACTION_UP, 50, 50);
        assertTrue(header.isShown());

        activity.findViewById(R.id.BackButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pdfShowsTheNameAndTheRefusalToastThenClosesAndReleases() throws Exception {
        ActivityController<PDFPreviewActivity> controller =
                open(PDFPreviewActivity.class, cached("guide.pdf"), "guide.pdf");
        PDFPreviewActivity activity = controller.get();
        assertEquals("guide.pdf", activity.getLabelTextView().getText().toString());
        assertEquals(activity.getString(R.string.FileNotFoundException), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.BackButton).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void soundPlaysWithItsControllerPausesWithTheScreenAndRewinds() throws Exception {
        String path = cached("tone.wav");
        // The host's media player plays only what it was told of: one second of sound here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<SoundPlayerActivity> controller = open(SoundPlayerActivity.class, path, "tone.wav");
        SoundView sound = controller.get().findViewById(R.id.soundView);
        assertEquals("tone.wav", controller.get().getLabelTextView().getText().toString());
        assertTrue(sound.isPlaying());
        assertTrue(sound.getMediaController().isShowing());

        controller.pause();
        assertFalse(sound.isPlaying());
        controller.resume();
        assertTrue(sound.isPlaying());

        idle(1500);
        assertFalse(sound.isPlaying());
        assertEquals(0, sound.getCurrentPosition());
    }

    @Test
    public void soundViewTakesASecondSourceAndPlaysAgainOnceReattached() throws Exception {
        String first = cached("tone.wav");
        String second = first + "-2";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(2000, 0));
        SoundView sound = open(SoundPlayerActivity.class, first, "tone.wav").get().findViewById(R.id.soundView);
        // Calls in the wrong state fail as on Android, not silently.
        shadowOf(sound.getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        sound.setSoundPath(second);
        assertEquals(2000, sound.getDuration());

        ViewGroup parent = (ViewGroup) sound.getParent();
        parent.removeView(sound);
        parent.addView(sound);
        sound.setSoundPath(first);
        sound.start();
        assertTrue(sound.isPlaying());
        assertEquals(1000, sound.getDuration());
    }

    @Test
    public void videoPlaysTheCachedPath() throws Exception {
        String path = cached("clip.mp4");
        Activity activity = open(VideoPlayerActivity.class, path, null).get();
        VideoView video = activity.findViewById(R.id.videoView);
        assertEquals(path, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }
}
