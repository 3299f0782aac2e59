/*
 * Tests the post editor's MotionView: a tap on an entity selects it, a tap on empty space adds a
 * text, one finger drags the selected entity, and two fingers scale and turn it. The pinch helper
 * builds two-pointer events that start 100 px apart, so each scale follows from the ratio of end
 * span to start span. Text entities change style on text-button clicks, and the second test shows
 * that the styles damp and limit a pinch differently.
 */
package quamevik.com.workbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import quamevik.com.workbox.sticker.Sticker;
import quamevik.com.workbox.sticker.Transform;
import quamevik.com.workbox.widget.MotionView;
import quamevik.com.workbox.widget.entity.ImageEntity;
import quamevik.com.workbox.widget.entity.MotionEntity;
import quamevik.com.workbox.widget.entity.TextEntity;

/** The editor's motion layer: which entity a tap hits, and how fingers move, scale and turn it. */
public class MotionViewTest extends MediaTest {

    /**
     * Pointer 0 stays at the origin with default coords and pointer 1 sits at (x1, y1); the
     * trailing arguments set meta state, buttons, precision 1, device, edge flags, source and
     * flags.
     */
    static MotionEvent twoFingers(int action, float x1, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers 100 px apart side by side; the second then moves to (x1, y1) from the first. */
    static void pinch(MotionView view, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        // Pointer index 1 is packed into the action's upper bits, so the second finger is the one
        // read as going down.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 0));
        // A move with no change fixes the starting span of 100 px at angle 0 before the real move.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 0));
        // Going from (100, 0) to (200, 0) doubles the span; going to (0, 100) keeps the span but
        // turns it 90°.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, x1, y1));
        touch(view, MotionEvent.ACTION_UP, 0, 0);
    }

    @Test
    public void tapsSelectAndFingersTransform() throws Exception {
        pickPhoto();
        EditPostActivity edit = Robolectric.buildActivity(EditPostActivity.class).setup().get();
        MotionView motion = edit.findViewById(R.id.main_motion_view);
        float cx = motion.getWidth() / 2f;
        float cy = motion.getHeight() / 2f;
        // A 100 by 50 bitmap; the tap at the view's centre below shows that it is placed there.
        ImageEntity sticker = new ImageEntity(new Transform(), Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888),
                motion.getWidth(), motion.getHeight());
        motion.addEntity(sticker);

        tap(motion, cx, cy);
        assertEquals(sticker, motion.getSelectedEntity());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.delete_button).getVisibility());
        // A tap away from the sticker adds a TextEntity after it and selects that.
        tap(motion, 5, 5);
        MotionEntity text = motion.getEntities().get(1);
        assertTrue(text instanceof TextEntity);
        assertEquals(text, motion.getSelectedEntity());

        tap(motion, cx, cy);
        touch(motion, MotionEvent.ACTION_DOWN, cx, cy);
        touch(motion, MotionEvent.ACTION_MOVE, cx + 30, cy + 40);
        touch(motion, MotionEvent.ACTION_UP, cx + 30, cy + 40);
        assertEquals(sticker, motion.getSelectedEntity());
        // The translation is the entity's centre, moved by the 30, 40 drag.
        assertEquals(cx + 30, sticker.getTransform().getTranslateX(), 0.01);
        assertEquals(cy + 40, sticker.getTransform().getTranslateY(), 0.01);
        pinch(motion, 200, 0);
        // Doubling the span gives 1.4, not 2.
        assertEquals(1.4f, sticker.getTransform().getScale(), 0.001);
        pinch(motion, 1100, 0);
        // An elevenfold span, from 100 to 1100 px, leaves the scale at 1.4.
        assertEquals(1.4f, sticker.getTransform().getScale(), 0.001);
        pinch(motion, 0, 100);
        // Same span, turned 90°: only the rotation changes.
        assertEquals(90, sticker.getTransform().getRotation(), 0.01);
        // Turned upright, the long side runs vertically: 60 px below the centre is inside, 60 px
        // to the right is outside.
        assertTrue(sticker.containsPoint(cx + 30, cy + 40 + 60));
        assertFalse(sticker.containsPoint(cx + 30 + 60, cy + 40));
    }

    @Test
    public void textStylesSetZoomDampingAndFloor() throws Exception {
        pickPhoto();
        EditPostActivity edit = Robolectric.buildActivity(EditPostActivity.class).setup().get();
        MotionView motion = edit.findViewById(R.id.main_motion_view);
        click(edit, R.id.text_button);
        TextEntity text = (TextEntity) motion.getEntities().get(0);
        Sticker sticker = text.getSticker();
        pinch(motion, 150, 0);
        // With the first text style, a span ratio of 1.5 takes the scale from 1.0 to exactly 1.5.
        assertEquals(1.5f, sticker.getScale(), 0.001);

        // After a second click the entity is still of type TEXT, yet the same pinch below scales
        // it differently.
        click(edit, R.id.text_button);
        assertEquals(MotionEntity.EntityType.TEXT, text.getType());
        pinch(motion, 150, 0);
        // In this style the same 1.5 ratio only takes the scale from 1.5 to 2.1.
        assertEquals(2.1f, sticker.getScale(), 0.001);
        pinch(motion, 10, 0);
        // A tenfold shrink stops at 0.588, and a second one cannot go lower.
        assertEquals(0.588f, sticker.getScale(), 0.001);
        pinch(motion, 10, 0);
        assertEquals(0.588f, sticker.getScale(), 0.001);

        // Three more clicks reach the caption style.
        for (int i = 0; i < 3; i++) {
            click(edit, R.id.text_button);
        }
        assertEquals(MotionEntity.EntityType.CAPTION, text.getType());
        pinch(motion, 10, 0);
        // The caption style applies the tenfold shrink fully: 0.588 becomes 0.0588.
        assertEquals(0.0588f, sticker.getScale(), 0.0001);
    }
}
