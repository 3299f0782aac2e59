/*
 * Runs a camera post end to end. Each activity is built from the intent the previous one started,
 * and results are handed back by hand from the editor to the camera screen to the feed. The
 * shadowed camera returns a 600x800 JPEG as the shot, and its size is checked again after the
 * upload service runs.
 */
package quamevik.com.workbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import quamevik.com.workbox.media.MediaItem;
import quamevik.com.workbox.prefs.PostFeed;

/** A photo taken with the camera goes through the editor and is posted. */
@Config(shadows = MediaTest.PhotoCamera.class)
public class CameraPostTest extends MediaTest {

    @Test
    public void cameraPhotoIsPosted() throws Exception {
        signIn("u2", "c1");
        // A sensor turned as the screen: Robolectric's legacy bitmaps keep no pixels through a
        // rotation, and the filter stand-in reads them.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        PhotoCamera.picture = jpeg(600, 800, 0xCC6633);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // There are two seeded posts; the local copy of the new one makes three.
        waitFor("the feed", () -> PostFeed.getInstance().getPosts().size() == 2);

        click(main, R.id.cameraButton);
        Intent cameraIntent = nextStarted(main);
        Activity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        click(camera, R.id.camera_shutter);
        Intent editIntent = nextStarted(camera);
        EditPostActivity edit = Robolectric.buildActivity(EditPostActivity.class, editIntent).setup().get();
        click(edit, R.id.button_proceed);
        sendPostScreen("sendPostAction", "[]");
        // Results travel innermost first: the editor's code reaches the camera screen, and only
        // then is the camera's RESULT_OK passed on to the main screen.
        shadowOf(camera).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(main).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), null);

        waitFor("the local copy in the feed", () -> PostFeed.getInstance().getPosts().size() == 3);
        // The new post sits at the head of the feed.
        MediaItem post = PostFeed.getInstance().getPosts().get(0);
        assertEquals("image", server.uploadRequest(post.getId()).get("type"));
        // The uploaded picture keeps the source's 600x800 size.
        assertEquals("600x800", uploadedSize(runUploadService()));
        waitFor("the upload analytics", () -> server.analytics("u2").contains("uploadCamera"));
    }
}
