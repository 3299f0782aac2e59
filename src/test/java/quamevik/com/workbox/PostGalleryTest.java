/*
 * Two Robolectric tests cover posting media. The first walks the full gallery flow. It checks that
 * refusing storage closes GalleryPickerActivity, then goes upload button → gallery → album picker
 * → EditPostActivity with its React send view → local feed entry → upload request → upload
 * service. Activity results are handed back by hand through the shadows at each step. The second
 * test calls the RawMedia singleton's `upload` directly to exercise its guard paths: no media, a
 * refused file, a new photo picked while an upload is pending, and network failures. Helpers such
 * as `galleryPhoto`, `pickPhoto`, `runUploadService` and `uploadedSize` come from MediaTest.
 */
package quamevik.com.workbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quamevik.com.workbox.AlbumProfilePicker.PickerActivity;
import quamevik.com.workbox.media.MediaItem;
import quamevik.com.workbox.prefs.PostFeed;

/** A photo picked from the gallery is edited, tagged and posted; the upload's guards. */
public class PostGalleryTest extends MediaTest {

    @Test
    public void galleryPhotoIsPosted() throws Exception {
        signIn("u1", "c1");
        galleryPhoto(600, 800);
        // Storage refused in the dialog: back from it, the screen closes instead of asking again.
        var denied = Robolectric.buildActivity(GalleryPickerActivity.class).setup();
        // Pausing and resuming stands in for returning from the refused permission dialog.
        denied.pause().resume();
        assertTrue(denied.get().isFinishing());
        // A non-UTC default zone (GMT+5) makes the date check below prove the upload date is
        // written in UTC with a trailing Z.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+05:00"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The feed must hold its 2 server posts before the upload starts, so the local copy is
        // seen as a third.
        waitFor("the feed", () -> PostFeed.getInstance().getPosts().size() == 2);

        click(main, R.id.uploadButton);
        Intent galleryIntent = nextStarted(main);
        Activity gallery = Robolectric.buildActivity(GalleryPickerActivity.class, galleryIntent).setup().get();
        Intent pickerIntent = nextStarted(gallery);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pickerIntent).setup().get();
        ((RecyclerView) picker.findViewById(R.id.picker_grid)).getChildAt(0).performClick();
        // Robolectric does not carry results between separately built activities. The picker's
        // recorded result code and intent are handed to the gallery screen here, and the gallery's
        // result to MainActivity next, with no data.
        shadowOf(gallery).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(main).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), null);
        Intent editIntent = nextStarted(main);
        EditPostActivity edit = Robolectric.buildActivity(EditPostActivity.class, editIntent).setup().get();
        ViewGroup send = edit.findViewById(R.id.react_send_view);
        ReactRootView root = (ReactRootView) send.getChildAt(0);
        assertEquals("SendPost", root.getJSModuleName());
        // The send view receives the server's events as a string property, so a known event name
        // must appear in it.
        assertTrue(root.getAppProperties().getString("events").contains("Friday lunch"));
        click(edit, R.id.button_proceed);
        assertEquals(View.VISIBLE, send.getVisibility());
        // Back while the send view is open only hides it; the edit screen stays, and proceeding
        // shows the view again.
        edit.onBackPressed();
        assertEquals(View.INVISIBLE, send.getVisibility());
        click(edit, R.id.button_proceed);
        // This stands in for the React script sending its action with the single chosen event id
        // "e1".
        sendPostScreen("sendPostAction", "[\"e1\"]");
        shadowOf(main).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);

        waitFor("the local copy in the feed", () -> PostFeed.getInstance().getPosts().size() == 3);
        // The local copy is inserted at index 0, ahead of the two server posts.
        MediaItem post = PostFeed.getInstance().getPosts().get(0);
        assertEquals("LOCAL.png", post.getMediaUrl());
        assertEquals(server.profilePicture("u1"), post.getProfilePicture());
        assertTrue(post.getTimestamp().matches("\\d+"));
        Map<String, String> request = server.uploadRequest(post.getId());
        assertEquals("image", request.get("type"));
        // The date has minute precision and ends with Z. For example, "2024-01-31T09:05Z" matches
        // the pattern.
        assertTrue(request.get("date").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\dZ"));
        // Parsing the date and comparing it to now within 120 seconds proves the GMT+5 zone did
        // not shift it by five hours.
        assertTrue(Math.abs(java.time.OffsetDateTime.parse(request.get("date")).toEpochSecond() - System.currentTimeMillis() / 1000) < 120);
        // Passing null restores the JVM's original default zone, so later tests are unaffected.
        java.util.TimeZone.setDefault(null);
        assertEquals("", request.get("overlayText"));
        assertEquals("[\"e1\"]", request.get("events"));
        // The upload service returns the id of the post it sent, which must be the local copy's
        // id.
        assertEquals(post.getId(), runUploadService());
        // The 600 × 800 gallery photo reaches the server as 540 × 960.
        assertEquals("540x960", uploadedSize(post.getId()));
        assertArrayEquals(Files.readAllBytes(Paths.get(post.getLocalPath() + ".png")), server.upload(post.getId()));
        waitFor("the upload analytics", () -> server.analytics("u1").contains("uploadGallery"));
        // The snackbar is searched for in MainActivity's whole view tree.
        waitFor("the status snackbar", () -> shows(main.getWindow().getDecorView(), "Your image has been uploaded!"));
    }

    @Test
    public void uploadWithoutMediaIsGuarded() throws Exception {
        signIn("u1", "c1");
        RawMedia media = RawMedia.getInstance();
        // The reset clears any path, so this first upload has no media at all.
        media.reset();
        media.setCaption("left over");
        media.upload();
        waitFor("the toast", () -> "Something went wrong in the uploading process".equals(ShadowToast.getTextOfLatestToast()));
        // The failed upload must also clear the caption that was set before it.
        assertEquals("", media.getCaption());

        // The path comes from `createOutputFile`, but nothing is written to it. The refusal toast
        // names a video, and the path is cleared.
        media.setCurrentPath(WorkboxApplication.createOutputFile(WorkboxApplication.MediaType.TYPE_IMAGE));
        media.upload();
        waitFor("the refusal toast", () -> "Something went wrong and your Video was not posted".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(media.getCurrentPath());

        // The next photo is picked before the first one's upload slot arrives: it stays.
        pickPhoto();
        media.upload();
        while (media.getThumbnail() != null) Thread.sleep(10);
        pickPhoto();
        String next = media.getCurrentPath();
        waitFor("the first post", () -> PostFeed.getInstance().getPosts().size() == 1);
        // The first upload finishing must not clear the path of the photo picked after it.
        assertEquals(next, media.getCurrentPath());

        // No network for the upload slot: the user is told and the post is cleared.
        server.stop();
        // The server is stopped, so the request for an upload slot fails. The pending photo from
        // the earlier pick is what gets dropped.
        media.upload();
        waitFor("the failure toast", () -> "Something went wrong and your Image was not posted".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(media.getCurrentPath());

        // Such a failure arriving once the next post has begun still names the image.
        pickPhoto();
        media.upload();
        while (media.getThumbnail() != null) Thread.sleep(10);
        // Resetting the media simulates the next post having begun. Resetting the toasts means the
        // wait only matches a toast shown after this point.
        media.reset();
        ShadowToast.reset();
        waitFor("the late toast", () -> "Something went wrong and your Image was not posted".equals(ShadowToast.getTextOfLatestToast()));
    }
}
