// Stand-in for FreeDrawView: a view that draws the finger's paths in the current paint colour,
// alpha and width, can undo the last one and can render the drawing to a bitmap. It handles its
// own touches and also takes those others hand it through onTouch.
package com.rm.freedrawview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FreeDrawView extends View implements View.OnTouchListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Each drawn path keeps the paint it was drawn with.
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> pathPaints = new ArrayList<>();
    private Path currentPath;
    private Paint currentPaint;
    private PathDrawnListener pathDrawnListener;

    public interface DrawCreatorListener {
        void onDrawCreated(Bitmap draw);

        void onDrawCreationError();
    }

    public FreeDrawView(Context context) {
        this(context, null);
    }

    public FreeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setOnPathDrawnListener(PathDrawnListener listener) {
        pathDrawnListener = listener;
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public int getPaintColor() {
        return paint.getColor();
    }

    public void setPaintAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void undoLast() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            pathPaints.remove(pathPaints.size() - 1);
            invalidate();
        }
    }

    public int getPathCount(boolean includeCurrentlyDrawingPath) {
        return paths.size() + (includeCurrentlyDrawingPath && currentPath != null ? 1 : 0);
    }

    /**
     * Renders the finished paths onto a transparent bitmap of the view's size and hands it over
     * straight away; a view not laid out yet has no size and gets onDrawCreationError.
     */
    public void getDrawScreenshot(DrawCreatorListener listener) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            listener.onDrawCreationError();
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawPaths(new Canvas(bitmap));
        listener.onDrawCreated(bitmap);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                currentPaint = new Paint(paint);
                if (pathDrawnListener != null) {
                    pathDrawnListener.onPathStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    // A tap without moving still leaves a dot, thanks to the round cap.
                    currentPath.lineTo(x, y);
                    paths.add(currentPath);
                    pathPaints.add(currentPaint);
                    currentPath = null;
                    if (pathDrawnListener != null) {
                        pathDrawnListener.onNewPathDrawn();
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onTouch(this, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPaths(canvas);
        if (currentPath != null) {
            canvas.drawPath(currentPath, currentPaint);
        }
    }

    private void drawPaths(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), pathPaints.get(i));
        }
    }
}
