package quamevik.com.workbox.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import quamevik.com.workbox.sticker.Transform;
import quamevik.com.workbox.widget.entity.MotionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer of text and sticker entities over the picture. Entities are drawn in list order, so the
 * last one is on top. Touches arrive through handleTouch: a tap selects the entity under it, one
 * finger moves the selected entity, two fingers scale and rotate it.
 */
public class MotionView extends FrameLayout {

    public interface MotionViewCallback {
        void onEntitySelected(MotionEntity entity);

        void onDeselected();

        void onEntityMoved(MotionEntity entity);

        void onEmptyAreaTapped(MotionEvent event);
    }

    private final List<MotionEntity> entities = new ArrayList<>();
    private MotionEntity selectedEntity;
    private MotionViewCallback motionViewCallback;
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    // Touch state: where the gesture began, and the last finger position, or the last distance
    // and angle between two fingers. tracking is false when the fingers just changed, so the next
    // move only takes new starting values.
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;
    private boolean tap;
    private boolean tracking;

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.WHITE);
        selectionPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMotionViewCallback(MotionViewCallback motionViewCallback) {
        this.motionViewCallback = motionViewCallback;
    }

    public List<MotionEntity> getEntities() {
        return entities;
    }

    public void addEntity(MotionEntity entity) {
        entity.setParentView(this);
        entities.add(entity);
        invalidate();
    }

    public void removeEntity(MotionEntity entity) {
        entities.remove(entity);
        if (entity == selectedEntity) {
            selectedEntity = null;
        }
        invalidate();
    }

    public MotionEntity getSelectedEntity() {
        return selectedEntity;
    }

    public void selectEntity(MotionEntity entity) {
        setEntitySelected(entity, true);
    }

    /**
     * Selects the entity, or nothing for null. With callCallback the callback hears of a selected
     * entity, or of a deselect when a selection was dropped.
     */
    public void setEntitySelected(MotionEntity entity, boolean callCallback) {
        MotionEntity previous = selectedEntity;
        selectedEntity = entity;
        invalidate();
        if (callCallback) {
            if (entity != null) {
                motionViewCallback.onEntitySelected(entity);
            } else if (previous != null) {
                motionViewCallback.onDeselected();
            }
        }
    }

    /**
     * Drops the selection without telling the callback.
     */
    public void clearSelection() {
        setEntitySelected(null, false);
    }

    public void deleteSelectedEntity() {
        removeEntity(selectedEntity);
    }

    /**
     * The entities alone on a transparent bitmap of this view's size. The selection is dropped
     * first, and the callback hears of it.
     */
    public Bitmap getThumbnailImage() {
        setEntitySelected(null, true);
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (MotionEntity entity : entities) {
            entity.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (MotionEntity entity : entities) {
            entity.draw(canvas);
        }
        if (selectedEntity != null) {
            float[] c = selectedEntity.getCorners();
            Path border = new Path();
            border.moveTo(c[0], c[1]);
            border.lineTo(c[2], c[3]);
            border.lineTo(c[4], c[5]);
            border.lineTo(c[6], c[7]);
            border.close();
            canvas.drawPath(border, selectionPaint);
        }
    }

    public void handleTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                tap = true;
                tracking = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                tap = false;
                tracking = false;
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_UP:
                if (tap) {
                    onTap(event);
                }
                break;
        }
    }

    private void onMove(MotionEvent event) {
        if (tap && Math.hypot(event.getX() - downX, event.getY() - downY) < touchSlop) {
            return;
        }
        tap = false;
        if (selectedEntity == null) {
            return;
        }
        Transform transform = selectedEntity.getTransform();
        if (event.getPointerCount() > 1) {
            float dx = event.getX(1) - event.getX(0);
            float dy = event.getY(1) - event.getY(0);
            float distance = (float) Math.hypot(dx, dy);
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            if (tracking) {
                // zoom leaves the scale alone when the step would leave the allowed range
                transform.zoom(transform.getScale() * (distance / lastDistance - 1) * transform.getDamping());
                transform.rotate(angle - lastAngle);
            }
            lastDistance = distance;
            lastAngle = angle;
        } else {
            if (tracking) {
                transform.translate(event.getX() - lastX, event.getY() - lastY);
            }
            lastX = event.getX();
            lastY = event.getY();
        }
        tracking = true;
        motionViewCallback.onEntityMoved(selectedEntity);
        invalidate();
    }

    /**
     * The topmost entity under the finger is selected. A tap on no entity drops the selection and
     * is reported as a tap on empty space.
     */
    private void onTap(MotionEvent event) {
        MotionEntity tapped = null;
        for (MotionEntity entity : entities) {
            if (entity.containsPoint(event.getX(), event.getY())) {
                tapped = entity;
            }
        }
        if (tapped != null) {
            setEntitySelected(tapped, true);
        } else {
            setEntitySelected(null, true);
            motionViewCallback.onEmptyAreaTapped(event);
        }
    }
}
