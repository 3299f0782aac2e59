package quamevik.com.workbox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quamevik.com.workbox.prefs.PostFeed;
import quamevik.com.workbox.prefs.WorkboxPrefs;
import stubserver.WorkboxServer;

/**
 * Base of the tests: a fresh stand-in API server on 127.0.0.1 for each test, the app pointed at
 * it, and the app's process-wide singletons and caches emptied, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected WorkboxServer server;
    protected WorkboxApplication app;

    @Before
    public void startServer() throws Exception {
        app = (WorkboxApplication) RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{WorkboxPrefs.class, ApiClient.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getName().equals("TAG")) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? 0 : null);
                }
            }
        }
        for (Class<?> c : new Class<?>[]{PostFeed.class, RawMedia.class, ProfileUploader.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(EventBus.class, "defaultInstance", null);
        // Butter Knife's click debouncing is one static flag, set again by a post to the looper,
        // which a test that ends right after a click never runs.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        // The app loads posters' pictures from their own hosts; here Picasso fetches from
        // 127.0.0.1 only, so no test looks another host up.
        setStatic(Picasso.class, "singleton", new Picasso.Builder(app).downloader(new UrlConnectionDownloader(app) {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                if (!"127.0.0.1".equals(uri.getHost())) throw new IOException("not served here");
                return super.load(uri, networkPolicy);
            }
        }).build());
        server = WorkboxServer.start(0);
        System.setProperty("workbox.api.url", server.url());
        ApiClient.initialize(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds, as the device would while waiting. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next activity the given one starts. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("an activity started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Stores the credentials a sign-in of this seeded user gives, in company companyId. */
    protected void signIn(String userId, String companyId) {
        String key = server.signIn(userId);
        WorkboxPrefs.setUserId(app, userId);
        WorkboxPrefs.setApiKey(app, key);
        WorkboxPrefs.setSecretKey(app, key);
        WorkboxPrefs.setName(app, server.name(userId));
        WorkboxPrefs.setProfilePicture(app, server.profilePicture(userId));
        WorkboxPrefs.setCompanyId(app, companyId);
    }
}
