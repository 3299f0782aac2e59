// Stand-in for GPUImage's GPUImageFilter, the filter that leaves the image as it is. Its shader is
// replaced by a colour matrix that GPUImage applies in software.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {
    ColorMatrix getColorMatrix() {
        return new ColorMatrix();
    }
}
