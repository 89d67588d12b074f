// Stand-in for the Umeng social share SDK (no registry serves it): nothing is shared.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

    private final Map<Integer, UMSsoHandler> mHandlers = new HashMap<Integer, UMSsoHandler>();

    public UMSsoHandler getSsoHandler(int requestCode) {
        return mHandlers.get(requestCode);
    }

    public void setSsoHandler(UMSsoHandler handler) {
        mHandlers.put(handler.getRequestCode(), handler);
    }

    public void setSinaCallbackUrl(String url) {
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
    }
}
