/*
 * Mutable 2D pose made of an offset, a rotation in degrees and a scale. It changes through
 * relative calls (translate, rotate, zoom) or through setters that assign values outright.
 * Subclasses narrow or widen the zoom range by overriding the scale bounds.
 */
package quamevik.com.workbox.sticker;

public class Transform {

    private float translateX;
    private float translateY;
    private float rotation;
    private float scale;
    private boolean selected;

    public Transform() {
        // reset() can be overridden, so a subclass override runs here, before the subclass
        // constructor body.
        reset();
    }

    protected void reset() {
        rotation = 0;
        scale = 1;
        selected = false;
        translateX = 0;
        translateY = 0;
    }

    public void zoom(float delta) {
        // The new scale is only applied while it stays within the allowed range
        float newScale = scale + delta;
        // Out-of-range results are dropped, not clamped: at scale 3.8, zoom(0.5) gives 4.3, so the
        // scale stays 3.8.
        if (newScale >= getMinScale() && newScale <= getMaxScale()) {
            scale = newScale;
        }
    }

    protected float getMaxScale() {
        return 4.0f;
    }

    public void translate(float x, float y) {
        translateX += x;
        translateY += y;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void rotate(float angle) {
        rotation += angle;
        // Java's float remainder keeps the sign: 350 + 20 gives 10, while -10 + -355 gives -5, so
        // rotation stays within (-360, 360).
        rotation %= 360;
    }


    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Assigns the scale directly, without the min/max check that zoom applies.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    protected float getMinScale() {
        return 0.06f;
    }

    public float getDamping() {
        return 0.4f;
    }

    public float getScale() {
        return scale;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public boolean isSelected() {
        return selected;
    }
}
