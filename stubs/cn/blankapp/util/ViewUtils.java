// Stand-in for the cn.blankapp library (no registry serves it): small view helpers.
package cn.blankapp.util;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ViewUtils {

    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public static void setInvisible(View view, boolean invisible) {
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    public static void focus(View view) {
        view.requestFocus();
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setSelection(editText.getText().length());
        }
    }

    public static void setError(TextView view, CharSequence error) {
        focus(view);
        view.setError(error);
    }
}
