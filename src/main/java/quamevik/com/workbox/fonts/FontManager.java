/*
 * Maps display font names to TTF files under the assets "fonts/" folder. Each Typeface is loaded
 * on first request and kept in typefaceCache for later calls. The name list comes from the same
 * map.
 */
package quamevik.com.workbox.fonts;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontManager {

    private final List<String> fontNames;
    private final Resources resources;
    private final Map<String, Typeface> typefaceCache;
    private final Map<String, String> assetFileNames;

    public FontManager(Resources resources) {
        this.resources = resources;

        typefaceCache = new HashMap<>();

        assetFileNames = new HashMap<>();
        assetFileNames.put("Bungee Shade",  "BungeeShade.ttf");
        assetFileNames.put("Helvetica",     "Helvetica.ttf");
        assetFileNames.put("Lily Script One", "LilyScript.ttf");
        assetFileNames.put("Roboto Black",  "Helvetica LT 96 Black Italic.ttf");

        // The list follows the HashMap key order, not the order of the put calls. Callers receive
        // this same list instance.
        this.fontNames = new ArrayList<>(assetFileNames.keySet());
    }

    public Typeface getTypeface(String fontName) {
        // TextUtils.isEmpty is true for null as well as "", so both return the default typeface
        // without touching the cache.
        if (TextUtils.isEmpty(fontName)) {
            return Typeface.DEFAULT;
        }

        if (typefaceCache.get(fontName) == null) {
            typefaceCache.put(fontName, Typeface.createFromAsset(resources.getAssets(), "fonts/" + assetFileNames.get(fontName)));
        }

        return typefaceCache.get(fontName);
    }

    public List<String> getFontNames() {
        return this.fontNames;
    }

    public String getDefaultFontName() {
        return "Helvetica";
    }
}
