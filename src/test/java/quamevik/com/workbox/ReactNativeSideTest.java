/*
 * Robolectric tests call the native modules that the React Native screens use, reaching each
 * module through the React context of that screen's own instance. `resolve` wraps a call in a
 * Promise that records its value and polls until it resolves; a rejection fails the test.
 * Settings, coworkers and comments modules are checked against the prefs, the stub server and the
 * activities they start. The last test checks that ReactEventManager's helper posts the script's
 * map to EventBus unchanged.
 */
package quamevik.com.workbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import quamevik.com.workbox.events.ReadableMapEvent;
import quamevik.com.workbox.prefs.PostFeed;
import quamevik.com.workbox.prefs.WorkboxPrefs;
import quamevik.com.workbox.react.CoworkersActivity;
import quamevik.com.workbox.react.NetworkHelper;
import quamevik.com.workbox.react.ReactEventManager;
import quamevik.com.workbox.react.SettingsActivity;
import quamevik.com.workbox.react.SettingsHelper;

/** The native modules the React Native screens call, called as their scripts would. */
public class ReactNativeSideTest extends AppTest {

    /** The React context of a screen's own React instance, where its script's modules live. */
    private static ReactContext react(Activity screen) throws Exception {
        // `getDeclaredField` looks only at the screen's own class, so the field must be declared
        // there and not inherited. The reflection gives each screen's private instance manager,
        // because each screen builds its own React instance.
        Field f = screen.getClass().getDeclaredField("reactInstanceManager");
        f.setAccessible(true);
        return ((ReactInstanceManager) f.get(screen)).getCurrentReactContext();
    }

    /** Makes a call as the script does and waits for the value its promise resolves with. */
    private static Object resolve(Consumer<Promise> call) {
        // The anonymous Promise can only capture effectively final locals, so one-element arrays
        // carry the value and the done flag out of it.
        Object[] value = new Object[1];
        boolean[] done = new boolean[1];
        call.accept(new Promise() {
            @Override
            public void resolve(Object v) {
                value[0] = v;
                done[0] = true;
            }

            @Override
            public void reject(String message) {
                // A rejected call fails the test with an `AssertionError`; the rename test expects
                // this error.
                fail("rejected: " + message);
            }
        });
        // Resolution may come later from another thread, so the flag is polled instead of checked
        // once.
        waitFor("the promise", () -> done[0]);
        return value[0];
    }

    /**
     * Navigation by the modules is read from the application shadow, not from an activity shadow.
     */
    private Intent nextStartedInApp() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsScreenReadsPrefsAndRenamesOnTheServer() throws Exception {
        signIn("u1", "c1");
        WorkboxPrefs.setCompanyName(app, "Acme Works");
        WorkboxPrefs.setPhone(app, "+15550009000");
        WorkboxPrefs.setCompanyCount(app, 2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The module is the instance registered in this settings screen's own React context.
        SettingsHelper helper = react(settings).getNativeModule(SettingsHelper.class);

        assertEquals("Acme Works", resolve(helper::getCompanyName));
        assertEquals("Ann Archer", resolve(helper::getName));
        assertEquals("+15550009000", resolve(helper::getPhone));
        // "pp-ann" and "Ann Archer" are what `signIn` stored for u1.
        assertEquals("pp-ann", resolve(helper::getProfilePicture));
        assertEquals(2, resolve(helper::getCompanyCount));
        assertEquals("c1", resolve(helper::getCompanyId));
        assertEquals(false, resolve(helper::getShowAnimatedFeed));
        // The setter resolves with the string "true", not a boolean; the getter then returns the
        // boolean.
        assertEquals("true", resolve(p -> helper.setShowAnimatedFeed(true, p)));
        assertEquals(true, resolve(helper::getShowAnimatedFeed));

        Object result = resolve(p -> helper.updateName("Ann Archer-Lee", p));
        // The rename resolves with a map holding only `success` = true, and the new name must
        // reach both the server and the prefs.
        assertEquals(Map.of("success", true), ((WritableMap) result).toHashMap());
        assertEquals("Ann Archer-Lee", server.name("u1"));
        assertEquals("Ann Archer-Lee", WorkboxPrefs.getName());
        // A wrong secret key makes the server refuse, so the call rejects and the stored name
        // stays as it was.
        WorkboxPrefs.setSecretKey(app, "x");
        assertThrows(AssertionError.class, () -> resolve(p -> helper.updateName("Al", p)));
        assertEquals("Ann Archer-Lee", WorkboxPrefs.getName());
    }

    @Test
    public void settingsScreenNavigatesAndLogsOut() throws Exception {
        signIn("u1", "c1");
        SettingsHelper helper = react(Robolectric.buildActivity(SettingsActivity.class).setup().get())
                .getNativeModule(SettingsHelper.class);

        helper.navigateTo("profile");
        assertEquals(ProfilePictureActivity.class.getName(), nextStartedInApp().getComponent().getClassName());
        helper.navigateTo("change-group");
        assertEquals(PickCompanyActivity.class.getName(), nextStartedInApp().getComponent().getClassName());
        helper.navigateTo("notifications");
        // Neither "notifications" nor an unknown target starts an activity, so the queue is empty
        // after both calls.
        helper.navigateTo("somewhere-else");
        assertNull(nextStartedInApp());

        helper.logout();
        assertEquals(LoginActivity.class.getName(), nextStartedInApp().getComponent().getClassName());
        SharedPreferences file = app.getSharedPreferences("workbox", Context.MODE_PRIVATE);
        // The four credential keys are removed from the "workbox" preferences file. This is polled
        // because they may be removed after the login screen starts.
        waitFor("the credentials removed", () -> !file.contains("apiKey") && !file.contains("secretKey")
                && !file.contains("userId") && !file.contains("companyId"));
        assertFalse(WorkboxPrefs.isLoggedIn());
    }

    @Test
    public void coworkersScreenGetsKeysAndExits() throws Exception {
        signIn("u1", "c1");
        WorkboxPrefs.setApiKey(app, "api-key-of-u1");
        CoworkersActivity coworkers = Robolectric.buildActivity(CoworkersActivity.class).setup().get();
        NetworkHelper network = react(coworkers).getNativeModule(NetworkHelper.class);

        assertEquals("api-key-of-u1", resolve(network::getApiKey));
        // The secret key is compared with the one `signIn` stored, not a fixed value.
        assertEquals(WorkboxPrefs.getSecretKey(), resolve(network::getSecretKey));
        assertEquals("c1", resolve(network::getCompanyId));

        // The coworkers helper's `exit` finishes the screen that hosts it.
        react(coworkers).getNativeModule(CoworkersActivity.CoworkersHelperPackage.CoworkersHelper.class).exit();
        waitFor("the coworkers screen to finish", coworkers::isFinishing);
    }

    @Test
    public void commentsExitClosesTheCommentsView() throws Exception {
        signIn("u1", "c1");
        Robolectric.buildActivity(MainActivity.class).setup().get();
        // Comments must be enabled in the config, and both posts loaded, before the player can
        // open p1's comments.
        waitFor("config and feed", () -> WorkboxPrefs.isFeatureComment() && PostFeed.getInstance().getPosts().size() == 2);
        Intent open = new Intent(app, PlayerActivity.class).putExtra("SELECTED_POST", "p1");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        View comments = player.findViewById(R.id.react_comment_container);
        player.findViewById(R.id.comment_container).performClick();
        assertEquals(View.VISIBLE, comments.getVisibility());

        react(player).getNativeModule(PlayerActivity.CommentHelperPackage.CommentHelper.class).exit();
        waitFor("the comments view to close", () -> comments.getVisibility() == View.INVISIBLE);
        List<String> emitted = new ArrayList<>();
        // The device-event emitter records what the native side sent to the script, in order.
        react(player).getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).getEmitted()
                .forEach(e -> emitted.add(e.first));
        // Opening the comments emitted "getComments", and closing them emitted "resetComments".
        assertEquals(List.of("getComments", "resetComments"), emitted);
    }

    /**
     * EventBus calls the subscriber method on this registered instance, which keeps the last event
     * it received.
     */
    public static class Receiver {
        ReadableMapEvent event;

        @Subscribe
        public void on(ReadableMapEvent e) {
            event = e;
        }
    }

    @Test
    public void sendPostPostsTheScriptsMapOnTheEventBus() {
        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        // The package creates its native modules for a bare application context. The first module
        // in the list is the helper that `send` belongs to.
        ReactEventManager.ReactEventManagerHelper helper = (ReactEventManager.ReactEventManagerHelper)
                new ReactEventManager().createNativeModules(new ReactApplicationContext(app)).get(0);
        JavaOnlyMap map = new JavaOnlyMap();
        map.putString("type", "sendPostAction");
        map.putString("tags", "e1,e2");

        helper.send(map);

        // The event carries the very map the script passed, not a copy of it.
        assertSame(map, receiver.event.params);
    }
}
