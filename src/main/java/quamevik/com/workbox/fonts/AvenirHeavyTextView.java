/*
 * TextView that sets FontCache's heavy typeface right after each of its three constructors runs,
 * so views built in code or inflated from XML look the same.
 */
package quamevik.com.workbox.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AvenirHeavyTextView extends TextView {

    public AvenirHeavyTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public AvenirHeavyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public AvenirHeavyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // Skipped in the layout editor preview, so the font asset is only loaded on a device.
        if (!isInEditMode()) {
            setTypeface(FontCache.getHeavyTypeface(context));
        }
    }
}
