/*
 * Builds and opens the ShareSDK one-key share panel from the caller's title, link, text, image and
 * comment, and uses the app_name string as the site name. The SDK is initialised on every call
 * before the panel is built. When the user presses the share button and a bid was given, a
 * background thread posts an activity audit for that bid. That thread creates the static
 * RestService and ActivityNoticeClient on first use, and any failure in it is only printed.
 */
package com.zalrotra.bluebean.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.ActivityNoticeClient;
import com.zalrotra.bluebean.rest.service.RestService;

import java.util.List;

public class ShareUtils {

    private static RestService serviceFactory;
    private static ActivityNoticeClient noticeClient;

    public static void showShare(final Context context, String shareTitle, String shareTitleUrl, String shareText, String imageUrl, String comment, final String bid) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
//关闭sso授权
        oks.disableSSOWhenAuthorize();
// title标题
        oks.setTitle(shareTitle);
// titleUrl是标题的网络链接
        if (shareTitleUrl != null && !TextUtils.isEmpty(shareTitleUrl)) {
            oks.setTitleUrl(shareTitleUrl);
        }//网址链接
// text是分享文本
        if (!TextUtils.isEmpty(shareText)) {
            oks.setText(shareText);
        }//摘要

//分享网络图片
        if (!TextUtils.isEmpty(imageUrl)) {
            oks.setImageUrl(imageUrl);
        }//缩略图链接
        // setUrl receives shareTitleUrl with no check, so a null or empty title link still reaches
        // the content URL.
        oks.setUrl(shareTitleUrl);
// comment是我对这条分享的评论
        if (!TextUtils.isEmpty(comment)) {
            oks.setComment(comment);
        } else {
            // Sets an empty string instead of skipping the call, so the comment field is set on
            // every share.
            oks.setComment("");
        }//评论
// site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));
// siteUrl是分享此内容的网站地址
        oks.setSiteUrl("https://mobile.share-site.example:9443");
        oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
            @Override
            public void onClick(View v, List checkPlatforms) {
                // Without a bid, pressing the button only shares and sends no audit request.
                if (bid != null) {
                    // Keeps the network request out of the click callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Both fields are static, so the first click builds them and later
                            // shares reuse them.
                            if (noticeClient == null) {
                                if (serviceFactory == null) {
                                    serviceFactory = new RestService();
                                }
                                noticeClient = serviceFactory.activityNoticeClient();
                            }
                            try {
                                noticeClient.postActivityAudits(bid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
// 启动分享GUI
        oks.show(context);
    }
}
