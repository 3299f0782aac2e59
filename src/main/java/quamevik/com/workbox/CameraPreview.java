package quamevik.com.workbox;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows a camera's preview on its surface while the surface exists. The owning activity opens
 * and releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static String TAG = CameraPreview.class.getSimpleName();

    private Camera camera;
    private int displayWidth;
    private int displayHeight;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    /**
     * Size in pixels the preview takes in layout, e.g. the whole display.
     */
    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until a display size is given, the parent's measure applies.
        if (displayWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(displayWidth, displayHeight);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Could not start preview " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview must be stopped before the camera takes the changed surface.
        camera.stopPreview();
        startPreview(holder);
    }

    /**
     * Also called with null by an activity retiring this preview: from then on it no longer
     * follows its surface, so a camera the activity has released is not touched again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        getHolder().removeCallback(this);
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            // Thrown when the activity has already released the camera.
            Log.v(TAG, e.toString());
        }
    }
}
