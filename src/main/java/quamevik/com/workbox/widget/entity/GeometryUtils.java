/*
 * Point-in-triangle test based on the signs of 2D cross products.
 */
package quamevik.com.workbox.widget.entity;

import android.graphics.PointF;

public class GeometryUtils {

    private static float crossProduct(float x1, float y1, float x2, float y2, float x3, float y3) {
        return (x1 - x3) * (y2 - y3) - (x2 - x3) * (y1 - y3);
    }

    private static float pointCrossProduct(PointF point1, PointF point2, PointF point3) {
        return crossProduct(point1.x, point1.y, point2.x, point2.y, point3.x, point3.y);
    }

    // True when all three cross products have the same sign
    public static boolean isPointInTriangle(PointF P, PointF A, PointF B, PointF C) {
        boolean s1 = pointCrossProduct(P, A, B) < 0.0f;
        boolean s2 = pointCrossProduct(P, B, C) < 0.0f;
        boolean s3 = pointCrossProduct(P, C, A) < 0.0f;
        // For example, A(0,0), B(1,0), C(0,1), P(0.25,0.25) gives 0.25, 0.5, 0.25, all positive,
        // so P is inside.
        return s1 == s2 && s2 == s3;
    }
}
