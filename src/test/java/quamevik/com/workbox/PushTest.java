/*
 * Robolectric tests cover GCMListenerService and PushRegistrar. `push` delivers a RECEIVE intent
 * to the service and reads back the notification it posted under a fixed id. `tap` fires that
 * notification's content intent and returns the activity it starts. MainActivity is then built
 * with that intent to see whether it opens PlayerActivity and with which extras. `deviceToken`
 * reads the InstanceID token so the tests can check the one the server holds. The last test stops
 * the server to check that a failed registration is only logged and that a later `fetchToken`
 * sends the token.
 */
package quamevik.com.workbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import quamevik.com.workbox.prefs.WorkboxPrefs;
import stubserver.WorkboxServer;

/** A push shows a notification that opens a post or its comments; the device token is registered. */
public class PushTest extends AppTest {

    /** Hands a push to GCMListenerService as the host does and returns the notification it shows. */
    private Notification push(String... keysAndValues) {
        // The extras are given as key, value pairs. An odd number of arguments would index past
        // the end of the array.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("from", "sender");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The service is created and sent one start command with flags 0 and start id 1, as the
        // host would deliver it.
        Robolectric.buildService(GCMListenerService.class, intent).create().startCommand(0, 1);
        // Every push is posted under the same id, so a newer notification replaces an older one.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2057);
    }

    /** Taps the notification: its content intent starts the activity it holds. */
    private Intent tap(Notification n) throws Exception {
        // Sending the PendingIntent starts its activity, which the application shadow records.
        n.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    private String deviceToken() throws Exception {
        return InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID",
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
    }

    @Test
    public void newCommentPushOpensThePostsCommentsAndTheDeviceIsRegistered() throws Exception {
        signIn("u1", "c1");
        // "s" and "v" set to "1" give the sound and the vibration pattern checked below, and "l"
        // becomes the LED colour; "0" and empty values in the next test give none of these.
        Notification n = push("s", "1", "v", "1", "m", "Ben commented on your post", "t", "Workbox",
                "l", "#FF0000", "type", "new-comment", "actionId", "p1");

        assertEquals("Workbox", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ben commented on your post", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.sound);
        assertArrayEquals(new long[]{0, 250, 200, 750}, n.vibrate);
        // The colour string "#FF0000" becomes `Color.RED`, 0xFFFF0000.
        assertEquals(Color.RED, n.ledARGB);
        Intent tap = tap(n);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // MainActivity reads the push extras from the tap intent and forwards to the player.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();

        Intent player = nextStarted(main);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("p1", player.getStringExtra("SELECTED_POST"));
        // A "new-comment" push also asks the player to open the comments.
        assertTrue(player.getBooleanExtra("OPEN_COMMENTS", false));
        String token = deviceToken();
        // The server must hold exactly one token for u1: the device's own.
        waitFor("the device token on the server", () -> server.deviceTokens("u1").equals(List.of(token)));
    }

    @Test
    public void postedPushOpensThePostAndAPushMissingFieldsOnlyShowsTheFeed() throws Exception {
        signIn("u1", "c1");
        // The newer push replaces an untapped older one, and its tap must open the newer post.
        push("s", "0", "v", "0", "m", "Ben commented", "t", "", "l", "", "type", "new-comment", "actionId", "p2");
        Notification posted = push("s", "0", "v", "0", "m", "Cara posted", "t", "", "l", "",
                "type", "posted", "actionId", "p1");
        assertNull(posted.sound);
        assertNull(posted.vibrate);
        assertNull(posted.extras.getCharSequence(Notification.EXTRA_TITLE));
        // Tapping the replacing notification must open p1, not the p2 of the push it replaced.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(posted)).setup().get();
        Intent player = nextStarted(main);
        assertEquals("p1", player.getStringExtra("SELECTED_POST"));
        // The default passed is true, so false proves the extra was set to false for a "posted"
        // push.
        assertFalse(player.getBooleanExtra("OPEN_COMMENTS", true));

        // Without "s" reading stops at once: no text, no type and no post, and it replaces the last one.
        Notification bare = push("m", "Hello", "type", "posted", "actionId", "p2");
        // Only one notification remains, because the bare push reused the fixed id.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertNull(bare.extras.getCharSequence(Notification.EXTRA_TEXT));
        Intent tap = tap(bare);
        assertTrue(tap.getBooleanExtra(GCMListenerService.EXTRA_NOTIFICATION, false));
        // The tap intent still carries the extras, but as empty strings, so MainActivity opens no
        // post.
        assertEquals("", tap.getStringExtra(GCMListenerService.EXTRA_NOTIFICATION_TYPE));
        assertEquals("", tap.getStringExtra(GCMListenerService.EXTRA_ACTION_ID));
        MainActivity feed = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The feed fragment appearing shows MainActivity handled the tap; no activity was started
        // on top of it.
        waitFor("the feed", () -> feed.getSupportFragmentManager().findFragmentById(R.id.postsFragmentContainer) != null);
        assertNull(shadowOf(feed).getNextStartedActivity());
        // With "s" present but no type or post, the message text is still shown.
        assertEquals("Hi", push("s", "0", "v", "0", "m", "Hi").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void failedRegistrationIsOnlyLoggedAndTheNextStartSendsTheKeptToken() throws Exception {
        signIn("u1", "c1");
        // The port is kept so the server can be restarted where the app's requests already go.
        int port = server.port();
        server.stop();

        new PushRegistrar(app).fetchToken();
        waitFor("the failure logged", () -> ShadowLog.getLogsForTag("PushRegistrar").stream()
                .anyMatch(l -> l.type == Log.ERROR));
        // A failed registration must not log the user out.
        assertTrue(WorkboxPrefs.isLoggedIn());

        server = WorkboxServer.start(port);
        // Signing in again after the restart gives the new server instance the user's session.
        signIn("u1", "c1");
        new PushRegistrar(app).fetchToken();
        String token = deviceToken();
        // Exactly one token for u1 must arrive, the one kept from the device.
        waitFor("the kept token on the server", () -> server.deviceTokens("u1").equals(List.of(token)));
    }
}
