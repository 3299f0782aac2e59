package android.support.v7.b.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ColorStateListInflaterCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Loads color state lists and caches the ones it inflates per Context, keyed by resource id.
 */
public final class b_2 {
    /**
     * Keeps one reusable TypedValue per thread, so e allocates nothing per call.
     */
    private static final ThreadLocal<TypedValue> a = new ThreadLocal<>();
    /**
     * Weak keys let a Context's cache go once the Context is collected; every access holds c.
     */
    private static final WeakHashMap<Context, SparseArray<a_2>> b = new WeakHashMap<>(0);
    private static final Object c = new Object();

    public static ColorStateList a(Context context, int resId) {
        ColorStateList colorStateList;
        // From API 23 the framework inflates themed color state lists itself, so no cache is used.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        colorStateList = d(context, resId);
        if (colorStateList != null) {
            return colorStateList;
        }
        colorStateList = c(context, resId);
        if (colorStateList != null) {
            // Only lists inflated here are cached; cache hits have already returned above.
            a(context, resId, colorStateList);
            return colorStateList;
        }
        // Plain colors and failed inflations fall through to ContextCompat.getColorStateList.
        return ContextCompat.getColorStateList(context, resId);
    }

    private static TypedValue a() {
        TypedValue typedValue = a.get();
        if (typedValue != null) {
            return typedValue;
        }
        typedValue = new TypedValue();
        a.set(typedValue);
        return typedValue;
    }

    private static void a(Context context, int i, ColorStateList colorStateList) {
        synchronized (c) {
            SparseArray<a_2> sparseArray = b.get(context);
            if (sparseArray == null) {
                sparseArray = new SparseArray<>();
                b.put(context, sparseArray);
            }
            // Stores the current Configuration with the entry so d can drop it after a
            // configuration change.
            sparseArray.append(i, new a_2(colorStateList, context.getResources().getConfiguration()));
        }
    }

    public static Drawable b(Context context, int i) {
        return AppCompatDrawableManager.get().getDrawable(context, i);
    }

    private static ColorStateList c(Context context, int i) {
        // A plain color value is not XML, so getXml would fail on it; it is left to the fallback.
        if (e(context, i)) {
            return null;
        }
        Resources resources = context.getResources();
        XmlResourceParser xml = resources.getXml(i);
        try {
            return ColorStateListInflaterCompat.createFromXml(resources, xml, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            xml.close();
        }
    }

    private static ColorStateList d(Context context, int i) {
        synchronized (c) {
            SparseArray<a_2> sparseArray = b.get(context);
            if (sparseArray == null || sparseArray.size() <= 0) {
                return null;
            }
            a_2 cacheEntry = sparseArray.get(i);
            if (cacheEntry != null) {
                // A cached entry is only valid for the configuration it was inflated with
                if (cacheEntry.b.equals(context.getResources().getConfiguration())) {
                    ColorStateList colorStateList = cacheEntry.a;
                    return colorStateList;
                }
                // The stale entry is removed so the caller inflates the list again and caches it
                // anew.
                sparseArray.remove(i);
            }
            return null;
        }
    }

    private static boolean e(Context context, int i) {
        Resources resources = context.getResources();
        TypedValue typedValue = a();
        resources.getValue(i, typedValue, true);
        // Types 28..31 are the plain color int types
        return typedValue.type >= 28 && typedValue.type <= 31;
    }

    private static class a_2 {
        final ColorStateList a;
        final Configuration b;

        a_2(ColorStateList colorStateList, Configuration configuration) {
            this.a = colorStateList;
            this.b = configuration;
        }
    }
}
