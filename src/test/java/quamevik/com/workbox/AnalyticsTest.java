/*
 * Drives the feed and player screens under Robolectric and checks the exact, ordered list of
 * analytics events the test server has for user u1. showFeed signs in and waits for startup to
 * finish. Each test then taps views and polls with waitFor, which idles the main looper between
 * checks.
 */
package quamevik.com.workbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import quamevik.com.workbox.prefs.PostFeed;
import quamevik.com.workbox.prefs.WorkboxPrefs;

/** The app's own buttons and gestures send their analytics events to the server. */
public class AnalyticsTest extends AppTest {

    private MainActivity showFeed() {
        signIn("u1", "c1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for both the comment flag from the config and the two seeded posts keeps later
        // taps from racing the startup requests.
        waitFor("config and feed", () -> WorkboxPrefs.isFeatureComment() && PostFeed.getInstance().getPosts().size() == 2);
        return main;
    }

    @Test
    public void feedButtonsAndPullToRefreshAreTracked() throws Exception {
        MainActivity main = showFeed();

        main.findViewById(R.id.cameraButton).performClick();
        // Using equals rather than contains also proves that no other event was sent and that the
        // order is kept.
        waitFor("cameraPress", () -> server.analytics("u1").equals(List.of("cameraPress")));
        main.findViewById(R.id.uploadButton).performClick();
        waitFor("galleryPress", () -> server.analytics("u1").equals(List.of("cameraPress", "galleryPress")));

        // The swipe layout hands a finished pull to its refresh listener.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_layout);
        // The listener is a private field of SwipeRefreshLayout. It is read by reflection so the
        // test can run the refresh path without faking a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor("manualPTR", () -> server.analytics("u1").equals(List.of("cameraPress", "galleryPress", "manualPTR")));
    }

    @Test
    public void openingCommentsIsTrackedOnlyWhenCommentsAreOn() {
        MainActivity main = showFeed();
        Intent open = new Intent(app, PlayerActivity.class).putExtra("SELECTED_POST", "p1");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();

        player.findViewById(R.id.comment_container).performClick();
        waitFor("comments-opened", () -> server.analytics("u1").equals(List.of("comments-opened")));

        // With comments off (a company setting) the same tap opens nothing and sends nothing.
        WorkboxPrefs.setFeatureComment(app, false);
        // The setting is read back through WorkboxPrefs before the second player is built, so that
        // player starts with comments off.
        waitFor("comments off", () -> !WorkboxPrefs.isFeatureComment());
        PlayerActivity quiet = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        quiet.findViewById(R.id.comment_container).performClick();
        assertNotEquals(View.VISIBLE, quiet.findViewById(R.id.react_comment_container).getVisibility());
        shadowOf(Looper.getMainLooper()).idle(); // clicks are taken one frame apart
        main.findViewById(R.id.cameraButton).performClick();
        // cameraPress serves as a later marker. Once it arrives, the exact list below shows that
        // the quiet tap added no second comments-opened.
        waitFor("cameraPress", () -> server.analytics("u1").contains("cameraPress"));
        assertEquals(List.of("comments-opened", "cameraPress"), server.analytics("u1"));
    }
}
