/*
 * Shows one meeting's details on a single LoadMoreListView whose adapter is swapped among three
 * tabs: introduction (detailAdapter), exhibitors (exhibitorAdapter) and members (memberAdapter).
 * The tab strip exists twice, once inflated as a list header (the "pinned" views) and once as a
 * floating strip in the activity layout (the "fly" views), and every tab change updates both
 * copies so they always look the same. setupViews first fills the screen from the database caches,
 * then loadMeeting fetches the meeting, caches it and, unless the user still has to join, triggers
 * paged loads of members and exhibitors that append to the adapters and rewrite the caches. In
 * join mode (needJoin) the member and exhibitor tabs stay hidden and an approve button opens
 * ChangeCardByShareActivity; its result in onActivityResult, keyed by request code 69, updates the
 * button or reveals the tabs.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.ChangeCardByShareActivity;
import com.zalrotra.bluebean.cache.membercache.MemberCacheHelper;
import com.zalrotra.bluebean.cache.document.MeetingCache;
import com.zalrotra.bluebean.cache.document.MemberListCache;
import com.zalrotra.bluebean.entity.MeetingProxy;
import com.zalrotra.bluebean.entity.MemberResult;
import com.zalrotra.bluebean.entity.MemberSlim;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.widget.drawer.TipsView;
import com.zalrotra.bluebean.widget.hsloadmore.LoadMoreListView;
import com.zalrotra.bluebean.widget.hsloadmore.OnLoadMoreListener;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MeetingDetailActivity extends SwipeBackActivity
{
    /**
     * Shared by all three tabs; the tab click listeners swap its adapter rather than switching
     * views.
     */
    private LoadMoreListView           listView;
    
    /**
     * headerImage sits in the activity layout behind the list and is shifted while scrolling;
     * headerImageInvisible sits inside headerView. showMeeting loads the same banner into both.
     */
    private ImageView                  headerImage, headerImageInvisible;
    
    private TextView                   detailsHeader;
    
    /**
     * Tab strip inflated without a parent so that addHeaders can attach it as the list's second
     * header.
     */
    private View                       pinnedTabView;
    
    /**
     * Each tab has a pinned copy (inside pinnedTabView) and a fly copy (inside flyTab); the
     * listeners and setupViews always set both copies to the same enabled state.
     */
    private View                       pinnedIntroduceTab, pinnedCompanyTab,
        flyIntroduceTab, flyCompanyTab, flyMemberTab, pinnedMemberTab;
    
    /**
     * Text views of the tabs; they are enabled and disabled together with their tab so the
     * selected tab's look changes as a whole.
     */
    private View                       pinnedIntroduceTabText,
        pinnedCompanyTabText, pinnedMemberTabText, flyIntroduceTabText,
        flyCompanyTabText, flyMemberTabText;
    
    /**
     * Indicator bars under each tab, toggled together with the tab and its text.
     */
    private View                       pinnedIntroduceTabBar, pinnedCompanyTabBar,
    	pinnedMemberTabBar, flyIntroduceTabBar, flyCompanyTabBar,
        flyMemberTabBar;
    
    /**
     * Adapter for the members tab (currentTab 2), filled from MemberListCache and then by
     * loadMembers.
     */
    private MemberAdapter              memberAdapter;
    
    /**
     * Adapter for the exhibitors tab (currentTab 1), filled from MemberListCache and then by
     * loadExhibitors.
     */
    private MemberListAdapter          exhibitorAdapter;
    
    /**
     * Adapter for the introduction tab (currentTab 0); it is created with null and gets its
     * content from makeDetailView in showMeeting.
     */
    private MeetingDetailAdapter       detailAdapter;
    
    /**
     * Count of items received since the last reset; each is used as the start index in the next
     * page request, and each is set back to 0 when a load is called with reset true.
     */
    private int                        memberOffset = 0, exhibitorOffset = 0;
    
    /**
     * The two NoMore flags are set from the size of the last page (fewer than 20 items means true)
     * and read by updateLoadMoreState. updateCachedMembers picks between updateCirMembers and
     * addCirMembers in loadMembers.
     */
    private boolean                    memberNoMore = false, exhibitorNoMore = true,
        updateCachedMembers = false, hasLoadedCache = false;
    
    /**
     * headerView is the list's first header, holding the invisible banner and the details text;
     * flyTab is the floating tab strip that the scroll listener shows once that header leaves the
     * top.
     */
    private View                       headerView, flyTab;
    
    /**
     * Holds the TipsView with the "no exhibitors" text; it is visible only on the exhibitor tab
     * while exhibitorAdapter is empty.
     */
    private LinearLayout               tipDialogLayout;
    
    /**
     * Pull-to-refresh container; loadMeeting turns its spinner on and finishRefresh turns it off.
     */
    private PullToRefreshLayout        refreshLayout;
    
    /**
     * meetingId comes from the "midstr" extra and is part of every request URL and cache key;
     * activityName comes from "actname".
     */
    private String                     meetingId, activityName;
    
    /**
     * Set only by a successful loadMeeting, so it stays null while only the cached meeting is
     * shown; onActivityResult updates its approval status after a join request.
     */
    private MeetingProxy               meetingProxy;
    
    /**
     * Shown only in join mode; its text and enabled state reflect the approval status.
     */
    private Button                     approveButton;
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    public void isLoading()
    {
    }
    
    public void stopLoading(boolean nonet)
    {
    }
    
    /**
     * The header views are inflated here because findViews looks up child views inside them, so
     * this must run before findViews.
     */
    @Override
    protected void initViews()
    {
        setContentView(R.layout.meeting_detail_activity);
        listView = (LoadMoreListView)findViewById(R.id.pinned_listview);
        pinnedTabView = LayoutInflater.from(this).inflate(R.layout.meeting_image_tab,
            null);
        headerView = LayoutInflater.from(this).inflate(R.layout.meeting_image_header, null);
    }
    
    /**
     * "needjoin" turns on join mode, which hides the member and exhibitor tabs until the approval
     * status allows them; "unpub" hides the approve button in that mode.
     */
    @Override
    protected void initData()
    {
        activityName = getIntent().getStringExtra("actname");
        meetingId = getIntent().getStringExtra("midstr");
        needJoin = getIntent().getBooleanExtra("needjoin", false);
        unpublished = getIntent().getBooleanExtra("unpub", false);
        // Without an id no request URL or cache key can be built, so the screen closes.
        if (meetingId == null)
        {
            finish();
        }
    }
    
    /**
     * Both tab strips use the same child ids, so each view is looked up through its own parent
     * (flyTab or pinnedTabView) to tell the two copies apart.
     */
    @Override
    protected void findViews()
    {
        headerImage = (ImageView)findViewById(R.id.image_header);
        headerImageInvisible = (ImageView)headerView.findViewById(R.id.image_header_invisible);
        detailsHeader = (TextView)headerView.findViewById(R.id.details_header);
        flyTab = findViewById(R.id.fly_tab);
        flyIntroduceTab = flyTab.findViewById(R.id.introduce_tab);
        flyCompanyTab = flyTab.findViewById(R.id.company_tab);
        flyMemberTab = flyTab.findViewById(R.id.member_tab);
        flyIntroduceTabText = flyTab.findViewById(R.id.introduce_tab_text);
        flyCompanyTabText = flyTab.findViewById(R.id.company_tab_text);
        flyMemberTabText = flyTab.findViewById(R.id.member_tab_text);
        flyIntroduceTabBar = flyTab.findViewById(R.id.introduce_tab_bar);
        flyCompanyTabBar = flyTab.findViewById(R.id.company_tab_bar);
        flyMemberTabBar = flyTab.findViewById(R.id.member_tab_bar);
        pinnedIntroduceTab = pinnedTabView.findViewById(R.id.introduce_tab);
        pinnedCompanyTab = pinnedTabView.findViewById(R.id.company_tab);
        pinnedMemberTab = pinnedTabView.findViewById(R.id.member_tab);
        pinnedIntroduceTabText = pinnedTabView.findViewById(R.id.introduce_tab_text);
        pinnedCompanyTabText = pinnedTabView.findViewById(R.id.company_tab_text);
        pinnedMemberTabText = pinnedTabView.findViewById(R.id.member_tab_text);
        pinnedIntroduceTabBar = pinnedTabView.findViewById(R.id.introduce_tab_bar);
        pinnedCompanyTabBar = pinnedTabView.findViewById(R.id.company_tab_bar);
        pinnedMemberTabBar = pinnedTabView.findViewById(R.id.member_tab_bar);
        tipDialogLayout = (LinearLayout)findViewById(R.id.thetipdialog);
        refreshLayout = (PullToRefreshLayout)findViewById(R.id.refreshlayout);
        approveButton = (Button)findViewById(R.id.approve_btn);
    }
    
    /**
     * Each of the three tab listeners disables the views of its own tab and enables the other two
     * tabs in both strips, records currentTab, swaps the list adapter and refreshes the load-more
     * footer state. A disabled view does not fire its click listener, so tapping the already
     * selected tab does nothing.
     */
    @Override
    protected void bindListeners()
    {
        View.OnClickListener introduceTabClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The no-exhibitors tip belongs only to the exhibitor tab, so leaving that tab
                // hides it.
                tipDialogLayout.setVisibility(View.GONE);
                flyIntroduceTab.setEnabled(false);
                flyIntroduceTabText.setEnabled(false);
                flyIntroduceTabBar.setEnabled(false);
                pinnedIntroduceTab.setEnabled(false);
                pinnedIntroduceTabText.setEnabled(false);
                pinnedIntroduceTabBar.setEnabled(false);
                
                flyCompanyTab.setEnabled(true);
                pinnedCompanyTab.setEnabled(true);
                flyCompanyTabText.setEnabled(true);
                pinnedCompanyTabText.setEnabled(true);
                flyCompanyTabBar.setEnabled(true);
                pinnedCompanyTabBar.setEnabled(true);
                flyMemberTab.setEnabled(true);
                pinnedMemberTab.setEnabled(true);
                flyMemberTabText.setEnabled(true);
                pinnedMemberTabText.setEnabled(true);
                flyMemberTabBar.setEnabled(true);
                pinnedMemberTabBar.setEnabled(true);
                
                // currentTab 0, 1 and 2 select the introduction, exhibitor and member branches in
                // the refresh listener, the load-more listener, updateLoadMoreState and
                // onActivityResult.
                currentTab = 0;
                listView.setAdapter(detailAdapter);
                // Tab 0 has no paging, so updateLoadMoreState passes false for it, while tabs 1
                // and 2 pass their own NoMore flag.
                updateLoadMoreState();
            }
        };
        flyIntroduceTab.setOnClickListener(introduceTabClick);
        pinnedIntroduceTab.setOnClickListener(introduceTabClick);
        View.OnClickListener companyTabClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The tip appears when there are no exhibitors to show, for example when both the
                // cache and the server returned an empty list.
                if (exhibitorAdapter.getCount() <= 0)
                    tipDialogLayout.setVisibility(View.VISIBLE);
                else
                    tipDialogLayout.setVisibility(View.GONE);
                
                flyIntroduceTab.setEnabled(true);
                flyIntroduceTabText.setEnabled(true);
                flyIntroduceTabBar.setEnabled(true);
                pinnedIntroduceTab.setEnabled(true);
                pinnedIntroduceTabText.setEnabled(true);
                pinnedIntroduceTabBar.setEnabled(true);
                
                flyCompanyTab.setEnabled(false);
                pinnedCompanyTab.setEnabled(false);
                flyCompanyTabText.setEnabled(false);
                pinnedCompanyTabText.setEnabled(false);
                flyCompanyTabBar.setEnabled(false);
                pinnedCompanyTabBar.setEnabled(false);
                
                flyMemberTabText.setEnabled(true);
                flyMemberTabBar.setEnabled(true);
                flyMemberTab.setEnabled(true);
                pinnedMemberTab.setEnabled(true);
                pinnedMemberTabText.setEnabled(true);
                pinnedMemberTabBar.setEnabled(true);
                
                // Selecting this tab only changes the adapter; no request is made, so the list
                // shows whatever loadExhibitors or the cache put there.
                currentTab = 1;
                listView.setAdapter(exhibitorAdapter);
                updateLoadMoreState();
            }
        };
        flyCompanyTab.setOnClickListener(companyTabClick);
        pinnedCompanyTab.setOnClickListener(companyTabClick);
        View.OnClickListener memberTabClick = new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                tipDialogLayout.setVisibility(View.GONE);
                flyIntroduceTab.setEnabled(true);
                flyIntroduceTabText.setEnabled(true);
                flyIntroduceTabBar.setEnabled(true);
                pinnedIntroduceTab.setEnabled(true);
                pinnedIntroduceTabText.setEnabled(true);
                pinnedIntroduceTabBar.setEnabled(true);
                
                flyCompanyTab.setEnabled(true);
                pinnedCompanyTab.setEnabled(true);
                flyCompanyTabText.setEnabled(true);
                pinnedCompanyTabText.setEnabled(true);
                flyCompanyTabBar.setEnabled(true);
                pinnedCompanyTabBar.setEnabled(true);
                
                flyMemberTabText.setEnabled(false);
                flyMemberTabBar.setEnabled(false);
                flyMemberTab.setEnabled(false);
                pinnedMemberTab.setEnabled(false);
                pinnedMemberTabText.setEnabled(false);
                pinnedMemberTabBar.setEnabled(false);
                
                // Like the exhibitor tab, this shows the adapter's current items without a new
                // request.
                currentTab = 2;
                listView.setAdapter(memberAdapter);
                updateLoadMoreState();
            }
        };
        flyMemberTab.setOnClickListener(memberTabClick);
        pinnedMemberTab.setOnClickListener(memberTabClick);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
    }
    
    /**
     * Order matters: the banner header must be at position 0, because the scroll listener treats
     * item 0 as the banner and anything past it as the point where the floating tab strip takes
     * over.
     */
    @Override
    protected void addHeaders()
    {
        listView.addHeaderView(headerView);
        listView.addHeaderView(pinnedTabView);
    }
    
    /**
     * Builds the adapters, sets the initial tab state (introduction selected), wires
     * pull-to-refresh, scrolling and load-more, shows cached data, and finally starts the network
     * load.
     */
    @Override
    protected void setupViews()
    {
        new TipsView(this).setTip(getString(R.string.tips_no_exhs))
            .attachTo(tipDialogLayout);
        memberAdapter = new MemberAdapter(MeetingDetailActivity.this, meetingId,
            new ArrayList<MemberSlim>());
        detailAdapter = new MeetingDetailAdapter(MeetingDetailActivity.this, null);
        exhibitorAdapter = new MemberListAdapter(MeetingDetailActivity.this,
            meetingId, new ArrayList<MemberSlim>());
        
        // Same state as an introduction tab click: the introduction tab is disabled as the
        // selected one, and the other tabs are enabled. pinnedMemberTabBar is enabled further
        // down.
        flyIntroduceTab.setEnabled(false);
        flyIntroduceTabText.setEnabled(false);
        flyIntroduceTabBar.setEnabled(false);
        pinnedIntroduceTab.setEnabled(false);
        pinnedIntroduceTabText.setEnabled(false);
        pinnedIntroduceTabBar.setEnabled(false);
        
        flyCompanyTab.setEnabled(true);
        pinnedCompanyTab.setEnabled(true);
        flyCompanyTabText.setEnabled(true);
        pinnedCompanyTabText.setEnabled(true);
        flyCompanyTabBar.setEnabled(true);
        pinnedCompanyTabBar.setEnabled(true);
        flyMemberTab.setEnabled(true);
        pinnedMemberTab.setEnabled(true);
        flyMemberTabText.setEnabled(true);
        pinnedMemberTabText.setEnabled(true);
        flyMemberTabBar.setEnabled(true);
        
        if ((currentTab == 1) && (exhibitorAdapter.getCount() <= 0))
            tipDialogLayout.setVisibility(View.VISIBLE);
        else
            tipDialogLayout.setVisibility(View.GONE);
        // 下拉刷新
        ActionBarPullToRefresh.from(MeetingDetailActivity.this)
            .options(
                Options.create().scrollDistance(0.4f).build())
            .allChildrenArePullable().listener(new OnRefreshListener()
            {
                
                // With scrollDistance 0.4f a pull over 40% of the view's height starts a refresh.
                // On the introduction tab the whole meeting is reloaded, which in turn reloads
                // both lists when join mode is off. The other tabs reload only their first page.
                @Override
                public void onRefreshStarted(View view)
                {
                    switch (currentTab)
                    {
                        case 0:
                            loadMeeting();
                            break;
                        case 1:
                            loadExhibitors(true);
                            break;
                        case 2:
                            loadMembers(true);
                            break;
                        default:
                            break;
                    }
                }
            }).setup(refreshLayout);
        pinnedMemberTabBar.setEnabled(true);
        listView.setAdapter(detailAdapter);
        tipDialogLayout.setVisibility(View.GONE);
        // Handles the parallax banner and the swap between the pinned and the floating tab strip.
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {
            }
            
            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem,
                int visibleItemCount, int totalItemCount)
            {
                // While the banner header (item 0) is at the top, getChildAt(0) is that header.
                // Its top is 0 or negative, so the image scrolls by half the list's offset: a
                // header top of -200 gives scrollTo(0, 100), so the banner moves at half the speed
                // of the list.
                if (firstVisibleItem < 1)
                {
                    flyTab.setVisibility(View.GONE);
                    View vv = listView.getChildAt(firstVisibleItem);
                    int top = vv.getTop();
                    headerImage.scrollTo(0, 0 - top / 2);
                }
                else
                {
                    // Once the pinned strip or any later row reaches the top, the floating copy is
                    // shown in its place.
                    flyTab.setVisibility(View.VISIBLE);
                }
            }
        });
        // The introduction tab has nothing to page, so a load-more there only closes the footer
        // through finishRefresh.
        listView.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoad()
            {
                switch (currentTab)
                {
                    case 0:
                        finishRefresh();
                        break;
                    case 1:
                        loadExhibitors(false);
                        break;
                    case 2:
                        loadMembers(false);
                        break;
                    default:
                        break;
                }
            }
        });
        // The cached meeting may be null for a meeting never opened before; showMeeting then does
        // nothing. This call does not set the meetingProxy field.
        showMeeting(MeetingCache.getMeetingProxy(getDatabase(),
            meetingId));
        memberAdapter.cleanItems(); // 清空成员列表
        List<MemberSlim> localMemberSlim = MemberListCache.getJoinMembers(
            getDatabase(), meetingId);
        // The cache lookup may return null, which leaves the adapter empty.
        if (localMemberSlim != null)
        {
            for (int i = 0; i < localMemberSlim.size(); i++)
            {
                memberAdapter.addItems(localMemberSlim.get(i));
            }
        }
        exhibitorAdapter.cleanItems(); // 清空参展机构列表
        List<MemberSlim> localExhibitor = MemberListCache.getExhibitors(
            getDatabase(), meetingId);
        if (localExhibitor != null)
        {
            for (int i = 0; i < localExhibitor.size(); i++)
            {
                exhibitorAdapter.addItems(localExhibitor.get(i));
            }
        }
        // Runs after the cache fill so that server data replaces the cached view when it arrives.
        loadMeeting();
    }
    
    /**
     * Fetches the meeting. A code 0 with a parsable body caches it, resolves join mode and shows
     * it, and starts the list loads when join mode is off. A code 0 that parses to null closes the
     * screen. Other codes show the server's error reason in a toast.
     */
    private void loadMeeting()
    {
        String s = "https://server.example:9443/mybiz"
            + "/meetings/MBGetMeeting/"
            + meetingId;
        HttpManager.getInstance(MeetingDetailActivity.this).get(
            MeetingDetailActivity.this, s, new RequestParams(),
            new ResponseHandler(ResultBean.class)
            {
                @Override
                public void onStart()
                {
                    super.onStart();
                    refreshLayout.setRefreshing(true);
                }
                
                @Override
                public void onEnd()
                {
                    super.onEnd();
                    // Runs on both success and failure, so the loading dialog and the pull spinner
                    // are always dismissed.
                    closeLoadingDialog();
                    finishRefresh();
                }
                
                @Override
                public void onSuccess(Object obj)
                {
                    super.onSuccess(obj);
                    ResultBean rb = (ResultBean)obj;
                    if (rb.getCode() == 0)
                    {
                        MeetingProxy meetingProxy = JsonUtils
                            .getBean(rb.getResult(), MeetingProxy.class);
                        // The local variable shadows the field, so this line is what stores the
                        // fetched meeting for onActivityResult.
                        MeetingDetailActivity.this.meetingProxy = meetingProxy;
                        if (meetingProxy == null)
                        {
                            try
                            {
                                finish();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // 缓存
                            MeetingCache.updateMeetingProxy(getDatabase(),
                                meetingId, meetingProxy);
                            // 检查状态
                            if (needJoin == true
                                && meetingProxy.getApprovalStatus() != 6
                                && meetingProxy.getApprovalStatus() != 0)
                            {
                                // Reached when join mode is on but the status is neither 6 (shown
                                // as "request to join") nor 0 (shown as already requested). Join
                                // mode is cleared, and RESULT_OK with the meeting id tells the
                                // calling screen that this meeting changed. For example, status 1
                                // turns join mode off so showMeeting reveals the tabs and the
                                // lists load below.
                                needJoin = false;
                                Intent intent = new Intent(
                                    MeetingDetailActivity.this,
                                    ActivityActivity.class);
                                intent.putExtra("mid", meetingId);
                                setResult(RESULT_OK, intent);
                            }
                            // 显示活动
                            showMeeting(meetingProxy);
                            // While still in join mode the member and exhibitor lists are neither
                            // requested nor shown.
                            if (!needJoin)
                            {
                                // 检查成员和展商
                                loadMembers(true);
                                loadExhibitors(true);
                            }
                        }
                    }
                    else
                    {
                        // Concatenating with an empty string turns the reason into a String; a
                        // null reason becomes the text "null".
                        toast.setText(rb.getErrorreason() + "");
                        toast.show();
                    }
                }
                
                @Override
                public void onFail(Object obj)
                {
                    super.onFail(obj);
                    // Failures are handed as an AppException to the handler inherited from the
                    // base activity.
                    handleExpection((AppException)obj);
                }
            });
    }
    
    /**
     * Sets tab visibility, the approve button, the title, the banner, the header text and the
     * introduction content from one meeting. A null meeting changes nothing.
     */
    private void showMeeting(MeetingProxy meetingProxy)
    {
        if (meetingProxy != null)
        {
            {
                // Join mode hides both list tabs first; some approval statuses below make them
                // visible again.
                if (needJoin)
                {
                    flyCompanyTab.setVisibility(View.GONE);
                    pinnedCompanyTab.setVisibility(View.GONE);
                    flyMemberTab.setVisibility(View.GONE);
                    pinnedMemberTab.setVisibility(View.GONE);
                    if (unpublished)
                    {
                        approveButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        // With approval required: statuses 0 and 2 show a disabled "requested"
                        // button, statuses 1, 3 and 4 reveal the tabs, status 6 offers an enabled
                        // request button, and any other status leaves the views as they are.
                        if (meetingProxy.isNeedApprovalToJoin())
                        {
                            switch (meetingProxy.getApprovalStatus())
                            {
                                case 0:
                                    approveButton.setVisibility(View.VISIBLE);
                                    approveButton.setEnabled(false);
                                    approveButton.setText(getString(R.string.requested_unlimited));
                                    break;
                                case 1:
                                case 3:
                                case 4:
                                    approveButton.setVisibility(View.GONE);
                                    flyMemberTab.setVisibility(View.VISIBLE);
                                    pinnedMemberTab.setVisibility(View.VISIBLE);
                                    // The exhibitor tab appears only for meetings flagged as
                                    // having exhibitors; the member tab is always revealed in this
                                    // case.
                                    if (meetingProxy.isHasExhibitor())
                                    {
                                        flyCompanyTab
                                            .setVisibility(View.VISIBLE);
                                        pinnedCompanyTab
                                        .setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        flyCompanyTab.setVisibility(View.GONE);
                                        pinnedCompanyTab.setVisibility(View.GONE);
                                    }
                                    break;
                                case 2:
                                    approveButton.setVisibility(View.VISIBLE);
                                    approveButton.setEnabled(false);
                                    approveButton.setText(getString(R.string.requested_unlimited));
                                    break;
                                case 6:
                                    approveButton.setVisibility(View.VISIBLE);
                                    approveButton.setEnabled(true);
                                    approveButton.setText(getString(R.string.request_to_join));
                                    break;
                                default:
                            }
                        }
                        else
                        {
                            // Without required approval, statuses 1, 3, 4 and 5 reveal the tabs,
                            // status 6 offers the request button, and every other status hides the
                            // button.
                            if (meetingProxy.getApprovalStatus() == 1
                                || meetingProxy.getApprovalStatus() == 3
                                || meetingProxy.getApprovalStatus() == 4
                                || meetingProxy.getApprovalStatus() == 5)
                            {
                                approveButton.setVisibility(View.GONE);
                                flyMemberTab.setVisibility(View.VISIBLE);
                                pinnedMemberTab.setVisibility(View.VISIBLE);
                                if (meetingProxy.isHasExhibitor())
                                {
                                    flyCompanyTab.setVisibility(View.VISIBLE);
                                    pinnedCompanyTab.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    flyCompanyTab.setVisibility(View.GONE);
                                    pinnedCompanyTab.setVisibility(View.GONE);
                                }
                            }
                            else if (meetingProxy.getApprovalStatus() == 6)
                            {
                                approveButton.setVisibility(View.VISIBLE);
                                approveButton.setEnabled(true);
                                approveButton.setText(getString(R.string.request_to_join));
                            }
                            else
                            {
                                approveButton.setVisibility(View.GONE);
                            }
                        }
                        // The listener is attached again on each call in join mode, replacing the
                        // previous one.
                        approveButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                Intent intent = new Intent(
                                    MeetingDetailActivity.this,
                                    ChangeCardByShareActivity.class);
                                intent.putExtra("meetingid", meetingId);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // Request code 69 is the code that onActivityResult checks to read
                                // "joinstatus".
                                startActivityForResult(intent, 69);
                                overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_stay);
                            }
                        });
                    }
                }
                else
                {
                    // Outside join mode the member tab is always available and the button is never
                    // shown.
                    flyMemberTab.setVisibility(View.VISIBLE);
                    pinnedMemberTab.setVisibility(View.VISIBLE);
                    approveButton.setVisibility(View.GONE);
                    if (meetingProxy.isHasExhibitor())
                    {
                        flyCompanyTab.setVisibility(View.VISIBLE);
                        pinnedCompanyTab.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        flyCompanyTab.setVisibility(View.GONE);
                        pinnedCompanyTab.setVisibility(View.GONE);
                    }
                }
            }
            // Set here first; the publisher check below may replace it with the generic detail
            // title.
            titleText.setText(meetingProxy.getMeetingName());
            if (meetingProxy.getBanner() != null)
            {
                // Both banner views get the same URL and placeholder, so the visible image and the
                // header's invisible one always match.
                String banner = meetingProxy.getBanner().giveBestOrigin();
                Picasso
                    .with(this)
                    .load(ImageFileUtils.getValidPicassoStr(banner))
                    .placeholder(R.drawable.promote_default)
                    .into(headerImage);
                Picasso
                    .with(this)
                    .load(ImageFileUtils.getValidPicassoStr(banner))
                    .placeholder(R.drawable.promote_default)
                    .into(headerImageInvisible);
            }
            String publisher;
            // The assignment inside the condition computes the contact card's name once. A
            // non-empty name gives a header of the publisher label, ":" and the name, with the
            // meeting name as title. A missing card, null name or empty name puts the meeting name
            // in the header and the generic detail string in the title.
            if ((meetingProxy.getContactBizCard() != null)
                && !(null == (publisher = Profile
                    .giveName(meetingProxy.getContactBizCard().getProfile())) || publisher
                    .isEmpty()))
            {
                publisher = getString(R.string.publisher) + ":" + publisher;
                titleText.setText(meetingProxy.getMeetingName());
            }
            else
            {
                publisher = meetingProxy.getMeetingName();
                titleText.setText(getString(R.string.actdetail));
            }
            detailsHeader.setText(publisher);
            
            // An empty or null remark leaves detailAdapter with whatever it had before, which is
            // null content on a first load.
            if (meetingProxy.getRemark() == null
                || meetingProxy.getRemark().isEmpty())
                ;
            else
            {
                // Setting detailAdapter again makes the list show the introduction content after
                // each meeting load with a remark.
                detailAdapter.makeDetailView(meetingProxy);
                listView.setAdapter(detailAdapter);
                detailAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Called from every request's onEnd and from load-more on tab 0; it stops the pull spinner and
     * updates the footer for whichever tab is current.
     */
    private void finishRefresh()
    {
        refreshLayout.setRefreshComplete();
        updateLoadMoreState();
    }
    
    /**
     * needJoin is cleared once the approval status shows membership (in loadMeeting or
     * onActivityResult); unpublished is read only in showMeeting.
     */
    private boolean needJoin = false, unpublished = false;
    
    /**
     * Starts at 0 to match the introduction tab that setupViews selects.
     */
    private int     currentTab = 0;
    
    private void updateLoadMoreState()
    {
        boolean nomo;
        if (currentTab == 0)
            nomo = false;
        else if (currentTab == 1)
            nomo = exhibitorNoMore;
        else
            nomo = memberNoMore;
        listView.onLoadMoreFinish(nomo);
    }
    
    /**
     * Requests a page of up to 20 members starting at memberOffset, with thin=2 in the query.
     * reset starts again from offset 0 and replaces the list. Only code 0 changes anything; onEnd
     * always calls finishRefresh.
     */
    private void loadMembers(boolean reset)
    {
        if (reset)
        {
            memberOffset = 0;
        }
        // For example, after two full pages memberOffset is 40, so the path ends in
        // "/40/20?thin=2": start index 40, page size 20.
        String s = "https://server.example:9443/mybiz"
            + "/meetings"
            + "/MBGetMembers/"
            + meetingId
            + "/"
            + memberOffset
            + "/20?thin=2";
        HttpManager.getInstance(MeetingDetailActivity.this).get(
            MeetingDetailActivity.this, s, new RequestParams(),
            new ResponseHandler(ResultBean.class)
            {
                @Override
                public void onStart()
                {
                    super.onStart();
                }
                
                @Override
                public void onSuccess(Object obj)
                {
                    super.onSuccess(obj);
                    ResultBean rb = (ResultBean)obj;
                    switch (rb.getCode())
                    {
                        case 0:
                            List<MemberSlim> cacheTimes = JsonUtils
                                .getListBean(rb.getResult(), MemberSlim.class);
                            // A short page ends paging. With 45 members the pages hold 20, 20 and
                            // 5 items, the offset goes 0, 20, 40, 45, and only the third page sets
                            // memberNoMore.
                            if (cacheTimes.size() < 20)
                            {
                                memberNoMore = true;
                            }
                            else
                            {
                                memberNoMore = false;
                            }
                            // The list is cleared on a reset and also whenever the offset is 0, so
                            // a first page replaces the cached items shown by setupViews instead
                            // of adding to them.
                            if (reset || memberOffset == 0)
                            {
                                memberAdapter.cleanItems();
                            }
                            // The offset grows once per received item rather than by 20, so it
                            // always equals the number of items appended since the last reset.
                            for (int i = 0; i < cacheTimes.size(); i++)
                            {
                                memberAdapter.addItems(cacheTimes.get(i));
                                memberOffset++;
                            }
                            // 缓存
                            MemberListCache.updateJoinMembers(
                                getDatabase(),
                                meetingId,
                                memberAdapter.getAllItems());
                            // The member cache helper receives the whole accumulated list each
                            // time, not just the new page.
                            if (updateCachedMembers)
                            {
                                MemberCacheHelper
                                    .updateCirMembers(meetingId,
                                        memberAdapter.getAllItems(),
                                        getContentResolver(),
                                        getApplicationContext());
                            }
                            else
                            {
                                MemberCacheHelper
                                    .addCirMembers(meetingId,
                                        memberAdapter.getAllItems(),
                                        getContentResolver(),
                                        getApplicationContext());
                            }
                            memberAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
                
                @Override
                public void onFail(Object obj)
                {
                    super.onFail(obj);
                    handleExpection((AppException)obj);
                }
                
                @Override
                public void onEnd()
                {
                    super.onEnd();
                    finishRefresh();
                }
            });
    }
    
    /**
     * Same paging scheme as loadMembers, but without the thin parameter, and the response is
     * parsed straight into MemberResult instead of via ResultBean and JsonUtils.
     */
    private void loadExhibitors(boolean reset)
    {
        if (reset)
        {
            exhibitorOffset = 0;
        }
        // For example, exhibitorOffset 20 gives a path ending in "/20/20": start index 20, page
        // size 20.
        String s = "https://server.example:9443/mybiz"
            + "/meetings/MBGetExhibitors/" + meetingId
            + "/" + exhibitorOffset + "/20";
        HttpManager.getInstance(MeetingDetailActivity.this).get(
            MeetingDetailActivity.this, s, new RequestParams(),
            new ResponseHandler(MemberResult.class)
            {
                @Override
                public void onStart()
                {
                    super.onStart();
                }
                
                @Override
                public void onSuccess(Object obj)
                {
                    super.onSuccess(obj);
                    MemberResult mM = (MemberResult)obj;
                    switch (mM.getCode())
                    {
                        case 0:
                            List<MemberSlim> cacheTimes = mM.getResult();
                            // Fewer than 20 items means the server has no further page, so
                            // load-more is switched off for this tab.
                            if (cacheTimes.size() < 20)
                            {
                                exhibitorNoMore = true;
                            }
                            else
                            {
                                exhibitorNoMore = false;
                            }
                            // As in loadMembers, a first page or a reset replaces the cached items
                            // instead of adding to them.
                            if (reset || exhibitorOffset == 0)
                            {
                                exhibitorAdapter.cleanItems();
                            }
                            for (int i = 0; i < cacheTimes.size(); i++)
                            {
                                exhibitorAdapter.addItems(cacheTimes.get(i));
                                exhibitorOffset++;
                            }
                            // 缓存
                            MemberListCache.updateExhibitors(getDatabase(),
                                meetingId, exhibitorAdapter.getAllItems());
                            
                            // The tip is re-evaluated after every page, because the result can
                            // change whether the exhibitor tab is empty while that tab is shown.
                            if ((currentTab == 1)
                                && (exhibitorAdapter.getCount() <= 0))
                                tipDialogLayout.setVisibility(View.VISIBLE);
                            else
                                tipDialogLayout.setVisibility(View.GONE);
                            exhibitorAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
                
                @Override
                public void onFail(Object obj)
                {
                    super.onFail(obj);
                    handleExpection((AppException)obj);
                }
                
                @Override
                public void onEnd()
                {
                    super.onEnd();
                    finishRefresh();
                }
            });
    }
    
    /**
     * Two request codes are handled: 12 updates a member entry in the current tab's adapter, and
     * 69 applies the result of a join request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The result carries "uid", "cid" and "status" extras (status is -1 when absent); only the
        // exhibitor or member tab applies them, and tab 0 ignores them.
        if (requestCode == 12 && data != null)
        {
            switch (currentTab)
            {
                case 1:
                    exhibitorAdapter.resetMemberSlim(
                        data.getStringExtra("uid"), data.getStringExtra("cid"),
                        data.getIntExtra("status", -1));
                    break;
                case 2:
                    memberAdapter.resetMemberSlim(data.getStringExtra("uid"),
                        data.getStringExtra("cid"),
                        data.getIntExtra("status", -1));
                    break;
            }
        }
        // The join screen must return RESULT_OK with data; a cancelled or empty result leaves the
        // button as it was.
        if (requestCode == 69 && resultCode == RESULT_OK && data != null)
        {
            // -1 marks a missing extra and matches no case, so nothing changes.
            int status = data.getIntExtra("joinstatus", -1);
            switch (status)
            {
                // Status 0 shows the "waiting" text, unlike showMeeting, which shows the
                // "requested" text for 0. The status is stored so a later showMeeting call sees
                // it.
                case 0:
                    approveButton.setVisibility(View.VISIBLE);
                    approveButton.setEnabled(false);
                    approveButton.setText(getString(R.string.requested_wait_for_commit));
                    if (meetingProxy != null)
                    {
                        meetingProxy.setApprovalStatus(status);
                    }
                    break;
                // Statuses 1, 3 and 4 mean the user is now a member.
                case 1:
                case 3:
                case 4:
                    approveButton.setVisibility(View.GONE);
                    // needJoin is cleared before showMeeting so that showMeeting takes the
                    // non-join branch and reveals the member tab and, if the meeting has
                    // exhibitors, the exhibitor tab.
                    needJoin = false;
                    loadMembers(true);
                    loadExhibitors(true);
                    if (meetingProxy != null)
                    {
                        meetingProxy.setApprovalStatus(status);
                        showMeeting(meetingProxy);
                    }
                    // 通知
                    Intent intent = new Intent(MeetingDetailActivity.this,
                        ActivityActivity.class);
                    // Tells the calling screen that this meeting's membership changed, in the same
                    // way as loadMeeting does.
                    intent.putExtra("mid", meetingId);
                    setResult(RESULT_OK, intent);
                    break;
                // Status 2 keeps the button disabled with the "requested" text, as showMeeting
                // does for that status.
                case 2:
                    approveButton.setVisibility(View.VISIBLE);
                    approveButton.setEnabled(false);
                    approveButton
                        .setText(getString(R.string.requested_unlimited));
                    break;
                // Status 6 lets the user send the request again.
                case 6:
                    approveButton.setVisibility(View.VISIBLE);
                    approveButton.setEnabled(true);
                    approveButton
                        .setText(getString(R.string.request_to_join));
                    break;
                default:
                    
            }
        }
    }
}
