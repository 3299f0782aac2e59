/*
 * Runs a signed-in user through MainActivity against the test server. The company config lands in
 * WorkboxPrefs and the status bar, and the grid shows a header and the posts, with an overlay on
 * an unseen one. A pull to refresh picks up server changes, the header's buttons open other
 * screens and a new preferred company replaces the feed. The second test shows that an unknown
 * secret key sends the user to LoginActivity and empties the feed. Refetches are spaced by 3 s
 * sleeps, since a fetch within 3 s of the last one fails without running.
 */
package quamevik.com.workbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import quamevik.com.workbox.events.LogoutEvent;
import quamevik.com.workbox.prefs.PostFeed;
import quamevik.com.workbox.prefs.WorkboxPrefs;
import quamevik.com.workbox.react.CoworkersActivity;
import quamevik.com.workbox.react.SettingsActivity;

/** The feed of a signed-in user, with the company's config applied. */
public class FeedTest extends AppTest {

    @Test
    public void signedInUserSeesBrandedFeed() throws Exception {
        signIn("u1", "c1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        // Waiting on the company count makes sure the config is stored before the other prefs are
        // read.
        waitFor("the config", () -> WorkboxPrefs.getCompanyCount() == 2);
        assertEquals("Acme Works", WorkboxPrefs.getCompanyName());
        assertEquals("#2A6EBB", WorkboxPrefs.getColor());
        assertEquals(server.url() + "img/acme-logo.png", WorkboxPrefs.getLogo());
        assertEquals(server.url() + "img/acme-card.png", WorkboxPrefs.getCardImage());
        assertEquals("Share what happens at Acme", WorkboxPrefs.getCustomText());
        assertTrue(WorkboxPrefs.isFeatureComment());
        assertEquals("Friday lunch", WorkboxPrefs.getEvents().getJSONObject(0).getString("name"));
        assertEquals(2, WorkboxPrefs.getEvents().length());
        // The brand colour also tints the status bar.
        assertEquals(Color.parseColor("#2A6EBB"), main.getWindow().getStatusBarColor());

        // The grid: the header, then the server's posts newest first; p1 is not seen by u1 yet.
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Three items: the header and the two posts.
        waitFor("the feed", () -> grid.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the header redraws with the brand
        assertEquals("p2", PostFeed.getInstance().getPosts().get(0).getId());
        assertEquals("p1", PostFeed.getInstance().getPosts().get(1).getId());
        View header = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Share what happens at Acme",
                ((TextView) header.findViewById(R.id.item_header_description)).getText().toString());
        // Adapter position 2 is p1, because the header holds position 0; its state overlay shows
        // while p1 is unseen.
        assertEquals(View.VISIBLE, stateOverlay(grid, 2));

        // Pull to refresh after the 3 s throttle fetches the server's new state and stops the spinner.
        ApiClient.getService().markMediaSeen("p1").execute();
        Thread.sleep(3000);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_layout);
        // The refresh listener is a private field, read by reflection to fire the callback a pull
        // gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Setting the spinner on first means the wait below ends only when the app's refresh turns
        // it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor("the refetch", () -> !swipe.isRefreshing());
        // Feed index 1 and grid position 2 are both p1.
        assertEquals("seen", PostFeed.getInstance().getPosts().get(1).getStatus());
        assertEquals(View.INVISIBLE, stateOverlay(grid, 2));

        header.findViewById(R.id.settings_button).performClick();
        // nextStarted reads the intents the clicks started, one per call in order.
        assertEquals(SettingsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        header.findViewById(R.id.coworkers_button).performClick();
        assertEquals(CoworkersActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // The server now names Birch Studio as preferred: back in the app, its posts replace Acme's.
        server.setting("c1", "preferedNonPersonalCompany", "c2");
        Thread.sleep(3000);
        // Pause and resume make MainActivity refetch; it answers the company change by starting a
        // new MainActivity, which is then built from that intent.
        controller.pause().resume();
        MainActivity birch = Robolectric.buildActivity(MainActivity.class, nextStarted(main)).setup().get();
        RecyclerView birchGrid = (RecyclerView) birch.findViewById(R.id.recyclerView);
        // Two items: the header and Birch's one post, p3.
        waitFor("Birch's feed", () -> birchGrid.getAdapter().getItemCount() == 2);
        assertEquals("p3", PostFeed.getInstance().getPosts().get(0).getId());
        waitFor("Birch's brand", () -> "Birch Studio".equals(WorkboxPrefs.getCompanyName()));
    }

    @Test
    public void unknownKeySignsOut() {
        signIn("u1", "c1");
        // A key the server does not recognise.
        WorkboxPrefs.setSecretKey(app, "not-a-session");
        FeedRulesTest.Recorder recorder = new FeedRulesTest.Recorder();
        EventBus.getDefault().register(recorder);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        waitFor("the feed's LogoutEvent", () -> recorder.got(LogoutEvent.class));
        assertFalse(WorkboxPrefs.isLoggedIn());
        // The sign-out also empties the shared feed.
        assertEquals(0, PostFeed.getInstance().getPosts().size());
    }

    /**
     * Visibility of the state overlay in the row at that adapter position; the row must be laid
     * out.
     */
    private static int stateOverlay(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.state_overlay).getVisibility();
    }
}
