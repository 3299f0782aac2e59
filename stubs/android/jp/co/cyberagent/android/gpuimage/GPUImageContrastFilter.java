// Stand-in for GPUImage's GPUImageContrastFilter: moves each channel away from mid-grey by the
// contrast factor (1.0 leaves the image as it is).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageContrastFilter extends GPUImageFilter {
    private final float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float shift = 127.5f * (1 - contrast);
        return new ColorMatrix(new float[] {
                contrast, 0, 0, 0, shift,
                0, contrast, 0, 0, shift,
                0, 0, contrast, 0, shift,
                0, 0, 0, 1, 0
        });
    }
}
