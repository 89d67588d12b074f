// Stand-in for the JPush push SDK (no registry serves it): accepts the calls and sends nothing.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onFragmentResume(Context context, String page) {
    }

    public static void onFragmentPause(Context context, String page) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
    }
}
