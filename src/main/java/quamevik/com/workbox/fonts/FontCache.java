/*
 * Loads each typeface from the app's assets once per path and hands back that same Typeface object
 * on later calls. The three getters only choose fixed asset paths for the heavy, medium and black
 * weights.
 */
package quamevik.com.workbox.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

    /**
     * Static and never cleared, so each loaded typeface stays for the life of the process.
     */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    public static Typeface getHeavyTypeface(Context context) {
        return loadTypeface("fonts/Avenir LT 85 Heavy/Avenir LT 85 Heavy.ttf", context);
    }

    public static Typeface getMediumTypeface(Context context) {
        return loadTypeface("fonts/Avenir LT 65 Medium/Avenir LT 65 Medium.ttf", context);
    }

    public static Typeface getBlackTypeface(Context context) {
        return loadTypeface("fonts/Avenir LT 95 Black/Avenir LT 95 Black.ttf", context);
    }

    public static Typeface loadTypeface(String path, Context context) {
        // Locking the map makes the check and the put one step, so two threads cannot both create
        // the same path; the context is only used on the first load.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(path)) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), path);
                typefaceCache.put(path, typeface);
            }
            return typefaceCache.get(path);
        }
    }
}
