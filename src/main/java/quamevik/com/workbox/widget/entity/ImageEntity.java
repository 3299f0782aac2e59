/*
 * Wraps a bitmap as a motion-layer item. The constructor fixes a box whose longer side is half the
 * canvas's shorter side, and drawContent stretches the bitmap into that box; MotionEntity then
 * moves, scales and turns it.
 */
package quamevik.com.workbox.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import quamevik.com.workbox.sticker.Transform;

/**
 * A sticker picture. At scale 1 its longer side is half the shorter side of the canvas.
 */
public class ImageEntity extends MotionEntity {

    private final Bitmap bitmap;
    private final RectF bounds;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public ImageEntity(Transform transform, Bitmap bitmap, int canvasWidth, int canvasHeight) {
        super(transform, canvasWidth, canvasHeight, EntityType.IMAGE);
        this.bitmap = bitmap;
        // For a 1080x1920 canvas and a 400x200 bitmap, fit = 1080 / 2 / 400 = 1.35, so the box is
        // 540x270 and keeps the bitmap's aspect ratio.
        float fit = Math.min(canvasWidth, canvasHeight) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        bounds = new RectF(0, 0, bitmap.getWidth() * fit, bitmap.getHeight() * fit);
    }

    @Override
    protected float getWidth() {
        return bounds.width();
    }

    @Override
    protected float getHeight() {
        return bounds.height();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // A null source rectangle takes the whole bitmap.
        canvas.drawBitmap(bitmap, null, bounds, paint);
    }
}
