package quamevik.com.workbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import quamevik.com.workbox.prefs.WorkboxPrefs;

/** Deep links that sign in or open a post; the welcome screen of a first login. */
public class DeepLinkTest extends AppTest {

    /**
     * The link's query names the action in wbaction, with its arguments in the other parameters.
     */
    private MainActivity openLink(String query) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("workbox://open?" + query));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void loginWithTokenLinkSignsInAndReopensMain() throws Exception {
        // The token is issued by the server for u1, and no signIn runs first, so every stored pref
        // checked below comes from the link.
        MainActivity main = openLink("wbaction=login-with-token&wbuser=u1&wbtoken=" + server.loginToken("u1"));

        Intent next = nextStarted(main);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("MainActivityFirstLogin", false));
        assertTrue(WorkboxPrefs.isLoggedIn());
        assertEquals("u1", WorkboxPrefs.getUserId());
        assertEquals("Ann Archer", WorkboxPrefs.getName());
        assertEquals("c1", WorkboxPrefs.getCompanyId());
        // A real, synchronous feed request to the server proves the stored keys are accepted.
        assertTrue(ApiClient.getService().getFeed().execute().isSuccess());
    }

    @Test
    public void openPostAndOpenCommentLinksOpenThePlayer() {
        signIn("u2", "c1");

        // The feed is fetched first, then the post is found in it.
        Intent player = nextStarted(openLink("wbaction=open-post&postId=p1"));
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("p1", player.getStringExtra("SELECTED_POST"));
        // With a default of true, a false result means the extra is present and false, not just
        // missing.
        assertFalse(player.getBooleanExtra("OPEN_COMMENTS", true));

        // Now the feed in memory holds it.
        player = nextStarted(openLink("wbaction=open-comment&postId=p2"));
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("p2", player.getStringExtra("SELECTED_POST"));
        // Here the default is false, so true proves the extra was set.
        assertTrue(player.getBooleanExtra("OPEN_COMMENTS", false));
    }

    @Test
    public void firstLoginWelcomesThenProfilePictureOrFeed() {
        signIn("u2", "c1");
        Intent first = new Intent(app, MainActivity.class).putExtra("MainActivityFirstLogin", true);
        Intent next = nextStarted(Robolectric.buildActivity(MainActivity.class, first).setup().get());
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        assertEquals("Welcome, Ben Baker!", ((TextView) welcome.findViewById(R.id.welcome_person)).getText().toString());

        welcome.findViewById(R.id.welcome_go).performClick();
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ProfilePictureActivity.class.getName(), next.getComponent().getClassName());
        // This flag tells the profile picture screen to open the main screen afterwards.
        assertTrue(next.getBooleanExtra(ProfilePictureActivity.openMainNextExtra, false));

        // With a profile picture stored, the same button skips that screen and goes straight to
        // the main screen.
        WorkboxPrefs.setProfilePicture(app, "pp-ben");
        // Idling runs the looper post that re-enables Butter Knife's click debouncing; without it
        // the second click would be dropped.
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.welcome_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
