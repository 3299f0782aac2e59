package quamevik.com.workbox.widget.entity;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;

import quamevik.com.workbox.sticker.Transform;

/**
 * One item of the motion layer. Its content is laid out from (0, 0) to (getWidth(), getHeight());
 * the Transform places the content's centre at (translateX, translateY) in view pixels, scaled by
 * its scale and turned by its rotation in degrees.
 */
public abstract class MotionEntity {

    public enum EntityType {
        CAPTION, TEXT, IMAGE
    }

    protected final Transform transform;
    protected final int canvasWidth;
    protected final int canvasHeight;
    private EntityType type;
    private View parentView;
    private final Matrix matrix = new Matrix();

    /**
     * A new entity starts in the middle of a canvas of the given size.
     */
    protected MotionEntity(Transform transform, int canvasWidth, int canvasHeight, EntityType type) {
        this.transform = transform;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.type = type;
        transform.setTranslateX(canvasWidth / 2f);
        transform.setTranslateY(canvasHeight / 2f);
    }

    protected abstract float getWidth();

    protected abstract float getHeight();

    /**
     * Draws the untransformed content.
     */
    protected abstract void drawContent(Canvas canvas);

    public Transform getTransform() {
        return transform;
    }

    public EntityType getType() {
        return type;
    }

    public void setType(EntityType type) {
        this.type = type;
    }

    /**
     * Set by the MotionView that holds this entity, which is redrawn when the entity moves itself.
     */
    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    protected void invalidateParent() {
        parentView.invalidate();
    }

    private Matrix getMatrix() {
        matrix.reset();
        matrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
        matrix.postScale(transform.getScale(), transform.getScale());
        matrix.postRotate(transform.getRotation());
        matrix.postTranslate(transform.getTranslateX(), transform.getTranslateY());
        return matrix;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        drawContent(canvas);
        canvas.restore();
    }

    /**
     * The content's corners in view pixels, clockwise from the top left: x0, y0, ... x3, y3.
     */
    public float[] getCorners() {
        float[] corners = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        getMatrix().mapPoints(corners);
        return corners;
    }

    /**
     * The turned rectangle is split along its diagonal into two triangles.
     */
    public boolean containsPoint(float x, float y) {
        float[] c = getCorners();
        PointF point = new PointF(x, y);
        PointF topLeft = new PointF(c[0], c[1]);
        PointF topRight = new PointF(c[2], c[3]);
        PointF bottomRight = new PointF(c[4], c[5]);
        PointF bottomLeft = new PointF(c[6], c[7]);
        return GeometryUtils.isPointInTriangle(point, topLeft, topRight, bottomRight)
                || GeometryUtils.isPointInTriangle(point, topLeft, bottomRight, bottomLeft);
    }
}
