// Stand-in for ShareSDK's one-key share (a share service not available here). show() opens a
// dialog with the share's title, text and url; its share button calls the share-button listener
// with no platforms (no share platform is available) and hands the share to Android's
// ACTION_SEND chooser. Site, image, comment and SSO settings are kept but not shown.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {

    private final Map<String, Object> params = new HashMap<String, Object>();
    private PlatformListFakeActivity.OnShareButtonClickListener shareButtonListener;

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener listener) {
        this.shareButtonListener = listener;
    }

    /** context must be an activity (the dialog needs a window). */
    public void show(final Context context) {
        final String title = (String) params.get("title");
        final String body = join((String) params.get("text"), (String) params.get("url"));
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(body)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (shareButtonListener != null) {
                            View button = ((AlertDialog) dialog).getButton(which);
                            shareButtonListener.onClick(button, new ArrayList<Object>());
                        }
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_SUBJECT, title);
                        send.putExtra(Intent.EXTRA_TEXT, body);
                        context.startActivity(Intent.createChooser(send, title));
                    }
                })
                .show();
    }

    private static String join(String text, String url) {
        if (text == null || text.isEmpty()) {
            return url == null ? "" : url;
        }
        return url == null || url.isEmpty() ? text : text + "\n" + url;
    }
}
