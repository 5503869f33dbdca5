/*
 * Fills the rows of a conversation list from IMContextProxy entries. Each row shows the name, the
 * latest text message, its time, an unread badge, and a round avatar that Picasso loads from a
 * fixed server base plus the entry's thumbnail path. The list is held by reference, not copied, so
 * callers that change it must then call notifyDataSetChanged. Context type 0 uses the single
 * avatar view; any other type uses the group avatar view.
 */
package com.zalrotra.bluebean.activity.im;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.entity.im.IMContextProxy;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.DensityUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;

import java.util.List;

/**
 * IM 消息 list
 */
public class ImListAdapter extends BaseAdapter {
    private Activity activity;
    private List<IMContextProxy> contexts;

    class ImListViewHolder {
        ImageView avatar, groupAvatar;
        TextView nameView, timeView, detailView, unreadView;
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return contexts == null ? 0 : contexts.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are not mapped to items or ids; getItem always returns null and getItemId always
        // returns 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ImListViewHolder mHolder;

        if (converView == null) {
            mHolder = new ImListViewHolder();
            converView = LayoutInflater.from(activity).inflate(R.layout.im_list_item, null);
            mHolder.avatar = (ImageView) converView.findViewById(R.id.imlist_image);
            mHolder.groupAvatar = (ImageView) converView.findViewById(R.id.imgroup_image);
            mHolder.nameView = (TextView) converView.findViewById(R.id.imlist_name);
            mHolder.timeView = (TextView) converView.findViewById(R.id.imlist_time);
            mHolder.detailView = (TextView) converView.findViewById(R.id.imlist_detail);
            mHolder.unreadView = (TextView) converView.findViewById(R.id.imlist_num);
            converView.setTag(mHolder);
        } else {
            mHolder = (ImListViewHolder) converView.getTag();
        }

        IMContextProxy proxy = contexts.get(position);

        mHolder.nameView.setText(proxy.getName());
        mHolder.detailView.setText(proxy.getLatestTextMsg());
        // The badge is hidden when nothing is unread or when this channel equals
        // MessageFragment.pendingChnlId; INVISIBLE keeps its space in the row. getChnlId must not
        // be null here.
        if (proxy.getUnreadCount() == 0 || proxy.getChnlId().equals(MessageFragment.pendingChnlId)) {
            mHolder.unreadView.setVisibility(View.INVISIBLE);
        } else {
            mHolder.unreadView.setVisibility(View.VISIBLE);
        }
        // The count text is set in both cases, so a hidden badge still holds it.
        mHolder.unreadView.setText("" + proxy.getUnreadCount());
        mHolder.timeView.setText(DateUtils.longTodate(proxy.getLatestMsgTime()));

        String pic = proxy.getUrlThumbnail();
        // A missing thumbnail becomes the string nourl, which is still appended to the server base
        // and requested.
        if (pic == null) {
            pic = "nourl";
        }
        // Paths beginning with image get a leading slash, e.g. images/a.png becomes /images/a.png,
        // so they join the base as a path.
        if (pic.startsWith("image")) {
            pic = '/' + pic;
        }

        if (proxy.getContextType() == 0) {
            Picasso.with(activity).load("https://app-server.example:9443" + pic)
                    .placeholder(R.drawable.create_avatar_trans).centerInside().resize(200,200)
                    .transform(new CircleTransform(DensityUtils.dip2pxF(activity, 5))).into(mHolder.avatar);
            // The background is looked up through ResourceUtils by the org id, or by the channel
            // id when the org id is null.
            mHolder.avatar.setBackgroundResource(ResourceUtils.resourceId(
                    proxy.getOrgId() == null ? proxy.getChnlId() : proxy.getOrgId()));
            mHolder.avatar.setVisibility(View.VISIBLE);
            // Each branch sets the visibility of both avatar views, because a recycled row may
            // last have shown the other type.
            mHolder.groupAvatar.setVisibility(View.GONE);
        } else {
            mHolder.groupAvatar.setVisibility(View.VISIBLE);
            mHolder.avatar.setVisibility(View.GONE);
            Picasso.with(activity).load("https://app-server.example:9443" + pic)
                    .placeholder(R.drawable.create_cir).centerInside().resize(200,200)
                    .transform(new CircleTransform(DensityUtils.dip2pxF(activity, 5))).into(mHolder.groupAvatar);
        }

        return converView;
    }

    public ImListAdapter(Activity activity, List<IMContextProxy> tempList) {
        super();
        this.activity = activity;
        contexts = tempList;
    }

}
