// Stand-in for the colour picker's ColorPickerClickListener: gets the picked colour, and all the
// colours offered, when the positive button is pressed.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
