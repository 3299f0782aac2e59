/*
 * Robolectric tests cover ProfilePictureActivity and ProfileUploader. One test picks an album
 * photo through the picker and hands its result back by hand. Another takes a front-camera shot
 * through the PhotoCamera shadow after the camera permission is granted. Both then run the upload
 * service and check the square size the server received. A third checks three things: the
 * default-image swap stops after destroy, the default image shows after taking a photo and then
 * choosing the gallery, and an upload with no readable picture only shows a toast. The test object
 * subscribes itself to EventBus to see the update event.
 */
package quamevik.com.workbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import quamevik.com.workbox.AlbumProfilePicker.PickerActivity;
import quamevik.com.workbox.events.ProfilePictureUpdatedEvent;
import quamevik.com.workbox.prefs.WorkboxPrefs;

/** A new profile picture from the album or the front camera, made square and uploaded. */
public class ProfilePictureTest extends MediaTest {
    /**
     * The subscriber may run off the test thread, so `volatile` makes the write visible to the
     * `waitFor` poll.
     */
    private volatile boolean updated;

    @Subscribe
    public void onUpdated(ProfilePictureUpdatedEvent event) {
        updated = true;
    }

    @Test
    public void albumPictureBecomesProfilePicture() throws Exception {
        signIn("u2", "c1");
        galleryPhoto(300, 400);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registering before the flow starts ensures the update event cannot arrive unseen.
        EventBus.getDefault().register(this);
        Activity profile = Robolectric.buildActivity(ProfilePictureActivity.class).setup().get();

        click(profile, R.id.profile_gallery_action);
        Intent pickerIntent = nextStarted(profile);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pickerIntent).setup().get();
        ((RecyclerView) picker.findViewById(R.id.picker_grid)).getChildAt(0).performClick();
        shadowOf(profile).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // After a pick, the take-photo button turns into "Use photo", and clicking it starts the
        // upload.
        assertEquals("Use photo", ((TextView) profile.findViewById(R.id.profile_picture_take_photo)).getText().toString());
        click(profile, R.id.profile_picture_take_photo);

        String id = runUploadService();
        assertEquals(id, WorkboxPrefs.getProfilePicture());
        // The 300 × 400 album photo is cut to a 500 × 500 square.
        assertEquals("500x500", uploadedSize(id));
        assertEquals(id, server.profilePicture("u2"));
        // The update event is polled because it is posted after the upload completes.
        waitFor("the updated event", () -> updated);
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    public void cameraPictureIsTurnedAndSquared() throws Exception {
        signIn("u2", "c1");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front camera at id 1 reports orientation 270, so the captured picture has to be
        // turned.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // The shadow camera returns an 800 × 600 JPEG of a single colour.
        PhotoCamera.picture = jpeg(800, 600, 0x44AA88);
        ActivityController<ProfilePictureActivity> controller = Robolectric.buildActivity(ProfilePictureActivity.class).setup();
        Activity profile = controller.get();

        click(profile, R.id.profile_picture_take_photo);
        // Without the camera permission, the first click only shows the permission blocker.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_picture_permission_blocker).getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Pausing and resuming re-checks the permission, now granted, which hides the blocker.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.profile_picture_permission_blocker).getVisibility());
        click(profile, R.id.profile_picture_take_photo);
        waitFor("the photo", () -> "Use photo".equals(((TextView) profile.findViewById(R.id.profile_picture_take_photo)).getText().toString()));
        click(profile, R.id.profile_picture_take_photo);
        // Confirming with "Use photo" hands off to the uploader and closes the screen.
        assertTrue(profile.isFinishing());

        String id = runUploadService();
        // An 800 × 600 shot becomes a 600 × 600 square, the length of its shorter side.
        assertEquals("600x600", uploadedSize(id));
    }

    @Test
    public void swapStopsAtDestroyCancelShowsPictureAndNoBitmapNoUpload() {
        signIn("u2", "c1");
        ActivityController<ProfilePictureActivity> c = Robolectric.buildActivity(ProfilePictureActivity.class).setup();
        ImageView v = c.get().findViewById(R.id.profile_image_default);
        // The drawable showing before destroy is kept so the test can check that no swap replaced
        // it.
        Object d = v.getDrawable();
        c.pause().stop().destroy();
        // Four seconds of main-looper time would run any pending swap; it must not fire after
        // destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertSame(d, v.getDrawable());

        // With a stored profile picture id, the default image view shows after the take-photo and
        // gallery clicks.
        WorkboxPrefs.setProfilePicture(app, "pp-ann");
        Activity p = Robolectric.buildActivity(ProfilePictureActivity.class).setup().get();
        click(p, R.id.profile_picture_take_photo);
        click(p, R.id.profile_gallery_action);
        assertEquals(View.VISIBLE, p.findViewById(R.id.profile_image_default).getVisibility());

        // The path points to a file that was never written, so no bitmap can be read and the
        // upload only shows the failure toast.
        ProfileUploader.getInstance().setCurrentPath(app.getCacheDir() + "/p.png");
        ProfileUploader.getInstance().upload();
        waitFor("the toast", () -> "Could not update your profile picture".equals(ShadowToast.getTextOfLatestToast()));
    }
}
