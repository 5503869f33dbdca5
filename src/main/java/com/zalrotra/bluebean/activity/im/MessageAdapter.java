/*
 * Feeds a chat message list to a ListView, one row per message. getItemViewType picks one of six
 * row layouts from who sent the message and what it carries: even types are left rows, odd types
 * are right rows, and the pairs 0/1, 2/3 and 4/5 are text, image and business card. getView
 * inflates a row for that type or reuses a recycled one, then binds in a fixed order: avatar,
 * type-specific content, send status or sender name, and finally the day header. The message list
 * can be swapped through setData. The owning IMActivity receives the resend and hide-keyboard
 * callbacks.
 */
package com.zalrotra.bluebean.activity.im;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.im.IMMessageProxy;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.ThrottledClickListener;
import com.zalrotra.bluebean.widget.gallery.GalleryLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    /**
     * Caches a row's child views so a recycled row skips findViewById. Only the fields that exist
     * in the row's layout are filled, and viewType records which layout that was, so binding code
     * checks viewType before touching an optional field.
     */
    static class MessageViewHolder {
        int viewType;
        ImageView avatarImage;
        TextView textView;
        ImageView picImage;
        ImageView refreshImage;
        View touchView;
        LinearLayout dateLayout;
        TextView sendTimeText;
        TextView dateText;
        TextView nameText;

        ImageView bizImage;
        TextView bizNameText;
        TextView bizJobText;
        TextView bizOrgText;

    }

    /**
     * Starts as an empty list so counts and lookups work before any data arrives. It is replaced
     * by reference, never copied, so changes the caller makes to the passed list show up here.
     */
    protected List<IMMessageProxy> messages = new ArrayList<>();
    protected LayoutInflater inflater;
    protected IMActivity activity;
    private View popView;
    private View popBtn1;
    private View popBtn2;

    /**
     * A null list keeps the empty default instead of storing null, so getCount never dereferences
     * null.
     */
    public MessageAdapter(IMActivity context, List<IMMessageProxy> list) {
        this.activity = context;
        if (list != null)
            this.messages = list;
        this.inflater = LayoutInflater.from(context);
        popView = inflater.inflate(R.layout.im_popwin, null);
        popBtn1 = popView.findViewById(R.id.im_popwin_btn1);
        popBtn2 = popView.findViewById(R.id.im_popwin_btn2);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int arg0) {
        return messages.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position itself serves as the id, so ids are not stable across inserts or removals.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageViewHolder mHolder;
        final IMMessageProxy mBubble = messages.get(position);
        // The type is computed before the inflate switch because it both picks the layout and must
        // match the type ListView used when it handed back convertView.
        int type = getItemViewType(position);
        // ListView only passes back a convertView created for the same view type, so a reused
        // holder's fields match the layout the type needs.
        if (convertView == null) {
            mHolder = new MessageViewHolder();
            switch (type) {
                case 0:
                    convertView = inflater.inflate(
                            R.layout.zim_item_left, null);
                    // Left layouts (0, 2, 4) get nameText, while right layouts (1, 3, 5) get
                    // sendTimeText and refreshImage instead; the later viewType % 2 test relies on
                    // this split.
                    mHolder.viewType = 0;
                    mHolder.avatarImage = (ImageView) convertView
                            .findViewById(R.id.zimimage_left);
                    mHolder.textView = (TextView) convertView
                            .findViewById(R.id.zimtext_left);
                    mHolder.touchView = convertView
                            .findViewById(R.id.zim_touch);
                    mHolder.dateLayout = (LinearLayout) convertView.findViewById(R.id.zimdate);
                    mHolder.dateText = (TextView) convertView.findViewById(R.id.zimdate_text);
                    mHolder.nameText = (TextView) convertView.findViewById(R.id.zim_name);
                    convertView.setTag(mHolder);
                    break;
                case 1:
                    convertView = inflater.inflate(
                            R.layout.zim_item_right, null);
                    mHolder.viewType = 1;
                    mHolder.avatarImage = (ImageView) convertView
                            .findViewById(R.id.zimimage_right);
                    mHolder.textView = (TextView) convertView
                            .findViewById(R.id.zimtext_right);
                    mHolder.refreshImage = (ImageView) convertView
                            .findViewById(R.id.zimrefresh_right);
                    mHolder.touchView = convertView
                            .findViewById(R.id.zim_touch);
                    mHolder.sendTimeText = (TextView) convertView
                            .findViewById(R.id.zim_sendtime);
                    mHolder.dateLayout = (LinearLayout) convertView.findViewById(R.id.zimdate);
                    mHolder.dateText = (TextView) convertView.findViewById(R.id.zimdate_text);

                    convertView.setTag(mHolder);
                    break;
                case 2:
                    convertView = inflater.inflate(
                            R.layout.zim_item_image_left, null);
                    mHolder.viewType = 2;
                    mHolder.avatarImage = (ImageView) convertView
                            .findViewById(R.id.zimimage_left_pic);
                    mHolder.picImage = (ImageView) convertView
                            .findViewById(R.id.zimpic_left);
                    mHolder.touchView = convertView
                            .findViewById(R.id.zim_touch);
                    mHolder.dateLayout = (LinearLayout) convertView.findViewById(R.id.zimdate);
                    mHolder.dateText = (TextView) convertView.findViewById(R.id.zimdate_text);
                    mHolder.nameText = (TextView) convertView.findViewById(R.id.zim_name);
                    convertView.setTag(mHolder);
                    break;
                case 3:
                    convertView = inflater.inflate(
                            R.layout.zim_item_image_right, null);
                    mHolder.viewType = 3;
                    mHolder.avatarImage = (ImageView) convertView
                            .findViewById(R.id.zimimage_right_pic);
                    mHolder.picImage = (ImageView) convertView
                            .findViewById(R.id.zimpic_right);
                    mHolder.refreshImage = (ImageView) convertView
                            .findViewById(R.id.zimrefresh_right);
                    mHolder.touchView = convertView
                            .findViewById(R.id.zim_touch);
                    mHolder.sendTimeText = (TextView) convertView
                            .findViewById(R.id.zim_sendtime);
                    mHolder.dateLayout = (LinearLayout) convertView.findViewById(R.id.zimdate);
                    mHolder.dateText = (TextView) convertView.findViewById(R.id.zimdate_text);
                    convertView.setTag(mHolder);
                    break;
                case 4:
                    convertView = inflater.inflate(R.layout.zim_item_biz_left, null);
                    mHolder.viewType = 4;
                    mHolder.avatarImage = (ImageView) convertView.findViewById(R.id.zimbiz_left);
                    mHolder.touchView = convertView.findViewById(R.id.zim_touch);
                    mHolder.dateLayout = (LinearLayout) convertView.findViewById(R.id.zimdate);
                    mHolder.dateText = (TextView) convertView.findViewById(R.id.zimdate_text);
                    mHolder.nameText = (TextView) convertView.findViewById(R.id.zim_name);
                    mHolder.bizImage = (ImageView) convertView.findViewById(R.id.my_card_imageView1);
                    mHolder.bizNameText = (TextView) convertView.findViewById(R.id.my_card_name_textView1);
                    mHolder.bizJobText = (TextView) convertView.findViewById(R.id.my_card_job_textView1);
                    mHolder.bizOrgText = (TextView) convertView.findViewById(R.id.my_card_job_textView2);
                    convertView.setTag(mHolder);
                    break;
                case 5:
                    convertView = inflater.inflate(R.layout.zim_item_biz_right, null);
                    mHolder.viewType = 5;
                    mHolder.avatarImage = (ImageView) convertView.findViewById(R.id.zimbiz_right);
                    mHolder.refreshImage = (ImageView) convertView.findViewById(R.id.zimrefresh_right);
                    mHolder.touchView = convertView.findViewById(R.id.zim_touch);
                    mHolder.sendTimeText = (TextView) convertView.findViewById(R.id.zim_sendtime);
                    mHolder.dateLayout = (LinearLayout) convertView.findViewById(R.id.zimdate);
                    mHolder.dateText = (TextView) convertView.findViewById(R.id.zimdate_text);

                    mHolder.bizImage = (ImageView) convertView.findViewById(R.id.my_card_imageView1);
                    mHolder.bizNameText = (TextView) convertView.findViewById(R.id.my_card_name_textView1);
                    mHolder.bizJobText = (TextView) convertView.findViewById(R.id.my_card_job_textView1);
                    mHolder.bizOrgText = (TextView) convertView.findViewById(R.id.my_card_job_textView2);

                    convertView.setTag(mHolder);
                    break;
                default:
                    break;
            }

        } else {
            // A recycled row still shows the previous message's content, so every branch below
            // must set or clear each view it owns.
            mHolder = (MessageViewHolder) convertView.getTag();
        }

        try {
            // The background resource is keyed on the message id; a null id is replaced by a
            // random string such as "0.4172…", giving an arbitrary pick. Any exception is printed
            // and binding continues.
            mHolder.avatarImage.setBackgroundResource(ResourceUtils.resourceId(mBubble.getId() == null ? Math.random() + "" : mBubble.getId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String photostr = mBubble.givePhoto();

        // A non-empty relative photo path is prefixed with the file server base, and an empty or
        // null one becomes the literal "noUrl", so Picasso is never handed an empty path.
        if (photostr == null || photostr.isEmpty()) {
            photostr = "noUrl";
        } else {
            photostr = "https://files.example:9443" + photostr;
        }

        // The avatar is cropped to 120×120 and clipped to a circle, with the transparent
        // placeholder shown while loading or on failure.
        Picasso.with(activity).load(photostr)
                .placeholder(R.drawable.create_avatar_trans)
                .centerCrop()
                .resize(120, 120)
                .transform(new CircleTransform())
                .into(mHolder.avatarImage);
        mHolder.avatarImage.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onActivityOpenClick() {
            }
        });

        // Types 0 and 1 are text rows. Null text becomes "" and non-empty text is trimmed before
        // display.
        if (mHolder.viewType < 2) {
            String textstrtemp = mBubble.giveTextMsg();
            if (textstrtemp == null) {
                textstrtemp = "";
            }
            final String textstr = textstrtemp;
            if (!TextUtils.isEmpty(textstr)) {
                textstrtemp = textstrtemp.trim();
            }
            mHolder.textView.setText(textstrtemp);
        } else if (mHolder.viewType < 4) {
            String picastr = null;
            boolean findPic = false;
            PhotoProxy apTmp = null;

            // first attachment with a medium-size image
            try {
                List<PhotoProxy> tmplist = mBubble.getMessage()
                        .getAttachments();
                // The loop stops at the first attachment whose medium image is non-empty and skips
                // attachments without one. A null message or attachment list throws, which the
                // catch turns into "no picture".
                for (PhotoProxy ap : tmplist) {
                    if (ap.giveBestMedium() != null && !ap.giveBestMedium().isEmpty()) {
                        picastr = ap.giveBestMedium();
                        apTmp = ap;
                    } else {
                        continue;
                    }
                    findPic = true;
                    break;
                }
                if (!findPic)
                    picastr = null;
            } catch (Exception e) {
                e.printStackTrace();
                picastr = null;
            } finally {
                // The picture is loaded in finally, so both the normal path and the
                // caught-exception path end with the image view set or cleared.
                if (findPic) {
                    File picFile = null;
                    // A path starting with "/storage" is read from the device as a file; any other
                    // path is treated as relative to the file server.
                    if (picastr.startsWith("/storage")) {
                        picFile = new File(picastr);
                    }
                    if (picFile != null) {
                        Picasso.with(activity).load(picFile)
                                .into(mHolder.picImage);
                    } else {
                        // The slash check avoids a doubled or missing separator. For example, both
                        // "img/a.jpg" and "/img/a.jpg" become the base followed by "/img/a.jpg".
                        picastr = picastr.startsWith("/") ? "https://files.example:9443"
                                + picastr
                                : "https://files.example:9443" + "/" + picastr;

                        // Only when both reported dimensions are below 100 is the image enlarged
                        // to fit 200×200 while keeping its aspect. For example, 80×60 grows, but
                        // 80×150 loads at its own size.
                        if (apTmp.getHeight() < 100 && apTmp.getWidth() < 100) {
                            Picasso.with(activity).load(picastr)
                                    .resize(200, 200).centerInside()
                                    .into(mHolder.picImage);
                        } else {
                            Picasso.with(activity).load(picastr)
                                    .into(mHolder.picImage);
                        }
                    }
                } else {
                    // Cancelling the pending request and clearing the drawable stops a recycled
                    // row from showing the previous message's picture or receiving its late load.
                    Picasso.with(activity).cancelRequest(mHolder.picImage);
                    mHolder.picImage.setImageDrawable(null);
                }
            }

            // The flag is reset because the second pass reuses it to track whether an
            // original-size image was found.
            findPic = false;
            String picastrorg = null;
            // first attachment with an original-size image, opened on tap
            try {
                List<PhotoProxy> tmplist = mBubble.getMessage()
                        .getAttachments();
                for (PhotoProxy ap : tmplist) {
                    if (ap.giveBestOrigin() != null
                            && !ap.giveBestOrigin().isEmpty()) {
                        picastrorg = ap.giveBestOrigin();
                    } else
                        continue;
                    findPic = true;
                    break;
                }
                if (!findPic)
                    picastrorg = null;
            } catch (Exception e) {
                e.printStackTrace();
                picastrorg = null;
            } finally {
                // A missing original becomes "", which the tap handler treats as nothing to open.
                // Unlike the thumbnail, the original never gets the "/storage" file check and is
                // always prefixed with the server base.
                picastrorg = picastrorg == null ? ""
                        : (picastrorg.startsWith("/") ? "https://files.example:9443"
                        + picastrorg : "https://files.example:9443" + "/"
                        + picastrorg);
            }
            // The URL is copied into a final local so the anonymous listener can capture it. Each
            // bind replaces the listener, so a tap always opens the current message's image.
            final String onstr = picastrorg;
            mHolder.touchView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!onstr.isEmpty())
                        GalleryLauncher.showInActivity(activity, new String[]{onstr});
                }
            });
        } else {
            // Types 4 and 5 are business card rows. getItemViewType only chooses them when the
            // card is non-null.
            final BizCardProxy biz = mBubble.getMessage().getBizCardProxy();
            // The listener is cleared first so a recycled row cannot keep a previous card's tap
            // action when this card has no id.
            mHolder.touchView.setOnClickListener(null);
            if (biz != null) {
                if (biz.getId() != null) {
                    mHolder.touchView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Organization cards open the company contact screen and personal
                            // cards open the contact screen with the card owner's id. Both fetch
                            // the contact from the same path built from the card id.
                            if (biz.isOrganizationBizCard())
                                ContactLauncher.openComContactActivityByGet(activity, "contacts/MBGetContactProxyByBId/" + biz.getId(), false);
                            else
                                ContactLauncher.openContactActivityByGet(activity, "contacts/MBGetContactProxyByBId/" + biz.getId(), biz.getOwnerId());
                        }
                    });
                }
                try {
                    mHolder.bizImage.setBackgroundResource(ResourceUtils.resourceId(biz.getId() == null ? Math.random() + "" : biz.getId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String photo = biz.givePhoto();
                // ImageFileUtils decides whether the card photo is a local file or a string
                // source, and the matching Picasso load overload is used for each.
                if (ImageFileUtils.isFile(photo)) {
                    Picasso.with(activity).load(ImageFileUtils.getValidPicassoFile(photo))
                            .placeholder(R.drawable.create_avatar_trans)
                            .transform(new CircleTransform())
                            .into(mHolder.bizImage);
                } else {
                    Picasso.with(activity).load(ImageFileUtils.getValidPicassoStr(photo))
                            .placeholder(R.drawable.create_avatar_trans)
                            .transform(new CircleTransform())
                            .into(mHolder.bizImage);
                }
                mHolder.bizNameText.setText(Profile.giveName(biz.getProfile()));
                if (biz.getProfile() != null && biz.getProfile().getJob() != null) {
                    String org = biz.getProfile().getJob().getOrganization();
                    String title = biz.getProfile().getJob().getTitle();
                    String depart = biz.getProfile().getJob().getDepartment();
                    // Empty strings are turned into null so each later test needs only one null
                    // check per field.
                    org = org == null ? org : org.isEmpty() ? null : org;
                    title = title == null ? title : title.isEmpty() ? null : title;
                    depart = depart == null ? depart : depart.isEmpty() ? null : depart;
                    // The job line joins the non-null parts with title first. For example, title
                    // "Engineer" and department "Sales" give "Engineer | Sales", a department
                    // alone gives "Sales", and neither gives "".
                    if (depart != null && title != null) {
                        mHolder.bizJobText.setText(title + " | " + depart);
                    } else if (depart != null && title == null) {
                        mHolder.bizJobText.setText(depart);
                    } else if (depart == null && title != null) {
                        mHolder.bizJobText.setText(title);
                    } else {
                        mHolder.bizJobText.setText("");
                    }
                    if (org != null) {
                        mHolder.bizOrgText.setText(org);
                    } else {
                        mHolder.bizOrgText.setText("");
                    }
                } else {
                    // Without a profile or job, both lines are blanked explicitly so recycled text
                    // does not linger.
                    mHolder.bizOrgText.setText("");
                    mHolder.bizJobText.setText("");
                }
            } else {
                try {
                    mHolder.bizImage.setBackgroundResource(ResourceUtils.resourceId(biz.getId() == null ? Math.random() + "" : biz.getId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no card, the image gets the fallback source with the placeholder, and both
                // job lines are emptied.
                Picasso.with(activity).load(ImageFileUtils.getValidPicassoStr("no"))
                        .placeholder(R.drawable.create_avatar_trans)
                        .transform(new CircleTransform())
                        .into(mHolder.bizImage);

                mHolder.bizOrgText.setText("");
                mHolder.bizJobText.setText("");
            }

        }

        // Odd types are right rows, the only layouts that have sendTimeText and refreshImage.
        if (mHolder.viewType % 2 == 1) {
            String data = DateUtils.longTodateWithMS(mBubble.getSentTime()) + "  ";
            if (data == null)
                data = "";
            mHolder.sendTimeText.setText(data);
            mHolder.refreshImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
            // A non-zero localTimeStamp marks a message still held locally. Such a message shows
            // the status icon in place of the send time.
            if (mBubble.localTimeStamp != 0) {
                // not yet confirmed by the server: show the status icon instead of the send time
                mHolder.refreshImage.setVisibility(View.VISIBLE);
                mHolder.sendTimeText.setVisibility(View.GONE);
                // While a send is in progress the icon is blank and not clickable. Otherwise the
                // red icon resends the same message object through activity.sendNewMessage when
                // tapped.
                if (mBubble.isloading) {
                    mHolder.refreshImage.setImageResource(0);
                    mHolder.refreshImage.setOnClickListener(null);
                } else {
                    mHolder.refreshImage.setImageResource(R.drawable.ic_red_remove);
                    mHolder.refreshImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.sendNewMessage(mBubble);
                        }
                    });
                }
            } else {
                // Confirmed messages hide the status icon and show the time, undoing any state
                // left by a recycled row.
                mHolder.refreshImage.setVisibility(View.GONE);
                mHolder.sendTimeText.setVisibility(View.VISIBLE);
            }
        } else {
            // Even types are left rows, which have a name label for the sender instead of send
            // status.
            mHolder.nameText.setText(Profile.giveName(mBubble.getSenderProfile()));
        }
        // The day text is always set, but the header is only visible on the first row or when the
        // previous message falls on a different day. For example, messages at 23:50 and 00:10 get
        // a header between them.
        mHolder.dateText.setText(DateUtils.longTodate(mBubble.getSentTime()));
        if (position == 0 || isDifferentDay(messages.get(position - 1).getSentTime(), mBubble.getSentTime()))
            mHolder.dateLayout.setVisibility(View.VISIBLE);
        else
            mHolder.dateLayout.setVisibility(View.GONE);


        // Tapping anywhere on the row asks the activity to hide the soft keyboard.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hiddenKb(v);
            }
        });
        return convertView;
    }

    /**
     * Two times count as the same day exactly when DateUtils.longTodate formats them to the same
     * string, so the result follows whatever day format and time zone that method uses.
     */
    private boolean isDifferentDay(long top, long now) {
        String topstr = DateUtils.longTodate(top);
        String nowstr = DateUtils.longTodate(now);
        return !topstr.equals(nowstr);
    }


    /**
     * Null is ignored so the current list stays. A non-null list replaces the old one by
     * reference, and notifyDataSetChanged makes the ListView re-query counts and rows.
     */
    public void setData(List<IMMessageProxy> datas) {
        if (datas == null) return;
        this.messages = datas;

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end fall back to BaseAdapter's default type of 0 instead of indexing
        // out of range.
        if (position >= messages.size())
            return super.getItemViewType(position);
        int type;
        IMMessageProxy immp = messages.get(position);
        // The default is 1, a right row. Only a message with no local timestamp, sent by someone
        // other than the current user, becomes 0, a left row.
        type = 1;
        if (immp.localTimeStamp == 0
                && !immp.getSenderId().equals(
                AppGlobals.getUSERPROXY(activity).getUid())) {
            type = 0;
        }
        // A business card adds 4 and takes priority over attachments. Otherwise any non-empty
        // attachment list adds 2, whether or not it holds a usable image. For example, another
        // user's card message is 4, and the user's own pending photo is 3.
        BizCardProxy biz = immp.getMessage().getBizCardProxy();
        if (biz != null) {
            type += 4;
        } else {
            boolean isImage = false;
            List<PhotoProxy> list = null;
            try {
                list = immp.getMessage().getAttachments();
            } catch (Throwable e) {
                // treated as a message without attachments
            } finally {
                // This check runs in finally, so a failure reading the attachments leaves list
                // null and the message counts as text.
                if (list != null && list.size() > 0)
                    isImage = true;
            }
            if (isImage) {
                type += 2;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 through 5, so ListView keeps one
        // recycle pool per layout and never hands a row to the wrong type.
        return 6;
    }
}
