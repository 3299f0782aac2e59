package android.support.v4.j.b;

import android.annotation.TargetApi;
import android.graphics.Path;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * This class is reached only through e on API 21 and up, where the framework PathInterpolator
 * exists.
 */
@TargetApi(21)
class f {
    public static Interpolator a(float x1, float y1, float x2, float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }

    public static Interpolator a(Path path) {
        return new PathInterpolator(path);
    }
}
