package android.support.v4.j.b;

import android.graphics.Path;
import android.os.Build;
import android.view.animation.Interpolator;

/**
 * Returns the platform PathInterpolator on API 21 and up and the sampled h fallback below that,
 * with the same arguments either way.
 */
public final class e {
    public static Interpolator a(float x1, float y1, float x2, float y2) {
        return Build.VERSION.SDK_INT >= 21 ? f.a(x1, y1, x2, y2) : g.a(x1, y1, x2, y2);
    }

    public static Interpolator a(Path path) {
        return Build.VERSION.SDK_INT >= 21 ? f.a(path) : g.a(path);
    }
}
