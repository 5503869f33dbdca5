/*
 * Shows the replies to a post as list rows, using one of three row layouts: text, up to three
 * photos, or a video cover. getItemViewType picks the layout from each reply's WhatsUpProxy
 * message. getView inflates that layout once and caches its views in a matching ViewHolder
 * subclass. On every bind it fills the shared avatar, name, time and content fields, then lets
 * bindHolder fill the type-specific views. Taps on the row, the avatar, the names and the reply
 * text open either ReplyActivity_ or a contact screen from the hosting activity.
 */
package com.zalrotra.bluebean.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.activity.field.FieldInformationActivity;
import com.zalrotra.bluebean.activity.field.ReplyActivity_;
import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.entity.im.VideoProxy;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.utils.ThrottledClickListener;
import com.zalrotra.bluebean.widget.expandableTextView.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息栏评论列表
 */
public class ReplyListAdapter extends BaseAdapter {
    /**
     * Hosting screen. It is the Context for inflating layouts, for Picasso and for resources, and
     * it starts ReplyActivity_ and the contact screens.
     */
    private FieldInformationActivity activity;
    /**
     * Read by index in getItemViewType, getItem, getView and bindHolder. getCount treats null as
     * an empty list, but the other methods assume the list is non-null.
     */
    public List<ReplyProxy> replies = new ArrayList<ReplyProxy>();
    /**
     * One instance is handed, with the row position, to every text row's ExpandableTextView.
     * Whatever the widget stores there is kept per position in the adapter, not in a recycled row
     * view.
     */
    private final SparseBooleanArray positionFlags;

    public ReplyListAdapter(FieldInformationActivity mActivity) {
        activity = mActivity;
        positionFlags = new SparseBooleanArray();
    }

    /**
     * Must equal the number of distinct values returned by getItemViewType (0, 1 and 2). Otherwise
     * a recycled view of the wrong layout could be passed back to getView.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Attachments win over video, so a message with both non-empty attachments and a video origin
     * URL becomes 1, the photo row. A null message, or one with neither, falls back to 0, the text
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        ReplyProxy rep = replies.get(position);
        WhatsUpProxy whats = rep.getWhatsUpProxy();
        if (whats.getMessage() != null && whats.getMessage().getAttachments() != null && !whats.getMessage().getAttachments().isEmpty())
            return 1;
        else if (whats.getMessage() != null && whats.getMessage().getVideo() != null && whats.getMessage().getVideo().getUrlOrigin() != null)
            return 2;
        return 0;
    }

    @Override
    public int getCount() {
        return replies == null ? 0 : replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the reply when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View currentView, ViewGroup arg2) {
        ViewHolder mHolder;
        // ListView hands back a convert view only for the same view type. That is why the holder
        // taken from its tag matches the layout this switch chose.
        if (currentView == null) {
            switch (getItemViewType(position)) {
                case 1: {
                    PhotoViewHolder holder = new PhotoViewHolder();
                    currentView = LayoutInflater.from(activity).inflate(R.layout.information_list_photoitem, null);
                    // The photo layout provides exactly three image slots, matching the fixed size
                    // of PhotoViewHolder.pics.
                    holder.pics[0] = (ImageView) currentView.findViewById(R.id.pic0);
                    holder.pics[1] = (ImageView) currentView.findViewById(R.id.pic1);
                    holder.pics[2] = (ImageView) currentView.findViewById(R.id.pic2);
                    mHolder = holder;
                    break;
                }
                case 2: {
                    VideoViewHolder holder = new VideoViewHolder();
                    currentView = LayoutInflater.from(activity).inflate(R.layout.information_list_videoitem, null);
                    holder.cover = (ImageView) currentView.findViewById(R.id.pic0);
                    mHolder = holder;
                    break;
                }
                default:
                    TextViewHolder holder2 = new TextViewHolder();
                    currentView = LayoutInflater.from(activity).inflate(R.layout.information_list_item, null);
                    holder2.textMsg = (ExpandableTextView) currentView.findViewById(R.id.text_msg);
                    mHolder = holder2;
            }
            // The common fields are looked up after the switch, so all three layouts must contain
            // these ids.
            mHolder.avatar = (ImageView) currentView.findViewById(R.id.my_card_imageView1);
            mHolder.time = (TextView) currentView.findViewById(R.id.reply_time_text);
            mHolder.name = (TextView) currentView.findViewById(R.id.my_card_name_textView1);
            mHolder.content = (TextView) currentView.findViewById(R.id.reply_content_text);
            mHolder.operateLayout = (LinearLayout) currentView.findViewById(R.id.operate_layout);
            mHolder.replyUser = (TextView) currentView.findViewById(R.id.tv_reply_username);
            currentView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) currentView.getTag();
        }
        final ReplyProxy infoProxy = replies.get(position);
        // A new listener is made on each bind so that it captures this row's reply. It sends the
        // WhatsUpProxy under "praise" with type 2, the same extras as the clickable spans in
        // setContent.
        ThrottledClickListener mListener = new ThrottledClickListener() {
            @Override
            public void onActivityOpenClick() {
                Intent intent = new Intent(activity, ReplyActivity_.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("praise", infoProxy.getWhatsUpProxy());
                mBundle.putInt("type", 2);
                intent.putExtras(mBundle);
                activity.startActivity(intent);
            }
        };
        // Each of these calls overwrites what a recycled row last showed, apart from content as
        // noted in setContent.
        setPhoto(infoProxy, mHolder);
        setName(infoProxy, mHolder);
        setTime(infoProxy, mHolder);
        setContent(infoProxy, mHolder);
        bindHolder(infoProxy, mHolder, position);
        currentView.setOnClickListener(mListener);
        return currentView;
    }
    /**
     * Branches on the holder's runtime class, not on the view type, so the holder must have been
     * built for this entry's type. For example, 5 attachments give length min(5,3)=3 and all slots
     * visible. With 1 attachment, slot 0 loads and slots 1 and 2 are set GONE, which also hides
     * images left by a recycled row.
     */
    private synchronized void bindHolder(ReplyProxy infoProxy, ViewHolder mViewHolder, int position) {
        WhatsUpProxy whatsUpProxy = infoProxy.getWhatsUpProxy();
        if (mViewHolder instanceof TextViewHolder) {
            TextViewHolder holder = (TextViewHolder) mViewHolder;
            String textmsg = whatsUpProxy.giveTextMsg();
            holder.textMsg.setText(textmsg, positionFlags, position);

        } else if (mViewHolder instanceof PhotoViewHolder) {
            List<PhotoProxy> artlist = whatsUpProxy.giveAttachments();
            PhotoViewHolder holder = (PhotoViewHolder) mViewHolder;
            int length = Math.min(artlist.size(), holder.pics.length);
            String[] picarray = new String[length];
            for (int j = 0; j < holder.pics.length; j++) {
                if (j < length) {
                    picarray[j] = ImageFileUtils.getValidPicassoStr(artlist.get(j).getUrlOrigin());
                    holder.pics[j].setVisibility(View.VISIBLE);
                    // Each picture is scaled to 400x400 and center-cropped, with create_pic shown
                    // until it loads.
                    Picasso.with(activity).load(picarray[j]).placeholder(R.drawable.create_pic)
                            .resize(400, 400).centerCrop().into(holder.pics[j]);
                } else {
                    holder.pics[j].setVisibility(View.GONE);
                }
            }
        } else if (mViewHolder instanceof VideoViewHolder) {
            VideoViewHolder holder = (VideoViewHolder) mViewHolder;
            VideoProxy video = whatsUpProxy.giveVideo();
            // url stays null when the message has no video. The load into holder.cover is still
            // issued, so every bind requests a new cover.
            String url=null;
            if (video != null) {
                url=video.getCoverIcon().giveBestMedium();
            }
            Picasso.with(activity).load(ImageFileUtils.getValidPicassoStr(url)).placeholder(R.drawable.create_pic).resize(400, 400).centerCrop().into(holder.cover);
        }
    }
    /**
     * 操作信息列表的头像
     */
    public void setPhoto(final ReplyProxy replyProxy, ViewHolder mViewHolder) {
        // If any step of the sender-profile or photo chain throws, the empty catch leaves userpics
        // null. The Picasso load below runs either way, with the circle transform and the
        // transparent placeholder.
        String userpics = null;
        try {
            userpics = replyProxy.getSenderProfile().getPhoto().giveBestUrlForThum();
            // A reply without an id passes a Math.random() string instead, so the key given to
            // ResourceUtils.resourceId changes on each bind of that row.
            mViewHolder.avatar.setBackgroundResource(ResourceUtils.resourceId((replyProxy.getId() == null) ? "" + Math.random() : replyProxy.getId()));

        } catch (Exception e) {
        }
        Picasso.with(activity).load(ImageFileUtils.getValidPicassoStr(userpics))
                .placeholder(R.drawable.create_avatar_trans).transform(new CircleTransform()).into(mViewHolder.avatar);

         /* 添加点击监听，跳转到详情页面 */
        mViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (replyProxy.getSenderbId() != null)
                    ContactLauncher.openContactActivityByGet(activity, "contacts/MBGetContactProxyByBId/" + replyProxy.getSenderbId(), replyProxy.getSenderuId());
            }
        });

        // replyUser holds the original post's sender name (see setName). The request path uses the
        // WhatsUpProxy bId, while the uId passed is the reply sender's.
        mViewHolder.replyUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (replyProxy.getWhatsUpProxy().getbIdStr() != null)
                    ContactLauncher.openContactActivityByGet(activity, "contacts/MBGetContactProxyByBId/" + replyProxy.getWhatsUpProxy().getbIdStr(), replyProxy.getSenderuId());
            }
        });
    }

    /**
     * 操作信息列表的时间
     */
    public void setTime(ReplyProxy replyProxy, ViewHolder mViewHolder) {
        mViewHolder.time.setText(DateUtils.longDateToString(replyProxy.getSendTime(),activity));
    }

    /**
     * 操作信息列表的人名
     */
    public void setName(ReplyProxy replyProxy, ViewHolder mViewHolder) {
        // Both names start empty. If resolving one throws, the stack trace is printed and any name
        // already resolved is kept. For example, a failure on the post's profile still shows the
        // reply sender's name.
        String sendname = "";
        String username = "";
        try {
            username = Profile.giveName(replyProxy.getSenderProfile());
            sendname = Profile.giveName(replyProxy.getWhatsUpProxy().getSenderProfile());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mViewHolder.name.setText(username);
        mViewHolder.replyUser.setText(sendname + ":\u3000");
    }

    /**
     * 操作信息列表的评论内容
     */
    public void setContent(final ReplyProxy replyProxy, ViewHolder mViewHolder) {
        // A praise reply shows the praise string. If it also has a message, the block below
        // replaces that text.
        if(replyProxy.getType().equals("PRAISE")){
            mViewHolder.content.setText(activity.getResources().getString(R.string.praise));
        }

        // Builds the content as "reply" + receiver name + ": " + text. With a 3-character receiver
        // name and text "ok", the spans cover reply_text, the 3-character name and ": ok" (length
        // 4). With no receiver name, hf and reName are empty and only "ok" appears.
        if(replyProxy.getMessage() != null){
            // The content is cleared first because the three parts are added with append. Without
            // this, a recycled row would keep its earlier text.
            mViewHolder.content.setText("");
            String reName_text = Profile.giveName(replyProxy.getReceiverProfile());

            String hf_text;
            String context_text;//回复内容
            if(TextUtils.isEmpty(reName_text)){
                hf_text  = "";
                context_text = replyProxy.getMessage().getTextMsg();
            }else{
                context_text  = ": " + replyProxy.getMessage().getTextMsg();
                hf_text  = activity.getString(R.string.reply_text);
            }
            SpannableString reName = new SpannableString(reName_text);//获取名字spanbable
            SpannableString hf = new SpannableString(hf_text);//获取"回复"spanbable
            SpannableString context = new SpannableString(context_text);//获取内容spanbable
            
            //"回复"的点击监听
            hf.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState( TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(activity.getResources().getColor(R.color.field_text2));
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, ReplyActivity_.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("praise", replyProxy.getWhatsUpProxy());
                    mBundle.putInt("type", 2);
                    intent.putExtras(mBundle);
                    activity.startActivity(intent);
                }

            }, 0, hf_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mViewHolder.content.append(hf);

            //名字的点击监听
            reName.setSpan(new ClickableSpan() {
                               @Override
                               public void updateDrawState( TextPaint ds) {
                                   super.updateDrawState(ds);
                                   ds.setUnderlineText(false);
                                   ds.setColor(activity.getResources().getColor(R.color.field_text1));
                               }

                               @Override
                               public void onClick(View widget) {
                                   if (replyProxy.getReceiverbId() != null)
                                       ContactLauncher.openContactActivityByGet(activity, "contacts/MBGetContactProxyByBId/" + replyProxy.getReceiverbId(), replyProxy.getReceiveruId());
                               }

                           },
                    0, reName_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mViewHolder.content.append(reName);
            //回复内容的点击监听
            context.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState( TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(activity.getResources().getColor(R.color.field_text2));
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, ReplyActivity_.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("praise", replyProxy.getWhatsUpProxy());
                    mBundle.putInt("type", 2);
                    intent.putExtras(mBundle);
                    activity.startActivity(intent);
                }

            }, 0, context_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mViewHolder.content.append(context);
            // A highlight colour of 0 is fully transparent, so no background flashes on press.
            // LinkMovementMethod is what lets the ClickableSpans receive touches at all.
            mViewHolder.content.setHighlightColor(0); //去掉ClickableSpan点击后的背景色
            mViewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    /**
     * Holds the views shared by every row layout. The subclasses add the views for each type, and
     * bindHolder dispatches on the subclass.
     */
    abstract static class ViewHolder {
        ImageView avatar;
        TextView time, name;
        TextView content;
        LinearLayout operateLayout;
        TextView replyUser;
    }
    final static class TextViewHolder extends ViewHolder {
        ExpandableTextView textMsg;
    }
    final static class PhotoViewHolder extends ViewHolder {
        /**
         * Fixed at three slots, so bindHolder never shows more than three attachments.
         */
        ImageView[] pics=new ImageView[3];
    }
    final static class VideoViewHolder extends ViewHolder {
        ImageView cover;
    }
}
