/*
 * Opens BrowserActivity for a given page, passing the URL under "extra_url" and the title under
 * "extra_browser" through ActivityUtils' extras map.
 */
package com.calvidor.app.logic;

import android.app.Activity;

import com.calvidor.app.ui.BrowserActivity;
import com.calvidor.app.util.ActivityUtils;

import java.util.HashMap;

public class JumpToLogic {
    public static void jumpToUrl(final Activity activity, final String url,final String title) {
        ActivityUtils.startActivity(activity, BrowserActivity.class, new HashMap<String, Object>() {{
            put("extra_url", url);
            put("extra_browser", title);
        }});
    }
}
