/*
 * Checks three screens against the test server's seeded data: switching company from the company
 * picker, listing and searching coworkers, and the force update screen that a company setting
 * triggers. Lists are read from the RecyclerView's laid-out child rows, so the counts are of rows
 * on screen.
 */
package quamevik.com.workbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import quamevik.com.workbox.media.MediaItem;
import quamevik.com.workbox.prefs.PostFeed;
import quamevik.com.workbox.prefs.WorkboxPrefs;

/** Picking a company, the coworkers list with its search, and the force update screen. */
public class CompanyAndUsersTest extends AppTest {

    /**
     * The looper is idled first so that an adapter change posted by a search edit is laid out
     * before the rows are read.
     */
    private static List<String> names(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.user_row_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void pickCompanyListsCompaniesAndTapSwitches() {
        signIn("u1", "c1");
        WorkboxPrefs.setCompanyName(app, "Acme Works");
        // A post held in memory lets the test show that switching company empties the feed.
        PostFeed.getInstance().addPost(new MediaItem());
        PickCompanyActivity activity = Robolectric.buildActivity(PickCompanyActivity.class).setup().get();
        assertEquals("Acme Works",
                ((TextView) activity.findViewById(R.id.pick_company_signed_in_company)).getText().toString());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.pick_company_recycleview);
        waitFor("both companies shown", () -> list.getChildCount() == 2);
        // The second row is the other company, c2, whose id and name are checked below.
        list.getChildAt(1).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flag is tested by mask because the intent may carry other flags too.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("c2", WorkboxPrefs.getCompanyId());
        assertEquals("Birch Studio", WorkboxPrefs.getCompanyName());
        assertTrue(PostFeed.getInstance().getPosts().isEmpty());
    }

    @Test
    public void usersListsCompanyPeopleAndSearchFilters() {
        signIn("u2", "c1");
        UsersActivity activity = Robolectric.buildActivity(UsersActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.users_recycleview);
        // The rows come from a request to the server, so the test polls until all three are bound.
        waitFor("the coworkers", () -> list.getChildCount() == 3);
        assertEquals(List.of("Ann Archer", "Ben Baker", "Cara Cole"), names(list));

        activity.findViewById(R.id.activity_users_search_button).performClick();
        EditText search = (EditText) activity.findViewById(R.id.activity_users_search);
        assertTrue(search.isShown());
        // Uppercase BA still finds one row, so the filter ignores case. Then ar matches two rows,
        // once at the start of a surname and once inside a first name, so it matches anywhere in
        // the name.
        search.setText("BA");
        assertEquals(List.of("Ben Baker"), names(list));
        search.setText("ar");
        assertEquals(List.of("Ann Archer", "Cara Cole"), names(list));

        // Closing the search clears it and shows everyone again.
        activity.findViewById(R.id.activity_users_search_button).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(3, names(list).size());
    }

    @Test
    public void forceUpdateConfigOpensUpdateScreen() {
        // The setting is stored on the server before the main screen starts, so its config request
        // already sees forceUpdate.
        server.setting("c1", "forceUpdate", "true");
        signIn("u1", "c1");
        Intent next = nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(ForceUpdateActivity.class.getName(), next.getComponent().getClassName());

        ForceUpdateActivity update = Robolectric.buildActivity(ForceUpdateActivity.class, next).setup().get();
        // The greeting uses the display name that signIn stored.
        assertEquals("Hey, Ann Archer", ((TextView) update.findViewById(R.id.update_person)).getText().toString());
        update.findViewById(R.id.update_go).performClick();
        // The start caused by the click is read only after the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=quamevik.com.workbox", store.getDataString());
    }
}
