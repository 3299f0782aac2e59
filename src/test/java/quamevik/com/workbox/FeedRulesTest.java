/*
 * Checks the rules behind the feed and the player against the test server. It covers how a fetch
 * merges stored posts and throttles repeats, what PostStore keeps of a post, and how a MediaItem
 * tells its kind from its URL and unpacks a bundle. It also covers how MainActivity reacts to
 * events on the default EventBus. Each test registers a Recorder to see which events were posted,
 * drives the app, then waits on or idles the main looper before asserting. The post helper builds
 * every MediaItem with the same fixed fields, and the view helpers read what the screen shows.
 */
package quamevik.com.workbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import quamevik.com.workbox.events.BrandUpdatedEvent;
import quamevik.com.workbox.events.DownloadFinishedEvent;
import quamevik.com.workbox.events.PostsFetchFailedEvent;
import quamevik.com.workbox.events.PostsFetchedEvent;
import quamevik.com.workbox.events.ProfilePictureUpdatedEvent;
import quamevik.com.workbox.events.StatusEvent;
import quamevik.com.workbox.json.UploadResponse;
import quamevik.com.workbox.media.MediaItem;
import quamevik.com.workbox.prefs.PostFeed;
import quamevik.com.workbox.prefs.PostStore;
import quamevik.com.workbox.prefs.WorkboxPrefs;

/** The rules the feed and the player rest on: PostFeed, PostStore, MediaItem, the media job, events. */
public class FeedRulesTest extends AppTest {

    /**
     * Collects every event posted to the bus it is registered on; the copy-on-write list lets got
     * iterate while another thread adds an event.
     */
    public static class Recorder {
        final List<Object> events = new CopyOnWriteArrayList<>();

        /**
         * With a parameter of type Object, EventBus delivers events of any class here, as it
         * matches subscribers along the event's class hierarchy.
         */
        @Subscribe
        public void on(Object event) {
            events.add(event);
        }

        /**
         * True when any recorded event is an instance of the type, subclasses included.
         */
        boolean got(Class<?> type) {
            for (Object e : events) if (type.isInstance(e)) return true;
            return false;
        }
    }

    @Test
    public void fetchMergesStoredPostsNewestFirstAndThrottles() throws Exception {
        signIn("u1", "c1");
        long now = System.currentTimeMillis() / 1000;
        PostStore.savePost(post("L1", now - 5000, "LOCAL.png"));  // not on the server yet: joins the feed
        PostStore.savePost(post("p1", now - 7000, "LOCAL.png"));  // the server lists it: leaves the store
        PostStore.savePost(post("L2", 1700000000L, "LOCAL.png"));  // a minute older than L3
        PostStore.savePost(post("L3", 1700000060L, "LOCAL.png"));
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);

        PostFeed.getInstance().fetchPosts();
        waitFor("the feed", () -> recorder.got(PostsFetchedEvent.class));
        // The merged feed is newest first: L1, 5000 s old, sits ahead of p1, and L3, 60 s newer
        // than L2, sits ahead of it.
        assertEquals("[p2, L1, p1, L3, L2]", ids(PostFeed.getInstance().getPosts()));
        // Index 2 is p1, and its status comes from the server, since post() saved the stored copy
        // as "seen".
        assertEquals("unseen", PostFeed.getInstance().getPosts().get(2).getStatus());
        // Only the posts the server does not list stay stored, in the order they were saved.
        assertEquals("[L1, L2, L3]", ids(PostStore.loadPosts()));

        // Within 3 s: reported as failed at once, and no fetch follows.
        ArrayList<MediaItem> feed = PostFeed.getInstance().getPosts();
        // Cleared so the assertions below see only what the second call posts.
        recorder.events.clear();
        PostFeed.getInstance().fetchPosts();
        // Checked without waiting, so the throttled call posts its failure before it returns.
        assertTrue(recorder.got(PostsFetchFailedEvent.class));
        // The sleep gives any background fetch time to answer and the idle runs what it queued on
        // the main thread; only then does a missing PostsFetchedEvent show that no fetch ran.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recorder.got(PostsFetchedEvent.class));
        // assertSame, not equals: the throttled call left the very same list in place.
        assertSame(feed, PostFeed.getInstance().getPosts());
    }

    @Test
    public void postStoreKeepsWhatFeedAndPlayerRead() {
        // Saved first, so loadPosts returns it at index 0, ahead of b1.
        MediaItem a = post("a1", 1700000000L, "LOCAL.mp4");
        PostStore.savePost(a);
        PostStore.savePost(post("b1", 1700000100L, "LOCAL.png"));

        MediaItem back = PostStore.loadPosts().get(0);
        assertEquals("a1", back.getId());
        // The timestamp comes back as the decimal string post() built from the long.
        assertEquals("1700000000", back.getTimestamp());
        assertEquals(a.getThumbUrl(), back.getThumbUrl());
        assertEquals("LOCAL.mp4", back.getMediaUrl());
        assertEquals("u-a1", back.getPostId());
        assertEquals("Ann Archer", back.getCreatorName());
        assertTrue(back.getSeen());
        assertEquals("seen", back.getStatus());

        // Removing by the item drops only a1.
        PostStore.removePost(a);
        assertEquals("[b1]", ids(PostStore.loadPosts()));
    }

    @Test
    public void mediaKindsAndBundleDownload() throws Exception {
        MediaItem image = post("i", 0, "http://h/x.png");
        MediaItem video = post("v", 0, "http://h/x.mp4");
        MediaItem zip = post("z", 0, "http://h/x.zip");
        // The kinds exclude each other: no URL here counts as two kinds.
        assertTrue(image.isImage() && !image.isVideo() && !image.isBundle());
        assertTrue(video.isVideo() && !video.isImage() && !video.isBundle());
        assertTrue(zip.isBundle() && !zip.isImage() && !zip.isVideo());
        // A gif is none of the three known kinds, so its extension comes back as ".unknown".
        assertEquals(".png.mp4.zip.unknown", image.getFileExtension() + video.getFileExtension()
                + zip.getFileExtension() + post("g", 0, "http://h/x.gif").getFileExtension());

        // A bundle on the server: its zip holds the two parts, a nested copy and a stray file.
        signIn("u1", "c1");
        // The response's data field is the URL the zip is then PUT to.
        UploadResponse slot = ApiClient.getService().uploadMedia("bundle", "2024-01-01", "", "[]").execute().body();
        byte[] overlay = {1, 2, 3};
        byte[] movie = {4, 5, 6, 7};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // overlay.png and video.mp4 at the root are the bundle's parts; the asserts below show
            // that the .mp4 part holds the root entry's bytes, not the nested x/video.mp4 (byte
            // 9), and notes.txt is not one of the two parts.
            for (Object[] entry : new Object[][]{{"overlay.png", overlay}, {"video.mp4", movie},
                    {"x/video.mp4", new byte[]{9}}, {"notes.txt", new byte[]{8}}}) {
                out.putNextEntry(new ZipEntry((String) entry[0]));
                out.write((byte[]) entry[1]);
            }
        }
        // Sends the zip bytes with a plain PUT to that URL; a 200 reply means the server holds
        // them.
        HttpURLConnection put = (HttpURLConnection) new URL(slot.data).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(bytes.toByteArray());
        }
        assertEquals(200, put.getResponseCode());

        // Appending ".zip" makes the item a bundle whose parts live at its local path plus ".png"
        // and ".mp4".
        MediaItem bundle = post("b1", 0, slot.data + ".zip");
        // Only the .png part exists locally, holding the single byte 0.
        Files.write(new File(bundle.getLocalPath() + ".png").toPath(), new byte[]{0});
        assertFalse(bundle.isDownloaded());  // a bundle needs both parts
        // A post whose URL carries LOCAL; the asserts below show download() leaves it not
        // downloaded.
        MediaItem local = post("l1", 0, server.url() + "upload/p1.png?from=LOCAL");
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        // Both downloads start; the wait ends on the first DownloadFinishedEvent, and the asserts
        // then check the bundle's files.
        local.download();
        bundle.download();
        waitFor("the bundle's job", () -> recorder.got(DownloadFinishedEvent.class));
        assertTrue(bundle.isDownloaded());
        // The byte 0 written above has been overwritten with the zip's overlay bytes.
        assertArrayEquals(overlay, Files.readAllBytes(new File(bundle.getLocalPath() + ".png").toPath()));
        assertArrayEquals(movie, Files.readAllBytes(new File(bundle.getLocalPath() + ".mp4").toPath()));
        assertFalse(local.isDownloaded());
    }

    @Test
    public void mainActivityEvents() {
        signIn("u1", "c1");
        // setup() takes the activity through create, start and resume, so it fetches the feed and
        // config by itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Three items are the header plus the server's two posts; two companies come from the
        // config.
        waitFor("the feed and config", () -> grid.getAdapter().getItemCount() == 3 && WorkboxPrefs.getCompanyCount() == 2);
        // Runs the main-thread work queued for the next second, including the delayed
        // BrandUpdatedEvent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // MainActivity posts BrandUpdatedEvent a second after applying the config; the header redraws on it.
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        // Overwrites the brand text, so only the config fetched again on pause and resume can
        // restore the server's text.
        WorkboxPrefs.setCustomText(app, "Stale");
        controller.pause().resume();
        waitFor("the config", () -> WorkboxPrefs.getCustomText().equals("Share what happens at Acme"));
        // BrandUpdatedEvent comes a second after the config is applied, so the clock moves one
        // second before the recorder is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(recorder.got(BrandUpdatedEvent.class));
        // Changing the pref and posting the event by hand shows that the header reads its text
        // from WorkboxPrefs on each BrandUpdatedEvent.
        WorkboxPrefs.setCustomText(app, "Changed");
        EventBus.getDefault().post(new BrandUpdatedEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Changed", headerText(grid));

        EventBus.getDefault().post(new ProfilePictureUpdatedEvent());
        // Advances 400 ms of main-thread time before looking for the message anywhere in the
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(shows(main.getWindow().getDecorView(), "Profile picture updated!"));

        // Only a successful upload's status shows.
        EventBus.getDefault().post(new StatusEvent("error", "Your image could not be uploaded :/"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(main.getWindow().getDecorView(), "Your image could not be uploaded :/"));
        EventBus.getDefault().post(new StatusEvent("success", "Your image has been uploaded!"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main.getWindow().getDecorView(), "Your image has been uploaded!"));
    }

    /**
     * Every post gets post id "u-" plus its id, creator Ann Archer and the "seen" state; time is
     * in Unix seconds. getLocalPath is read for the thumb URL only after the id and media URL are
     * set.
     */
    private static MediaItem post(String id, long time, String mediaUrl) {
        MediaItem m = new MediaItem();
        m.setId(id);
        m.setPostId("u-" + id);
        m.setTimestamp("" + time);
        m.setMediaUrl(mediaUrl);
        m.setThumbUrl(m.getLocalPath() + "_thumb.png");
        m.setSeen(true);
        m.setStatus("seen");
        m.setCreatorName("Ann Archer");
        return m;
    }

    /**
     * List.toString gives the "[a, b]" form the asserts compare against.
     */
    private static String ids(List<MediaItem> posts) {
        List<String> ids = new ArrayList<>();
        for (MediaItem m : posts) ids.add(m.getId());
        return ids.toString();
    }

    /**
     * Position 0 is the feed's header; findViewHolderForAdapterPosition returns null when that row
     * is not laid out, so this must run after a layout.
     */
    private static String headerText(RecyclerView grid) {
        return ((TextView) grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_header_description)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text that isShown,
     * which means it and every ancestor are visible and it is attached.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
