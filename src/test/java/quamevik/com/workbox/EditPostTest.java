/*
 * Walks the post editor through its tools, first on a picked photo and then on a video file.
 * photoIsEdited cycles the filters, adds and deletes a sticker, adds text, draws and undoes a
 * stroke, saves to the gallery, proceeds and exits. The video test checks that a plain video
 * passes through unchanged, while one with text becomes a zip bundle that the upload service sends
 * whole.
 */
package quamevik.com.workbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.rm.freedrawview.FreeDrawView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quamevik.com.workbox.widget.MotionView;
import quamevik.com.workbox.widget.entity.ImageEntity;

/** The editor's filters, stickers, text, drawing, delete, save and exit; video bundles. */
public class EditPostTest extends MediaTest {

    /**
     * Gives the drawable resource a button's icon was built from, which tells a selected filter
     * icon from a plain one.
     */
    static int icon(Activity activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void photoIsEdited() throws Exception {
        signIn("u1", "c1");
        Robolectric.buildContentProvider(Gallery.class).create("media");
        pickPhoto();
        EditPostActivity edit = Robolectric.buildActivity(EditPostActivity.class).setup().get();
        MotionView motion = edit.findViewById(R.id.main_motion_view);
        int[] filters = {R.id.filter1, R.id.filter2, R.id.filter3, R.id.filter4};
        int[] selected = {R.drawable.c_filter1_selected, R.drawable.c_filter2_selected,
                R.drawable.c_filter3_selected, R.drawable.c_filter4_selected};
        Set<Integer> looks = new HashSet<>();
        // Visiting the filters in the order 3, 2, 0, 1 moves the selection both down and up, and
        // clicks each filter once.
        for (int i : new int[]{3, 2, 0, 1}) {
            click(edit, filters[i]);
            for (int j = 0; j < 4; j++) {
                // Exactly the clicked filter shows its selected icon; the other three must show
                // something else.
                assertEquals(i == j, icon(edit, filters[j]) == selected[j]);
            }
            looks.add(((BitmapDrawable) edit.findViewById(R.id.edit_media_surface).getBackground()).getBitmap().getPixel(5, 5));
        }
        // Four different colours at pixel (5, 5) mean each filter gave a different look.
        assertEquals(4, looks.size());

        click(edit, R.id.sticker_button);
        Intent stickers = shadowOf(edit).getNextStartedActivityForResult().intent;
        StickerSelectActivity select = Robolectric.buildActivity(StickerSelectActivity.class, stickers).setup().get();
        RecyclerView grid = select.findViewById(R.id.stickers_recycler_view);
        // The grid is polled until the adapter exists, holds the server's three stickers, and has
        // its first row laid out so it can be clicked.
        waitFor("the server's stickers", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3
                && grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A sticker that cannot be downloaded adds nothing.
        shadowOf(edit).receiveResult(stickers, Activity.RESULT_OK, new Intent().putExtra("extra_sticker_url", server.url() + "x"));
        shadowOf(edit).receiveResult(stickers, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The sticker is added only after its download completes, so the test polls for it.
        waitFor("the sticker", () -> motion.getEntities().size() == 1);
        assertTrue(motion.getEntities().get(0) instanceof ImageEntity);
        // A new entity starts at the canvas centre, so a tap there selects it for the delete
        // button.
        tap(motion, motion.getWidth() / 2f, motion.getHeight() / 2f);
        click(edit, R.id.delete_button);
        assertEquals(0, motion.getEntities().size());

        addText(edit, "Team lunch");
        drawStroke(edit);
        FreeDrawView draw = edit.findViewById(R.id.draw_view);
        // One down, move and up sequence makes exactly one path, which undo then removes.
        assertEquals(1, draw.getPathCount(false));
        click(edit, R.id.draw_button_undo);
        assertEquals(0, draw.getPathCount(false));

        click(edit, R.id.saveButton);
        // Saving is checked through MediaStore: exactly one image row titled 'Saved picture' must
        // appear.
        waitFor("the picture in the gallery", () -> {
            Cursor c = edit.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.TITLE}, "title='Saved picture'", null, null);
            return c.getCount() == 1;
        });

        click(edit, R.id.button_proceed);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Team lunch", RawMedia.getInstance().getCaption());
        int pixel = RawMedia.getInstance().getThumbnail().getPixel(5, 5);
        // Equal red, green and blue at (5, 5) mean a grey thumbnail, the look expected from the
        // loop's last filter, filter2.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));

        // On a fresh editor, the exit button finishes it and clears RawMedia's current path.
        EditPostActivity again = Robolectric.buildActivity(EditPostActivity.class).setup().get();
        click(again, R.id.exitButton);
        assertTrue(again.isFinishing());
        assertNull(RawMedia.getInstance().getCurrentPath());
    }

    /** Turns drawing on and draws one stroke across the motion view. */
    static void drawStroke(EditPostActivity edit) {
        MotionView motion = edit.findViewById(R.id.main_motion_view);
        click(edit, R.id.draw_button);
        touch(motion, MotionEvent.ACTION_DOWN, 10, 10);
        touch(motion, MotionEvent.ACTION_MOVE, 60, 80);
        touch(motion, MotionEvent.ACTION_UP, 60, 80);
    }

    static EditPostActivity editVideo(String path) {
        // The editor reads the RawMedia singleton at setup, so it is reset and given the video's
        // type and path first.
        RawMedia.getInstance().reset();
        RawMedia.getInstance().setCurrentType("video");
        RawMedia.getInstance().setCurrentPath(path);
        return Robolectric.buildActivity(EditPostActivity.class).setup().get();
    }

    @Test
    public void videoWithOverlayBecomesBundleAndIsUploaded() throws Exception {
        signIn("u1", "c1");
        File video = File.createTempFile("clip", ".mp4");
        // Known bytes let the bundle's video entry be compared byte for byte.
        Files.write(video.toPath(), "video frames".getBytes());
        EditPostActivity plain = editVideo(video.getPath());
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.fileter_actions).getVisibility());
        click(plain, R.id.saveButton);
        assertEquals("Saving videos is currently disabled", ShadowToast.getTextOfLatestToast());
        // With nothing drawn or written, proceed leaves the post as the same plain video.
        click(plain, R.id.button_proceed);
        assertEquals("video", RawMedia.getInstance().getCurrentType());
        assertEquals(video.getPath(), RawMedia.getInstance().getCurrentPath());

        EditPostActivity edit = editVideo(video.getPath());
        addText(edit, "Hi");
        click(edit, R.id.button_proceed);
        RawMedia media = RawMedia.getInstance();
        // Adding text makes proceed pack the video and an overlay into a zip bundle.
        assertEquals("bundle", media.getCurrentType());
        try (ZipFile zip = new ZipFile(media.getCurrentPath())) {
            assertArrayEquals("video frames".getBytes(), zip.getInputStream(zip.getEntry("video.mp4")).readAllBytes());
            // The overlay PNG is as wide as the motion view.
            assertEquals(edit.findViewById(R.id.main_motion_view).getWidth(),
                    BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry("overlay.png"))).getWidth());
        }
        // The bundle is read before the upload because afterwards the current path is null, as
        // checked below.
        byte[] bundle = Files.readAllBytes(new File(media.getCurrentPath()).toPath());
        media.upload();
        String id = runUploadService();
        // The upload reaches the server later, so the test polls the server by the id that
        // runUploadService returned.
        waitFor("the bundle on the server", () -> server.upload(id) != null);
        assertArrayEquals(bundle, server.upload(id));
        assertEquals("bundle", server.uploadRequest(id).get("type"));
        // The text also travels with the request, as overlayText.
        assertEquals("Hi", server.uploadRequest(id).get("overlayText"));
        assertNull(media.getCurrentPath());

        // A stroke on a video brings the editor's buttons back, but not the filter row.
        EditPostActivity drawn = editVideo(video.getPath());
        drawStroke(drawn);
        assertEquals(View.VISIBLE, drawn.findViewById(R.id.button_proceed).getVisibility());
        assertEquals(View.INVISIBLE, drawn.findViewById(R.id.fileter_actions).getVisibility());
    }
}
