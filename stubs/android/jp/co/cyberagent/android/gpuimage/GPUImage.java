// Stand-in for GPUImage, which filters an image through OpenGL ES. Without GL here, the filter's
// colour matrix is applied to a copy of the bitmap pixel by pixel, and the surface view shows the
// result as its background.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;

public class GPUImage {
    private final Context context;
    private GLSurfaceView glSurfaceView;
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
        this.context = context;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        showFiltered();
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        showFiltered();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        showFiltered();
    }

    /**
     * Returns a new mutable bitmap each time; the caller owns it.
     */
    public Bitmap getBitmapWithFilterApplied() {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] m = filter.getColorMatrix().getArray();
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c), a = Color.alpha(c);
            pixels[i] = Color.argb(
                    clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]),
                    clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]),
                    clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]),
                    clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]));
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private void showFiltered() {
        if (glSurfaceView != null && image != null) {
            glSurfaceView.setBackground(new BitmapDrawable(context.getResources(), getBitmapWithFilterApplied()));
        }
    }
}
