// Stand-in for the cn.blankapp library (no registry serves it): logging.
package cn.blankapp.util;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
