/*
 * Robolectric tests drive PlayerActivity against the inherited stub `server`, sending synthetic
 * touches to its tap overlay. The first test opens p1 from MainActivity's grid, waits for its
 * download, steps to the newer p2, then deletes p2 by long-pressing and dragging onto the delete
 * target. The second builds a local feed of seven cached posts with chosen ages. It checks the age
 * labels, the countdown, the end screen and what that screen's buttons open. The static helpers
 * are shared by both tests. `touch` idles the main looper after every event so the activity's
 * handlers have run before the next assertion.
 */
package quamevik.com.workbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import quamevik.com.workbox.media.MediaItem;
import quamevik.com.workbox.prefs.PostFeed;
import quamevik.com.workbox.prefs.WorkboxPrefs;

/** The player plays feed posts, marks them seen and deletes one by a long press and drag. */
public class PlayerTest extends AppTest {

    @Test
    public void playsFeedPostsMarksSeenAndDeletes() throws Exception {
        signIn("u1", "c1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Three grid items and a company count of 2 show that both the feed and the config have
        // arrived. Clicking before then would find no view holder at position 2.
        waitFor("the feed and config", () -> grid.getAdapter().getItemCount() == 3 && WorkboxPrefs.getCompanyCount() == 2);
        Thread.sleep(300);
        // The grid item at adapter position 2 opens p1, as the extra checked below confirms.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent open = nextStarted(main);
        assertEquals("p1", open.getStringExtra("SELECTED_POST"));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();

        // p1's media comes through the job queue, then shows with its poster, age, count and comments.
        File p1 = new File(app.getCacheDir(), PostFeed.getInstance().getPosts().get(1).getPostId() + ".png");
        waitFor("p1's download", () -> p1.length() > 0);
        // The file exists before the activity has shown it. Idling the main looper for 300 ms lets
        // the posted display work run before the labels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The cached file must be byte for byte what the server holds for p1.
        assertArrayEquals(server.upload("p1"), Files.readAllBytes(p1.toPath()));
        assertEquals("Cara Cole", text(player, R.id.player_name));
        assertEquals("2 hours ago", text(player, R.id.player_timestamp));
        assertEquals("2", text(player, R.id.countLabel));
        // The badge is polled because it only becomes visible once the comments have been fetched.
        waitFor("the comment badge", () -> player.findViewById(R.id.comment_count_label).getVisibility() == View.VISIBLE);

        // The first tap dismisses the hint, the next one (left third) moves to the newer p2.
        File p2 = new File(app.getCacheDir(), PostFeed.getInstance().getPosts().get(0).getPostId() + ".png");
        // p2 is waited for so the second tap lands on media that is already cached.
        waitFor("p2's download", () -> p2.length() > 0);
        View overlay = player.findViewById(R.id.tap_overlay);
        // Both taps are at x = 5, in the overlay's left third, which steps to the newer post.
        tap(overlay);
        tap(overlay);
        assertEquals("Ann Archer", text(player, R.id.player_name));
        assertEquals("an hour ago", text(player, R.id.player_timestamp));
        assertEquals("1", text(player, R.id.countLabel));

        // Long press, drag onto the delete target, release and confirm: the server drops p2.
        touch(overlay, MotionEvent.ACTION_DOWN, overlay.getWidth() / 2f, overlay.getHeight() / 3f);
        // Holding the press for 600 ms with no further events gives the long press time to fire
        // before the actions overlay is checked.
        Thread.sleep(600);
        waitFor("the actions", () -> player.findViewById(R.id.action_overlay).getVisibility() == View.VISIBLE);
        View target = player.findViewById(R.id.delete_container);
        // The drop point is the centre of the delete target. `getX` and `getY` are relative to the
        // target's parent, and the test uses them directly as overlay coordinates.
        float x = target.getX() + target.getWidth() / 2f;
        float y = target.getY() + target.getHeight() / 2f;
        touch(overlay, MotionEvent.ACTION_MOVE, x, y);
        touch(overlay, MotionEvent.ACTION_UP, x, y);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("p2 deleted", () -> server.upload("p2") == null);
        assertNull(serverPost("p2"));
        // p2 was the newest post, so removing it leaves nothing newer and the end screen shows.
        assertEquals(View.VISIBLE, player.findViewById(R.id.final_screen).getVisibility());
        // The server reports `hasSeen` as the string "true", not as a boolean.
        assertEquals("true", serverPost("p1").get("hasSeen"));  // p1 was marked seen for u1
    }

    @Test
    public void timeAgoEndScreenAndNoComments() throws Exception {
        signIn("u1", "c1");
        // With the navigation tip already seen, the first tap navigates instead of dismissing a
        // hint as it does in the first test.
        WorkboxPrefs.setHasSeenNavigationTip(app, true);
        // Turning comments off is what hides both comment labels checked below.
        WorkboxPrefs.setFeatureComment(app, false);
        // Timestamps are in epoch seconds, so milliseconds are divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // The ages are in seconds and map to the labels expected below. For example, 5400 s is 90
        // minutes, giving "an hour ago"; 90000 s is 25 hours, giving "a day ago"; 15 × 86400 s is
        // 15 days, giving "2 weeks ago".
        long[] ages = {10, 90, 300, 5400, 90000, 3 * 86400, 15 * 86400};
        ArrayList<MediaItem> feed = new ArrayList<>();
        for (int i = 0; i < ages.length; i++) {
            MediaItem m = new MediaItem();
            m.setId("local" + i);
            m.setPostId("local" + i);
            m.setTimestamp("" + (now - ages[i]));
            // A "LOCAL" media URL together with the one-byte file written below makes every post
            // count as already cached, so no download is needed.
            m.setMediaUrl("LOCAL.png");
            m.setStatus("seen");
            Files.write(new File(m.getLocalPath() + ".png").toPath(), new byte[]{1});
            feed.add(m);
        }
        // Replacing the shared feed means index 0, ten seconds old, is the newest and index 6 is
        // the oldest.
        PostFeed.getInstance().setPosts(feed);

        // Without a selected post the player starts at the oldest; each left tap goes one newer.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.comment_label).getVisibility());
        View overlay = player.findViewById(R.id.tap_overlay);
        List<String> shown = new ArrayList<>();
        // Each label pair is recorded before its tap. After the seventh tap the player has gone
        // past the newest post.
        for (int i = 0; i < ages.length; i++) {
            shown.add(text(player, R.id.player_timestamp) + " " + text(player, R.id.countLabel));
            tap(overlay);
        }
        // The count label equals feed index + 1, so it falls from 7 at the oldest post to 1 at the
        // newest.
        assertEquals(Arrays.asList("2 weeks ago 7", "3 days ago 6", "a day ago 5", "an hour ago 4",
                "5 minutes ago 3", "a minute ago 2", "now 1"), shown);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.comment_count_label).getVisibility());

        // Past the newest: the end screen, whose button takes a photo for a user with a picture...
        assertEquals(View.VISIBLE, player.findViewById(R.id.final_screen).getVisibility());
        // The signed-in user still has a profile picture here, so the take-photo variant of the
        // end screen shows.
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_final_take_photo).getVisibility());
        assertEquals("Take a photo", text(player, R.id.take_a_photo));
        player.findViewById(R.id.take_a_photo).performClick();
        assertEquals(CameraActivity.class.getName(), nextStarted(player).getComponent().getClassName());
        // "View from the beginning" plays the oldest post again, downloading it when it is not cached.
        MediaItem oldest = feed.get(ages.length - 1);
        File oldestFile = new File(oldest.getLocalPath() + ".png");
        oldestFile.delete();
        oldest.setMediaUrl(server.url() + "upload/p1.png");
        player.findViewById(R.id.view_from_beginning).performClick();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.final_screen).getVisibility());
        waitFor("the oldest post's download", () -> oldestFile.length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("2 weeks ago 7", text(player, R.id.player_timestamp) + " " + text(player, R.id.countLabel));
        // Moving on to a video while the oldest image still decodes keeps the video on screen.
        feed.get(5).setMediaUrl("LOCAL.mp4");
        Files.write(new File(feed.get(5).getLocalPath() + ".mp4").toPath(), new byte[]{1});
        player.findViewById(R.id.view_from_beginning).performClick();
        // Coordinates (5, 5) fall in the left third, so this tap moves from the oldest image to
        // the video at index 5.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // The sleep lets the image decode finish off the main thread, and the idle runs whatever
        // it posts. The video must still be the visible view afterwards.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.media_player_video).getVisibility());

        // ...and asks for a profile picture first from one without; a video's sound stops there.
        WorkboxPrefs.setProfilePicture(app, "");
        feed.get(0).setMediaUrl("LOCAL.mp4");
        Files.write(new File(feed.get(0).getLocalPath() + ".mp4").toPath(), new byte[]{1});
        // Opening at local0, the newest post, means a single tap reaches the end screen.
        Intent newest = new Intent(app, PlayerActivity.class).putExtra("SELECTED_POST", "local0");
        PlayerActivity second = Robolectric.buildActivity(PlayerActivity.class, newest).setup().get();
        assertEquals("now", text(second, R.id.player_timestamp));
        // A real MediaPlayer at full volume is handed to `onPrepared` as the video's player. Its
        // shadow records the volume the activity later sets.
        MediaPlayer sound = new MediaPlayer();
        sound.setVolume(1, 1);
        second.onPrepared(sound);
        tap(second.findViewById(R.id.tap_overlay));
        // Leaving the video for the end screen must have set the left volume to 0.
        assertEquals(0f, shadowOf(sound).getLeftVolume(), 0f);
        assertEquals(View.VISIBLE, second.findViewById(R.id.player_final_update_profile).getVisibility());
        assertEquals("Use Camera", text(second, R.id.take_a_photo));
        second.findViewById(R.id.take_a_photo).performClick();
        assertEquals(ProfilePictureActivity.class.getName(), nextStarted(second).getComponent().getClassName());
    }

    /**
     * The view found by the id must be a TextView, otherwise the cast throws.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * x = 5 is always inside the left third, and the vertical middle keeps the tap away from the
     * top and bottom edges.
     */
    static void tap(View overlay) {
        touch(overlay, MotionEvent.ACTION_DOWN, 5, overlay.getHeight() / 2f);
        touch(overlay, MotionEvent.ACTION_UP, 5, overlay.getHeight() / 2f);
    }

    /**
     * Down time and event time are both set to the current uptime, with meta state 0. Idling the
     * looper afterwards runs any handlers the event queued.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The post as the server's feed lists it to the signed-in user, or null. */
    static HashMap<String, String> serverPost(String id) throws IOException {
        for (HashMap<String, String> post : ApiClient.getService().getFeed().execute().body().data) {
            if (post.get("_id").equals(id)) return post;
        }
        return null;
    }
}
