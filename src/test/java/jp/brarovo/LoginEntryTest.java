/*
 * Checks under Robolectric three things. The splash routes to InputEmailActivity or
 * LoginPasswordActivity depending on whether an address is stored. InputEmailActivity filters,
 * checks and saves the address and opens the sign-up page. PrivatePreferences saves, reads and
 * clears its values. Every test starts from emptied preferences. runSplash is also used by
 * AppLauncher.
 */
package jp.brarovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import jp.brarovo.library.PrivatePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Splash routing, mail address entry and the preference store. */
@RunWith(RobolectricTestRunner.class)
public class LoginEntryTest {

    @Before
    public void clearPreferences() {
        // PrivatePreferences keeps its store for the process, across tests.
        PrivatePreferences.clear(RuntimeEnvironment.getApplication());
    }

    /** Builds the splash as the launcher icon would and lets its 3 s pass; returns the next screen. */
    static Intent runSplash() throws Exception {
        // Gives MainActivity the MAIN action and LAUNCHER category it receives from the home
        // screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // setup() takes the splash through create, start and resume before polling begins.
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // The sleep lets real time pass, and each idle then runs the main-looper work that is due.
        // 100 rounds of 50 ms allow about 5 s for the splash's 3 s before the assertion fails.
        for (int i = 0; i < 100 && !splash.get().isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("splash finishes", splash.get().isFinishing());
        // The first activity the splash started is where it routed. It is read only after the
        // splash has finished.
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void splashOpensMailEntryWithoutAddressAndPatternLoginWithOne() throws Exception {
        // Preferences were just cleared, so no address is stored for this first run.
        Intent first = runSplash();
        assertEquals(InputEmailActivity.class.getName(), first.getComponent().getClassName());

        // With an address stored, a second splash must route to pattern login instead.
        PrivatePreferences.setEmail(RuntimeEnvironment.getApplication(), "taro@example.com");
        Intent second = runSplash();
        assertEquals(LoginPasswordActivity.class.getName(), second.getComponent().getClassName());
    }

    @Test
    public void mailEntryRefusesCharactersTellsEmptyAndSavesOnNext() {
        InputEmailActivity activity = Robolectric.buildActivity(InputEmailActivity.class).setup().get();
        EditText mail = activity.findViewById(R.id.mailEditText);

        // Next on an empty field shows MailErrorToast and starts nothing.
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals(activity.getString(R.string.MailErrorToast), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Each append is a separate edit that goes through the field's filtering. The assertion
        // below shows the non-ASCII character and the space are dropped, leaving only the address.
        mail.append("taro");
        mail.append("あ");
        mail.append(" ");
        mail.append("@example.com");
        assertEquals("taro@example.com", mail.getText().toString());

        // The IME next action saves the address, starts LoginPasswordActivity and finishes the
        // screen.
        mail.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("taro@example.com", PrivatePreferences.getEmail(activity));
        assertEquals(LoginPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The stored address shows when the screen opens again.
        InputEmailActivity again = Robolectric.buildActivity(InputEmailActivity.class).setup().get();
        assertEquals("taro@example.com", ((EditText) again.findViewById(R.id.mailEditText)).getText().toString());
    }

    @Test
    public void accountButtonOpensPreRegistrationInBrowser() {
        InputEmailActivity activity = Robolectric.buildActivity(InputEmailActivity.class).setup().get();
        // The account button sends url_preregist as a VIEW intent for a browser.
        activity.findViewById(R.id.accountButton).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.url_preregist), browser.getDataString());
    }

    @Test
    public void preferenceStoreSavesLoadsAndClears() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // A key that was never set reads as the empty string, not null.
        assertEquals("", PrivatePreferences.getSessionKey(context));
        PrivatePreferences.setSessionKey(context, "s1");
        PrivatePreferences.setCsrfKey(context, "c1");
        PrivatePreferences.setApiUploadDirPath(context, "share/Team");
        PrivatePreferences.setApiFilePath(context, "share/Team/a.txt");
        assertEquals("s1", PrivatePreferences.getSessionKey(context));
        assertEquals("c1", PrivatePreferences.getCsrfKey(context));
        assertEquals("share/Team", PrivatePreferences.getApiUploadDirPath(context));
        // clearApiFilePath empties only that key. The other values set above stay.
        PrivatePreferences.clearApiFilePath(context);
        assertEquals("", PrivatePreferences.getApiFilePath(context));

        // save takes values of any type under any name, including NAME_EMAIL, which getEmail then
        // reads.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(PrivatePreferences.NAME_EMAIL, "hanako@example.com");
        map.put("count", 3);
        PrivatePreferences.save(context, map);
        assertEquals("hanako@example.com", PrivatePreferences.getEmail(context));
        // load hands values back as strings, so the int 3 saved above comes back as "3".
        assertEquals("3", PrivatePreferences.load(context).get("count"));

        // After clear, every getter falls back to "" and load returns an empty map.
        PrivatePreferences.clear(context);
        assertEquals("", PrivatePreferences.getEmail(context));
        assertTrue(PrivatePreferences.load(context).isEmpty());
    }
}
