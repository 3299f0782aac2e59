/*
 * TextView that sets FontCache's black typeface right after each of its three constructors runs,
 * so views built in code or inflated from XML look the same.
 */
package quamevik.com.workbox.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AvenirBlackTextView extends TextView {

    public AvenirBlackTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public AvenirBlackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public AvenirBlackTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // Skipped in the layout editor preview, so the font asset is only loaded on a device.
        if (!isInEditMode()) {
            setTypeface(FontCache.getBlackTypeface(context));
        }
    }
}
