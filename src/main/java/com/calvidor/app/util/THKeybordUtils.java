/*
 * Helps a screen hide the soft keyboard when a touch lands outside the focused text field.
 */
package com.calvidor.app.util;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class THKeybordUtils {

    /**
     * True when the focused view is a text field and the touch falls outside it.
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            // Takes the field's rectangle in window coordinates and compares it with the event's x
            // and y. Touches on the field's edge count as outside, because the comparisons are
            // strict.
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            return !(event.getX() > left && event.getX() < left + v.getWidth()
                    && event.getY() > top && event.getY() < top + v.getHeight());
        }
        // A focused view that is not an EditText, or a null view, never asks for the keyboard to
        // be hidden.
        return false;
    }

    public static void hideSoftInput(IBinder token, Context context) {
        // A null window token does nothing.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
