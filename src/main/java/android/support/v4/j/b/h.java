package android.support.v4.j.b;

import android.annotation.TargetApi;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

@TargetApi(9)
class h implements Interpolator {
    // Sampled x and y coordinates along the path
    private final float[] a;
    private final float[] b;

    /**
     * Builds a cubic curve from (0,0) to (1,1) with the two given control points, then samples it.
     */
    public h(float x1, float y1, float x2, float y2) {
        this(a(x1, y1, x2, y2));
    }

    public h(Path path) {
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float length = pathMeasure.getLength();
        // Takes one sample per 0.002 of path length, plus one so both ends are kept; a length of
        // 2.0 gives about 1001 samples.
        int i = ((int) (length / 0.002f)) + 1;
        this.a = new float[i];
        this.b = new float[i];
        float[] position = new float[2];
        for (int index = 0; index < i; index++) {
            // Distances are evenly spaced from 0 to the full length, so the last sample lands on
            // the path end.
            pathMeasure.getPosTan(index * length / (i - 1), position, null);
            this.a[index] = position[0];
            this.b[index] = position[1];
        }
    }

    private static Path a(float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        path.cubicTo(x1, y1, x2, y2, 1.0f, 1.0f);
        return path;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0.0f) {
            return 0.0f;
        }
        if (input >= 1.0f) {
            return 1.0f;
        }
        // Binary search for the samples surrounding the input
        int i = 0;
        int length = this.a.length - 1;
        // Assumes the x samples ascend, and stops when i and length are adjacent samples
        // bracketing the input.
        while (length - i > 1) {
            int mid = (i + length) / 2;
            if (input < this.a[mid]) {
                length = mid;
            } else {
                i = mid;
            }
        }
        float range = this.a[length] - this.a[i];
        // Duplicate x samples or a vertical segment would make the division below divide by zero.
        if (range == 0.0f) {
            return this.b[i];
        }
        float fraction = (input - this.a[i]) / range;
        return this.b[i] + (fraction * (this.b[length] - this.b[i]));
    }
}
