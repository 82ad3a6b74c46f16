package jp.brarovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import jp.brarovo.adapter.SpinnerObject;
import jp.brarovo.data.ExternalStorage;
import jp.brarovo.library.FileFormat;
import jp.brarovo.library.PrivatePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

/** The upload source choice, storage browsing and the media list. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** The device's media store: every external content URI lists the files in it. */
    public static class Media extends ContentProvider {
        static File[] files = {};
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < files.length; i++) cursor.addRow(new Object[] {i + 1, files[i]});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        PrivatePreferences.clear(context);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        standIn = StandIn.start(context);
        standIn.signIn(context);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Opens share/Team, waits for its list and presses its upload button. */
    private UpLoadActivity chooser() throws Exception {
        Intent intent = new Intent(context, FileListActivity.class).putExtra("extras_key_dirpath", "share/Team");
        FileListActivity files = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        ListView list = files.findViewById(R.id.FileListView);
        StandIn.waitFor(() -> list.getCount() > 0);
        files.getUpLoadButton().performClick();
        return Robolectric.buildActivity(UpLoadActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.FileListView);
    }

    private static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.LabelView)).getText().toString();
    }

    /** Taps the row and builds the screen it starts. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, int row) throws Exception {
        shadowOf(list(from)).performItemClick(row);
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<?> type = Class.forName(next.getComponent().getClassName());
        return (T) Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup().get();
    }

    private StorageListActivity storageList() {
        Intent intent = new Intent(context, StorageListActivity.class).putExtra(StorageListActivity.EXTRAS_KEY_FILEPATH, storage.getPath());
        return Robolectric.buildActivity(StorageListActivity.class, intent).setup().get();
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((File) list.getItemAtPosition(i)).getName().equals(name)) return i;
        }
        throw new AssertionError(name);
    }

    private String uploaded(ListView list, String name) throws Exception {
        ShadowToast.reset();
        shadowOf(list).performItemClick(row(list, name));
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void uploadButtonListsMediaThenMountedStoragesAndOpensTheChoice() throws Exception {
        UpLoadActivity chooser = chooser();
        ListView rows = list(chooser);
        String[] names = context.getResources().getStringArray(R.array.StorageNames);
        assertEquals(3 + Math.min(ExternalStorage.getMountedPaths().size(), names.length), rows.getCount());
        String[] expected = {"Images", "Videos", "Audio", names[0]};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((SpinnerObject) rows.getItemAtPosition(i)).getName());
        }

        shadowOf(rows).performItemClick(1);
        Intent media = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MediaListActivity.class.getName(), media.getComponent().getClassName());
        assertEquals(MediaListActivity.EXTERNAL_CONTENT_VIDEO, media.getIntExtra(MediaListActivity.EXTRAS_EXTERNAL_CONTENT_TYPE, 0));
        assertEquals("Videos", media.getStringExtra(MediaListActivity.EXTRAS_LABEL_VALUE));
        assertTrue(chooser.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        UpLoadActivity unmounted = Robolectric.buildActivity(UpLoadActivity.class).setup().get();
        assertEquals(context.getString(R.string.StorageErrorToast), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(unmounted).getCount());
    }

    @Test
    public void storageListBrowsesFoldersAndUploadsTappedFile() throws Exception {
        File hello = StandIn.write(storage, "hello.txt", "hello");
        StandIn.write(storage, ".secret", "hidden");
        StandIn.write(storage, "Docs/inner.txt", "inner");
        StorageListActivity top = open(chooser(), 3);
        assertEquals(context.getResources().getStringArray(R.array.StorageNames)[0], label(top));
        ListView rows = list(top);
        assertEquals(2, rows.getCount());
        TextView detail = rows.getAdapter().getView(row(rows, "hello.txt"), null, rows).findViewById(R.id.DetailView);
        assertEquals(context.getString(R.string.FileListFormat, FileFormat.sizeDisp(5), FileFormat.mtimeDisp(hello.lastModified())),
                detail.getText());

        StorageListActivity docs = open(top, row(rows, "Docs"));
        assertEquals("Docs", label(docs));
        assertEquals("inner.txt", ((File) list(docs).getItemAtPosition(0)).getName());

        assertEquals("Uploaded hello.txt", uploaded(rows, "hello.txt"));
        assertEquals("hello", Files.readString(new File(standIn.data, "files/share/Team/hello.txt").toPath()));
        assertEquals("hello.txt", standIn.post(context, "toplist", "session_key", PrivatePreferences.getSessionKey(context), "csrfkey",
                PrivatePreferences.getCsrfKey(context)).getJSONObject("data").getJSONArray("uploadloglist").getJSONObject(0).get("filename"));
    }

    @Test
    public void mediaListShowsDeviceImagesWithThumbnailsAndUploadsTappedOne() throws Exception {
        Media.files = new File[] {StandIn.write(storage, "DCIM/photo.png", "png"), StandIn.write(storage, "DCIM/.hidden.png", "h")};
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        MediaListActivity images = open(chooser(), 0);
        assertEquals("Images", label(images));
        ListView rows = list(images);
        assertEquals(1, rows.getCount());
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.ThumbnailView).getVisibility());

        assertEquals("Uploaded photo.png", uploaded(rows, "photo.png"));
        assertTrue(new File(standIn.data, "files/share/Team/photo.png").isFile());
    }

    @Test
    public void storageListIgnoresTapOnFileDeletedSinceListing() throws Exception {
        File gone = StandIn.write(storage, "gone.txt", "gone");
        StorageListActivity top = storageList();
        assertTrue(gone.delete());
        shadowOf(list(top)).performItemClick(row(list(top), "gone.txt"));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void refusedUploadShowsServerMessageAndOnlySessionErrorsLeadToLogin() throws Exception {
        StandIn.write(storage, "hello.txt", "hello");
        PrivatePreferences.setApiUploadDirPath(context, "share/Archive");
        StorageListActivity top = storageList();

        assertEquals("This folder does not accept uploads", answerAlert(top));
        assertNull(shadowOf(top).getNextStartedActivity());

        PrivatePreferences.setSessionKey(context, "ended");
        assertEquals("Unknown or ended session, please log in again", answerAlert(top));
        assertEquals(InputEmailActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps hello.txt, waits for the alert, returns its message and presses OK. */
    private String answerAlert(StorageListActivity activity) throws Exception {
        shadowOf(list(activity)).performItemClick(row(list(activity), "hello.txt"));
        AlertDialog alert = StandIn.alert();
        String message = StandIn.message(alert);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }
}
