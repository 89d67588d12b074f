/*
 * Shares text, an optional image and an optional link to WeChat friends, WeChat Moments, Sina
 * Weibo and QQ through the Umeng social SDK, and can open the SDK's share board. Every method uses
 * one static UMSocialService. Each platform method first registers its SSO handler on that
 * controller, then builds the content for its platform and hands it to startShare, which sets it
 * as the current media and posts it. Because the controller is shared, the handler and media from
 * one share stay in place until a later call replaces them. Activities must pass their result data
 * to onActivityResult so that SSO authorization can finish.
 */
package com.calvidor.app.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvidor.app.R;
import com.calvidor.app.util.TextUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class SharingLogic {
    public final static String TAG = SharingLogic.class.getSimpleName();

    /**
     * One controller for the whole process, shared by every method here, which read or change its
     * config.
     */
    private static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Looks up the SSO handler registered for this request code. A code that no handler claims is
     * ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Builds and registers a new WeChat handler on each call before sharing. The title is always
     * the app name, while the image and link are added only when non-empty.
     */
    public static void shareToWeixin(final Context context, String shareContent, String imageURL, String targetUrl, final ShareCallback callback) {
        UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        wxHandler.addToSocialSDK();

        mController.getConfig().setSsoHandler(wxHandler);

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(shareContent);
        weixinContent.setTitle(context.getString(R.string.app_name));

        if (!TextUtils.isEmpty(imageURL)) {
            UMImage image = new UMImage(context, imageURL);
            weixinContent.setShareMedia(image);
        }

        if (!TextUtils.isEmpty(targetUrl)) {
            weixinContent.setTargetUrl(targetUrl);
        }

        startShare(context, SHARE_MEDIA.WEIXIN, weixinContent, callback);
    }

    /**
     * Moments uses the handler in circle mode, and the share text also serves as the title, unlike
     * the friend share, which uses the app name.
     */
    public static void shareToWeixinCircle(final Context context, String shareContent, String imageURL, String targetUrl, final ShareCallback callback) {
        UMWXHandler wxCircleHandler = new UMWXHandler(context, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareContent);
        circleMedia.setTitle(shareContent);
        if (!TextUtils.isEmpty(imageURL)) {
            circleMedia.setShareMedia(new UMImage(context, imageURL));
        }

        if (!TextUtils.isEmpty(targetUrl)) {
            circleMedia.setTargetUrl(targetUrl);
        }

        mController.getConfig().setSsoHandler(wxCircleHandler);
        startShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, circleMedia, callback);
    }

    /**
     * No app keys are passed for Weibo. Only the SSO handler and the OAuth callback address are
     * set on the shared config.
     */
    public static void shareToWeibo(Context context, String shareContent, String imageURL, String targetUrl, final ShareCallback callback) {
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.getConfig().setSinaCallbackUrl("https://api.weibo.com/oauth2/default.html");

        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent(shareContent);
        sinaShareContent.setTitle(context.getString(R.string.app_name));

        if (!TextUtils.isEmpty(imageURL)) {
            UMImage umImage = new UMImage(context, imageURL);
            sinaShareContent.setShareMedia(umImage);
        }

        // With a link, the link is also appended to the text after a space, so the text "Hello"
        // and the link L give "Hello L".
        if (!TextUtils.isEmpty(targetUrl)) {
            sinaShareContent.setTargetUrl(targetUrl);
            sinaShareContent.setShareContent(shareContent + " " + targetUrl);
        }

        startShare(context, SHARE_MEDIA.SINA, sinaShareContent, callback);
    }

    /**
     * The context is cast to Activity for the QQ handler, so a non-Activity context throws
     * ClassCastException. The image goes in through setShareImage rather than setShareMedia.
     */
    public static void shareToQQ(final Context context, String shareContent, String imageURL, String targetUrl, final ShareCallback callback) {
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();

        mController.getConfig().setSsoHandler(qqSsoHandler);

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setTitle(context.getString(R.string.app_name));

        if (!TextUtils.isEmpty(imageURL)) {
            UMImage image = new UMImage(context, imageURL);
            qqShareContent.setShareImage(image);
        }

        if (!TextUtils.isEmpty(targetUrl)) {
            qqShareContent.setTargetUrl(targetUrl);
        }

        startShare(context, SHARE_MEDIA.QQ, qqShareContent, callback);
    }

    /**
     * A null shareMedia leaves the media the controller already holds, so that earlier content is
     * posted. Only status code 200 counts as success; any other code goes to onShareFailure.
     */
    public static void startShare(final Context context, SHARE_MEDIA platform, UMediaObject shareMedia, final ShareCallback callback) {
        if (shareMedia != null) {
            mController.setShareMedia(shareMedia);
        }

        mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int statusCode, SocializeEntity socializeEntity) {
                if (statusCode == 200) {
                    callback.onShareSuccess();
                } else {
                    callback.onShareFailure();
                }
            }
        });
    }

    /**
     * Limits the board to four platforms in this order and opens it on the given context, which
     * must be an Activity. The content shared from the board is whatever media was last set on the
     * controller.
     */
    public static void shareBoard(Context context) {
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
        mController.openShare((Activity) context, false);
    }

    public interface ShareCallback {
        public void onShareSuccess();

        public void onShareFailure();

        public void onShareError(final Exception e);
    }
}
