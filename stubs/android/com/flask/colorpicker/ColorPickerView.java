// Stand-in for the colour picker's ColorPickerView. Instead of a wheel it is a row of colour
// buttons: the initial colour, then hues spread evenly around the wheel from the initial hue. A
// tap selects a colour; the others are dimmed.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {
    private final Integer[] colors;
    private int selectedColor;

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    public ColorPickerView(Context context, int initialColor, int density) {
        super(context);
        colors = new Integer[density];
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        float initialHue = hsv[0];
        colors[0] = initialColor;
        for (int i = 1; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[] {(initialHue + i * 360f / density) % 360, 1, 1});
        }
        selectedColor = initialColor;

        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < density; i++) {
            final View button = new View(context);
            final int color = colors[i];
            button.setBackgroundColor(color);
            button.setAlpha(i == 0 ? 1f : 0.4f);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    for (int j = 0; j < getChildCount(); j++) {
                        getChildAt(j).setAlpha(getChildAt(j) == v ? 1f : 0.4f);
                    }
                }
            });
            addView(button, new LayoutParams(0, size, 1));
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        return colors;
    }
}
