// Stand-in for the Umeng social share SDK (no registry serves it): nothing is shared.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    public int getRequestCode() {
        return 0;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    public void addToSocialSDK() {
    }
}
