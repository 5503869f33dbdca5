/*
 * Browses an organization's department tree in three side-by-side lists, with the deepest list in
 * a sliding layer on the right and a tappable breadcrumb trail above them. Startup fetches the
 * user, picks the first organization with a non-empty id, then loads the starting department and
 * up to two of its ancestors before bindDepartLists binds list3, list2 and list1. addData and
 * addReady shift every list one column left and put a child department into list3; delData shifts
 * them right and fetches a new ancestor for list1; prochangeData and changeTheData reload single
 * columns. All of these share departPath, the three response fields and two id-keyed caches, and
 * checkPath keeps the breadcrumb views matched to departPath. isBusy and isLoading stop moves from
 * overlapping, and the main layer's onOpened callback also clears isBusy.
 */
package com.zalrotra.bluebean.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.PapapaAdapter;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseActivity;
import com.zalrotra.bluebean.cache.emp.EmpCache;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.DepartHierachyResponse;
import com.zalrotra.bluebean.entity.DepartResult;
import com.zalrotra.bluebean.entity.DepartmentProxy;
import com.zalrotra.bluebean.entity.NewLoginResult;
import com.zalrotra.bluebean.entity.OrganizationProxy;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.ThinEmployee;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.CustomHorizontalScrollView;
import com.zalrotra.bluebean.widget.SlidingLayer;
import com.zalrotra.bluebean.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HPapapaActivity extends TopBackBaseActivity {

    /**
     * Organization id chosen at startup by downloadApk. Every department request built in
     * getDepartFromHttp embeds it, so it must be set before any column can load.
     */
    private String orgId;

    private RelativeLayout backContainer;
    private LinearLayout shadowLayout;
    private RelativeLayout contentContainer;
    private LinearLayout emptyTipLayer;

    /**
     * Spinners for list1, list2 and list3. prochangeData shows the one for its target column, and
     * the bind and error paths hide it again.
     */
    public ProgressBar progressList1;
    public ProgressBar progressList2;
    public ProgressBar progressList3;


    /**
     * list1 is the leftmost column, list2 the middle one and list3 the deepest, inside
     * slidingLayerMain. list2Temp mirrors list2's data in slidingLayerTemp while the screen is not
     * in root mode.
     */
    public ListView list1;
    public XListView list2;
    public XListView list2Temp;
    public XListView list3;
    private RelativeLayout listContainer1;
    private RelativeLayout listContainer2;

    /**
     * slidingLayerMain carries list3, and its open and close callbacks finish most navigation
     * steps. slidingLayerTemp is shown only when list2 holds the deepest loaded department.
     */
    private SlidingLayer slidingLayerMain;
    private SlidingLayer slidingLayerTemp;


    /**
     * Responses currently bound to list1, list2 and list3. The shift methods copy them between
     * columns together with the adapters, so each field must stay in step with what its list
     * displays.
     */
    private DepartHierachyResponse list1Response = null;
    private DepartHierachyResponse list2Response = null;
    private DepartHierachyResponse list3Response = null;

    /**
     * Set while delData fetches a new ancestor for list1. delData refuses to run again until the
     * fetch's onEnd clears it.
     */
    private boolean isLoading = false;

    private DepartmentProxy firstSubDepart;

    //面包屑导航
    public int breadcrumbDepth = 0;
    /**
     * Scroll X at which the latest breadcrumb scroll animation began. animateBreadcrumbScroll
     * writes it, and its update listener reads it on every frame.
     */
    private int scrollStartX;
    private CustomHorizontalScrollView breadcrumbScroll;
    private LinearLayout breadcrumbLayout;
    /**
     * True while the main layer with list3 is the deepest visible column, false while list2 is
     * deepest and carried by the temp layer. The sliding callbacks use it to decide which layer's
     * drag moves the containers and whether a close steps back.
     */
    private boolean isRootMode = true;
    /**
     * Set by a breadcrumb tap that closes the main layer, so that the layer's onClosed callback
     * calls delData(true) instead of the root-mode delData(false).
     */
    private boolean needsDataDelete = false;
    /**
     * Guards against overlapping navigation. addData and delData set it and return early while it
     * is already set; changeTheData, the error paths and the main layer's onOpened clear it.
     */
    public boolean isBusy = false;

    //缓存已下载数据和列表
    private Map<String, DepartHierachyResponse> departResponseCache = new HashMap<String, DepartHierachyResponse>();
    /**
     * Both caches are keyed by department id and filled in pairs: by createDepartAdapter for
     * non-empty ids and by prochangeData on refresh. Lookups test one map and read from the other,
     * so an entry added to only one map breaks that pairing.
     */
    private Map<String, PapapaAdapter> departAdapterCache = new HashMap<String, PapapaAdapter>();


    /**
     * Departments from the first breadcrumb item down to the department in the deepest loaded
     * column. It drives the breadcrumb, is handed to adapters through checkSecLoc, and decides
     * which ancestor delData loads into list1.
     */
    public List<DepartmentProxy> departPath = new ArrayList<DepartmentProxy>();

    //===========第一部分 初始化

    @Override
    public void handleBizcardReceiver(Intent intent) {

    }

    @Override
    protected void initData() {

        // Only installs the layout; no views are looked up here.
        setContentView(R.layout.activity_papapa4);
    }

    @Override
    protected void bindTopBar() {

        titleText.setText(getString(R.string.hbox_myorg));
        // The back image closes the whole screen; it does not step up the department tree.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void afterInit() {

    }

    @Override
    protected void initBodyViews() {

        // Looks up every view the navigation methods use. The empty-state tip starts hidden and is
        // shown only when no organization or department data can be loaded.
        this.list1 = (ListView) this.findViewById(R.id.list1);
        this.list2 = (XListView) this.findViewById(R.id.list2);
        list2.setHeaderLeft();
        this.list3 = (XListView) this.findViewById(R.id.list3new);

        this.listContainer2 = (RelativeLayout) this.findViewById(R.id.re2new);
        this.backContainer = (RelativeLayout) this.findViewById(R.id.re2backw);
        this.list2Temp = (XListView) this.findViewById(R.id.list2temp);
        this.listContainer1 = (RelativeLayout) this.findViewById(R.id.re1);
        this.slidingLayerMain = (SlidingLayer) this.findViewById(R.id.slidingLayer1);
        this.slidingLayerTemp = (SlidingLayer) this.findViewById(R.id.slidb);
        this.breadcrumbScroll = (CustomHorizontalScrollView) this.findViewById(R.id.hlay);
        this.breadcrumbLayout = (LinearLayout) this.findViewById(R.id.hlaylay);
        this.shadowLayout = (LinearLayout) findViewById(R.id.shadows);
        this.progressList3 = (ProgressBar) this.findViewById(R.id.progressB);
        this.progressList2 = (ProgressBar) this.findViewById(R.id.progressA);
        this.progressList1 = (ProgressBar) this.findViewById(R.id.progressq);
        this.emptyTipLayer = (LinearLayout) this.findViewById(R.id.thetipdialog);
        this.emptyTipLayer.setVisibility(View.GONE);
        this.contentContainer = (RelativeLayout) this.findViewById(R.id.hlaythelay);
    }

    @Override
    protected void bindListeners() {

        // The main layer's listener finishes forward and backward moves: opening ends a move, and
        // closing steps back one level. Its onMove fades the back container and, in root mode,
        // slides listContainer2 and the shadow in proportion to the drag.
        slidingLayerMain.setOnInteractListener(new SlidingLayer.OnInteractListener() {

            @Override
            public void onOpen() {

            }

            @Override
            public void onOpened() {
                // A finished opening ends any add or shift in progress: isBusy is cleared, root
                // mode restored and the temp panel hidden, and the back container becomes fully
                // transparent.
                isBusy = false;
                isRootMode = true;
                hideSlidingPanel();
                backContainer.setAlpha(0);
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onClosed() {
                // A breadcrumb tap requested this close, so delData runs with fromview true, which
                // also lets it proceed at breadcrumbDepth 0. Otherwise a close in root mode steps
                // back one level through delData(false).
                if (needsDataDelete)
                {
                    needsDataDelete = false;
                    delData(true);
                } else if (isRootMode) {

                    delData(false);

                }
                backContainer.setAlpha(1);
            }

            @Override
            public void onMove(int x, int y) {
                backContainer.setAlpha(getAlphaForMove(x));
                if (isRootMode) {
                    // Only in root mode does a drag of the main layer move listContainer2, by the
                    // scaled offset from calcScrollOffset, with the shadow 20 pixels further
                    // along. A zero layer width makes calcScrollOffset throw, and that frame is
                    // skipped.
                    try {
                        listContainer2.scrollTo(calcScrollOffset(x), y);
                        shadowLayout.scrollTo(calcScrollOffset(x) + 20, y);
                        listContainer1.setAlpha(getAlphaForMove(x));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onSmoothMove(int arg0, int arg1, int arg2, int arg3,
                                     int arg4) {

            }

        });

        slidingLayerTemp.setOnInteractListener(new SlidingLayer.OnInteractListener() {

            @Override
            public void onOpen() {

            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onClose() {
            }

            @Override
            public void onClosed() {
                // Closing the temp layer, which carries list2 when list2 is deepest, steps back
                // one level the same way a root-mode close does.
                delData(false);
            }

            @Override
            public void onMove(int x, int y) {
                backContainer.setAlpha(getAlphaForMove(x));
                // In non-root mode the temp layer's drag moves listContainer2 pixel for pixel, and
                // list1's container alpha is computed against the temp layer's reduced width.
                if (!isRootMode) {
                    try {
                        listContainer2.scrollTo(x, y);
                        shadowLayout.scrollTo(x + 20, y);
                        listContainer1.setAlpha(getAlphaForMoveTemp(x));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onSmoothMove(int arg0, int arg1, int arg2, int arg3,
                                     int arg4) {

            }

        });
    }

    @Override
    protected void initFragments() {

        // Pins the main layer to the right edge with a 10dp shadow and no offset, and hides the
        // temp layer until bindDepartLists or changeTheData needs it.
        RelativeLayout.LayoutParams slidingLayout3LayoutParams = (RelativeLayout.LayoutParams) slidingLayerMain.getLayoutParams();
        slidingLayout3LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        slidingLayerMain.setLayoutParams(slidingLayout3LayoutParams);
        slidingLayerMain.setShadowWidth((int) (10 * this.getResources().getDisplayMetrics().density));
        slidingLayerMain.setShadowDrawable(R.drawable.sidebar_shadow);
        slidingLayerMain.setOffsetWidth(0);
        slidingLayerTemp.setVisibility(View.INVISIBLE);

        // The three scrolling lists get pull-to-refresh with the footer hidden; load-more does
        // nothing.
        list2.setPullLoadEnable(true);
        list2.noFooter();
        list2.hideFooter();
        list2.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

                // Refresh reloads the department that list2 shows. If list2Response cannot supply
                // an id, the parent of list3's department is used instead. Exceptions from a
                // missing response are caught, and the id can stay null.
                String proID = null;
                try {
                    proID = list2Response.giveTheId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (proID == null) {
                    try {
                        proID = list3Response.giveProParentId();
                    } catch (Exception e1) {
                    }
                }
                try {
                    // refresh=true bypasses both caches, and prochangeData then stores the fresh
                    // response and a new adapter back into them.
                    prochangeData(proID, 2, true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The header is stamped with the current time in the locale-dependent format from
                // currentTimeString before the spinner stops.
                list2.setRefreshTime(currentTimeString());
                list2.stopRefresh();
            }

            @Override
            public void onLoadMore() {
            }

        });

        list2Temp.setPullLoadEnable(true);
        list2Temp.noFooter();
        list2Temp.hideFooter();
        list2Temp.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

                String proID = null;
                try {
                    proID = list2Response.giveTheId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (proID == null) {
                    try {
                        proID = list3Response.giveProParentId();
                    } catch (Exception e1) {
                    }
                }
                try {
                    prochangeData(proID, 2, true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                list2Temp.setRefreshTime(currentTimeString());
                list2Temp.stopRefresh();
                // The temp list mirrors list2, so ending its refresh also ends list2's refresh
                // state.
                list2.stopRefresh();
            }

            @Override
            public void onLoadMore() {
            }

        });

        list3.setPullLoadEnable(true);
        list3.noFooter();
        list3.hideFooter();
        list3.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

                try {
                    // Reloads list3's own department into column 3, again bypassing the caches.
                    prochangeData(list3Response.giveTheId(), 3, true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                list3.setRefreshTime(currentTimeString());
                list3.stopRefresh();
            }

            @Override
            public void onLoadMore() {
            }

        });

        // The user fetch is started last, after all lists and layers are configured, because its
        // callbacks bind data into them.
        loadUserInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(getString(R.string.hbox_myorg));
    }

    /**
     * 增加加载用户及部门信息
     */
    private void loadUserInfo() {
        // Fetches the signed-in user's record first. Each branch below ends in downloadApk with
        // either a chosen org id, null or an empty string, so either the department view or the
        // empty tip is shown.
        HttpManager.getInstance(this).get(this, "https://service.example:9443/mybiz/users/MBGetUser", new RequestParams(), new ResponseHandler(ResultBean.class) {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog(getString(R.string.HSTR_HOLDING), HPapapaActivity.this);
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);

                ResultBean resultBean = (ResultBean) object;
                String oid = null;
                // A null body is routed into onFail, whose downloadApk("") shows the empty tip.
                if (resultBean == null) {
                    onFail(new AppException((byte) 9, 0,
                            getString(R.string.empty_result),
                            null));
                } else {
                    if (resultBean.getCode() == 0) {
                        NewLoginResult result = JsonUtils.getBean(resultBean.getResult(),
                                NewLoginResult.class);
                        if (result != null && result.getUser() != null) {
                            AppGlobals.setUSERPROXY(result.getUser(), getApplicationContext());
                        }
                        if (result != null && result.getOrganizations() != null) {
                            List<OrganizationProxy> olist = result.getOrganizations();
                            // Picks the first organization whose id string is non-empty and makes
                            // it the global current organization. If none qualifies, oid stays
                            // null and downloadApk shows the empty tip.
                            for (OrganizationProxy o : olist) {
                                if (o.getOrgIdStr() != null && !o.getOrgIdStr().isEmpty()) {
                                    oid = o.getOrgIdStr();
                                    AppGlobals.currentOrganization = o;
                                    break;
                                }
                            }
                        }

                        downloadApk(oid);

                    } else {
                        // A non-zero code shows the server's reason; oid is still null here, so
                        // downloadApk then falls through to the empty tip.
                        Toast.makeText(HPapapaActivity.this, resultBean.getErrorreason(), Toast.LENGTH_SHORT).show();
                        downloadApk(oid);
                    }
                }
            }

            @Override
            public void onFail(Object object) {
                super.onFail(object);
                downloadApk("");
            }

            @Override
            public void onEnd() {
                super.onEnd();
                closeLoadingDialog();
            }

        });
    }


    /**
     * With the chosen org id, either shows the empty tip or loads the starting department and up
     * to two ancestors through nested requests. All three columns are bound together only after
     * the last request in the chain answers.
     */
    private void downloadApk(String oid) {

        orgId = oid;
        // Null, empty or the literal "noOid" all mean there is no organization: the content is
        // hidden and the tip shown.
        if (orgId == null || orgId.isEmpty() || orgId.equals("noOid")) {
            contentContainer.setVisibility(View.INVISIBLE);
            emptyTipLayer.setVisibility(View.VISIBLE);
        } else {
            emptyTipLayer.setVisibility(View.GONE);
            // The search button appears only once an organization exists, and it opens
            // SeapaActivity with a fade transition.
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setImageResource(R.drawable.box_search);
            rightImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intentw = new Intent(HPapapaActivity.this, SeapaActivity.class);
                    startActivity(intentw);
                    overridePendingTransition(R.anim.alpha_disappear_in, R.anim.alpha_disappear);
                }

            });

            showLoadingDialog(getString(R.string.HSTR_HOLDING), HPapapaActivity.this);

            // The first request carries only the org id. Its response becomes list3's data, and
            // the length of its path decides whether ancestors are fetched.
            HttpManager.getInstance(HPapapaActivity.this)
                    .get(HPapapaActivity.this,
                            "https://service.example:9443/mybiz/departments/MBGetDepartments/" + orgId + "/", new RequestParams(), new ResponseHandler(DepartResult.class) {

                        @Override
                        public void onSuccess(Object object) {
                            super.onSuccess(object);

                            DepartResult mResult = (DepartResult) object;

                            if (mResult.getCode() != 0) {
                                Toast.makeText(HPapapaActivity.this, mResult.getErrorreason(), Toast.LENGTH_SHORT).show();
                                closeLoadingDialog();
                                contentContainer.setVisibility(View.INVISIBLE);
                                emptyTipLayer.setVisibility(View.VISIBLE);

                            } else {

                                DepartHierachyResponse mD = mResult.getResult();
                                list3Response = mD;

                                // A path with two or more entries means a parent exists: it is
                                // fetched through giveProParentId for list2, and the same test on
                                // that response fetches the grandparent for list1. Each further
                                // level is fetched only while the latest path still has two or
                                // more entries.
                                if (mD.getPath().size() >= 2) {
                                    getDepartFromHttp(mD.giveProParentId(), new ResponseHandler(DepartResult.class) {

                                        @Override
                                        public void onSuccess(Object obj) {

                                            super.onSuccess(obj);

                                            DepartResult mResult = (DepartResult) obj;

                                            // A non-zero code or failure anywhere in this chain
                                            // hides the content and shows the tip, and
                                            // bindDepartLists is not called, so partly loaded
                                            // columns are not bound.
                                            if (mResult.getCode() != 0) {
                                                Toast.makeText(HPapapaActivity.this, mResult.getErrorreason(), Toast.LENGTH_SHORT).show();
                                                closeLoadingDialog();
                                                contentContainer.setVisibility(View.INVISIBLE);
                                                emptyTipLayer.setVisibility(View.VISIBLE);

                                            } else {
                                                DepartHierachyResponse mD = mResult.getResult();
                                                list2Response = mD;

                                                if (mD.getPath().size() >= 2) {
                                                    getDepartFromHttp(mD.giveProParentId(), new ResponseHandler(DepartResult.class) {
                                                        @Override
                                                        public void onSuccess(Object obj) {

                                                            super.onSuccess(obj);
                                                            DepartResult mResult = (DepartResult) obj;
                                                            if (mResult.getCode() != 0) {
                                                                Toast.makeText(HPapapaActivity.this, mResult.getErrorreason(), Toast.LENGTH_SHORT).show();
                                                                closeLoadingDialog();
                                                                contentContainer.setVisibility(View.INVISIBLE);
                                                                emptyTipLayer.setVisibility(View.VISIBLE);

                                                            } else {
                                                                DepartHierachyResponse mD = mResult.getResult();
                                                                // All three levels are loaded: list1 gets the
                                                                // grandparent, and the columns are bound together.
                                                                list1Response = mD;

                                                                closeLoadingDialog();
                                                                bindDepartLists(list3Response, list2Response, list1Response);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFail(Object obj) {
                                                            super.onFail(obj);
                                                            handleExpection((AppException) obj);

                                                            closeLoadingDialog();
                                                            contentContainer.setVisibility(View.INVISIBLE);
                                                            emptyTipLayer.setVisibility(View.VISIBLE);
                                                        }

                                                    });

                                                } else {
                                                    // The parent has no parent of its own, so
                                                    // list1Response stays null and list1 gets no
                                                    // adapter.
                                                    closeLoadingDialog();
                                                    bindDepartLists(list3Response, list2Response, list1Response);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFail(Object obj) {

                                            super.onFail(obj);
                                            handleExpection((AppException) obj);

                                            closeLoadingDialog();
                                            contentContainer.setVisibility(View.INVISIBLE);
                                            emptyTipLayer.setVisibility(View.VISIBLE);

                                        }

                                    });


                                } else {
                                    // A one-entry path leaves list3 empty and puts the single
                                    // department into list2, which makes bindDepartLists switch to
                                    // non-root mode with the temp panel.
                                    list3Response = null;
                                    list2Response = mD;
                                    closeLoadingDialog();
                                    bindDepartLists(list3Response, list2Response, list1Response);
                                }


                            }

                        }

                        @Override
                        public void onFail(Object obj) {

                            super.onFail(obj);
                            // handleExpection reports the failure, and the screen then falls back
                            // to the empty tip.
                            handleExpection((AppException) obj);
                            closeLoadingDialog();
                            contentContainer.setVisibility(View.INVISIBLE);
                            emptyTipLayer.setVisibility(View.VISIBLE);

                        }

                    });
        }


    }


    /**
     * Shows the temp layer, opened without animation, with a copy of list2's data. The empty id
     * makes createDepartAdapter build a fresh adapter on every call, because the empty id is never
     * stored in the caches.
     */
    private void showSlidingPanel() {
        slidingLayerTemp.openLayer(false);
        slidingLayerTemp.setVisibility(View.VISIBLE);
        list2Temp.setAdapter(createDepartAdapter(list2Response, "", true));
    }


    private void hideSlidingPanel() {
        slidingLayerTemp.setVisibility(View.INVISIBLE);
    }


    /**
     * Binds the startup responses and picks the mode. With list3 data the main layer opens in root
     * mode; with only list2 data the temp panel carries it and the main layer closes; with
     * neither, the tip is shown and nothing is bound.
     */
    private void bindDepartLists(DepartHierachyResponse list3, DepartHierachyResponse list2, DepartHierachyResponse list1) {
        if (list3 == null) {
            if (list2 == null) {
                contentContainer.setVisibility(View.INVISIBLE);
                emptyTipLayer.setVisibility(View.VISIBLE);

                return;
            } else {
                // isRootMode is cleared before closeLayer so that, if the close reports onClosed,
                // the main listener does not step back through delData(false).
                departPath = list2.getPath();
                isRootMode = false;
                showSlidingPanel();
                listContainer2.scrollTo(0, 0);
                slidingLayerMain.closeLayer(false);
            }
        } else {
            // departPath comes from the deepest loaded response, so the breadcrumb ends at that
            // department.
            departPath = list3.getPath();
            slidingLayerMain.openLayer(false);
        }

        // checkPath sets breadcrumbDepth without animation; refreshBreadcrumb then rebuilds the
        // trail from scratch if the path has any entries.
        checkPath(false);
        if (departPath.size() > 0)
            refreshBreadcrumb();

        // list1 and list2 pass departPath to their adapters through checkSelected, while list3
        // clears its selection. A null list3 response gets an empty adapter.
        if (list2 != null)
            this.list2.setAdapter(createDepartAdapter(list2, list2.giveTheId(), true));
        if (list3 != null)
            this.list3.setAdapter(createDepartAdapter(list3, list3.giveTheId(), false));
        else
            this.list3.setAdapter(createDepartAdapter(list3, "", false));
        if (list1 != null)
            this.list1.setAdapter(createDepartAdapter(list1, list1.giveTheId(), true));
    }


    /**
     * Rebuilds the breadcrumb from departPath with one item for each entry except the last, but
     * never fewer than one: a four-entry path gives three items and a one-entry path gives one.
     * Earlier items show an arrow in black text; the final item hides its arrow and is
     * highlighted.
     */
    private void refreshBreadcrumb() {
        breadcrumbLayout.removeAllViews();

        if (departPath == null || departPath.size() < 1)
            return;

        for (int i = 0; i < Math.max(departPath.size() - 1, 1); i++) {
            final int k = i;
            {
                // Each item's cursor is its own index, which its click handler compares with
                // breadcrumbDepth.
                breadcrumbLayout.addView(this.createBreadcrumbItem(departPath.get(k).getName(), k, false));


                {
                    // Every item built in the loop first gets an arrow and black text; only the
                    // last one is restyled after the loop.
                    final View v = breadcrumbLayout.getChildAt(breadcrumbLayout.getChildCount() - 1);
                    final ImageView iv = (ImageView) v.findViewById(R.id.arrow);
                    final TextView tv = (TextView) v.findViewById(R.id.cell_text);
                    iv.setVisibility(View.VISIBLE);


                    tv.setTextColor(getResources().getColor(
                            R.color.black_1));
                }
            }


        }

        if (breadcrumbLayout.getChildCount() > 0) {
            final View v = breadcrumbLayout.getChildAt(breadcrumbLayout.getChildCount() - 1);
            final ImageView iv = (ImageView) v.findViewById(R.id.arrow);
            final TextView tv = (TextView) v.findViewById(R.id.cell_text);
            iv.setVisibility(View.INVISIBLE);


            tv.setTextColor(getResources().getColor(
                    R.color.darkbluehdh));
        }

        // Animates over 300 ms toward the trail's width as last measured, which is the far end of
        // the trail.
        animateBreadcrumbScroll(breadcrumbLayout.getWidth(), 300);
    }


    /**
     * Animates the horizontal scroll from its current value to x over the given milliseconds by
     * interpolating a fraction from 0 to 1. Going from 100 to 500, the halfway frame scrolls to
     * 100 + 0.5 × 400 = 300. The vertical scroll is left unchanged.
     */
    private void animateBreadcrumbScroll(final int x, int duration) {
        scrollStartX = breadcrumbScroll.getScrollX();
        ValueAnimator ex = ValueAnimator.ofFloat(0f, 1f);
        ex.setDuration(duration);
        ex.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator arg0) {
                breadcrumbScroll.scrollTo(scrollStartX + (int) ((float) (arg0.getAnimatedValue()) * (x - scrollStartX)), breadcrumbScroll.getScrollY());
            }
        });
        ex.start();
    }


    /**
     * Returns an adapter for a response, reusing the cached one when the response cache already
     * holds departId. A null response yields an empty adapter that is never cached; a null or
     * empty id builds a new adapter on every call without caching it. New adapters list employees
     * first, then subdepartments.
     */
    private PapapaAdapter createDepartAdapter(DepartHierachyResponse response, String departId, boolean checkSelected) {
        if (response == null)
            return new PapapaAdapter(this, new ArrayList<Object>());

        if (departId == null)
            departId = "";

        PapapaAdapter adapter;
        // The response map decides whether there is a hit, but the adapter map supplies the
        // adapter, so the two maps have to be filled together.
        if (departResponseCache.get(departId) != null) {
            adapter = departAdapterCache.get(departId);
        } else {
            if (!departId.equals(""))
                departResponseCache.put(departId, response);
            ArrayList<Object> list = new ArrayList<Object>();
            List<DepartmentProxy> departs = response.giveUnNullSubdepartments();
            List<ThinEmployee> empls = response.getUnNullEmployees();

            for (ThinEmployee te : empls) {
                list.add(te);
            }

            for (DepartmentProxy dp : departs) {
                list.add(dp);
            }

            adapter = new PapapaAdapter(this, list);
            if (!departId.equals(""))
                departAdapterCache.put(departId, adapter);
        }
        // With checkSelected, departPath is handed to the adapter's checkSecLoc; otherwise
        // selectedPosition is reset to -1 and the list is redrawn.
        if (checkSelected)
            adapter.checkSecLoc(departPath);
        else {
            adapter.selectedPosition = -1;
            adapter.notifyDataSetChanged();
        }
        return adapter;
    }


    /**
     * Maps a drag offset on the main layer to a scroll for listContainer2. The offset is the
     * screen width minus the layer width (less 5dp), scaled by x over that reduced width, plus 2.
     * With a 1080-pixel screen, an 800-pixel layer and density 2, dislayer is 790 and dis is 290,
     * so x=395 gives 290×395/790 + 2 = 147. Integer division throws ArithmeticException when
     * dislayer is 0, and callers catch it.
     */
    private int calcScrollOffset(int x) throws ArithmeticException {
        int dislayer = slidingLayerMain.getMeasuredWidth() -
                (int) (5 * this.getResources().getDisplayMetrics().density);

        int dis = this.getResources().getDisplayMetrics().widthPixels - dislayer;
        return (dis * x / dislayer) + 2;
    }


    //========================================= 第二部分数据部分
    public void resetData(final DepartmentProxy d) {
        // Jumps to the earlier breadcrumb department d. list3 is emptied, non-root mode entered
        // and the main layer closed at once; then prochangeData with twolistReset loads d into
        // list2 and its parent into list1.
        this.list3.setAdapter(new PapapaAdapter(this, new ArrayList<Object>()));
        this.list3Response = null;
        // Clearing root mode before the close means that, if closeLayer reports onClosed, the
        // root-mode delData branch in the main listener is skipped.
        this.isRootMode = false;
        listContainer2.scrollTo(0, 0);
        slidingLayerMain.closeLayer(false);
        prochangeData(d.getId(), 2, false, true);
    }

    /**
     * Steps back one level: list3 takes list2's data, list2 takes list1's, list1 is refilled with
     * the next ancestor, and departPath loses its last entry. fromview true marks a close started
     * by a breadcrumb tap.
     */
    @TargetApi(21)
    public void delData(final boolean fromview) {
        // While a move or an ancestor fetch is running, the main layer is reopened and isBusy is
        // released after 200 ms; this step back is dropped, not queued.
        if (isBusy || isLoading) {
            slidingLayerMain.openLayer(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBusy = false;
                }
            }, 200);
            return;//防抖动
        }
        isBusy = true;
        int coo = 0;
        if (fromview)
            coo = 1;
        hideSlidingPanel();

        // Stepping back needs breadcrumbDepth above 0, or above -1 when fromview is true, so a
        // breadcrumb tap at depth 0 still goes ahead.
        if (departPath != null && breadcrumbDepth > 0 - coo) {

            // list3 takes list2's data and scroll position, meaning the first visible row and its
            // top offset, so it shows the same rows at the same place list2 did.
            this.list3.setAdapter(createDepartAdapter(list2Response, "", false));
            list3Response = list2Response;
            int index1 = list2.getFirstVisiblePosition();
            View v1 = list2.getChildAt(0);
            int i1 = (v1 == null) ? 0 : v1.getTop();
            list3.setSelectionFromTop(index1, i1);

            isRootMode = false;


            // The second half waits 100 ms, then reopens the main layer without animation, moves
            // list1's data and scroll into list2, and restores root mode.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    slidingLayerMain.openLayer(false);

                    list2.setAdapter(createDepartAdapter(list1Response, "", true));
                    list2Response = list1Response;
                    int index2 = list1.getFirstVisiblePosition();
                    View v2 = list1.getChildAt(0);
                    int i2 = (v2 == null) ? 0 : v2.getTop();
                    list2.setSelectionFromTop(index2, i2);

                    listContainer2.scrollTo(0, listContainer2.getScrollY());
                    isRootMode = true;

                    hideSlidingPanel();

                    //取得list1
                    list1.setAdapter(new PapapaAdapter(HPapapaActivity.this, new ArrayList<Object>()));
                    list1Response = null;
                    progressList1.setVisibility(View.VISIBLE);

                    // With the path still untrimmed, the entry four from the end is the parent of
                    // what list2 now shows. For [A,B,C,D], list3 now shows C, list2 shows B, and
                    // list1 needs A at index 0. A path of three or fewer entries has no such
                    // ancestor, so list1 stays empty.
                    if (departPath.size() > 3) {

                        if (departAdapterCache.get(departPath.get(departPath.size() - 4).getId()) != null) {

                            list1.setAdapter(departAdapterCache.get(departPath.get(departPath.size() - 4).getId()));
                            progressList1.setVisibility(View.GONE);
                            list1Response = departResponseCache.get(departPath.get(departPath.size() - 4).getId());
                        } else {
                            final String id = departPath.get(departPath.size() - 4).getId();

                            // An uncached ancestor is fetched with isLoading set from onStart to
                            // onEnd, which makes delData refuse to run in the meantime.
                            getDepartFromHttp(id, new ResponseHandler(DepartResult.class) {

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    isLoading = true;
                                }

                                @Override
                                public void onSuccess(Object object) {

                                    super.onSuccess(object);

                                    DepartResult mResult = (DepartResult) object;

                                    // A non-zero code leaves list1 empty and shows a toast with
                                    // the generic holding text rather than the server's reason.
                                    if (mResult.getCode() != 0) {
                                        list1Response = null;
                                        list1.setAdapter(createDepartAdapter(null, "", true));
                                        progressList1.setVisibility(View.GONE);
                                        Toast.makeText(
                                                HPapapaActivity.this,
                                                getString(R.string.HSTR_HOLDING),
                                                Toast.LENGTH_LONG).show();

                                    } else {
                                        DepartHierachyResponse mD = mResult.getResult();
                                        list1.setAdapter(createDepartAdapter(mD, id, true));
                                        list1Response = mD;
                                        progressList1.setVisibility(View.GONE);

                                    }

                                }

                                @Override
                                public void onFail(Object object) {

                                    super.onFail(object);

                                    list1.setAdapter(createDepartAdapter(null, "", true));
                                    list1Response = null;
                                    progressList1.setVisibility(View.GONE);
                                }

                                @Override
                                public void onEnd() {
                                    super.onEnd();
                                    isLoading = false;
                                }
                            });
                        }

                    } else {
                        progressList1.setVisibility(View.GONE);
                    }
                    // Drops the last entry but keeps at least one: [A,B,C,D] becomes [A,B,C], and
                    // a one-entry path stays as it is.
                    List<DepartmentProxy> trimmedPath = new ArrayList<DepartmentProxy>();
                    for (int i = 0; i < Math.max(departPath.size() - 1, 1); i++) {
                        trimmedPath.add(departPath.get(i));
                    }
                    departPath = trimmedPath;
                    // A breadcrumb-triggered step has its last item removed by the click handler,
                    // so only other callers resync the breadcrumb here before isBusy is released.
                    if (!fromview)
                        checkPath(true);
                    isBusy = false;

                }
            }, 100);


        } else {
            // Nothing to step back to: the main layer reopens with animation, and isBusy is
            // released after 200 ms.
            slidingLayerMain.openLayer(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBusy = false;
                }
            }, 200);
        }
    }


    /**
     * Loads departId into one column: targetList 1, 2 or 3, or list2 through changeTheData case 4
     * when twolistReset is set. Cached data is used unless refresh is set. When the target is 2,
     * the department's parent is then also loaded into list1, from the cache or the network.
     */
    public void prochangeData(final String departId, final int targetList, final boolean refresh, final boolean twolistReset) {
        // A non-root reload of list3 that is not a reset first opens the main layer with
        // animation.
        if (!isRootMode && !twolistReset && targetList == 3)
            slidingLayerMain.openLayer(true);
        // While list3 loads it fades to half alpha; changeTheData case 3 fades it back in, and the
        // error paths cancel the fade and reset alpha to 1.
        final ObjectAnimator oa = ObjectAnimator.ofFloat(list3, "alpha", 1f, 0.5f);
        oa.setDuration(300);

        switch (targetList) {

            case 1:
                progressList1.setVisibility(View.VISIBLE);
                break;

            case 2:
                progressList2.setVisibility(View.VISIBLE);
                break;
            case 3:
                progressList3.setVisibility(View.VISIBLE);
                oa.start();
                break;

        }


        // Cache hit: the response map supplies the data, and changeTheData's createDepartAdapter
        // call then finds the cached adapter instead of building one.
        if (departAdapterCache.get(departId) != null && !refresh) {
            if (twolistReset)
                changeTheData(departResponseCache.get(departId), departId, 4);
            else
                changeTheData(departResponseCache.get(departId), departId, targetList);

            if (targetList == 2) {

                String id = null;
                // For a reset, departId's own path ends at departId, so its second-to-last entry
                // is the parent; otherwise giveProParentId supplies the parent. A path shorter
                // than two entries makes the lookup throw, and id stays null.
                if (twolistReset) {
                    try {
                        DepartHierachyResponse dhr = departResponseCache.get(departId);
                        List<DepartmentProxy> path = dhr.getPath();
                        id = path.get(path.size() - 2).getId();
                    } catch (Exception e) {

                    }
                } else
                    id = departResponseCache.get(departId).giveProParentId();


                // The parent goes into list1 from the cache when possible, otherwise from the
                // network behind a loading dialog.
                if (id != null && departAdapterCache.get(id) != null) {
                    changeTheData(departResponseCache.get(id), id, 1);
                } else if (id != null) {
                    {

                        final String finalid = id;

                        getDepartFromHttp(finalid, new ResponseHandler(DepartResult.class) {

                            @Override
                            public void onStart() {
                                super.onStart();
                                showLoadingDialog(
                                        getString(R.string.HSTR_HOLDING),
                                        HPapapaActivity.this);
                            }


                            @Override
                            public void onSuccess(Object object) {
                                super.onSuccess(object);
                                DepartResult mResult = (DepartResult) object;
                                if (mResult.getCode() == 0) {
                                    DepartHierachyResponse mD = mResult.getResult();

                                    changeTheData(mD, finalid, 1);
                                } else {
                                    list1.setAdapter(createDepartAdapter(null, "", false));

                                }
                            }

                            @Override
                            public void onFail(Object object) {
                                super.onFail(object);
                                handleExpection((AppException) object);
                                list1.setAdapter(createDepartAdapter(null, "", false));
                            }

                            @Override
                            public void onEnd() {
                                super.onEnd();
                                closeLoadingDialog();
                            }
                        });
                    }

                } else {//最高级部门
                    list1.setAdapter(new PapapaAdapter(this, new ArrayList<Object>()));
                    progressList1.setVisibility(View.GONE);
                }

            }
        } else {
            // Cache miss or forced refresh: departId is fetched from the server.
            getDepartFromHttp(departId, new ResponseHandler(DepartResult.class) {

                @Override
                public void onSuccess(Object object) {

                    super.onSuccess(object);

                    DepartResult mResult = (DepartResult) object;

                    // An error code undoes the loading state only for the target column, cancels
                    // list3's fade if list3 was the target, releases isBusy and shows the server's
                    // reason.
                    if (mResult.getCode() != 0) {
                        switch (targetList) {
                            case 1:
                                progressList1.setVisibility(View.GONE);
                                list1.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                progressList2.setVisibility(View.GONE);
                                list2.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                progressList3.setVisibility(View.GONE);
                                list3.setVisibility(View.VISIBLE);
                                oa.cancel();
                                list3.setAlpha(1f);
                                break;
                        }
                        isBusy = false;
                        Toast.makeText(
                                HPapapaActivity.this,
                                mResult.getErrorreason(),
                                Toast.LENGTH_LONG).show();

                    } else {

                        DepartHierachyResponse mD = mResult.getResult();
                        // On refresh, the fresh response and a new adapter replace both cache
                        // entries, so changeTheData picks up the new rows instead of the old
                        // adapter.
                        if (refresh) {
                            departResponseCache.put(departId, mD);
                            ArrayList<Object> s = new ArrayList<Object>();
                            List<DepartmentProxy> subde = mD
                                    .giveUnNullSubdepartments();
                            List<ThinEmployee> empls = mD.getUnNullEmployees();

                            for (ThinEmployee tt : empls) {
                                s.add(tt);
                            }

                            for (DepartmentProxy dd : subde) {
                                s.add(dd);
                            }

                            PapapaAdapter ada = new PapapaAdapter(
                                    HPapapaActivity.this, s);
                            departAdapterCache.put(departId, ada);
                        }

                        if (twolistReset)
                            changeTheData(mD, departId, 4);
                        else
                            changeTheData(mD, departId, targetList);

                        if (targetList == 2) {
                            String id = null;

                            // Same parent lookup as in the cached branch, taken from the fresh
                            // response.
                            if (twolistReset) {
                                try {
                                    id = mD.getPath().get(
                                            mD.getPath().size() - 2).getId();
                                } catch (Exception e) {

                                }
                            } else
                                id = mD.giveProParentId();

                            if (id != null && departAdapterCache.get(id) != null) {
                                changeTheData(departResponseCache.get(id), id,
                                        1);
                            } else if (id != null) {

                                final String id2 = id;

                                // This parent fetch shows no dialog and passes its result straight
                                // to list1.
                                getDepartFromHttp(id2,
                                        new ResponseHandler(
                                                DepartResult.class) {

                                            @Override
                                            public void onSuccess(
                                                    Object object) {

                                                super.onSuccess(object);

                                                DepartResult mResult = (DepartResult) object;

                                                DepartHierachyResponse mD = mResult
                                                        .getResult();

                                                changeTheData(mD, id2,
                                                        1);
                                            }

                                            @Override
                                            public void onFail(
                                                    Object object) {

                                                handleExpection((AppException) object);
                                            }

                                        });
                            } else { //只有两级
                                list1.setAdapter(new PapapaAdapter(
                                        HPapapaActivity.this,
                                        new ArrayList<Object>()));
                            }
                        }

                    }

                }

                // A transport failure is reported through handleExpection and resets the target
                // column's loading state the same way an error code does.
                @Override
                public void onFail(Object object) {

                    super.onFail(object);
                    handleExpection((AppException) object);
                    switch (targetList) {
                        case 1:
                            progressList1.setVisibility(View.GONE);
                            list1.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            progressList2.setVisibility(View.GONE);
                            list2.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            progressList3.setVisibility(View.GONE);
                            list3.setVisibility(View.VISIBLE);
                            oa.cancel();
                            list3.setAlpha(1f);
                            break;
                    }
                    isBusy = false;

                }
            });
        }
    }

    /**
     * Drills into departId. The call is refused while isBusy is set or while the main layer is
     * scrolling; otherwise the department comes from the cache, or from the network behind a
     * loading dialog, before addReady shifts the columns.
     */
    public void addData(final String departId) {
        if (isBusy)
            return;
        isBusy = true;
        // While the main layer is still scrolling the call is dropped, and the isBusy set just
        // above is released.
        if (slidingLayerMain.getScrolling()) {
            isBusy = false;
            return;
        }
        // Presence is checked in the adapter map, but the data is read from the response map;
        // createDepartAdapter fills both for non-empty ids.
        if (departAdapterCache.get(departId) != null) {
            addReady(departResponseCache.get(departId), departId);

        } else {
            showLoadingDialog(
                    getResources().getString(R.string.HSTR_HOLDING),
                    HPapapaActivity.this);
            getDepartFromHttp(departId, new ResponseHandler(DepartResult.class) {

                @Override
                public void onSuccess(Object object) {
                    super.onSuccess(object);

                    DepartResult mResult = (DepartResult) object;

                    if (mResult.getCode() != 0) {
                        closeLoadingDialog();
                        isBusy = false;
                        Toast.makeText(HPapapaActivity.this, mResult.getErrorreason(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    DepartHierachyResponse mD = mResult.getResult();
                    // addReady does not clear isBusy on this path; the main layer's onOpened
                    // callback does.
                    addReady(mD, departId);
                }

                @Override
                public void onFail(Object object) {
                    super.onFail(object);
                    closeLoadingDialog();
                    isBusy = false;
                    handleExpection((AppException) object);
                }

            });
        }

    }

    /**
     * Shifts every column one step left: list2's data and scroll go to list1, list3's go to list2,
     * and mD fills list3. The main layer then slides open, and the breadcrumb is resynced to mD's
     * path.
     */
    @TargetApi(21)
    public void addReady(DepartHierachyResponse mD, String str) {

        departPath = mD.getPath();

        list1.setAdapter(createDepartAdapter(list2Response, "", true));
        list1Response = list2Response;
        int index1 = list2.getFirstVisiblePosition();
        View v1 = list2.getChildAt(0);
        int top1 = (v1 == null) ? 0 : v1.getTop();
        list1.setSelectionFromTop(index1, top1);


        // Moves listContainer2 to the offset for a fully closed main layer. For the 800-pixel
        // layer on a 1080-pixel screen at density 2 this is -291: 290×-800/790 truncates to -293,
        // plus 2. Errors from calcScrollOffset are ignored.
        try {
            listContainer2.scrollTo(
                    calcScrollOffset(0 - slidingLayerMain.getMeasuredWidth()),
                    listContainer2.getScrollY());
        } catch (Exception e) {
        }

        list2.setAdapter(createDepartAdapter(list3Response, "", true));
        list2Response = list3Response;
        int index2 = list3.getFirstVisiblePosition();
        View v2 = list3.getChildAt(0);
        int i2 = (v2 == null) ? 0 : v2.getTop();
        list2.setSelectionFromTop(index2, i2);


        // Closing at once and then opening with animation makes list3's new content animate into
        // view.
        slidingLayerMain.closeLayer(false);

        list3.setAdapter(createDepartAdapter(mD, str, false));
        list3Response = mD;
        slidingLayerMain.openLayer(true);
        closeLoadingDialog();
        checkPath(true);
    }

    /**
     * Binds a response into one column and then clears isBusy. Case 1 binds list1. Case 2 binds
     * list2 and mirrors it into list2Temp outside root mode. Case 3 binds list3, takes departPath
     * from the response and fades list3 back in. Case 4 binds list2 for a breadcrumb jump. Any
     * other i only clears isBusy.
     */
    public void changeTheData(DepartHierachyResponse mDepartmentResponse, String departId, int i) {


        final ObjectAnimator oa = ObjectAnimator.ofFloat(list3, "alpha", 0.5f, 1f);
        oa.setDuration(300);
        switch (i) {

            case 1:
                list1.setAdapter(createDepartAdapter(mDepartmentResponse, departId, true));
                list1Response = mDepartmentResponse;
                list1.setVisibility(View.VISIBLE);
                progressList1.setVisibility(View.GONE);
                break;

            case 2:
                list2.setAdapter(createDepartAdapter(mDepartmentResponse, departId, true));
                list2Response = mDepartmentResponse;

                if (!isRootMode)
                    list2Temp.setAdapter(createDepartAdapter(list2Response, "", true));
                list2.setVisibility(View.VISIBLE);
                progressList2.setVisibility(View.GONE);
                break;

            case 3:
                list3.setAdapter(createDepartAdapter(mDepartmentResponse, departId, false));
                list3Response = mDepartmentResponse;
                departPath = mDepartmentResponse.getPath();
                checkPath(true);
                list3.setVisibility(View.VISIBLE);

                oa.start();

                progressList3.setVisibility(View.GONE);
                break;

            case 4:


                // Case 4 binds list2 and shows the temp panel in non-root mode when the path has
                // more than one entry. It then extends departPath with the department's first
                // subdepartment before resyncing the breadcrumb. It reads get(0), so the response
                // needs at least one subdepartment.
                list2.setAdapter(createDepartAdapter(mDepartmentResponse, departId, true));
                list2Response = mDepartmentResponse;

                if (!isRootMode && mDepartmentResponse.getPath().size() > 1)
                    showSlidingPanel();


                DepartmentProxy d;
                d = mDepartmentResponse.getSubdepartments().get(0);
                firstSubDepart = d;
                List<DepartmentProxy> newpath = new ArrayList<DepartmentProxy>();
                newpath.addAll(mDepartmentResponse.getPath());
                newpath.add(d);
                departPath = newpath;
                checkPath(true);


                list2.setVisibility(View.VISIBLE);
                progressList2.setVisibility(View.GONE);
                break;

        }

        // Every case ends here, so each completed bind releases isBusy.
        isBusy = false;
    }


    /**
     * Issues the department GET for departId within the organization set by downloadApk, and
     * passes every result to the caller's handler.
     */
    public void getDepartFromHttp(String departId, ResponseHandler aHand) {
        RequestParams params1 = new RequestParams();
        HttpManager.getInstance(this)
                .get(this, "https://service.example:9443/mybiz/departments/MBGetDepartments/" + orgId + "/" + departId, params1, aHand);

    }

    /**
     * Brings the breadcrumb views in line with departPath without rebuilding them. breadcrumbDepth
     * becomes the path size minus 2, floored at 0, so the trail keeps one item for each entry
     * except the last. Missing items are added (animated when anim is true), existing items are
     * retitled, and surplus items slide out and are removed after 500 ms.
     */
    public void checkPath(boolean anim) {
        if (departPath == null)
            departPath = new ArrayList<DepartmentProxy>();

        breadcrumbDepth = departPath.size() - 1;

        // num counts the surplus items, the number of children minus (size - 1). Five items for a
        // three-entry path give 3 to remove; one item for a four-entry path gives -2, meaning two
        // items must be added.
        int num = breadcrumbLayout.getChildCount() - departPath.size() + 1;

        {
            breadcrumbDepth--;
            if (breadcrumbDepth < 0)
                breadcrumbDepth = 0;
            if (num < 0) {
                // When the trail grows, the old last item becomes an ordinary item with an arrow
                // and black text. The scroll animation is posted so it runs after the current
                // layout work and uses the new width.
                if (breadcrumbLayout.getChildCount() > 0) {

                    final View v = breadcrumbLayout.getChildAt(breadcrumbLayout.getChildCount() - 1);
                    final ImageView iv = (ImageView) v.findViewById(R.id.arrow);
                    final TextView tv = (TextView) v.findViewById(R.id.cell_text);

                    iv.setVisibility(View.VISIBLE);

                    tv.setTextColor(getResources().getColor(R.color.black_1));

                }

                breadcrumbScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        animateBreadcrumbScroll(breadcrumbLayout.getWidth(), 300);
                    }
                });


            }

            for (int i = 0; i <= breadcrumbDepth; i++) {


                if (breadcrumbLayout.getChildCount() <= i) {
                    breadcrumbLayout.addView(
                            createBreadcrumbItem(departPath.get(i).getName(), breadcrumbDepth, anim));
                    breadcrumbScroll.post(new Runnable() {
                        @Override
                        public void run() {
                            animateBreadcrumbScroll(breadcrumbLayout.getWidth(), 300);
                        }
                    });
                } else {

                    TextView tm = (TextView) breadcrumbLayout.getChildAt(i).findViewById(R.id.cell_text);
                    // An existing item is only retitled when its text differs from the path entry.
                    if (!tm.getText().toString().equals(departPath.get(i).getName())) {
                        tm.setText(departPath.get(i).getName());
                    }

                }

            }

            final int num2 = num;
            int dis = 0;
            // Each surplus item plays the slide-out animation, and their measured widths are
            // summed so the scroll moves back by that distance.
            while (num > 0) {
                Animation anima = AnimationUtils.loadAnimation(
                        HPapapaActivity.this, R.anim.slide_alpha_out_right);
                breadcrumbLayout.getChildAt(breadcrumbLayout.getChildCount() - num).startAnimation(anima);
                dis += breadcrumbLayout.getChildAt(breadcrumbLayout.getChildCount() - num).getMeasuredWidth();
                num--;
            }

            animateBreadcrumbScroll(breadcrumbScroll.getScrollX() - dis, 300);

            // Removal waits 500 ms for the slide-out. It then removes num2 items from the end, but
            // only if more than one item exists, and restyles the trail so that only the last item
            // is highlighted and shows no arrow.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (breadcrumbLayout.getChildCount() > 1) {
                        for (int i = num2; i > 0; i--) {
                            if (breadcrumbLayout.getChildCount() > 0) {
                                breadcrumbLayout.removeView(breadcrumbLayout.getChildAt(breadcrumbLayout.getChildCount() - 1));
                            }

                        }
                    }

                    if (breadcrumbLayout.getChildCount() > 0) {

                        for (int i = 0; i < breadcrumbLayout.getChildCount() - 1; i++) {
                            View v = breadcrumbLayout.getChildAt(i);
                            final ImageView iv = (ImageView) v.findViewById(R.id.arrow);
                            final TextView tv = (TextView) v.findViewById(R.id.cell_text);
                            iv.setVisibility(View.VISIBLE);
                            tv.setTextColor(getResources().getColor(R.color.black_1));
                        }

                        final View v = breadcrumbLayout.getChildAt(breadcrumbLayout.getChildCount() - 1);
                        final ImageView iv = (ImageView) v.findViewById(R.id.arrow);
                        final TextView tv = (TextView) v.findViewById(R.id.cell_text);
                        iv.setVisibility(View.INVISIBLE);

                        tv.setTextColor(getResources().getColor(R.color.darkbluehdh));
                    }

                }

            }, 500);


        }
    }

    /**
     * Inflates one breadcrumb item, styled by default as the current last item. The click handler
     * compares cursor with breadcrumbDepth to decide how to navigate.
     */
    private View createBreadcrumbItem(String str, final int cursor, boolean anim) {

        View view = LayoutInflater.from(HPapapaActivity.this).inflate(R.layout.cell_org, null);

        ((TextView) view.findViewById(R.id.cell_text)).setText(str);//在此设置每一个拖头上的文字


        final ImageView iv = (ImageView) view.findViewById(R.id.arrow);
        final TextView tv = (TextView) view.findViewById(R.id.cell_text);

        {
            iv.setVisibility(View.INVISIBLE);


            tv.setTextColor(getResources().getColor(
                    R.color.darkbluehdh));
        }

        Animation na = AnimationUtils.loadAnimation(HPapapaActivity.this, R.anim.slide_alpha_in_right);
        if (anim)
            view.setAnimation(na);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item just before the current depth: with the main layer open, tapping it
                // closes the layer, whose onClosed then runs delData(true), and removes the last
                // item after its slide-out. With the layer closed, the tap jumps to that
                // department through resetData.
                if (cursor == breadcrumbDepth - 1) {
                    if (slidingLayerMain.opened) {
                        needsDataDelete = true;
                        slidingLayerMain.closeLayer(true);
                        if (breadcrumbLayout.getChildCount() > 1) {
                            Animation anima = AnimationUtils.loadAnimation(
                                    HPapapaActivity.this,
                                    R.anim.slide_alpha_out_right);
                            breadcrumbLayout.getChildAt(breadcrumbLayout.getChildCount() - 1).startAnimation(anima);

                            final int dis = breadcrumbLayout.getChildAt(breadcrumbLayout.getChildCount() - 1).getMeasuredWidth();
                            animateBreadcrumbScroll(breadcrumbScroll.getScrollX() - dis, 300);


                            // After 500 ms the last item is removed, breadcrumbDepth drops by one
                            // (not below 0), and the new last item is highlighted without an
                            // arrow.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (breadcrumbLayout.getChildCount() > 0) {
                                        breadcrumbLayout.removeView(breadcrumbLayout.getChildAt(breadcrumbLayout.getChildCount() - 1));
                                        breadcrumbDepth--;
                                        if (breadcrumbDepth < 0)
                                            breadcrumbDepth = 0;
                                        View v = breadcrumbLayout.getChildAt(breadcrumbLayout.getChildCount() - 1);
                                        final ImageView iv = (ImageView) v.findViewById(R.id.arrow);
                                        final TextView tv = (TextView) v.findViewById(R.id.cell_text);
                                        iv.setVisibility(View.INVISIBLE);
                                        tv.setTextColor(getResources().getColor(R.color.darkbluehdh));
                                    }

                                }
                            }, 500);
                        }

                    } else
                        resetData(departPath.get(cursor));
                } else if (cursor < breadcrumbDepth)
                    resetData(departPath.get(cursor));
                else {
                    // Tapping an item at or beyond the current depth only resyncs the trail.
                    checkPath(true);
                }
            }
        });
        return view;
    }

    /**
     * Formats the current time for refresh headers. A non-null country other than "CN" gets an
     * English day, abbreviated month and 24-hour time; otherwise the pattern comes from the
     * datemdhhmm resource with the Chinese locale.
     */
    private String currentTimeString() {
        String defaultCountry = AppGlobals.getDefaultLocale(HPapapaActivity.this);

        SimpleDateFormat format = null;
        if (defaultCountry != null && !defaultCountry.equals("CN"))
            format = new SimpleDateFormat("d MMM HH:mm", Locale.ENGLISH);
        else
            format = new SimpleDateFormat(AppContext.resources.getString(R.string.datemdhhmm),
                    Locale.CHINA);
        Date dateCurrent = new Date(System.currentTimeMillis());
        String dateNow = format.format(dateCurrent);
        return dateNow;
    }

    /**
     * Turns a drag offset into an alpha: the absolute share of the main layer's width, capped at
     * 1. On an 800-pixel layer, x=-200 gives 0.25 and x=-1000 gives 1.
     */
    private float getAlphaForMove(int x) {
        int dislayer = slidingLayerMain.getMeasuredWidth();
        float tempx = (x * 1.0f) / dislayer;

        return Math.abs(tempx) > 1 ? 1 : Math.abs(tempx);
    }

    /**
     * Same ratio, measured against the main layer's width minus the temp layer's offset width. It
     * drives list1's fade while the temp layer is dragged in non-root mode.
     */
    private float getAlphaForMoveTemp(int x) {
        int dislayer = slidingLayerMain.getMeasuredWidth() - slidingLayerTemp.getOffsetWidth();
        float tempx = (x * 1.0f) / dislayer;

        return Math.abs(tempx) > 1 ? 1 : Math.abs(tempx);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the screen is destroyed, the cached employees are cleared through the content
        // resolver.
        EmpCache.clearEmps(getContentResolver());
    }
}
