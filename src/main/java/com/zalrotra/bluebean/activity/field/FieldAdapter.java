/*
 * Binds each post in the inherited whatsupDatas list to a recycled row. A row shows the sender's
 * avatar, name, job line and organization, expandable text, a video cover, up to nine photos in
 * three rows, the names of people who praised it, and up to five comment lines with clickable name
 * spans. getView reuses a ViewHolder cached in the row's tag, moves the shared firstTitleView
 * header into the row at position 0, then fills every field and wires fresh click handlers.
 * Actions go out through FieldActionListener, PraiseManager, HttpManager or by starting
 * ReplyActivity_ or ReportActivity. Before ReplyActivity_ starts, the post is parked in the static
 * pendingProxy.
 */
package com.zalrotra.bluebean.activity.field;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.field.network.PraiseManager;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.entity.im.VideoProxy;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.utils.ShareUtils;
import com.zalrotra.bluebean.utils.ThrottledClickListener;
import com.zalrotra.bluebean.widget.expandableTextView.ExpandableTextView;
import com.zalrotra.bluebean.widget.gallery.GalleryLauncher;

import java.util.List;

public class FieldAdapter extends WhatsUpAdapter {


    /**
     * Static hand-off slot shared by every instance. The click handlers that open ReplyActivity_
     * set it just before startActivity, and getSataicWhatsUpProxy reads and clears it.
     */
    public static WhatsUpProxy pendingProxy =  null;
    /**
     * Returns the parked post and nulls the slot. A second call returns null until another tap
     * sets it again.
     */
    public static WhatsUpProxy getSataicWhatsUpProxy() {
        WhatsUpProxy temp = pendingProxy ;
        pendingProxy = null;
        return temp;
    }


    private BaseFragmentActivity activity;
    /**
     * Receives the id of a post the server confirmed as deleted, through setValue. When this is
     * null, the success path of the delete request does nothing locally.
     */
    private ObservableValue dataHolder;
    /**
     * Expanded or collapsed flag per list position, handed to ExpandableTextView. It lives in the
     * adapter rather than the holder, so a recycled row shows the state of the position it now
     * displays, not of the one it showed before.
     */
    private final SparseBooleanArray expandStates;
    private FieldActionListener listener;
    /**
     * Overwritten on every getView with the bound post's praise list, so it only ever refers to
     * the most recently bound row.
     */
    private List<ReplyProxy> praiseProxys;
    boolean enabled = false;
    /**
     * Captured once at construction. The click handlers below instead compare against
     * AppGlobals.getUSERPROXY(activity) at tap time.
     */
    private String currentUid;
    private Tencent tencent;


    /**
     * Reads AppGlobals.currentUser.getUid(), so a current user has to be set before the adapter is
     * built; otherwise this throws a NullPointerException.
     */
    public FieldAdapter(BaseFragmentActivity context, ObservableValue holder,
                        FieldActionListener listener) {
        this.activity = context;
        this.dataHolder = holder;
        this.listener = listener;
        this.expandStates = new SparseBooleanArray();
        currentUid = AppGlobals.currentUser.getUid();
        // The SDK instance is created with the application context, so it does not keep a
        // reference to the activity.
        tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", this.activity.getApplicationContext());
    }

    /**
     * Rows carry no stable id, and every position reports 0. getItem returns null, so code that
     * needs the post reads whatsupDatas by position, as getView does.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public int getCount() {
        // Row count follows the inherited list directly, including the row that carries the shared
        // header at position 0.
        return whatsupDatas.size();
    }

    /**
     * Reports whether the one firstTitleView instance is a direct child of the row's ll_itemtop
     * container. The comparison is by reference, not equals. getView passes the container itself;
     * findViewById on a view whose own id matches returns that same view, so the lookup resolves
     * to v.
     */
    private boolean isTopItemAttached(View v) {
        ViewGroup checkView = (ViewGroup) v.
                findViewById(R.id.ll_itemtop);
        int childCount = checkView.getChildCount();
        boolean isContains = false;
        for(int i=0;i<childCount;i++) {
            if(firstTitleView == checkView.getChildAt(i)) {
                isContains = true;
            }
        }
        return isContains;
    }
    /**
     * Inserts the header at child index 1 of the container held in secondTitleView, after its
     * first existing child. It only does so when the header is not already there, because addView
     * on a view that already has this parent would throw IllegalStateException. secondTitleView
     * must be non-null when this runs.
     */
    private void attachTopItem() {
        ViewGroup checkView = (ViewGroup) secondTitleView.
                findViewById(R.id.ll_itemtop);
        int childCount = checkView.getChildCount();
        boolean isContent = false;
        for(int i=0;i<childCount;i++) {
            if(firstTitleView == checkView.getChildAt(i)) {
                isContent = true;
            }
        }
        if(!isContent) {
            checkView.addView(firstTitleView,1);
        }
    }
    /**
     * removeView on a view that is not a child is a no-op, so calling this when the header sits
     * elsewhere is harmless.
     */
    private void detachTopItem() {
        ViewGroup checkView = (ViewGroup) secondTitleView.
                findViewById(R.id.ll_itemtop);
        checkView.removeView(firstTitleView);
    }
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder mHolder;
        // Child views are looked up only for a freshly inflated row. A recycled row reuses the
        // holder from its tag, so every field below must be reset on each bind, or text,
        // visibility and listeners from the previously shown post would remain.
        if (view == null){
            mHolder = new ViewHolder();
            view = (ViewGroup) LayoutInflater.from(activity).inflate(
                    R.layout.field_all_item, null );
            mHolder.avatarImage = (ImageView) view.findViewById(R.id.field_all_pic);
            mHolder.profileLayout = (RelativeLayout) view.findViewById(R.id.field_all_profile_relative_layout);
            mHolder.nameText = (TextView) view.findViewById(R.id.field_all_name);
            mHolder.dataText = (TextView) view.findViewById(R.id.field_all_data);

            mHolder.orgTypeText = (TextView) view.findViewById(R.id.field_all_orgtype);

            mHolder.messageText = (ExpandableTextView) view.findViewById(R.id.text_msg);
            mHolder.picPanel = (LinearLayout) view.findViewById(R.id.pic_panel);
            mHolder.picRawOneLayout = (LinearLayout) view.findViewById(R.id.pic_raw_one);
            mHolder.picRawTwoLayout = (LinearLayout) view.findViewById(R.id.pic_raw_two);
            mHolder.picRawThreeLayout = (LinearLayout) view.findViewById(R.id.pic_raw_tri);

            // Nine fixed photo slots, indexes 0 to 8, matching the array size in ViewHolder. The
            // photo loop near the end fills or hides them by index.
            mHolder.pictures[0] = (ImageView) view.findViewById(R.id.pic_one);
            mHolder.pictures[1] = (ImageView) view.findViewById(R.id.pic_two);
            mHolder.pictures[2] = (ImageView) view.findViewById(R.id.pic_three);
            mHolder.pictures[2] = (ImageView) view.findViewById(R.id.pic_three);
            mHolder.pictures[3] = (ImageView) view.findViewById(R.id.pic_four);
            mHolder.pictures[4] = (ImageView) view.findViewById(R.id.pic_five);
            mHolder.pictures[5] = (ImageView) view.findViewById(R.id.pic_six);
            mHolder.pictures[6] = (ImageView) view.findViewById(R.id.pic_seven);
            mHolder.pictures[7] = (ImageView) view.findViewById(R.id.pic_eight);
            mHolder.pictures[8] = (ImageView) view.findViewById(R.id.pic_nine);

            // Five fixed comment-line slots. The comment loop writes slot i for the i-th reply, so
            // they limit how many replies a row can display.
            mHolder.commentLines[0] = (TextView) view.findViewById(R.id.tv_field_comment_line_one);
            mHolder.commentLines[1] = (TextView) view.findViewById(R.id.tv_field_comment_line_two);
            mHolder.commentLines[2] = (TextView) view.findViewById(R.id.tv_field_comment_line_three);
            mHolder.commentLines[3] = (TextView) view.findViewById(R.id.tv_field_comment_line_four);
            mHolder.commentLines[4] = (TextView) view.findViewById(R.id.tv_field_comment_line_five);
            mHolder.shareText = (TextView) view.findViewById(R.id.tv_shard_dynamic);
            mHolder.praisePanel = (LinearLayout) view.findViewById(R.id.ll_praise_dynamic);
            mHolder.praiseNumberText = (TextView) view.findViewById(R.id.tv_praise_number);
            mHolder.commentNumberText = (TextView) view.findViewById(R.id.tv_comment_number);
            mHolder.lineIcon = (ImageView) view.findViewById(R.id.iv_line);
            mHolder.praiseTopIcon = (ImageView) view.findViewById(R.id.iv_praise_top);
            mHolder.commentTopIcon = (ImageView) view.findViewById(R.id.iv_comment_top);
            mHolder.commentDynamicLayout = (LinearLayout) view.findViewById(R.id.ll_comment_dynamic);
            mHolder.commentListLayout = (LinearLayout) view.findViewById(R.id.ll_comment_list);
            mHolder.interactLayout = (LinearLayout) view.findViewById(R.id.ll_interact);
            mHolder.commentItemLayout = (LinearLayout) view.findViewById(R.id.ll_comment_item);
            mHolder.praiseListLayout = (LinearLayout) view.findViewById(R.id.ll_praise_list);
            mHolder.allPraiseText = (TextView) view.findViewById(R.id.tv_all_praise);
            mHolder.allPraisePressText = (TextView) view.findViewById(R.id.tv_all_praise_press);
            mHolder.allCommentText = (TextView) view.findViewById(R.id.tv_all_comment);
            mHolder.sharedButton = view.findViewById(R.id.shared_btn);
            mHolder.titleText = (TextView) view.findViewById(R.id.field_all_title);
            mHolder.organizationText = (TextView) view.findViewById(R.id.field_all_organization);
            mHolder.videoImage = (ImageView) view.findViewById(R.id.videoimg);
            mHolder.videoPanel = view.findViewById(R.id.videopanel);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        // One header instance can have only one parent. Whichever row is bound to position 0
        // receives it, and secondTitleView remembers that row's container. For example, row A
        // shows position 0 and holds the header; after scrolling, A is recycled for position 7,
        // matches secondTitleView, so the header is removed and the reference cleared.
        if (firstTitleView != null) {
            View llTopView = view.findViewById(R.id.ll_itemtop);
            if (position == 0) {
                // A different container may still hold the header from an earlier bind. It is
                // removed there first so addView does not fail on a view that already has a
                // parent.
                if (!isTopItemAttached(llTopView)) {
                    if (secondTitleView != null) {
                        detachTopItem();
                    }
                }
                secondTitleView = llTopView;
                attachTopItem();
            } else {
                if (secondTitleView == llTopView) {
                    if (position != 0) {
                        detachTopItem();
                        secondTitleView = null;
                    }
                }
            }
        }

        // With a null list or a position past its end, the row is returned after the header
        // handling only, without binding any post data.
        if (whatsupDatas==null || whatsupDatas.size()<=position) {
            return view;
        }

        final WhatsUpProxy proxy = whatsupDatas.get(position);

        //设置标题
        mHolder.titleText.setText("");
        mHolder.organizationText.setText("");
        // getSenderProfile() is dereferenced without a check, while a null job simply leaves all
        // three strings empty.
        ProfileJob senderJob = proxy.getSenderProfile().getJob();
        String senderOrganization = "";
        String senderTitle = "";
        String senderDerpartment = "";
        if (senderJob != null) {
            senderOrganization = senderJob.getOrganization(); //企业名称
            // isEmpty treats both null and "" as empty, so the organization text is never null.
            if (TextUtils.isEmpty(senderOrganization)) {
                senderOrganization = "" ;
            }
            senderTitle = senderJob.getTitle();
            if(senderTitle ==null) {
                senderTitle = "";
            }
            // Job line composition: title "Engineer" with department "R&D" gives "Engineer | R&D".
            // An empty or null title with "R&D" gives just "R&D". An empty department leaves the
            // title alone.
            senderDerpartment = senderJob.getDepartment();
            if(!TextUtils.isEmpty(senderDerpartment)) {
                if (senderTitle.equals("")) {
                    senderTitle += senderDerpartment;
                } else {
                    senderTitle += " | " + senderDerpartment;
                }
            }
        }

        mHolder.titleText.setText(senderTitle);
        mHolder.organizationText.setText(senderOrganization);

        //判断评论数
        int replyCount = proxy.getReplyCount();
        // Zero or a negative reply count shows only the label. Otherwise the count is appended
        // with no separator, for example the label followed by 3.
        if (replyCount <= 0) {
            mHolder.commentNumberText.setText(activity.getString(R.string.comment_text));
        } else {
            mHolder.commentNumberText.setText(activity.getString(R.string.comment_text) + proxy.getReplyCount());
        }

        // A new listener is set on every bind because a recycled row may now show a different
        // post. The anonymous class captures this bind's final proxy.
        mHolder.sharedButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Drops the tap when isClickTooFast reports a repeat within its interval.
                if (AppContext.isClickTooFast())
                    return;
                String mUrl = null;
                // The photo chain throws if the profile or photo is missing. The exception is only
                // logged, mUrl stays null, and the finally block still opens the share sheet.
                try {
                    mUrl = proxy.getSenderProfile().getPhoto().giveBestUrlForThum();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    String shareUrl = ImageFileUtils.getValidPicassoStr(mUrl);
                    // When getValidPicassoStr returns the "noURL" marker, a fixed logo image is
                    // shared instead.
                    if (shareUrl.equals("noURL")){
                        shareUrl = "http://site.example/img/logo/512.png";
                    }
                    // Share title is the sender's name followed by a string resource. The link
                    // carries the post id as its tid parameter, and the description comes from
                    // giveWechatLine.
                    ShareUtils.showShare(activity,
                            Profile.giveName(proxy.getSenderProfile()) + activity.getResources().getString(R.string.blue_bean_activity)
                            ,"https://mobile.example:9443/assets/ent/public/share/trends.html?tid=" + proxy.getId()
                            ,Profile.giveWechatLine(proxy.getSenderProfile()),shareUrl,null,null);
                }
            }
        });

        mHolder.commentDynamicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null receiver uid addresses the reply to the post itself. Tapping a comment's
                // text (further down) passes that comment sender's uid instead.
                listener.openReplyPanel("  添加评论...", proxy, null);
            }
        });

        //判断赞和评论有无
        if(proxy.getPraiseProxys().size() <= 0 && proxy.getReplyProxys().size() <= 0) {
            // The interaction area hides only when both the praise and the reply lists are empty.
            // This decision uses list sizes, while the separator below uses the server-side
            // counts.
            mHolder.interactLayout.setVisibility(View.GONE);
        } else {
            mHolder.interactLayout.setVisibility(View.VISIBLE);
        }

        //赞或评论无则隐藏分隔线
        if(proxy.getPraiseCount() > 0 && proxy.getReplyCount() > 0) {
            // The separator appears only when both counts are positive. For example, 2 praises and
            // 0 replies hides it.
            mHolder.lineIcon.setVisibility(View.VISIBLE);
        } else {
            mHolder.lineIcon.setVisibility(View.GONE);
        }

        //设置一列赞名字
        praiseProxys = proxy.getPraiseProxys();
        //设置赞数量
        if (proxy.getPraiseCount() <= 0) {
            // A zero count shows the label text; otherwise just the number is shown.
            mHolder.praiseNumberText.setText(activity.getString(R.string.parise_text));
        } else {
            mHolder.praiseNumberText.setText(""+proxy.getPraiseCount());
        }

        //点赞按钮点击的默认样式控制
        TextView textView = mHolder.praiseNumberText;
        // Initial style mirrors isIsPraised: red text and the pressed icon when the current user
        // has already praised the post.
        ImageView topImage = mHolder.praiseTopIcon;
        // Both values are snapshots taken at bind time. The click handler branches on ispraise,
        // not on the live proxy state.
        final boolean ispraise = proxy.isIsPraised();
        final int praiseCount = proxy.getPraiseCount();
        if(ispraise) {
            textView.setTextColor(activity.getResources().getColor(R.color.del_red));
            topImage.setBackgroundResource(R.drawable.field_parise_pressed);
        } else {
            textView.setTextColor(activity.getResources().getColor(R.color.dark_brown));
            topImage.setBackgroundResource(R.drawable.field_parise);
        }

        final ViewHolder holder = mHolder;
        //点赞 当前用户已经点赞 再次点赞取消 初始点赞行为为点赞
        mHolder.praisePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rapid-tap guard as the share button.
                if (AppContext.isClickTooFast())
                    return;
                //点赞或取消点赞
                if (!ispraise) {
                    // Not yet praised: switch to the red text and pressed icon, then play the pop
                    // animation.
                    holder.praiseNumberText.setTextColor(activity.getResources().getColor(R.color.del_red));
                    holder.praiseTopIcon.setBackgroundResource(R.drawable.field_parise_pressed);
                    //点赞动画设置
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.4f,1.0f,1.4f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
                    // Scale runs from 1.4 to 1.0 on both axes, pivoting at the icon's own center
                    // (0.5 relative to itself), over 1000 ms, so the icon appears to pop and
                    // settle.
                    scaleAnimation.setDuration(1000);
                    holder.praiseTopIcon.startAnimation(scaleAnimation);
                } else {
                    // Already praised: revert to the neutral colour and icon, with no animation.
                    holder.praiseNumberText.setTextColor(activity.getResources().getColor(R.color.dark_brown));
                    holder.praiseTopIcon.setBackgroundResource(R.drawable.field_parise);
                }
                // The same PraiseManager call is made in both branches, so the direction is left
                // to PraiseManager. Locally only the colour and icon change; the number text is
                // not updated here.
                PraiseManager.getInstance().addPraise(proxy);
            }
        });

        //判读赞人员数
        if(proxy.getPraiseProxys().size() <= 0) {
            // The name list row is hidden when the post has no praise entries.
            mHolder.praiseListLayout.setVisibility(View.GONE);
        }else {
            mHolder.praiseListLayout.setVisibility(View.VISIBLE);
        }

        //如果最后的赞name大于5个则显示点击查看
        if (mHolder.praiseListLayout.getVisibility() == View.VISIBLE) {
            // Builds "name, " for each praise entry in list order.
            StringBuffer strparise = new StringBuffer();
            for (ReplyProxy praise : praiseProxys) {
                // An entry whose sender name is empty falls back to the post sender's name.
                if (TextUtils.isEmpty(Profile.giveName(praise.getSenderProfile()))) {
                    strparise.append(Profile.giveName(proxy.getSenderProfile()) + ", ");
                } else {
                    strparise.append(Profile.giveName(praise.getSenderProfile()) + ", ");
                }
            }
            // 去掉末尾的逗号
            String praiseNames = strparise.toString().trim();
            // trim drops the trailing space and substring drops the last comma: "Ann, Bo, "
            // becomes "Ann, Bo," and then "Ann, Bo".
            mHolder.allPraiseText.setText(praiseNames.substring(0, praiseNames.length() - 1));
            // From five praises upward, a tappable suffix made of two string resources around the
            // total count is shown, for example with a count of 12. Below five it is hidden.
            if (praiseCount >= 5) {
                mHolder.allPraisePressText.setText(activity.getResources().getString(R.string.and) + proxy.getPraiseCount()
                        + activity.getResources().getString(R.string.person));
                mHolder.allPraisePressText.setVisibility(View.VISIBLE);
            } else {
                mHolder.allPraisePressText.setVisibility(View.GONE);
            }
        }
        // Tapping the suffix opens ReplyActivity_ in praise mode, type 1. Here the post is read
        // from whatsupDatas by position at tap time, not from the captured proxy.
        mHolder.allPraisePressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ReplyActivity_.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("praise", whatsupDatas.get(position));
                pendingProxy = whatsupDatas.get(position);
                mBundle.putInt("type", 1);
                intent.putExtras(mBundle);
                activity.startActivity(intent);
                // Slide-in transition for the new screen; push_stay is applied to the screen being
                // left.
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
            }
        });

        //取得评论list
        final List<ReplyProxy> commentList = proxy.getReplyProxys();
        // A null or empty reply list hides the whole comment block. In that case the slot contents
        // are left as they were.
        if (commentList != null && commentList.size() > 0) {
            mHolder.commentListLayout.setVisibility(View.VISIBLE);
            // Each reply takes slot i. With five slots, this relies on the reply list holding at
            // most five entries.
            for (int i = 0; i < commentList.size(); i++) {
                final ReplyProxy comment = commentList.get(i);
                final ReplyProxy finalComment = comment;
                String commentId = comment.getId(); //评论 id
                // Re-shown because this slot may have been hidden while the row displayed a post
                // with fewer comments.
                mHolder.commentLines[i].setVisibility(View.VISIBLE);
                //长按删除 评论内容
                mHolder.commentLines[i].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (AppGlobals.getUSERPROXY(activity).getUid().equals(finalComment.getSenderuId())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            String shareText = activity.getString(R.string.del_btn);
                            String[] item = {shareText};
                            builder.setItems(item, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog has a single item, so which 0 is the delete entry
                                    // and hands the post and comment to the listener.
                                    switch (which) {
                                        case 0:
                                            listener.deleteReply(proxy, finalComment);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            // show() builds and displays the dialog, and a touch outside it
                            // dismisses it.
                            AlertDialog dialog = builder.show();
                            dialog.setCanceledOnTouchOutside(true);
                            return true;
                        }
                        return false;
                    }
                });
                // The line is built with append below. Clearing it first keeps a recycled row from
                // accumulating spans from earlier binds.
                mHolder.commentLines[i].setText("");


                // A line reads sender name, optional reply word plus receiver name, then ":
                // message", for example Ann, reply, Bo, ": thanks". Without a receiver uid, both
                // middle parts are empty strings.
                String ssName_text = Profile.giveName(comment.getSenderProfile()); //发贴人
                String context_text = ": " + comment.getMessage().getTextMsg(); //评论内容
                SpannableString context = new SpannableString(context_text);
                String hf_text;
                String reName_text;
                if (TextUtils.isEmpty(comment.getReceiveruId())) {
                    hf_text = "";
                    reName_text = "";
                } else {
                    hf_text = activity.getString(R.string.reply_text);
                    reName_text = Profile.giveName(comment.getReceiverProfile());
                }
                SpannableString ssName = new SpannableString(ssName_text);
                SpannableString reName = new SpannableString(reName_text); //回复人
                SpannableString hf = new SpannableString(hf_text); //回复 二字

                //设置发贴人名片跳转点击事件
                ssName.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(activity.getResources().getColor(R.color.field_text1));
                    }

                    @Override
                    public void onClick(View widget) {
                        if (finalComment.getSenderbId() != null) {
                            ContactLauncher.openContactActivityByGet(activity,
                                    "contacts/MBGetContactProxyByBId/"+finalComment.getSenderbId(),finalComment.getSenderuId());
                        }
                    }
                }, 0, ssName_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mHolder.commentLines[i].append(ssName);

                // This span's click does nothing; it only colours the reply word with field_text2.
                // When there is no receiver, it spans the empty range 0 to 0.
                hf.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(activity.getResources().getColor(R.color.field_text2));
                    }

                    @Override
                    public void onClick(View widget) {

                    }
                }, 0, hf_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mHolder.commentLines[i].append(hf);

                //设置回复人名片跳转点击事件
                reName.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(activity.getResources().getColor(R.color.field_text1));
                    }

                    @Override
                    public void onClick(View widget) {
                        if (finalComment.getReceiverbId() != null) {
                            ContactLauncher.openContactActivityByGet(activity,
                                    "contacts/MBGetContactProxyByBId/"+finalComment.getReceiverbId(),finalComment.getReceiveruId());
                        }
                    }
                }, 0, reName_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mHolder.commentLines[i].append(reName);

                //监视发表评论行为 设置回复内容点击事件 默认回复当前人
                context.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(activity.getResources().getColor(R.color.field_text2));
                    }

                    @Override
                    public void onClick(View widget) {
                        //如果点击为自己的评论则不响应
                        if (!AppGlobals.getUSERPROXY(activity).getUid().equals(finalComment.getSenderuId())) {
                            listener.openReplyPanel(activity.getString(R.string.reply_text) +
                                            Profile.giveName(finalComment.getSenderProfile()),
                                    proxy, finalComment.getSenderuId());
                        }
                    }
                }, 0, context_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mHolder.commentLines[i].append(context);

                //设置评论显示模式
                mHolder.commentLines[i].setHighlightColor(0x00000000);
                // Without LinkMovementMethod the ClickableSpans would receive no taps. The fully
                // transparent highlight colour set just before keeps a tapped span from being
                // tinted.
                mHolder.commentLines[i].setMovementMethod(LinkMovementMethod.getInstance());
            }

            //评论
            if (proxy.getReplyCount() > 5) {
                // The all-comments link shows only when the server count exceeds the five slots.
                // For example, 7 replies with 5 displayed shows it.
                mHolder.allCommentText.setVisibility(View.VISIBLE);
            } else {
                mHolder.allCommentText.setVisibility(View.GONE);
            }
            //将后续的评论设置为不可见
            for (int i = commentList.size(); i < 5; i++) {
                // Unused slots are hidden and cleared. For example, 2 comments hides slots 2, 3
                // and 4.
                mHolder.commentLines[i].setVisibility(View.GONE);
                mHolder.commentLines[i].setText("");
            }
        } else {
            mHolder.commentListLayout.setVisibility(View.GONE);
        }

        // 全部评论
        mHolder.allCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ReplyActivity_ in comment mode, type 2, the same target as tapping the
                // header block below.
                Intent intent = new Intent(activity, ReplyActivity_.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("praise", proxy);
                mBundle.putInt("type", 2);
                intent.putExtras(mBundle);
                // Parked before startActivity so the post is already in the slot when
                // ReplyActivity_ starts.
                pendingProxy = whatsupDatas.get(position);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
            }
        });



        //设置发贴人图标
        String userpic = null ;
        // A missing profile or photo makes this throw. The exception is swallowed and a null URL
        // goes to getValidPicassoStr.
        try{
            userpic = proxy.getSenderProfile().getPhoto().giveBestUrlForThum();
        }catch (Exception e){
        }
        // Type 0 posts use the create_org2 placeholder, and all others use create_avatar_trans.
        // Both are centre-cropped to 110 by 110 and drawn as a circle.
        if (proxy.getType() == 0) {
            Picasso.with(activity).load(ImageFileUtils.getValidPicassoStr(userpic))
                    .placeholder(R.drawable.create_org2).centerCrop().resize(110,110).transform(new CircleTransform()).into(mHolder.avatarImage);
        } else {
            Picasso.with(activity).load(ImageFileUtils.getValidPicassoStr(userpic))
                    .placeholder(R.drawable.create_avatar_trans).centerCrop().resize(110,110).transform(new CircleTransform()).into(mHolder.avatarImage);
        }
        // A background picked from the sender id by ResourceUtils is drawn behind the circular
        // image.
        mHolder.avatarImage.setBackgroundResource(ResourceUtils.resourceId(proxy.getSenderId()));


        mHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing when bIdStr is null. Type 0 opens the company contact view, and
                // other types open a personal contact with the sender id.
                if (proxy.getbIdStr() != null) {
                    if (proxy.getType() == 0) {
                        ContactLauncher.openComContactActivityByGet(activity,
                                "contacts/MBGetContactProxyByBId/"+proxy.getbIdStr(),false);
                    } else {
                        ContactLauncher.openContactActivityByGet(activity,
                                "contacts/MBGetContactProxyByBId/"+proxy.getbIdStr(),proxy.getSenderId());
                    }
                }
            }
        });

        //设置管理 作者 名字
        String username = null;
        // Any exception from giveName is logged and leaves username null. setText(null) then shows
        // an empty name.
        try{
            username = Profile.giveName(proxy.getSenderProfile());
        }catch (Exception e){
            e.printStackTrace();
        }
        mHolder.nameText.setText(username);

        //设置动态发布时间
        mHolder.dataText.setText(DateUtils.longDateToString(proxy.getSentTime(), activity));


        //设置动态文本消息
        String textmsg = proxy.giveTextMsg();
        // Null text becomes empty so the widget always gets a string.
        if (textmsg == null) {
            textmsg = "";
        }
        // Passing the shared state array and the position lets the widget look up and record the
        // expansion for this position rather than for the recycled view.
        mHolder.messageText.setText(textmsg, expandStates, position);

        //设置视频内容
        final VideoProxy video = proxy.giveVideo();
        // A post without video hides the panel. Otherwise the cover comes from
        // getCoverIcon().giveBestOrigin(), which is dereferenced without a check.
        if (video == null) {
            mHolder.videoPanel.setVisibility(View.GONE);
        } else {
            String videoCoverUrl = video.getCoverIcon().giveBestOrigin();
            Picasso.with(activity).load(ImageFileUtils.getValidPicassoStr(videoCoverUrl)).placeholder(R.drawable.create_pic).into(mHolder.videoImage);
            // The listener is re-checked at tap time before the video is handed over.
            mHolder.videoPanel.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onActivityOpenClick() {
                    if (listener != null) {
                        listener.onStartVideo(video);
                    }
                }
            });
            mHolder.videoPanel.setVisibility(View.VISIBLE);

        }


        //设置动态图片
        final List<PhotoProxy> artlist = proxy.giveAttachments();
        // The photo area is shown as soon as there is at least one attachment.
        if(artlist.size() > 0) {
        	mHolder.picPanel.setVisibility(View.VISIBLE);
        } else {
        	mHolder.picPanel.setVisibility(View.GONE);
        }

        // The organization-type label appears only for type 0 posts; every other type hides it.
        if(proxy.getType()==0){
        	mHolder.orgTypeText.setVisibility(View.VISIBLE);
        }else if(proxy.getType()==1){
        	mHolder.orgTypeText.setVisibility(View.GONE);
        }else{
        	mHolder.orgTypeText.setVisibility(View.GONE);
        }
        // The thresholds treat each row as three slots. Four to six photos add row two, and seven
        // or more add row three. For example, 5 photos shows rows one and two.
        if (artlist.size() > 3) {
            mHolder.picRawTwoLayout.setVisibility(View.VISIBLE);
        } else {
            mHolder.picRawTwoLayout.setVisibility(View.GONE);
        }

        if (artlist.size() > 6) {
            mHolder.picRawThreeLayout.setVisibility(View.VISIBLE);
        } else {
            mHolder.picRawThreeLayout.setVisibility(View.GONE);
        }
        // Full-size URLs are capped at nine, so 12 attachments give 9 entries. The same array is
        // shared by every photo tap, and the gallery opens all of them starting at the tapped
        // index.
        final String[] picarray = new String[Math.min(artlist.size(), 9)];
        for (int j = 0; j < Math.min(artlist.size(), 9); j++) {
            picarray[j] = ImageFileUtils.getValidPicassoStr(artlist.get(j).getUrlOrigin());
        }
        final String[] pic = picarray;
        // Thumbnails for long pictures use giveBestOrigin, and others use giveBestMedium.
        for (int i = 0; i < 9; i++) {
            if (i < artlist.size()) {
                final int pospic = i;
                final PhotoProxy photoProxy = artlist.get(i);
                mHolder.pictures[i].setVisibility(View.VISIBLE);
                String urlthum;
                if(photoProxy.isLongPic()){
                    urlthum =ImageFileUtils.getValidPicassoStr(photoProxy.giveBestOrigin());
                }else {
                    urlthum =ImageFileUtils.getValidPicassoStr(photoProxy.giveBestMedium());
                }
                Picasso.with(activity).load(urlthum).placeholder(R.drawable.create_pic).into(mHolder.pictures[i]);
                // pospic is the slot index, used as the gallery's starting position.
                mHolder.pictures[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GalleryLauncher.showInActivity(activity, pic, pospic);
					}
				});
            } else {
                // Slots past the attachment count are hidden so a recycled row does not show old
                // photos.
                mHolder.pictures[i].setVisibility(View.GONE);
            }
        }

        // Tapping the post header opens the detail screen in comment mode, type 2.
        mHolder.profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ReplyActivity_.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("praise", proxy);
                mBundle.putInt("type", 2);
                intent.putExtras(mBundle);
                pendingProxy = whatsupDatas.get(position);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
            }
        });

        mHolder.profileLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press on your own post asks for confirmation before deleting it. On anyone
                // else's post it opens ReportActivity instead.
                if(proxy!=null && proxy.getSenderId()!=null &&
                        proxy.getSenderId().equals(AppGlobals.getUSERPROXY(activity).getUid())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.tips_comfirm_del_field));
                    builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setPositiveButton(activity.getString(R.string.del_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends a GET to the delete endpoint with the post id in the path and
                            // empty parameters, and parses the reply as a ResultBean.
                            HttpManager.getInstance(activity).get(activity,
                                    "https://mobile.example:9443/mybiz/whatsups/MBDelWhatsUp/" + proxy.getId(),
                                    new RequestParams(), new ResponseHandler(ResultBean.class) {
                                @Override
                                public void onSuccess(Object obj) {
                                    super.onSuccess(obj);
                                    ResultBean rb = (ResultBean) obj;
                                    // Code 0 means success: the deleted id is published to
                                    // dataHolder and the deletion is announced through
                                    // ActivityRegistry. Any other code shows the server's error
                                    // reason in a long toast.
                                    if (rb.getCode() == 0) {
                                        if(dataHolder != null) {
                                            dataHolder.setValue(proxy.getId());
                                            ActivityRegistry.announceDel(proxy);
                                        }
                                    } else {
                                        Toast.makeText(activity, "" + rb.getErrorreason(),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onFail(Object obj) {
                                    super.onFail(obj);
                                    // A transport failure shows a generic string resource in a
                                    // long toast.
                                    Toast.makeText(activity, activity.getString(R.string.HSTR_FAIL),
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                    AlertDialog ta = builder.show();
                    ta.setCanceledOnTouchOutside(true);
                }else {
                    Intent intent = new Intent(activity, ReportActivity.class);
                    intent.putExtra("wid", proxy.getId());
                    // SINGLE_TOP reuses a ReportActivity already at the top of the task instead of
                    // stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
                }
                // Both branches consume the long press, so it does not also trigger the header's
                // click.
                return true;
            }
        });
        return view;
    }

    /**
     * Callbacks into the hosting screen. In this class only deleteReply, openReplyPanel and
     * onStartVideo are called.
     */
    public static interface FieldActionListener {
        boolean isSendingPraise();

        void setSendingPraise(boolean b);

        void deleteReply(WhatsUpProxy proxy, ReplyProxy comment);

        void openReplyPanel(String replyHint, WhatsUpProxy whatsUpProxy, String senderuId);

        void closeReplyPanel();

        void addReply(String replyText, String senderuId, WhatsUpProxy whatsUpProxy);

        void addPraise(WhatsUpProxy praiseProxy);

        void onStartVideo(VideoProxy message);
    }

    /**
     * Per-row cache of child views stored in the row's tag. The array sizes fix the number of
     * photo slots at nine and comment slots at five.
     */
    class ViewHolder {
        ImageView avatarImage;
        TextView dataText;
        TextView orgTypeText;
        RelativeLayout profileLayout;
        TextView nameText;
        ExpandableTextView messageText;
        LinearLayout picPanel;
        LinearLayout picRawOneLayout;
        LinearLayout picRawTwoLayout;
        LinearLayout picRawThreeLayout;
        ImageView[] pictures = new ImageView[9];
        TextView[] commentLines = new TextView[5];

        LinearLayout commentListLayout;
        LinearLayout interactLayout;
        LinearLayout commentItemLayout;
        LinearLayout praiseListLayout;
        TextView allPraiseText;
        TextView allPraisePressText;
        TextView allCommentText;
        TextView titleText;
        TextView organizationText;


        TextView shareText;
        LinearLayout praisePanel;
        TextView praiseNumberText;
        TextView commentNumberText;
        View sharedButton;
        ImageView lineIcon;
        ImageView praiseTopIcon;
        ImageView commentTopIcon;
        LinearLayout commentDynamicLayout;
        ImageView videoImage;
        View videoPanel;

        boolean expanded = false;
    }
}
