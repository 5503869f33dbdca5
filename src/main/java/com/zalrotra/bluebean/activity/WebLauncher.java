/*
 * Builds the intent that opens WebActivity with a URL, an optional title and an optional promotion
 * id.
 */
package com.zalrotra.bluebean.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class WebLauncher {
    public static void startWebActivtiy(String name, Context context, String url) {
        // Same as the four-argument form with no promotion id.
        startWebActivtiy(name, context, url, null);
    }

    public static void startWebActivtiy(String name, Context context, String url, String promotionId) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        // An empty title or promotion id is left out, so WebActivity reads null, keeps its default
        // title and sends no promotion header.
        if (!TextUtils.isEmpty(promotionId))
            intent.putExtra("promotionid", promotionId);
        if (!TextUtils.isEmpty(name))
            intent.putExtra("title", name);
        context.startActivity(intent);
    }
}
