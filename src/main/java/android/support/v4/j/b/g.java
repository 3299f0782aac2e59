package android.support.v4.j.b;

import android.annotation.TargetApi;
import android.graphics.Path;
import android.view.animation.Interpolator;

/**
 * This is the pre-21 route, which builds the sampled h interpolator from the same arguments.
 */
@TargetApi(9)
class g {
    public static Interpolator a(float x1, float y1, float x2, float y2) {
        return new h(x1, y1, x2, y2);
    }

    public static Interpolator a(Path path) {
        return new h(path);
    }
}
