/*
 * Walks the signed-in flows against StandIn, which each test starts on emptied preferences and
 * stops afterward. The flows are pattern login and its keys, a login ending after a rotation, the
 * wrong-pattern alert, the top list rows, folder listing with upload rights, download and its
 * cached copy, settings links with logout, and an expired session. Helpers open screens, tick grid
 * boxes by tag and read row names. Background results are awaited with StandIn.waitFor, next and
 * alert.
 */
package jp.brarovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import jp.brarovo.library.PrivatePreferences;
import jp.brarovo.view.PasswordGridView;

import static jp.brarovo.StandIn.alert;
import static jp.brarovo.StandIn.message;
import static jp.brarovo.StandIn.next;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Pattern login, the top list, folder listing, download and open, settings and logout, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandIn standIn;

    @Before
    public void startServer() throws Exception {
        PrivatePreferences.clear(context);
        standIn = StandIn.start(context);
    }

    @After
    public void stopServer() {
        standIn.stop();
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The tags of all tables form one sequence of 16 per table. For example, table 2, item 0 is
     * tag 32 and table 0, item 15 is tag 15.
     */
    private static void tick(PasswordGridView grid, int table, int item) {
        grid.findViewWithTag(table * 16 + item).performClick();
    }

    /**
     * Stores the address before the screen is built, then opens the pattern screen for it.
     */
    private LoginPasswordActivity patternScreen(String email) {
        PrivatePreferences.setEmail(context, email);
        return Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
    }

    @Test
    public void patternLoginNumbersTicksAndStoresKeys() throws Exception {
        LoginPasswordActivity activity = patternScreen(StandIn.EMAIL);
        PasswordGridView grid = activity.findViewById(R.id.passwordGridView);
        int[] changed = {-1};
        // The listener records rowId. For table 0, item 4 this equals the tag, 4.
        grid.setOnCheckedChangedListener((view, rowId, groupId, itemId) -> changed[0] = rowId);
        tick(grid, 0, 4);
        assertEquals(4, changed[0]);
        // Clear unticks every box, leaving no patterns and removing the order label from the box
        // ticked before.
        activity.findViewById(R.id.clearButton).performClick();
        assertTrue(grid.getPasswordPatterns().isEmpty());
        assertEquals("", ((CheckBox) grid.findViewWithTag(4)).getText().toString());

        tick(grid, 2, 0); // "3-1"
        tick(grid, 0, 15); // "1-16"
        // Boxes are labelled with their tick order, so tag 32, ticked first, shows "1" and tag 15
        // shows "2".
        assertEquals("1", ((CheckBox) grid.findViewWithTag(32)).getText().toString());
        assertEquals("2", ((CheckBox) grid.findViewWithTag(15)).getText().toString());

        // With the pattern StandIn accepts for EMAIL, login opens TopListActivity and stores
        // 32-character session and CSRF keys.
        activity.findViewById(R.id.loginButton).performClick();
        Intent top = next(activity);
        assertEquals(TopListActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(32, PrivatePreferences.getSessionKey(context).length());
        assertEquals(32, PrivatePreferences.getCsrfKey(context).length());
    }

    @Test
    public void loginEndingAfterTheScreenRotatedStoresKeysWithoutCrashing() throws Exception {
        // PausedExecutorService holds the login's background work until runAll. The work can then
        // finish after the screen that started it has been replaced.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        PrivatePreferences.setEmail(context, StandIn.EMAIL);
        ActivityController<LoginPasswordActivity> screen = Robolectric.buildActivity(LoginPasswordActivity.class).setup();
        tick(screen.get().findViewById(R.id.passwordGridView), 2, 0);
        tick(screen.get().findViewById(R.id.passwordGridView), 0, 15);
        screen.get().findViewById(R.id.loginButton).performClick();
        // recreate destroys the screen that started the login and builds a new one. The test
        // passes only if the late result still stores the keys without throwing.
        screen.recreate();
        background.runAll();
        // Runs the main-looper work the finished background task posted, which is where the keys
        // are stored.
        ShadowLooper.idleMainLooper();
        assertEquals(32, PrivatePreferences.getSessionKey(context).length());
    }

    @Test
    public void wrongPatternAlertOffersResetPageAndAccountButtonGoesBack() throws Exception {
        LoginPasswordActivity activity = patternScreen(StandIn.EMAIL);
        // A single tick at table 0, item 0 is not the pattern StandIn accepts.
        tick(activity.findViewById(R.id.passwordGridView), 0, 0);
        activity.findViewById(R.id.loginButton).performClick();
        AlertDialog dialog = alert();
        assertEquals("The pattern does not match", message(dialog));
        // The alert's positive button opens url_prereset as a VIEW intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.url_prereset), next(activity).getDataString());

        // The account button returns to InputEmailActivity from the pattern screen.
        activity.findViewById(R.id.accountButton).performClick();
        assertEquals(InputEmailActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void topListShowsFoldersLabelsAndUploadsAndOpensAFolder() throws Exception {
        // signIn stores a session for StandIn's account so the top list request succeeds.
        standIn.signIn(context);
        TopListActivity activity = Robolectric.buildActivity(TopListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.ListView);
        // Six rows are expected: the own folder, the share label, two shares, the update label and
        // one update.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 6);
        String[] rows = new String[6];
        for (int i = 0; i < 6; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row.findViewById(R.id.LabelView);
            // Label rows are read as "label" plus the label text, and other rows as subject|text,
            // so the two kinds cannot be mistaken for each other.
            rows[i] = label.getVisibility() == View.VISIBLE ? "label " + label.getText()
                    : ((TextView) row.findViewById(R.id.SubjectView)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.TextView)).getText();
        }
        assertEquals("|My folder", rows[0]);
        assertEquals("label " + activity.getString(R.string.LoginTopShereName), rows[1]);
        assertEquals("|Team", rows[2]);
        assertEquals("|Archive", rows[3]);
        assertEquals("label " + activity.getString(R.string.LoginTopUpdateName), rows[4]);
        // An update row shows its folder name in brackets as the subject and the file name as the
        // text.
        assertEquals("[ Team ]|alpha.txt", rows[5]);

        // Position 2 is the Team share, whose path goes to FileListActivity as EXTRAS_KEY_DIRPATH.
        list.performItemClick(null, 2, 2);
        Intent folder = next(activity);
        assertEquals(FileListActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("share/Team", folder.getStringExtra(FileListActivity.EXTRAS_KEY_DIRPATH));

        // The settings button opens AppSettingActivity from the top list.
        activity.findViewById(R.id.SettingButton).performClick();
        assertEquals(AppSettingActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    /**
     * Opens a folder listing for path and waits for its first rows, which load off the main
     * thread.
     */
    private FileListActivity folder(String path) throws Exception {
        Intent intent = new Intent(context, FileListActivity.class)
                .putExtra(FileListActivity.EXTRAS_KEY_DIRPATH, path);
        FileListActivity activity = open(FileListActivity.class, intent);
        ListView list = activity.findViewById(R.id.FileListView);
        StandIn.waitFor(() -> list.getAdapter().getCount() > 0);
        return activity;
    }

    /**
     * Builds the row view at position and returns the name shown in its TextView.
     */
    private static String name(FileListActivity activity, int position) {
        ListView list = activity.findViewById(R.id.FileListView);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.TextView)).getText().toString();
    }

    @Test
    public void folderListingSortsFoldersFirstAndShowsUploadOnlyWhereAllowed() throws Exception {
        standIn.signIn(context);
        FileListActivity team = folder("share/Team");
        assertEquals("Team", ((TextView) team.findViewById(R.id.LabelView)).getText().toString());
        // The folder comes first, then files by name: alpha.txt at 1 and zebra.txt at 3.
        assertEquals("photos", name(team, 0));
        assertEquals("alpha.txt", name(team, 1));
        assertEquals("zebra.txt", name(team, 3));
        // Team allows uploads, so the button shows and Team's path becomes the stored upload
        // target.
        assertEquals(View.VISIBLE, team.findViewById(R.id.UpLoadButton).getVisibility());
        assertEquals("share/Team", PrivatePreferences.getApiUploadDirPath(context));

        ((ListView) team.findViewById(R.id.FileListView)).performItemClick(null, 0, 0);
        // Tapping the folder row passes the nested path on to a new listing, labelled with the
        // folder's own name.
        Intent nested = next(team);
        assertEquals("share/Team/photos", nested.getStringExtra(FileListActivity.EXTRAS_KEY_DIRPATH));
        FileListActivity photos = open(FileListActivity.class, nested);
        StandIn.waitFor(() -> ((ListView) photos.findViewById(R.id.FileListView)).getAdapter().getCount() == 1);
        assertEquals("photos", ((TextView) photos.findViewById(R.id.LabelView)).getText().toString());

        FileListActivity archive = folder("share/Archive");
        // Archive forbids uploads and hides the button.
        assertEquals(View.GONE, archive.findViewById(R.id.UpLoadButton).getVisibility());
        // The stored upload target stays at the last folder that allowed uploads, photos, opened
        // just before.
        assertEquals("share/Team/photos", PrivatePreferences.getApiUploadDirPath(context));

        // The upload button of the earlier Team screen still opens UpLoadActivity.
        team.findViewById(R.id.UpLoadButton).performClick();
        assertEquals(UpLoadActivity.class.getName(), next(team).getComponent().getClassName());
    }

    @Test
    public void downloadOpensViewerThenReusesCachedCopy() throws Exception {
        standIn.signIn(context);
        FileListActivity team = folder("share/Team");
        ListView list = team.findViewById(R.id.FileListView);
        list.performItemClick(null, 1, 1); // alpha.txt
        Intent viewer = next(team);
        assertEquals(TextPreviewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the file name and the local path of the downloaded copy, whose bytes
        // must equal the file on the server.
        assertEquals("alpha.txt", viewer.getStringExtra("extras_key_fileName"));
        assertEquals("first line\nsecond line\n", new String(java.nio.file.Files.readAllBytes(
                new java.io.File(viewer.getStringExtra("extras_key_filePath")).toPath()), "UTF-8"));

        // Gone from the server: a second tap opens the cached copy without a download.
        new java.io.File(standIn.data, "files/share/Team/alpha.txt").delete();
        // The same local path on the second tap shows the copy from the first download was opened.
        list.performItemClick(null, 1, 1);
        assertEquals(viewer.getStringExtra("extras_key_filePath"), next(team).getStringExtra("extras_key_filePath"));

        // Another file that is gone fails with the status's text.
        new java.io.File(standIn.data, "files/share/Team/zebra.txt").delete();
        list.performItemClick(null, 3, 3);
        // The alert text is compared only at its end, which must be the NotFound text for the
        // missing file.
        assertTrue(message(alert()).endsWith(team.getString(R.string.HttpPostConnectStatusNotFound)));

        list.performItemClick(null, 2, 2); // data.bin: no viewer
        // A file with no viewer only shows FileViewErrorToast and starts no screen.
        assertEquals(team.getString(R.string.FileViewErrorToast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(team).getNextStartedActivity());
    }

    @Test
    public void settingsOpenPagesAndLogoutEndsSessionAtLogin() throws Exception {
        standIn.signIn(context);
        // The session is kept so that, after logout, the server can be asked whether it still
        // accepts it.
        String session = PrivatePreferences.getSessionKey(context);
        AppSettingActivity activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        activity.findViewById(R.id.TermsButton).performClick();
        // The terms and privacy buttons open their url_* pages as VIEW intents.
        assertEquals(activity.getString(R.string.url_termsofuse), next(activity).getDataString());
        activity.findViewById(R.id.PolicyButton).performClick();
        assertEquals(activity.getString(R.string.url_privacy), next(activity).getDataString());

        activity.findViewById(R.id.LogoutButton).performClick();
        assertEquals(InputEmailActivity.class.getName(), next(activity).getComponent().getClassName());
        // A logout posted again with the old session gets code 901 in data, which the test takes
        // as the session having ended.
        assertEquals(901, standIn.post(context, "logout", "session_key", session)
                .getJSONObject("data").getInt("code"));

        // A failed logout (the session is gone) still ends at login.
        activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        // This screen's logout fails because the session is already gone, yet it still ends at
        // InputEmailActivity.
        activity.findViewById(R.id.LogoutButton).performClick();
        assertEquals(InputEmailActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void expiredSessionAlertLeadsToLogin() throws Exception {
        // A session key StandIn never issued, so the top list's first request fails as expired.
        PrivatePreferences.setSessionKey(context, "ended");
        TopListActivity activity = Robolectric.buildActivity(TopListActivity.class).setup().get();
        AlertDialog dialog = alert();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = next(activity);
        assertEquals(InputEmailActivity.class.getName(), login.getComponent().getClassName());
        // Login is started with CLEAR_TASK, so no signed-in screen stays on the back stack.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
