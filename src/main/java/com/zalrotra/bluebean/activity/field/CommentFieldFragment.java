/*
 * Shows one post (sender, text, pictures, video, praise and comment counts) as the header of a
 * load-more list, and fills that list with replies of one type. Each load first reads cached
 * replies from the local database on a background thread and merges them into the adapter's list
 * on the UI thread. It then asks the host ReplyActivity for the next server page after headTime. A
 * server page rewrites the matching cache ranges under the shared lock, and a UI-thread runnable
 * trims stale entries and merges the page by send time with ReplyListHelper. The host must be a
 * ReplyActivity and the post must be set before onCreateView, since header setup reads both;
 * setReplyType must come before onActivityCreated because the type picks the cache rows and the
 * ObserverHub key.
 */
package com.zalrotra.bluebean.activity.field;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.ReplyAdapter;
import com.zalrotra.bluebean.activity.field.network.ReplyRestClient;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.cache.document.ReplyCache;
import com.zalrotra.bluebean.cache.document.WhatsUpProxyCache;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.ProfileName;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.entity.im.VideoProxy;
import com.zalrotra.bluebean.fragments.BaseFragment;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.ObserverHub;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.utils.ShareUtils;
import com.zalrotra.bluebean.utils.ThrottledClickListener;
import com.zalrotra.bluebean.widget.expandableTextView.ExpandableTextView;
import com.zalrotra.bluebean.widget.gallery.GalleryLauncher;
import com.zalrotra.bluebean.widget.hsloadmore.BeanLoadingDrawable;
import com.zalrotra.bluebean.widget.hsloadmore.LoadMoreListView;
import com.zalrotra.bluebean.widget.hsloadmore.OnLoadMoreListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * 动态详情评论
 */

@EFragment
public class CommentFieldFragment extends BaseFragment {

    public static String fieldConfigKey = "fieldConfig";
    private ImageView avatarView;
    private TextView nameText;
    private TextView dataText;
    private TextView orgTypeText;
    private TextView titleText;
    private TextView organizationText;
    private ExpandableTextView messageText;
    private LinearLayout picPanel;
    private LinearLayout picRowOne;
    private LinearLayout picRowTwo;
    private LinearLayout picRowThree;
    private Tencent tencent;

    private TextView shardText;
    private View videoPanel;
    private ImageView videoImage;

    private LoadMoreListView listView;
    private ProgressBar progressBar;
    private ReplyAdapter listAdapter;
    private View rootView;

    private LinearLayout shardFooterLayout;

    private TextView expandCollapseText;
    /**
     * Monitor held while a load reads the cache and while a server page rewrites the cache, so the
     * two never interleave; getMyLockOne exposes it.
     */
    private Object lock = new Object();
    /**
     * Reply type string passed to every ReplyCache query and delete; it pairs with replyTypeCode,
     * and setReplyType sets both together.
     */
    private String replyTypeString = "REPLY";
    /**
     * Numeric reply type: it selects the tab indicator (0, 1 or 2), goes to the host's server
     * request and forms part of the ObserverHub key; code 1 also makes undoReply return without
     * doing anything.
     */
    private int replyTypeCode = 2;
    /**
     * Set only when the attaching activity is a ReplyActivity; header inflation, server paging and
     * most click handlers dereference it.
     */
    private ReplyActivity hostActivity;
    public List<ReplyProxy> replyList = new ArrayList<>();
    /**
     * Set after each server page: true when the page held fewer than 20 replies, and then handed
     * to the list view when loading finishes.
     */
    public boolean noMoreData = false;
    private TextView praiseCountAltText;
    private TextView commentCountText;
    private LinearLayout praiseLayout;
    private LinearLayout commentLayout;
    private PullToRefreshLayout refreshLayout;

    /**
     * Nine thumbnail slots in display order, three per picture row; onCreateView fills them and
     * setFieldDate shows or hides each one.
     */
    private ImageView[] picViewsArray = new ImageView[9];
    private ImageView tabSelect1;
    private ImageView tabSelect2;
    private ImageView tabSelect3;

    private SparseBooleanArray tabSelection;
    /**
     * Lower time bound sent with each backward server request. It starts from a fixed constant
     * parsed in onActivityCreated, then moves to the send time of the last reply in each non-empty
     * page.
     */
    private long headTime = 0;
    /**
     * Largest send time merged into the adapter list so far, from either the cache or the server;
     * it is the time bound for the next cache query.
     */
    private long tailTime = 0;
    /**
     * Keeps server requests from overlapping: cleared when a request starts, and set again when it
     * ends with a result or a failure.
     */
    private volatile boolean loadingBackward = true;

    private RelativeLayout profileLayout;

    private TextView allPraiseText;

    /**
     * True until the first server page arrives; only that page clears cached replies older than
     * its first entry.
     */
    private boolean firstLoad = true;
    /**
     * Lets removeFooterData act only once, on the first call it gets.
     */
    private boolean firstFooter = true;

    /**
     * Returns the monitor that guards cache reads and writes in this fragment.
     */
    public Object getMyLockOne() {
        return lock;
    }

    public ReplyAdapter getmListAdapter() {
        return listAdapter;
    }

    /**
     * Edits the adapter list locally for the current user's praise. True appends a placeholder
     * reply built from the user's id, photo and job, with the localized label as name and the
     * current time. False removes every reply whose trimmed sender id equals the user's trimmed
     * id.
     */
    @Deprecated
    public void addedOrRemovedTempMyPraise(boolean s) {
        if (s) {
            ReplyProxy reply = new ReplyProxy();
            reply.setSenderuId(AppGlobals.currentUser.getUid());
            reply.setSendTime(System.currentTimeMillis());
            Profile profile = new Profile();
            ProfileName profileName = new ProfileName();
            profileName.setDefaultDisplayName(getActivity().getResources().getString(R.string.tab_me_text));
            profile.setName(profileName);
            profile.setPhoto(AppGlobals.currentUser.getProfile().getPhoto());
            profile.setJob(AppGlobals.currentUser.getProfile().getJob());
            reply.setSenderProfile(profile);
            listAdapter.replies.add(reply);
        } else {
            Iterator<ReplyProxy> lt = listAdapter.replies.iterator();
            while (lt.hasNext()) {
                ReplyProxy rp = lt.next();
                String uid = rp.getSenderuId();
                if (uid != null && uid.trim().equals(AppGlobals.currentUser.getUid().trim())) {
                    lt.remove();
                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Removes every reply whose trimmed sender id matches the current user and, when type is true,
     * appends the given reply in their place, then redraws the list.
     */
    @Deprecated
    public void addedOrRemoveedMyPraise(ReplyProxy aor, boolean type) {
        Iterator<ReplyProxy> lt = listAdapter.replies.iterator();
        while (lt.hasNext()) {
            ReplyProxy rp = lt.next();
            String uid = rp.getSenderuId();
            if (uid != null && uid.trim().equals(AppGlobals.currentUser.getUid().trim())) {
                lt.remove();
            }
        }
        if (type) {
            listAdapter.replies.add(aor);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Both values must be set before onActivityCreated: the string selects cache rows, and the
     * code selects the tab, the server query and the observer key.
     */
    public void setReplyType(String typeString, int type) {
        replyTypeString = typeString;
        replyTypeCode = type;
    }

    private WhatsUpProxy whatsUpProxy;

    public void setWhatsUpProxy(WhatsUpProxy proxy) {
        this.whatsUpProxy = proxy;
    }

    /**
     * Builds a ReplyFragment and hands it the post; the post has to be in place before the view is
     * created.
     */
    public static ReplyFragment newInstance(WhatsUpProxy proxy) {
        ReplyFragment mc = new ReplyFragment();
        mc.setWhatsUpProxy(proxy);
        return mc;
    }

    /**
     * Rewrites the comment label as the localized prefix followed by the post's current reply
     * count, on the UI thread.
     */
    @UiThread
    public void changeCommentsCount() {
        commentCountText.setText(getActivity().getResources().getString(R.string.comment) + whatsUpProxy.getReplyCount());
    }

    /**
     * Refreshes the comment label, then the praise color, icon and count, all from the post.
     */
    @UiThread
    public void flushCounts() {
        commentCountText.setText(getActivity().getResources().getString(R.string.comment) + whatsUpProxy.getReplyCount());

        changePraiseViews();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other kind of host leaves hostActivity null.
        if (activity instanceof ReplyActivity) {
            hostActivity = (ReplyActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the application context rather than from the activity.
        tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getActivity().getApplicationContext());

        tabSelection = new SparseBooleanArray(1);
        tabSelection.put(0, true);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reply list lives in the inflated layout; the post is a list header inflated below,
        // so it scrolls with the replies.
        rootView = inflater.inflate(R.layout.comment_all_fragment, null);

        listView = (LoadMoreListView) rootView.findViewById(R.id.all_list);
        progressBar = (ProgressBar) rootView.findViewById(R.id.commentb_pbar);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refreshlayout);
        // Inflated with the host activity as context, which is null unless onAttach received a
        // ReplyActivity.
        View headerView = View.inflate(hostActivity, R.layout.dynamic_comment_header, null);
        avatarView = (ImageView) headerView.findViewById(R.id.field_all_pic);
        nameText = (TextView) headerView.findViewById(R.id.field_all_name);
        dataText = (TextView) headerView.findViewById(R.id.field_all_data);
        orgTypeText = (TextView) headerView.findViewById(R.id.field_all_orgtype);
        messageText = (ExpandableTextView) headerView.findViewById(R.id.text_msg);

        picPanel = (LinearLayout) headerView.findViewById(R.id.pic_panel);
        expandCollapseText = (TextView) headerView.findViewById(R.id.expand_collapse);
        picRowOne = (LinearLayout) headerView.findViewById(R.id.pic_raw_one);
        picRowTwo = (LinearLayout) headerView.findViewById(R.id.pic_raw_two);
        picRowThree = (LinearLayout) headerView.findViewById(R.id.pic_raw_tri);

        picViewsArray[0] = (ImageView) headerView.findViewById(R.id.pic_one);
        picViewsArray[1] = (ImageView) headerView.findViewById(R.id.pic_two);
        picViewsArray[2] = (ImageView) headerView.findViewById(R.id.pic_three);
        picViewsArray[3] = (ImageView) headerView.findViewById(R.id.pic_four);
        picViewsArray[4] = (ImageView) headerView.findViewById(R.id.pic_five);
        picViewsArray[5] = (ImageView) headerView.findViewById(R.id.pic_six);
        picViewsArray[6] = (ImageView) headerView.findViewById(R.id.pic_seven);
        picViewsArray[7] = (ImageView) headerView.findViewById(R.id.pic_eight);
        picViewsArray[8] = (ImageView) headerView.findViewById(R.id.pic_nine);

        shardFooterLayout = (LinearLayout) headerView.findViewById(R.id.ll_foot_shard_comment);
        shardText = (TextView) headerView.findViewById(R.id.tv_shard_dynamic);

        // praiseCountAltText and praiseCountText look up the same id, so both name the same view.
        praiseCountAltText = (TextView) headerView.findViewById(R.id.tv_praise_number);
        praiseIcon = (ImageView) headerView.findViewById(R.id.iv_praise_top);
        praiseCountText = (TextView) headerView.findViewById(R.id.tv_praise_number);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_comment_number);
        commentIcon = (ImageView) headerView.findViewById(R.id.iv_comment_top);

        praiseLayout = (LinearLayout) headerView.findViewById(R.id.ll_praise_dynamic);
        commentLayout = (LinearLayout) headerView.findViewById(R.id.ll_comment_dynamic);
        tabSelect1 = (ImageView) headerView.findViewById(R.id.iv_tab_select1);
        tabSelect2 = (ImageView) headerView.findViewById(R.id.iv_tab_select2);
        tabSelect3 = (ImageView) headerView.findViewById(R.id.iv_tab_select3);

        profileLayout = (RelativeLayout) headerView.findViewById(R.id.field_all_profile_relative_layout);
        allPraiseText = (TextView) headerView.findViewById(R.id.tv_all_praise);
        titleText = (TextView) headerView.findViewById(R.id.field_all_title);
        organizationText = (TextView) headerView.findViewById(R.id.field_all_organization);

        videoImage = (ImageView) headerView.findViewById(R.id.videoimg);
        videoPanel = headerView.findViewById(R.id.videopanel);
        // Order matters. setFieldDate fills the header and may swap in the host's post.
        // initCountStyles then resets the count colors and icon images. setPraiseState finally
        // reapplies the praise color and background from the post.
        setFieldDate();
        initCountStyles();
        showTabIndicator(replyTypeCode);
        setPraiseState(whatsUpProxy.isIsPraised()); 
        
        // Header and empty footer are added here, before onActivityCreated attaches the adapter.
        listView.addHeaderView(headerView);
        View footer = View.inflate(hostActivity, R.layout.all_comment_listview_emptyfooter, null);
        listView.addFooterView(footer);
        // Praise and comment taps go to the host activity, which serves as their
        // View.OnClickListener.
        praiseLayout.setOnClickListener(hostActivity);
        commentLayout.setOnClickListener(hostActivity);
        View sharedbtn = headerView.findViewById(R.id.shared_btn);
        sharedbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that come too soon after the previous one.
                if (!AppContext.isClickTooFast()) {
                    String tmpPath = null;
                    // The sender may have no profile or photo; any exception leaves tmpPath null,
                    // and the finally block still builds the share.
                    try {
                        tmpPath = whatsUpProxy.getSenderProfile().getPhoto().giveBestUrlForThum();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // A path that normalizes to the "noURL" marker is replaced with a fixed
                        // default image.
                        tmpPath = ImageFileUtils.getValidPicassoStr(tmpPath);
                        if (tmpPath.equals("noURL")) {
                            tmpPath = "http://site.example/img/logo/512.png";
                        }
                        // Shares the sender's name plus a localized suffix as title, a link built
                        // from the post id, a one-line sender summary and the image path.
                        ShareUtils.showShare(getActivity(), Profile.giveName(whatsUpProxy.getSenderProfile()) +
                                        getActivity().getResources().getString(R.string.blue_bean_activity),
                                "https://mobile.example:9443/assets/ent/public/share/trends.html?tid=" + whatsUpProxy.getId(),
                                Profile.giveWechatLine(whatsUpProxy.getSenderProfile()),
                                tmpPath,
                                null,
                                null);
                    }

                }
            }
        });
        return rootView;
    }

    /**
     * Red text and pressed background when praised, brown text and normal background otherwise;
     * unlike changePraiseViews, it leaves the count text alone.
     */
    private void setPraiseState(boolean ispraise) {
        if (ispraise) {
            praiseCountText.setTextColor(hostActivity.getResources().getColor(R.color.del_red));
            praiseIcon.setBackgroundResource(R.drawable.field_parise_pressed);
        } else {
            praiseCountText.setTextColor(hostActivity.getResources().getColor(R.color.dark_brown));
            praiseIcon.setBackgroundResource(R.drawable.field_parise);
        }
    }

    @UiThread
    public void notifyDataAndMoveToLast() {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // headTime starts from a fixed timestamp parsed with the same pattern used for the cache
        // bounds; if parsing fails, it stays 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String bigEndTime = "2000-0-0 0:00:00";
        try {
            headTime = sdf.parse(bigEndTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The adapter owns the replies list that every merge below edits.
        listAdapter = new ReplyAdapter(hostActivity, whatsUpProxy);
        listAdapter.setFragment(this);
        getString(R.string.Tp_nocomment);

        if (replyTypeCode == 1) {
            getString(R.string.Tp_nopraise);
        }
        // Each load-more event repeats the cache-then-server load; getReplys ignores the flag.
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoad() {
                getReplys(false);
            }
        });
        // Keeps the old drawable's bounds, so the custom loading drawable draws in the same area.
        Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
        progressBar.setIndeterminateDrawable(new BeanLoadingDrawable.Builder(getActivity()).text(getActivity().getResources().getString(R.string.HSTR_HOLDING)).build());
        progressBar.getIndeterminateDrawable().setBounds(bounds);
        listView.setDividerHeight(0);
        // The first load starts before the adapter is attached; the cache query runs in the
        // background and posts its result to the UI thread later.
        getReplys(false);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        // Registers the adapter and its list under a key built from the post id and type code.
        // ReplyListHelper returns the list it was given, so later merges keep this same list
        // object.
        ObserverHub.getObserver().registerReplyList(ObserverHub.makeKey(whatsUpProxy.getId(), "" + replyTypeCode), listAdapter.replies, listAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses the same post id and type code key as the registration, so replyTypeCode must not
        // change between the two calls.
        ObserverHub.getObserver().unregisterReplyList(ObserverHub.makeKey(whatsUpProxy.getId(), "" + replyTypeCode), listAdapter);

    }

    /**
     * Resets both counts to gray and sets both icon images; the comment count's color is set
     * twice, and the later value is the one shown.
     */
    private void initCountStyles() {
        praiseCountText.setTextColor(Color.parseColor("#828282"));
        praiseIcon.setImageResource(R.drawable.field_parise_imager_selector);

        commentCountText.setTextColor(Color.parseColor("#828282"));
        commentIcon.setImageResource(R.drawable.field_comment_pressed);
        commentCountText.setTextColor(Color.parseColor("#807f7f"));
    }

    /**
     * Hides all three indicators, then shows the one for type 0, 1 or 2; any other value leaves
     * all three hidden.
     */
    private void showTabIndicator(int type) {
        tabSelect1.setVisibility(View.INVISIBLE);
        tabSelect2.setVisibility(View.INVISIBLE);
        tabSelect3.setVisibility(View.INVISIBLE);

        switch (type) {
            case 0:
                tabSelect1.setVisibility(View.VISIBLE);
                break;
            case 1:
                tabSelect2.setVisibility(View.VISIBLE);
                break;
            case 2:
                tabSelect3.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private TextView praiseCountText;
    private ImageView praiseIcon;
    private ImageView commentIcon;

    /**
     * Recolors the praise icon and text from the post's praised flag and writes the post's praise
     * count.
     */
    public void changePraiseViews() {
        if (whatsUpProxy.isIsPraised()) {
            praiseCountText.setTextColor(hostActivity.getResources().getColor(R.color.del_red));
            praiseIcon.setBackgroundResource(R.drawable.field_parise_pressed);
        } else {
            praiseCountText.setTextColor(hostActivity.getResources().getColor(R.color.dark_brown));
            praiseIcon.setBackgroundResource(R.drawable.field_parise);
        }

        praiseCountText.setText(whatsUpProxy.getPraiseCount() + "");
    }

    /**
     * Same as changePraiseViews, but when the post is praised the icon also scales from 1.4 times
     * its size back to normal, around its center, over one second.
     */
    public void startAnimate() {
        if (whatsUpProxy.isIsPraised()) {
            praiseCountText.setTextColor(hostActivity.getResources().getColor(R.color.del_red));
            praiseIcon.setBackgroundResource(R.drawable.field_parise_pressed);

            ScaleAnimation animation = new ScaleAnimation(1.4f, 1f, 1.4f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1000);
            praiseIcon.startAnimation(animation);
        } else {
            praiseCountText.setTextColor(hostActivity.getResources().getColor(R.color.dark_brown));
            praiseIcon.setBackgroundResource(R.drawable.field_parise);
        }

        praiseCountText.setText(whatsUpProxy.getPraiseCount() + "");
    }

    /**
     * Deletes the cached post by id on a background thread; it is called after the server confirms
     * deletion.
     */
    @Background
    protected void removeWhatsupInDatabases(String id) {
        WhatsUpProxyCache.deleteDocumentById(getDatabase(), id);
    }

    /**
     * Fills the header with the post taken from the host activity: sender, text, video and pictures.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setFieldDate() {
        // Returns at once when the fragment is not attached, since the body reads resources and
        // the host activity.
        if (isAdded() == false)
            return;
        // Swaps in the host activity's post only when one is already set here; a null post stays
        // null and takes the zero-count branch.
        try {
            if (whatsUpProxy != null) {
                setWhatsUpProxy(hostActivity.whatsUp);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (whatsUpProxy != null) {
            commentCountText.setText(getActivity().getResources().getString(R.string.comment) + whatsUpProxy.getReplyCount());
            praiseCountAltText.setText(whatsUpProxy.getPraiseCount() + "");

            // Builds the subtitle from job title and department: title "Engineer" with department
            // "Sales" gives "Engineer | Sales", and an empty title gives just "Sales"; a null job
            // leaves both lines empty.
            String title = "";
            String organization = "";
            titleText.setText("");
            organizationText.setText("");
            ProfileJob senderJob = whatsUpProxy.getSenderProfile().getJob();
            if (senderJob != null) {
                organization = senderJob.getOrganization();
                if (TextUtils.isEmpty(organization))
                    organization = "";
                title = senderJob.getTitle();
                if (title == null) {
                    title = "";
                }
                String senderDerpartment = senderJob.getDepartment();
                if (!TextUtils.isEmpty(senderDerpartment)) {
                    if (title.equals(""))
                        title += senderDerpartment;
                    else
                        title += " | " + senderDerpartment;
                }
            }
            titleText.setText(title);
            organizationText.setText(organization);

            String userpics = null;
            if (isAdded()) {
                // The video panel shows only when the post has a video; its cover loads with a
                // placeholder, and a tap starts playback through the host.
                final VideoProxy video = whatsUpProxy.giveVideo();
                if (video == null) {
                    videoPanel.setVisibility(View.GONE);
                } else {
                    Picasso.with(hostActivity).load(ImageFileUtils.getValidPicassoStr(video.getCoverIcon().giveBestOrigin())).placeholder(R.drawable.create_pic).into(videoImage);

                    videoPanel.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onActivityOpenClick() {
                            if (hostActivity != null) {
                                hostActivity.onStartVideo(video);
                            }
                        }
                    });
                    videoPanel.setVisibility(View.VISIBLE);
                }
                // The avatar background comes from a resource chosen by post id, or by a random
                // string when the id is null. Any failure here is swallowed, leaving userpics null
                // for the normalizer below.
                try {
                    userpics = whatsUpProxy.getSenderProfile().getPhoto().giveBestUrlForThum();
                    avatarView.setBackgroundResource(ResourceUtils.resourceId(whatsUpProxy.getId() == null ? Math.random() + "" : whatsUpProxy.getId()));
                } catch (Exception e) {
                }
                // Loads the sender photo cropped to a circle, over a transparent placeholder.
                Picasso.with(hostActivity).load(ImageFileUtils.getValidPicassoStr(userpics)).placeholder(R.drawable.create_avatar_trans).transform(new CircleTransform()).into(avatarView);
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the sender's contact page only when the post has a bIdStr; type 0
                        // uses the company contact screen, and other types also pass the sender
                        // id.
                        if (whatsUpProxy.getbIdStr() != null) {
                            if (whatsUpProxy.getType() == 0) {
                                ContactLauncher.openComContactActivityByGet(hostActivity, "contacts/MBGetContactProxyByBId/" + whatsUpProxy.getbIdStr(), false);
                            } else {
                                ContactLauncher.openContactActivityByGet(hostActivity, "contacts/MBGetContactProxyByBId/" + whatsUpProxy.getbIdStr(), whatsUpProxy.getSenderId());
                            }
                        }
                    }
                });
                String username = null;
                try {
                    username = Profile.giveName(whatsUpProxy.getSenderProfile());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nameText.setText(username);
                // Formats the send time with DateUtils, using the host as context.
                dataText.setText(DateUtils.longDateToString(whatsUpProxy.getSentTime(), hostActivity));
                String textmsg = whatsUpProxy.giveTextMsg();
                if (textmsg == null) textmsg = "";
                messageText.setText(textmsg);
                // Taps the expand/collapse control programmatically 500 ms after the text is set.
                expandCollapseText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandCollapseText.performClick();
                    }
                }, 500);
                // The picture panel shows with any attachment. Row two shows above 3 pictures and
                // row three above 6: for 5 pictures, rows one and two show, slots 0 to 4 are
                // visible and slots 5 to 8 are hidden.
                List<PhotoProxy> artlist = whatsUpProxy.giveAttachments();
                if (artlist.size() > 0) {
                    picPanel.setVisibility(View.VISIBLE);
                } else {
                    picPanel.setVisibility(View.GONE);
                }
                // The organization type label shows only for type 0 posts.
                if (whatsUpProxy.getType() == 0) {
                    orgTypeText.setVisibility(View.VISIBLE);
                } else if (whatsUpProxy.getType() == 1) {
                    orgTypeText.setVisibility(View.GONE);
                } else {
                    orgTypeText.setVisibility(View.GONE);
                }
                if (artlist.size() > 3) {
                    picRowTwo.setVisibility(View.VISIBLE);
                } else {
                    picRowTwo.setVisibility(View.GONE);
                }

                if (artlist.size() > 6) {
                    picRowThree.setVisibility(View.VISIBLE);
                } else {
                    picRowThree.setVisibility(View.GONE);
                }

                // Full-size URLs for at most nine pictures, handed to the gallery with the tapped
                // index; attachments beyond the ninth are not shown.
                String[] picarray = new String[Math.min(artlist.size(), 9)];
                for (int j = 0; j < Math.min(artlist.size(), 9); j++) {
                    picarray[j] = ImageFileUtils.getValidPicassoStr(artlist.get(j).getUrlOrigin());
                }
                final String[] picname = picarray;
                // pospic is final per iteration, so each click listener opens the gallery at its
                // own slot.
                for (int i = 0; i < 9; i++) {
                    final int pospic;
                    if (i < artlist.size()) {
                        pospic = i;
                        picViewsArray[i].setVisibility(View.VISIBLE);
                        String urlthum;
                        // Long pictures use their original image as thumbnail, others the medium
                        // size.
                        if (artlist.get(i).isLongPic()) {
                            urlthum = ImageFileUtils.getValidPicassoStr(artlist.get(i).giveBestOrigin());
                        } else {
                            urlthum = ImageFileUtils.getValidPicassoStr(artlist.get(i).giveBestMedium());
                        }
                        Picasso.with(hostActivity).load(urlthum).placeholder(R.drawable.create_pic).into(picViewsArray[i]);
                        picViewsArray[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                GalleryLauncher.showInActivity(hostActivity, picname, pospic);
                            }
                        });
                    } else {
                        picViewsArray[i].setVisibility(View.GONE);
                    }
                } 
                // Long press on the sender area: the post's own sender gets a delete confirmation,
                // and anyone else is sent to the report screen with the post id under "wid".
                profileLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        if (whatsUpProxy != null && whatsUpProxy.getSenderId() != null &&
                                whatsUpProxy.getSenderId().equals(AppGlobals.getUSERPROXY(hostActivity).getUid())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                            builder.setMessage(hostActivity.getString(R.string.tips_comfirm_del_field));
                            builder.setNegativeButton(hostActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });

                            builder.setPositiveButton(hostActivity.getString(R.string.del_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    final HttpManager manager = HttpManager.getInstance(hostActivity);
                                    // Deletion is a GET to the delete endpoint with the post id.
                                    // On result code 0 the post is removed from ObserverHub and
                                    // the cache, and the activity closes; otherwise the server's
                                    // error reason is shown.
                                    manager.get(hostActivity, "https://mobile.example:9443/mybiz/whatsups/MBDelWhatsUp/" + whatsUpProxy.getId(), new RequestParams(), new ResponseHandler(ResultBean.class) {
                                        @Override
                                        public void onSuccess(Object obj) {
                                            super.onSuccess(obj);
                                            ResultBean rb = (ResultBean) obj;
                                            if (rb.getCode() == 0) {
                                                ObserverHub.getObserver().removeWhatsUp(whatsUpProxy);
                                                removeWhatsupInDatabases(whatsUpProxy.getId());
                                                getActivity().finish();
                                            } else {
                                                Toast.makeText(hostActivity, "" + rb.getErrorreason(), Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onFail(Object obj) {
                                            super.onFail(obj);
                                            Toast.makeText(hostActivity, hostActivity.getString(R.string.HSTR_FAIL), Toast.LENGTH_LONG).show();

                                        }
                                    });
                                }
                            });
                            // Tapping outside the dialog dismisses it.
                            builder.show().setCanceledOnTouchOutside(true);
                        } else {
                            Intent intent = new Intent(hostActivity, ReportActivity.class);
                            intent.putExtra("wid", whatsUpProxy.getId());
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            hostActivity.startActivity(intent);
                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        } else {
            // Without a post, both counts read zero.
            commentCountText.setText(getActivity().getResources().getString(R.string.comment) + "0");
            praiseCountAltText.setText("0");
        }
    } 

    /**
     * Adds the reply, or removes every reply from the current user by trimmed id. It does not
     * notify the adapter, so the caller has to refresh the list.
     */
    public void changeReplyToList(ReplyProxy replyProxy, boolean add) {
        if (add) {
            listAdapter.replies.add(replyProxy);
        } else {
            Iterator<ReplyProxy> it = listAdapter.replies.iterator();
            while (it.hasNext()) {
                ReplyProxy rp = it.next();
                String uid = rp.getSenderuId();
                if (uid != null && uid.trim().equals(AppGlobals.currentUser.getUid().trim()))
                    it.remove();
            }
        }
    }

    /**
     * Requests the next server page after headTime; loadingBackward stops a second request from
     * starting while one is pending.
     */
    private void loadRepliesFromServer() {
        if (loadingBackward == true) {
            loadingBackward = false;
            hostActivity.getReplysByTypeBackward(whatsUpProxy.getId(), replyTypeCode, headTime, new ReplyActivity.ReplyCallBack() { 
                @Override
                public void onSuccess(List<ReplyProxy> content) {
                    // A detached fragment drops the page and returns before the finally block, so
                    // loadingBackward stays false.
                    if (!isAdded()) {
                        return;
                    }

                    try {
                        // A page of fewer than 20 replies is taken as the last one, which stops
                        // further load-more.
                        int replySize = content.size();
                        if (replySize < 20) {
                            noMoreData = true;
                        } else {
                            noMoreData = false;
                        } 
                        synchronized (lock) {
                            if (firstLoad) {
                                // first server page: clear cached replies up to its first entry
                                firstLoad = false;
                                // The cleared cache range runs from 0 to the first server reply's
                                // send time. When the page is empty, it runs up to a fixed bound
                                // parsed from a constant instead, and headReply stays null, which
                                // later clears the whole list.
                                long tStartTime = 0;
                                try {
                                    long tEndTime;
                                    ReplyProxy headReplyProxy;
                                    if (replySize == 0) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        String end = "2300-0-0 0:00:00";
                                        tEndTime = sdf.parse(end).getTime();
                                        headReplyProxy = null;
                                    } else {
                                        headReplyProxy = content.get(0);
                                        tEndTime = headReplyProxy.getSendTime();
                                    }
                                    needRemoveHeader = true;
                                    ReplyCache.deleteDcoumentsByTimeRegion(getDatabase(), whatsUpProxy.getId(), tStartTime, tEndTime, replyTypeString);
                                    headReply = headReplyProxy;
                                    // A short non-empty first page is also the last page, so the
                                    // cache and list from its last reply onward are trimmed as
                                    // well.
                                    if (replySize > 0 && replySize < 20) {
                                        removeFooterData(replySize, content);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                // Later pages go through removeFooterData, which acts only on its
                                // first call.
                                removeFooterData(replySize, content);
                            }

                            // The cache range the page covers is rewritten with the page itself,
                            // and headTime moves to the page's last send time, so the next request
                            // continues after it.
                            if (replySize > 0) {
                                ReplyCache.deleteDcoumentsByTimeRegion(getDatabase(), whatsUpProxy.getId(), content.get(0).getSendTime(),
                                        content.get(replySize - 1).getSendTime(), replyTypeString);
                                ReplyCache.updateReplyProxyList(getDatabase(), content, whatsUpProxy.getId());
                                setHeadTime(content.get(replySize - 1).getSendTime());
                            }

                            // List edits run on the UI thread in a fixed order: trim from the
                            // head, trim from the tail, then merge the page. Each flag is cleared
                            // as it is used, so each trim runs once.
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean needFlush = false;
                                    try {
                                        if (needRemoveHeader) {
                                            needRemoveHeader = false;
                                            listAdapter.replies = ReplyListHelper.getInstance().removeFromHeader(listAdapter.replies, headReply);
                                            needFlush = true;
                                        }

                                        if (needRemoveFooter) {
                                            needRemoveFooter = false;
                                            listAdapter.replies = ReplyListHelper.getInstance().removeFromFooter(listAdapter.replies, footerReply);
                                            needFlush = true;
                                        }

                                        if (replySize > 0) {
                                            needFlush = true;
                                            // After the merge, tailTime rises to the list's last
                                            // send time if that is larger.
                                            listAdapter.replies = ReplyListHelper.getInstance().syncListWithServerData(listAdapter.replies, content);
                                            int bigSize = listAdapter.replies.size();
                                            if (bigSize > 0) {
                                                long filterBigSendTime = listAdapter.replies.get(bigSize - 1).getSendTime();
                                                if (filterBigSendTime > tailTime) {
                                                    tailTime = filterBigSendTime;
                                                }
                                            }
                                        }

                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    if (needFlush)
                                        listAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        // Whatever happened, the spinner hides, the list view learns whether more
                        // data exists, and the next request may start.
                        setback();
                        finishLoadMore();
                        loadingBackward = true;

                    } 
                }

                @Override
                public void onFailure(String errorMsg) {

                    if (!isAdded()) {
                        return;
                    }
                    setback();
                    finishLoadMore();
                    loadingBackward = true;
                } 

            });
        }
    }				

    /**
     * Runs the combined cache-then-server load; a post with an empty or null id loads nothing, and
     * the refresh flag is unused.
     */
    public void getReplys(boolean refresh) {
        if (!TextUtils.isEmpty(whatsUpProxy.getId())) {
            loadDataFromDatabase();
        }
    }

    /**
     * Set under the lock by a server page and consumed by the UI-thread runnable that applies the
     * matching trim.
     */
    private boolean needRemoveHeader = false;
    ReplyProxy headReply = null;
    private boolean needRemoveFooter = false;
    private ReplyProxy footerReply = null;

    /**
     * On its first call, when the page is short and non-empty, marks the page's last reply as
     * footer and deletes cached replies from its send time up to a fixed bound. Later calls do
     * nothing. For a page of 12 replies whose last was sent at T, cached replies at or after T go,
     * and the UI runnable later removes list entries at or after T before merging the page back.
     */
    public void removeFooterData(int replySize, List<ReplyProxy> content) { 
        if (firstFooter) {
            firstFooter = false;
            if (replySize < 20) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String end = "2300-0-0 0:00:00";
                try {
                    long tfootEndTime = sdf.parse(end).getTime();
                    if (replySize != 0) {
                        needRemoveFooter = true;
                        footerReply = content.get(replySize - 1);
                        long tfootStartTime = footerReply.getSendTime();
                        ReplyCache.deleteDcoumentsByTimeRegion(getDatabase(), whatsUpProxy.getId(), tfootStartTime, tfootEndTime, replyTypeString);
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Blocks a new cache load until fromDataBaseLoadOver has run on the UI thread and cleared it.
     */
    private volatile boolean loadingFromDb = false;

    /**
     * Background step of every load: under the lock it reads cached replies with tailTime as bound
     * and posts them to the UI thread, then starts the server request. A call made while a cache
     * load is pending returns without doing anything.
     */
    @Background
    public void loadDataFromDatabase() {
        if (!loadingFromDb) {
            loadingFromDb = true;
            synchronized (lock) {
                // Copy of tailTime used as the query bound.
                long tempDatabaseQueryTime = tailTime;

                List<ReplyProxy> replyProxyListFromDatabase = ReplyCache.getReplyProxyByWhatsUpProxyId(getDatabase(), whatsUpProxy.getId(), tempDatabaseQueryTime, replyTypeString);
                fromDataBaseLoadOver(replyProxyListFromDatabase);
            }
            loadRepliesFromServer();
        }
    }

    /**
     * Merges cached replies into the adapter list on the UI thread; tailTime takes the last cached
     * reply's send time if that is larger.
     */
    @UiThread
    public void fromDataBaseLoadOver(List<ReplyProxy> replyProxyListFromDatabase) {
        try {
            int replySize = replyProxyListFromDatabase.size();
            if (replySize > 0) {
                progressBar.setVisibility(View.GONE);
            }
            if (replySize > 0) {
                // Takes the last element's send time as the newest cached one.
                ReplyProxy firstRp = replyProxyListFromDatabase.get(replySize - 1);
                long sendTime = firstRp.getSendTime();
                if (sendTime > tailTime) {
                    tailTime = sendTime;
                }
                listAdapter.replies = ReplyListHelper.getInstance().syncListWithDBData(listAdapter.replies, replyProxyListFromDatabase);
                listAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadingFromDb = false;
        }
        // The spinner also hides when earlier loads already filled the list, even if this cache
        // read was empty.
        if (listAdapter.replies.size() > 0) {
            progressBar.setVisibility(View.GONE);
        }
        finishLoadMore();
    }

    @UiThread
    public void notifyData() {
        listAdapter.notifyDataSetChanged();
    }

    @UiThread
    public void setrefreshLayout(Boolean isRefreshing) {

    }

    /**
     * Hides the spinner only when asked; false leaves it unchanged.
     */
    @UiThread
    public void isHidetipdialog(boolean isHide) {
        if (isHide) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @UiThread
    public void setback() { 
        progressBar.setVisibility(View.GONE);
    }

    public void setLoading() { 
    }

    public void notifyDataSetChanged() {
        listAdapter.notifyDataSetChanged();
    }

    private void setHeadTime(long t) {
        headTime = t;
    }

    /**
     * Passes noMoreData to the list view's load-more completion call.
     */
    private void finishLoadMore() {
        updateLoadMoreState();
    }

    private void updateLoadMoreState() {
        listView.onLoadMoreFinish(noMoreData);
    }

    /**
     * Reloads only while the fragment is attached.
     */
    @Deprecated
    public void refresh() {
        if(isAdded())
            getReplys(true);
    }

    @UiThread
    public void notifyAdapter() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Publishes the removal. When the post's preview list holds fewer than 5 replies and this list
     * holds at least 5, the fifth reply here is appended to the preview and the post is published
     * again. Then the cache is updated in the background and the host's comment count refreshed.
     */
    @UiThread
    public void deleteReplyOver(ReplyProxy rp) {
        ObserverHub.getObserver().removeComment(whatsUpProxy, rp);
        if (listAdapter.replies.size() >= 5 && whatsUpProxy.getReplyProxys().size() < 5) {
            ReplyProxy reply = listAdapter.replies.get(4);
            whatsUpProxy.getReplyProxys().add(reply);
            ObserverHub.getObserver().updateWhatsUp(whatsUpProxy);
        }
        deleteReplyInDatabases(rp);
        hostActivity.changeCommentsCount();
    }

    /**
     * Removes the reply from the cache and stores the updated post; any error is printed and
     * ignored.
     */
    @Background
    public void deleteReplyInDatabases(ReplyProxy rp) {
        try {
            ReplyCache.deleteDocumentByReplyProxyId(getDatabase(), rp.getId());
            WhatsUpProxyCache.updateWhatsUpProxy(getDatabase(), whatsUpProxy);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    @Bean
    RetrofitClientManager restClientProvider;

    /**
     * Type code 1 and null replies are ignored. Otherwise the server undo call runs on a
     * background thread, and local cleanup follows only when it returned without an exception.
     */
    @Background
    public void undoReply(ReplyProxy reply) {
        
        if (replyTypeCode == 1) {
            return;
        }

        if (reply == null) {
            return;
        }
        boolean successed = false;
        try { 
            restClientProvider.executeNormal(ReplyRestClient.class).undoReply(reply.getId());
            successed = true; 

        } catch (Exception e) {
            e.printStackTrace(); 
            successed = false; 
        } finally {
            if(successed) {
                deleteReplyOver(reply);
            }
        }
    }

    @UiThread
    public void toast(String sms) {

        Toast.makeText(hostActivity, sms, Toast.LENGTH_SHORT).show();
    }

    /**
     * Singleton of list-merge helpers; every method is synchronized on the one instance, and each
     * treats lists as ordered by ascending send time.
     */
    public static class ReplyListHelper {
        private static ReplyListHelper instance;
        private int pageSize = 20;

        private ReplyListHelper() {
        }

        public static synchronized ReplyListHelper getInstance() {
            if (instance == null) {
                instance = new ReplyListHelper();
            }
            return instance;
        } 

        /**
         * Returns the list it is given, so every helper edits and returns the caller's own list.
         */
        public List<ReplyProxy> getList(List<ReplyProxy> list) {
            return list;
        }

        /**
         * Adds cached replies that fall outside the current list's time span: older ones than its
         * first entry go in front, newer ones than its last go at the end, and those inside the
         * span are dropped. Example: current 10, 20, 30 and cached 5, 15, 35 give 5, 10, 20, 30,
         * 35.
         */
        public synchronized List<ReplyProxy> syncListWithDBData(List<ReplyProxy> currentList,
                                                                List<ReplyProxy> newList) {
            List<ReplyProxy> rpList = getList(currentList);

            // An empty current list takes the whole cached list.
            if (currentList.size() == 0) {
                rpList.addAll(newList);
                return rpList;
            }

            int newListDeleteStartIndex = -1;
            int newListDeleteEndIndex = -1;

            int newListSize = newList.size();

            ReplyProxy firstCurrentReplyProxy = rpList.get(0);
            ReplyProxy endCurrentReplyProxy = rpList.get(rpList.size() - 1);
            ReplyProxy newReplyProxy;
            int i;
            // Finds the first cached reply not older than the current head. If there is none, all
            // are older and the whole list is prepended: 3, 4 before 10 gives 3, 4, 10.
            for (i = 0; i < newListSize; i++) {
                newReplyProxy = newList.get(i);
                long currentSendTime = firstCurrentReplyProxy.getSendTime();
                long newSendTime = newReplyProxy.getSendTime();
                if (currentSendTime <= newSendTime) {
                    newListDeleteStartIndex = i;
                    break;
                }
            }

            if (newListDeleteStartIndex == -1) {
                rpList.addAll(0, newList);
                return rpList;
            }

            // Finds the last cached reply not newer than the current tail; if there is none, all
            // are newer and the whole list is appended.
            for (i = newListSize - 1; i > -1; i--) {
                newReplyProxy = newList.get(i);
                long currentSendTime = endCurrentReplyProxy.getSendTime();
                long newSendTime = newReplyProxy.getSendTime();
                if (currentSendTime >= newSendTime) {
                    newListDeleteEndIndex = i;
                    break;
                }
            }

            if (newListDeleteEndIndex == -1) {
                rpList.addAll(newList);
                return rpList;
            }

            if (newListDeleteStartIndex != 0) {
                List<ReplyProxy> firstNewList = newList.subList(0, newListDeleteStartIndex);
                rpList.addAll(0, firstNewList);
            }

            // Steps past the last overlapping index, so only the entries after it are appended.
            if (++newListDeleteEndIndex != newListSize) {
                List<ReplyProxy> endNewList = newList.subList(newListDeleteEndIndex, newListSize);
                rpList.addAll(endNewList);
            }

            return rpList;
        }

        /**
         * Replaces the span of the current list that the server page covers with the page; the
         * page must not be empty. Example: current 10, 20, 30, 40 and page 15, 25 give start 1
         * (first entry at or after 15) and end 1 (last entry at or before 25). Entry 20 is removed
         * and the page inserted at 1, giving 10, 15, 25, 30, 40.
         */
        public synchronized List<ReplyProxy> syncListWithServerData(List<ReplyProxy> currentList,
                                                                    List<ReplyProxy> newList) {
            List<ReplyProxy> rpList = getList(currentList);

            if (pageSize > newList.size()) {
            }

            int currentListDeleteStartIndex = -1;
            int currentListDeleteEndIndex = -1;

            int currentListSize = rpList.size();

            ReplyProxy firstNewReplyProxy = newList.get(0);
            ReplyProxy endNewReplyProxy = newList.get(newList.size() - 1);

            int i;
            for (i = 0; i < currentListSize; i++) {
                ReplyProxy currentReply = rpList.get(i);
                long currentSendTime = currentReply.getSendTime();
                long newSendTime = firstNewReplyProxy.getSendTime();
                if (currentSendTime >= newSendTime) {
                    currentListDeleteStartIndex = i;
                    break;
                }
            }

            for (i = currentListSize - 1; i > -1; i--) {
                ReplyProxy currentReply = rpList.get(i);
                long currentSendTime = currentReply.getSendTime();
                long newSendTime = endNewReplyProxy.getSendTime();
                if (currentSendTime <= newSendTime) {
                    currentListDeleteEndIndex = i;
                    break;
                }
            }

            // If every current entry is older than the page, the page is appended; if every one is
            // newer, it is prepended. When start passes end, as with 10, 30 and page 15, 25 (start
            // 1, end 0), the delete count is 0 and the page is inserted at index 1.
            if (currentListDeleteStartIndex == -1) {
                rpList.addAll(newList);
            } else if (currentListDeleteEndIndex == -1) {
                rpList.addAll(0, newList);
            } else {
                int deleteCount = currentListDeleteEndIndex - currentListDeleteStartIndex + 1;
                for (i = 0; i < deleteCount; i++) {
                    rpList.remove(currentListDeleteStartIndex);
                }
                rpList.addAll(currentListDeleteStartIndex, newList);
            }
            return rpList;
        }

        /**
         * A null header clears the list. Otherwise every reply sent at or before the header's time
         * is removed, the header included, and the merge that follows adds the page back.
         */
        public synchronized List<ReplyProxy> removeFromHeader(List<ReplyProxy> currentList, ReplyProxy header) {
            List<ReplyProxy> rpList = getList(currentList);
            Iterator<ReplyProxy> it = rpList.iterator();

            if (header == null) {
                while (it.hasNext()) {
                    ReplyProxy rp = it.next();
                    it.remove();
                }
            } else {
                long sendTime = header.getSendTime();
                List<ReplyProxy> removeReply = new ArrayList<>();
                while (it.hasNext()) {
                    ReplyProxy rp = it.next();
                    long tSendTime = rp.getSendTime();
                    if (tSendTime <= sendTime) {
                        it.remove();
                    }
                }
            }
            return rpList;
        }

        /**
         * Removes every reply sent at or after the footer's time; the footer must not be null.
         */
        public synchronized List<ReplyProxy> removeFromFooter(List<ReplyProxy> currentList, ReplyProxy footer) {
            List<ReplyProxy> rpList = getList(currentList);
            Iterator<ReplyProxy> it = rpList.iterator();

            long sendTime = footer.getSendTime();
            List<ReplyProxy> removeReply = new ArrayList<>();
            while (it.hasNext()) {
                ReplyProxy rp = it.next();
                long tSendTime = rp.getSendTime();
                if (tSendTime >= sendTime) {
                    it.remove();
                }
            }
            return rpList;
        }
    }
}
