// Stand-in for the cn.blankapp library (no registry serves it): starting screens with typed extras.
package cn.blankapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

public class ActivityUtils {

    /**
     * An Intent for cls with each value put under its own type, so that getIntExtra and
     * getStringExtra read it back.
     */
    public static Intent intentOf(Context context, Class<?> cls, Map<String, ?> extras) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (extras != null) {
            for (Map.Entry<String, ?> e : extras.entrySet()) {
                Object v = e.getValue();
                if (v instanceof Integer) {
                    intent.putExtra(e.getKey(), (int) (Integer) v);
                } else if (v instanceof Long) {
                    intent.putExtra(e.getKey(), (long) (Long) v);
                } else if (v instanceof Boolean) {
                    intent.putExtra(e.getKey(), (boolean) (Boolean) v);
                } else if (v instanceof String) {
                    intent.putExtra(e.getKey(), (String) v);
                } else if (v instanceof Serializable) {
                    intent.putExtra(e.getKey(), (Serializable) v);
                }
            }
        }
        return intent;
    }

    public static void startActivity(Context context, Class<?> cls, Map<String, ?> extras) {
        context.startActivity(intentOf(context, cls, extras));
    }
}
