/*
 * Opens GalleryUrlActivity_ with image URLs in the LIST extra, a start page in POS and, in one
 * overload, a delete flag in ISDELETE. The static richCard and photos fields pass a card and its
 * photo list to the activity for delete mode; the activity reads them in onCreate and clears them
 * in onDestroy.
 */
package com.zalrotra.bluebean.widget.gallery;

import android.content.Context;
import android.content.Intent;

import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.richcard.RichCardProxy;

import java.util.List;

public class GalleryLauncher {

    public static RichCardProxy richCard = null;
    public static List<PhotoProxy> photos = null;

    public static void showInActivity(Context context,String[] list,int pos,boolean isDeleteAble){
        Intent intent = new Intent(context, GalleryUrlActivity_.class);
        intent.putExtra("LIST", list);
        intent.putExtra("POS", pos);
        intent.putExtra("ISDELETE", isDeleteAble);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void showInActivity(Context context,String[] list,int pos){
        // A null or empty list starts nothing. Unlike the first overload, this one sets no
        // SINGLE_TOP flag.
        if(list == null || list.length <= 0) return;
        Intent intent = new Intent(context, GalleryUrlActivity_.class);
        intent.putExtra("LIST", list);
        intent.putExtra("POS", pos);
        context.startActivity(intent);
    }
    public static void showInActivity(Context context,String[] list){
        if(context==null || list == null || list.length <= 0) return;
        Intent intent = new Intent(context, GalleryUrlActivity_.class);
        intent.putExtra("LIST", list);
        intent.putExtra("POS", 0);
        context.startActivity(intent);
    }
}
