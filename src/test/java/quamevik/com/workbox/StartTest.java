/*
 * Checks startup: the application has a job manager, the launcher intent names MainActivity, and
 * MainActivity sends a signed-out user on to LoginActivity.
 */
package quamevik.com.workbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The application sets itself up and the launcher sends a signed-out user to sign-in. */
public class StartTest extends AppTest {

    @Test
    public void launcherSendsSignedOutUserToLogin() {
        assertNotNull(app.getJobManager());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // Built with the launcher intent itself, as the system would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
