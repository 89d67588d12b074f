// Stand-in for the Umeng social share SDK (no registry serves it): nothing is shared.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

    /** The status a post reports: no share service can be reached here. */
    public static final int STATUS_NOT_SHARED = 40000;

    private final SocializeConfig mConfig = new SocializeConfig();

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareMedia(UMediaObject media) {
    }

    /**
     * Reports at once that nothing was shared.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(platform, STATUS_NOT_SHARED, null);
    }

    public void openShare(Activity activity, boolean forceLogin) {
    }
}
