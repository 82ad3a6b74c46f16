/*
 * Runs the splash under Robolectric through LoginEntryTest.runSplash and prints the class name of
 * the screen the splash started.
 */
package jp.brarovo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host, Robolectric, and prints the screen that the splash opened. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        System.out.println("Splash opened " + LoginEntryTest.runSplash().getComponent().getClassName());
    }
}
