/*
 * Lets the user pick employees by walking an organization's department tree, shown as a left list,
 * a middle list and a sliding right list, with a breadcrumb path and a name search. After
 * loadCurrentUser finds an organization, loadDepartments fetches a starting department and up to
 * two parents into rightData, midData and leftData, and initTheData binds them to the lists.
 * addData and addReady shift every panel one step left to show a deeper department. delData shifts
 * them back, and resetData jumps to an ancestor through prochangeData and changeTheData. Responses
 * and their adapters are cached per department id, the busy flag keeps these transitions from
 * overlapping, and picks live in the inherited pickedIds and pickedBeans, with the ids kept across
 * saved state.
 */
package com.zalrotra.bluebean.activity.contactpicker.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.OrgTreeAdapter;
import com.zalrotra.bluebean.activity.contactpicker.EmployeePickerAdapter;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.entity.DepartHierachyResponse;
import com.zalrotra.bluebean.entity.DepartResult;
import com.zalrotra.bluebean.entity.DepartmentProxy;
import com.zalrotra.bluebean.entity.NewLoginResult;
import com.zalrotra.bluebean.entity.OrganizationProxy;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.ThinEmployee;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.CustomHorizontalScrollView;
import com.zalrotra.bluebean.widget.SlidingLayer;
import com.zalrotra.bluebean.widget.SlidingLayer.OnInteractListener;
import com.zalrotra.bluebean.widget.XListView;
import com.zalrotra.bluebean.widget.XListView.XListViewListener;
import com.zalrotra.bluebean.widget.drawer.TipsView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DepartmentPickerFragment extends ContactPickerFragment2<ThinEmployee> {

    /**
     * Returns a copy of the picked ids, so a caller that changes the list leaves the fragment's
     * set untouched; once onCreate has made pickedIds a HashSet, the order is that set's iteration
     * order, not pick order.
     */
    @Override
    public List<String> getContactsPicked() {
        return new ArrayList<String>( pickedIds );
    }

    /**
     * Copies the picked bean list the same way as getContactsPicked; only the list is new, and the
     * ThinEmployee objects in it are the same ones the fragment holds.
     */
    @Override
    public List<ThinEmployee> getBeanPicked() {
        return new ArrayList<ThinEmployee>( pickedBeans );
    }

    /**
     * 创建一个新的DepartmentPickerFragment
     *
     * @param list 已选中的thinEmployee 联系人列表
     *
     * @return DepartmentPickerFragment 对象
     */
    public static DepartmentPickerFragment newInstance( List<ThinEmployee> list ) {

        DepartmentPickerFragment fragment;
        fragment = new DepartmentPickerFragment();
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because putSerializable needs a Serializable and
        // ArrayList is one; a null list throws here. onActivityCreated reads the "list" key back
        // from the arguments.
        ArrayList<ThinEmployee> tempList = new ArrayList<ThinEmployee>(list);
        args.putSerializable( "list", tempList );
        fragment.setArguments( args );

        return fragment;
    }

    /**
     * Saves only the picked ids, under the "list" key that onCreate reads back; the beans are not
     * written to the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(pickedIds != null){
            outState.putStringArrayList("list", new ArrayList<String>(pickedIds));
        }
    }

    /**
     * Tries to seed pickedIds from the inflation bundle; when that bundle or its "list" entry is
     * null, the lookup or the HashSet constructor throws and the exception is only printed,
     * leaving pickedIds as it was. onCreate assigns a new set afterwards anyway.
     */
    @Override
    public void onInflate(Activity activity, AttributeSet attrs,
                          Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        try{
            pickedIds = new HashSet<String>(savedInstanceState.getStringArrayList("list"));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout without attaching it to the container, looks up every view, then wires
     * the slider callbacks; data loading starts later, from onActivityCreated through setupLists,
     * after the arguments have been read.
     */
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.fragment_holo, null );
        bindViews(view);
        setupSlidingListeners();
        return view;
    }
    /**
     * Slider opened by showTempList, which also fills tempList with the middle data; hideLeftLayer
     * hides it again whenever the right panel opens or the view moves up a level.
     */
    private SlidingLayer leftSlider;

    /**
     * Scrolled 20 pixels beyond midLayer during slider drags, so the shadow strip tracks the
     * moving middle panel.
     */
    private LinearLayout shadowContainer;
    /**
     * Sliding panel holding the right list; its open and closed callbacks, set in
     * setupSlidingListeners and again in onActivityCreated, turn slider movement into level
     * changes.
     */
    private SlidingLayer rightSlider;
    /**
     * Holds one breadcrumb cell per shown path entry; checkPath and buildPathViews keep its
     * children in step with pathDeparts.
     */
    private LinearLayout pathContainer;
    private LinearLayout tipView;
    /**
     * Its alpha follows the right slider: 0 when fully open, 1 after a close, and the drag
     * fraction from computeRightAlpha in between.
     */
    private RelativeLayout backLayer;
    private RelativeLayout midLayer;
    private RelativeLayout leftLayer;

    /**
     * Progress bars for the three panels; prochangeData picks one by its targetList argument (1
     * left, 2 middle, 3 right), and changeTheData or the error paths hide it again.
     */
    public ProgressBar rightProgress;
    public ProgressBar midProgress;

    public ProgressBar leftProgress;
    public XListView rightList;
    public XListView midList;
    public ListView leftList;
    /**
     * Pull-to-refresh list that holds a copy of the middle data in two-panel mode; changeTheData
     * case 2 refreshes it only while isRightPanel is false.
     */
    public XListView tempList;
    private CustomHorizontalScrollView pathScroll;
    /**
     * Scroll position captured when animatePathScroll starts; its update listener interpolates
     * from this value toward the target.
     */
    private int scrollStart;

    /**
     * Responses behind the three lists. loadDepartments fills midData from rightData's
     * giveProParentId and leftData from midData's; addReady shifts them left and delData shifts
     * them right. initTheData and resetData treat a null rightData as two-panel mode with the
     * slider closed.
     */
    private DepartHierachyResponse leftData = null;
    private DepartHierachyResponse midData = null;
    private DepartHierachyResponse rightData = null;

    /**
     * True while delData's follow-up request for the new left panel is in flight; delData refuses
     * to run until that request's onEnd clears it.
     */
    private boolean loadingDepart = false;
    /**
     * Organization id set by loadDepartments; getDepartFromHttp puts it into every department
     * request, so it must be set before any of those calls.
     */
    private String orgId;
    /**
     * Index of the last breadcrumb cell checkPath keeps: the path size minus two, clamped at zero.
     * For a four-entry path it is 2, so cells 0 to 2 are shown. Breadcrumb taps and delData
     * compare against it.
     */
    private int pathDepth = 0;
    //正在操作标记变量
    public boolean busy = false;
    //判断当前滑动的是否是右边
    private boolean isRightPanel = true;
    /**
     * Set by a breadcrumb tap just before closing the right slider, so the onClosed callback calls
     * delData(true) instead of delData(false); the callback resets it as soon as it reads it.
     */
    private boolean pendingClose = false;

    /**
     * Set in changeTheData case 4 to the first sub-department of the new middle data, which is
     * then appended as the last path entry.
     */
    private DepartmentProxy currentDepart;

    private RelativeLayout contentLayout;

    /**
     * 缓存数据用的HashMap
     */
    private Map<String, DepartHierachyResponse> departCache = new HashMap<String, DepartHierachyResponse>();
    /**
     * Keyed by department id like departCache; buildAdapter and the refresh path in prochangeData
     * write both maps together, and a hit in one is taken as a hit in the other. buildAdapter
     * never stores the empty id.
     */
    private Map<String, OrgTreeAdapter> adapterCache = new HashMap<String, OrgTreeAdapter>();

    /**
     * Breadcrumb path of departments. Its size sets pathDepth and the ancestor index that delData
     * fetches, and OrgTreeAdapter.checkSecLoc reads it, so it must be updated before adapters are
     * built with checkSelected.
     */
    private List<DepartmentProxy> pathDeparts = new ArrayList<DepartmentProxy>();

    /**
     * Configures the right slider, the three pull-to-refresh lists and the empty-state tip, then
     * starts the load chain through loadCurrentUser; onActivityCreated calls it after the slider
     * callbacks are set.
     */
    private void setupLists() {
        //绑定提示信息
        TipsView tips = new TipsView( getActivity() );
        // The tip is attached to tipView, which loadDepartments and the error paths show when
        // there is no organization or no data.
        tips.setTip( getString( R.string.Tp_nownoorg ) ).attachTo( tipView );

        RelativeLayout.LayoutParams slidingLayout3LayoutParams = (RelativeLayout.LayoutParams) rightSlider.getLayoutParams();
        slidingLayout3LayoutParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );

        rightSlider.setLayoutParams( slidingLayout3LayoutParams );
        // The shadow width is 10 dp converted to pixels; at density 3 that is 30 pixels.
        rightSlider.setShadowWidth( (int) ( 10 * getResources().getDisplayMetrics().density ) );
        rightSlider.setShadowDrawable( R.drawable.sidebar_shadow );
        rightSlider.setOffsetWidth( 0 );
        // The left slider starts hidden; initTheData shows it through showTempList only when there
        // is no right panel.
        leftSlider.setVisibility( View.INVISIBLE );

        midList.setPullLoadEnable( true );
        midList.noFooter();
        midList.hideFooter();
        // Pulling the middle list reloads its department with refresh set, which skips the cached
        // adapter and then replaces it with a fresh one.
        midList.setXListViewListener( new XListViewListener() {

            public void onRefresh() {
                String sid = null;
                try{
                // Uses the middle data's own id. If midData is null or the call fails, it falls
                // back to rightData's giveProParentId, and each failure is swallowed so the
                // spinner is still stopped.
                sid=midData.giveTheId();
                }catch( Exception e ){
                    e.printStackTrace();
                }
                if( sid == null ){
                    try{
                        sid=rightData.giveProParentId();
                    }catch( Exception e ){
                    }
                }
                try{
                prochangeData( sid, 2, true, false );
                }catch( Exception e ){
                    e.printStackTrace();
                }

                // The spinner stops at once; the request carries on, and prochangeData shows
                // midProgress until the response arrives.
                midList.setRefreshTime( getFormattedTime() );
                midList.stopRefresh();
            }

            public void onLoadMore() {
            }
        } );
        tempList.setPullLoadEnable( true );
        tempList.noFooter();
        tempList.hideFooter();
        // tempList refreshes the same department as the middle list and stops both spinners,
        // because it holds a copy of the middle data.
        tempList.setXListViewListener( new XListViewListener() {

            public void onRefresh() {
                String sid = null;
                try{
                sid=midData.giveTheId();
                }catch( Exception e ){
                    e.printStackTrace();
                }
                if( sid == null ){
                    try{
                        sid=rightData.giveProParentId();
                    }catch( Exception e ){
                    }
                }
                try{
                prochangeData( sid, 2, true, false );
                }catch( Exception e ){
                    e.printStackTrace();
                }
                tempList.setRefreshTime( getFormattedTime() );
                tempList.stopRefresh();
                midList.stopRefresh();
            }

            public void onLoadMore() {
            }
        } );
        rightList.setPullLoadEnable( true );
        rightList.noFooter();
        rightList.hideFooter();
        // Pulling the right list reloads rightData's department into panel 3; with rightData null
        // the call throws, the exception is printed and only the spinner is stopped.
        rightList.setXListViewListener( new XListViewListener() {

            public void onRefresh() {
                try{
                prochangeData( rightData.giveTheId(), 3, true, false );
                }catch( Exception e ){
                    e.printStackTrace();
                }
                rightList.setRefreshTime( getFormattedTime() );
                rightList.stopRefresh();
            }

            public void onLoadMore() {
            }
        } );
        //加载当前用户
        loadCurrentUser();
    }

    /**
     * Registers the drag callbacks that animate the panels and turn a finished close into a level
     * change; onActivityCreated registers the same callbacks again.
     */
    private void setupSlidingListeners() {

        rightSlider.setOnInteractListener( new OnInteractListener() {

            public void onOpen() {
            }

            @Override
            public void onSmoothMove( int currentX, int currentY, int dx, int dy, int duration ) {
            }

            // Fully open means the right panel is active. busy is released here, which is how the
            // transition begun by addData and addReady ends.
            @Override
            public void onOpened() {
                busy = false;
                isRightPanel = true;
                //隐藏左table
                hideLeftLayer();
                //打开时backlayer alpha=0
                backLayer.setAlpha( 0.0f );

            }

            // left is the slider position. With a 900-pixel slider at a left of 450, backLayer's
            // alpha becomes 0.5. Only in right-panel mode does the middle layer scroll by
            // computeScrollOffset for a parallax shift, with the shadow 20 pixels further along;
            // exceptions, including an ArithmeticException, are ignored.
            @Override
            public void onMove( int left, int top ) {

                backLayer.setAlpha( computeRightAlpha( left ) );
                if( isRightPanel == true ){
                    try{
                        midLayer.scrollTo( computeScrollOffset( left ), top );
                        shadowContainer.scrollTo( computeScrollOffset( left ) + 20, top );
                        leftLayer.setAlpha( computeRightAlpha( left ) );
                    }catch( Exception e ){
                    }

                }

            }

            // A finished close moves up one level: after a breadcrumb tap (pendingClose) it calls
            // delData(true), and after a plain close in right-panel mode it calls delData(false).
            // backLayer then goes back to fully opaque.
            @Override
            public void onClosed() {
                    if( pendingClose ){
                        pendingClose = false;
                        delData( true );
                    }
                    else if( isRightPanel ){
                        delData( false );
                    }
                backLayer.setAlpha( 1.0f );

            }

            @Override
            public void onClose() {
            }
        } );

        leftSlider.setOnInteractListener( new OnInteractListener() {

            public void onOpen() {
            }

            @Override
            public void onSmoothMove( int currentX, int currentY, int dx, int dy, int duration ) {
            }

            @Override
            public void onOpened() {
            }

            // In two-panel mode the left slider's drag moves the middle layer one-to-one, and
            // leftLayer fades by computeLeftAlpha.
            @Override
            public void onMove( int left, int top ) {
                backLayer.setAlpha( computeRightAlpha( left ) );
                if( isRightPanel == false ){
                    try{
                        midLayer.scrollTo( left, top );
                        shadowContainer.scrollTo( left + 20, top );
                        leftLayer.setAlpha( computeLeftAlpha( left ) );
                    }catch( Exception e ){
                    }

                }
            }

            // Closing the left slider also moves up one level through delData(false).
            @Override
            public void onClosed() {
                    delData( false );
            }

            @Override
            public void onClose() {
            }
        } );
        // Tapping the empty-state tip hides the soft keyboard, but only while the fragment is
        // attached.
        tipView.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick( View paramView ) {
                if( isAdded() )
                    activity.hiddenKb( paramView );
            }
        } );
    }

    /**
     * Looks up every view by id; later methods read these fields directly, so this must run before
     * any of them.
     */
    private void bindViews( View view ) {
        leftList = (ListView) view.findViewById( R.id.list1 );
        midList = (XListView) view.findViewById( R.id.list2 );
        midList.setHeaderLeft();
        rightList = (XListView) view.findViewById( R.id.list3new );
        midLayer = (RelativeLayout) view.findViewById( R.id.re2new );
        backLayer = (RelativeLayout) view.findViewById( R.id.re2backw );
        tempList = (XListView) view.findViewById( R.id.list2temp );
        leftLayer = (RelativeLayout) view.findViewById( R.id.re1 );
        rightSlider = (SlidingLayer) view.findViewById( R.id.slidingLayer1 );
        leftSlider = (SlidingLayer) view.findViewById( R.id.slidb );
        pathScroll = (CustomHorizontalScrollView) view.findViewById( R.id.hlay );
        pathContainer = (LinearLayout) view.findViewById( R.id.hlaylay );
        shadowContainer = (LinearLayout) view.findViewById( R.id.shadows );
        rightProgress = (ProgressBar) view.findViewById( R.id.progressB );
        midProgress = (ProgressBar) view.findViewById( R.id.progressA );
        leftProgress = (ProgressBar) view.findViewById( R.id.progressq );
        tipView = (LinearLayout) view.findViewById( R.id.thetipdialog );
        // The tip stays hidden until a load finds no organization or fails.
        tipView.setVisibility( View.GONE );
        contentLayout = (RelativeLayout) view.findViewById( R.id.hlaythelay );
        bindSearchViews( view );
    }
    /**
     * Redraws every list after the picked set changes. XListView wraps its adapter in a
     * HeaderViewListAdapter, so the three XListViews are unwrapped first. A list with no adapter
     * throws NullPointerException, which is ignored, while any other failure, such as a failed
     * cast, is printed.
     */
    public void recheckCheck(){
        try{
            BaseAdapter adapter = (BaseAdapter) leftList.getAdapter();
            adapter.notifyDataSetChanged();
        }catch( NullPointerException npe ){
        }catch( Exception e ){
            e.printStackTrace();
        }
        try{
            BaseAdapter adapter =(BaseAdapter)( (HeaderViewListAdapter)midList.getAdapter()).getWrappedAdapter();

            adapter.notifyDataSetChanged();
        }catch( NullPointerException npe ){
        }catch( Exception e ){
            e.printStackTrace();
        }

        try{
            BaseAdapter adapter =(BaseAdapter)( (HeaderViewListAdapter)rightList.getAdapter()).getWrappedAdapter();

            adapter.notifyDataSetChanged();
        }catch( NullPointerException npe ){
        }catch( Exception e ){
            e.printStackTrace();
        }

        try{
            BaseAdapter adapter =(BaseAdapter)( (HeaderViewListAdapter)tempList.getAdapter()).getWrappedAdapter();

            adapter.notifyDataSetChanged();
        }catch( NullPointerException npe ){
        }catch( Exception e ){
            e.printStackTrace();
        }
    }
    /**
     * Backdrop behind the search results; shown while a query is active, and tapping it clears the
     * results and hides it.
     */
    private RelativeLayout searchBackLayer = null;
    private EditText searchInput;
    private EmployeePickerAdapter searchAdapter;
    private ListView searchList = null;
    /**
     * Result list from the last successful search.
     */
    private List<ThinEmployee> searchResults;
    /**
     * Wires the search backdrop and the text watcher; each non-empty text change queries the
     * employees of the current organization.
     */
    private void bindSearchViews( View view ) {

        searchBackLayer = (RelativeLayout) view.findViewById( R.id.backlayout );
        searchBackLayer.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick( View arg0 ) {
                searchBackLayer.setVisibility( View.GONE );
                // A fresh empty adapter replaces the results rather than clearing the old list in
                // place.
                searchAdapter = new EmployeePickerAdapter( getActivity(), DepartmentPickerFragment.this, new ArrayList<ThinEmployee>() );
                searchList.setAdapter( searchAdapter );
            }
        } );

        searchList = (ListView) view.findViewById( R.id.result_list );

        searchInput = (EditText) view.findViewById( R.id.search_view );
        searchInput.addTextChangedListener( new TextWatcher() {

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                // Empty text hides the backdrop and empties the results without sending a request.
                if( s.toString().isEmpty() ){
                    searchBackLayer.setVisibility( View.GONE );
                    searchAdapter = new EmployeePickerAdapter( getActivity(), DepartmentPickerFragment.this,
                            new ArrayList<ThinEmployee>() );
                    searchList.setAdapter( searchAdapter );
                }
                else{
                    String encodeStr = s.toString();
                    try{
                        // URLEncoder encodes spaces as '+', which is the form-data convention;
                        // replacing it with %20 makes the text fit a path segment, so "a b"
                        // becomes a%20b.
                        encodeStr = URLEncoder.encode( encodeStr, "UTF-8" ).replace( "+", "%20" );
                    }catch( UnsupportedEncodingException e2 ){
                        e2.printStackTrace();
                    }
                    if( encodeStr.isEmpty() ){
                        Toast.makeText( getActivity(), getString( R.string.T_pleaseenter ), Toast.LENGTH_SHORT ).show();
                        searchBackLayer.setVisibility( View.GONE );
                    }

                    else if( AppGlobals.currentOrganization != null ){

                        // Reached only after loadCurrentUser has set a current organization;
                        // otherwise the text change sends nothing.
                        searchBackLayer.setVisibility( View.VISIBLE );

                        RequestParams params0 = new RequestParams();
                        final String query = s.toString();
                        // Each text change sends its own request. Only a response for the current
                        // text replaces the adapter.
                        HttpManager.getInstance( getActivity() ).get( getActivity(),
                                "https://mobile.contacts.example:9443/mybiz/employees/MBSearchForEmployees/" + AppGlobals.currentOrganization.getOrgIdStr() + "/" + encodeStr, params0,
                                new ResponseHandler( ResultBean.class ) {

                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        // Callbacks can arrive after the fragment has detached, so
                                        // each one checks isAdded before it touches views or the
                                        // activity.
                                        if( !isAdded() || activity == null )
                                            return;
                                        activity.showLoadingDialog( getString( R.string.HSTR_HOLDING ), getActivity() );

                                    }

                                    @Override
                                    public void onSuccess( Object obj ) {
                                        super.onSuccess( obj );
                                        if( !isAdded() )
                                            return;
                                        // The check compares the query captured at send time with
                                        // the box text at arrival. Typing "ab" quickly sends "a"
                                        // and then "ab", and the response for "a" is dropped.
                                        if( !query.equals( searchInput.getText().toString() ) )
                                            return;
                                        ResultBean rb = (ResultBean) obj;
                                        // Code 0 means success. The result is parsed into
                                        // ThinEmployee objects and bound even when the list is
                                        // empty, but the backdrop is made visible again only for a
                                        // non-empty list.
                                        if( rb != null && rb.getCode() == 0 ){
                                            List<ThinEmployee> k = JsonUtils.<ThinEmployee> getListBean( rb.getResult(), ThinEmployee.class );

                                            if( k != null ){
                                                searchResults = k;
                                                if( searchResults != null && searchResults.size() > 0 ){
                                                    searchBackLayer.setVisibility( View.VISIBLE );
                                                }

                                                searchAdapter = new EmployeePickerAdapter( getActivity(), DepartmentPickerFragment.this, searchResults );
                                                searchList.setAdapter( searchAdapter );
                                            }
                                        }
                                        else if( rb != null ){

                                            // A non-zero code shows the server's error reason; a
                                            // null result shows nothing.
                                            Toast.makeText( getActivity(), rb.getErrorreason(), Toast.LENGTH_SHORT ).show();
                                        }
                                    }

                                    @Override
                                    public void onFail( Object obj ) {
                                        super.onFail( obj );
                                        if( !isAdded() || activity == null )
                                            return;
                                        // Failures reach the activity cast to AppException, so the
                                        // response handler must deliver one.
                                        activity.handleExpection( (AppException) obj );
                                    }

                                    @Override
                                    public void onEnd() {
                                        super.onEnd();
                                        if( !isAdded() || activity == null )
                                            return;
                                        activity.closeLoadingDialog();
                                    }
                                } );
                    }

                }
            }

            @Override
            public void beforeTextChanged( CharSequence arg0, int arg1, int arg2, int arg3 ) {
            }

            @Override
            public void afterTextChanged( Editable arg0 ) {
            }
        } );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        // Starts with any saved picks; onActivityCreated adds those from the arguments.
        pickedIds = new HashSet<String>();
        // Both checks are needed: there is no bundle on first creation, and a bundle may lack the
        // list.
        if (savedInstanceState != null && savedInstanceState.getStringArrayList("list") != null)
            pickedIds.addAll(savedInstanceState.getStringArrayList("list"));
    }

    /**
     * Keeps the base class's uid list, the id set and the bean list in step for one employee, and
     * removeInList undoes each of the three; since pickedIds is a set, adding an id twice keeps
     * one copy.
     */
    public void addInList( ThinEmployee te ) {
        addUid(te.getUid());
        pickedIds.add(te.getId());
        pickedBeans.add(te);
    }
    public void removeInList( ThinEmployee te ){
        removeUid(te.getUid());
        pickedIds.remove(te.getId());
        pickedBeans.remove(te);
    }
    /**
     * Copies the employees passed to newInstance into the picked collections, registers the slider
     * callbacks and starts loading through setupLists; it needs the arguments that newInstance
     * sets.
     */
    public void onActivityCreated( Bundle savedInstanceState ) {

        super.onActivityCreated( savedInstanceState );
        @SuppressWarnings( "unchecked" )
        List<ThinEmployee> list = (List<ThinEmployee>) getArguments().getSerializable( "list" );
        // Each argument employee goes into all three collections, as addInList does.
        for( ThinEmployee te : list ){

            pickedBeans.add(te);
            pickedIds.add( te.getId() );
            addUid( te.getUid() );
        }

        rightSlider.setOnInteractListener( new OnInteractListener() {

            public void onOpen() {
            }

            @Override
            public void onSmoothMove( int currentX, int currentY, int dx, int dy, int duration ) {
            }

            @Override
            public void onOpened() {
                busy = false;
                isRightPanel = true;
                //隐藏左table
                hideLeftLayer();
                //打开时backlayer alpha=0
                backLayer.setAlpha( 0.0f );

            }

            @Override
            public void onMove( int left, int top ) {

                backLayer.setAlpha( computeRightAlpha( left ) );
                if( isRightPanel == true ){
                    try{
                        midLayer.scrollTo( computeScrollOffset( left ), top );
                        shadowContainer.scrollTo( computeScrollOffset( left ) + 20, top );
                        leftLayer.setAlpha( computeRightAlpha( left ) );
                    }catch( Exception e ){
                    }

                }

            }

            @Override
            public void onClosed() {
                    if( pendingClose ){
                        pendingClose = false;
                        delData( true );
                    }
                    else if( isRightPanel ){
                        delData( false );
                    }
                backLayer.setAlpha( 1.0f );

            }

            @Override
            public void onClose() {
            }
        } );

        leftSlider.setOnInteractListener( new OnInteractListener() {

            public void onOpen() {
            }

            @Override
            public void onSmoothMove( int currentX, int currentY, int dx, int dy, int duration ) {
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onMove( int left, int top ) {
                backLayer.setAlpha( computeRightAlpha( left ) );
                if( isRightPanel == false ){
                    try{
                        midLayer.scrollTo( left, top );
                        shadowContainer.scrollTo( left + 20, top );
                        leftLayer.setAlpha( computeLeftAlpha( left ) );
                    }catch( Exception e ){
                    }
                }
            }

            @Override
            public void onClosed() {
                    delData( false );
            }

            @Override
            public void onClose() {
            }
        } );
        setupLists();
        // busy starts cleared so the first addData call is accepted.
        busy = false;
    }
    /**
     * Fetches the signed-in user, stores it globally, makes the first organization with a
     * non-empty id the current one, and then loads its departments. Every outcome ends in
     * loadDepartments, which shows the empty-state tip when no organization id came back.
     */
    private void loadCurrentUser(){
        HttpManager.getInstance( getActivity() ).get( getActivity(), "https://mobile.contacts.example:9443/mybiz/users/MBGetUser", new RequestParams(),
                new ResponseHandler( ResultBean.class ) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if( !isAdded() || activity == null )
                            return;
                        activity.showLoadingDialog( getString( R.string.HSTR_HOLDING ), getActivity() );

                    }

                    @Override
                    public void onSuccess( Object obj ) {
                        super.onSuccess( obj );
                        if( !isAdded() )
                            return;

                        ResultBean resultBean = (ResultBean) obj;
                        String oid = null;
                        if( resultBean == null ){
                            // A null body is routed through onFail with an AppException, so it
                            // ends the same way as a failed request: loadDepartments("") and the
                            // tip.
                            onFail( new AppException( (byte) 9, 0, getString( R.string.empty_result ), null ) );
                        }
                        else if( resultBean.getCode() == 0 ){

                            NewLoginResult tempObj = JsonUtils.<NewLoginResult> getBean( resultBean.getResult(), NewLoginResult.class );

                            if( tempObj != null && tempObj.getUser() != null ){

                                AppGlobals.setUSERPROXY( tempObj.getUser(), getActivity() );
                            }
                            if( tempObj != null && tempObj.getOrganizations() != null ){
                                List<OrganizationProxy> olist = tempObj.getOrganizations();
                                // Stops at the first organization with a non-empty id; if none
                                // qualifies, oid stays null and the tip is shown.
                                for( OrganizationProxy o : olist ){
                                    if( o.getOrgIdStr() != null && !o.getOrgIdStr().isEmpty() ){
                                        oid = o.getOrgIdStr();
                                        AppGlobals.currentOrganization = o;
                                        break;
                                    }
                                }
                            }
                            loadDepartments(oid);
                        }
                        else{
                            // After a server error oid is still null, so this call shows the tip.
                            Toast.makeText( getActivity(), resultBean.getErrorreason(), Toast.LENGTH_SHORT ).show();
                            loadDepartments(oid);
                        }

                    }

                    @Override
                    public void onFail( Object obj ) {
                        super.onFail( obj );
                        if( !isAdded() )
                            return;
                        // A failed request also reaches the tip, through the empty id.
                        loadDepartments("");
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        if( !isAdded() || activity == null )
                            return;
                        activity.closeLoadingDialog();
                    }
                } );
            }
    /**
     * Loads the organization's starting department, then walks up to two parents so that three
     * levels are ready before initTheData binds them. The root goes into rightData; if its path
     * has at least two entries, the parent from giveProParentId goes into midData, and then the
     * same step fills leftData. A root with a one-entry path goes into midData with rightData
     * null, which initTheData shows with the slider closed.
     */
    private void loadDepartments(String oid) {

        orgId=oid;
        // null, empty and the "noOid" marker all mean there is no organization: the content is
        // hidden and the tip is shown.
        if( orgId == null || orgId.isEmpty() || orgId.equals("noOid") ){

            contentLayout.setVisibility( View.INVISIBLE );
            tipView.setVisibility( View.VISIBLE );
        }
        else{

            tipView.setVisibility( View.GONE );
            if ( activity != null )
                activity.showLoadingDialog( getString( R.string.HSTR_HOLDING ),
                    getActivity() );
            RequestParams params0 = new RequestParams();
            HttpManager.getInstance( getActivity() ).get( getActivity(), "https://mobile.contacts.example:9443/mybiz/departments/MBGetDepartments/" + orgId + "/", params0,
                    new ResponseHandler( DepartResult.class ) {

                        @Override
                        public void onSuccess( Object obj ) {
                            super.onSuccess( obj );
                            if( !isAdded() )
                                return;
                            DepartResult mResult = (DepartResult) obj;
                            if( mResult.getCode() != 0 ){
                                Toast.makeText( getActivity(), mResult.getErrorreason(), Toast.LENGTH_SHORT ).show();
                                if ( activity != null )
                                    activity.closeLoadingDialog();
                                contentLayout.setVisibility( View.INVISIBLE );
                                tipView.setVisibility( View.VISIBLE );
                            }
                            else{
                                DepartHierachyResponse mD = mResult.getResult();
                                rightData = mD;
                                // A one-entry path has no parent to place in the middle, so the
                                // else branch below shows the root in the middle panel.
                                if( mD.getPath().size() >= 2 ){
                                    getDepartFromHttp( mD.giveProParentId(), new ResponseHandler( DepartResult.class ) {

                                        @Override
                                        public void onSuccess( Object obj ) {
                                            super.onSuccess( obj );
                                            DepartResult mResult = (DepartResult) obj;
                                            if( mResult.getCode() != 0 ){
                                                Toast.makeText( getActivity(), mResult.getErrorreason(), Toast.LENGTH_SHORT ).show();
                                                if ( activity != null )
                                                    activity.closeLoadingDialog();
                                                contentLayout.setVisibility( View.INVISIBLE );
                                                tipView.setVisibility( View.VISIBLE );
                                            }
                                            else{
                                                DepartHierachyResponse mD = mResult.getResult();
                                                midData = mD;
                                                // Only a middle department with its own parent gets
                                                // a left panel; otherwise leftData stays as it was
                                                // and initTheData runs with two levels.
                                                if( mD.getPath().size() >= 2 ){
                                                    getDepartFromHttp( mD.giveProParentId(), new ResponseHandler( DepartResult.class ) {

                                                        @Override
                                                        public void onSuccess( Object obj ) {
                                                            super.onSuccess( obj );
                                                            DepartResult mResult = (DepartResult) obj;
                                                            if( mResult.getCode() != 0 ){
                                                                Toast.makeText( getActivity(), mResult.getErrorreason(), Toast.LENGTH_SHORT ).show();
                                                                if ( activity != null )
                                                                    activity.closeLoadingDialog();
                                                                contentLayout.setVisibility( View.INVISIBLE );
                                                                tipView.setVisibility( View.VISIBLE );
                                                            }
                                                            else{
                                                                DepartHierachyResponse mD = mResult.getResult();
                                                                leftData = mD;

                                                                if ( activity != null )
                                                                    activity.closeLoadingDialog();
                                                                initTheData();
                                                            }
                                                        }

                                                        // If the grandparent fails, the two levels already
                                                        // loaded are still shown.
                                                        @Override
                                                        public void onFail( Object obj ) {
                                                            super.onFail( obj );
                                                            if ( activity != null ){
                                                                activity.handleExpection( (AppException) obj );
                                                                activity.closeLoadingDialog();
                                                            }
                                                            initTheData();
                                                        }
                                                    } );
                                                }
                                                else{
                                                    if ( activity != null )
                                                        activity.closeLoadingDialog();
                                                    initTheData();
                                                }
                                            }
                                        }

                                        // A failed parent request hides the content and shows the
                                        // tip, even though rightData has already been set.
                                        @Override
                                        public void onFail( Object obj ) {
                                            super.onFail( obj );
                                            if ( activity != null ){
                                                activity.handleExpection( (AppException) obj );
                                                activity.closeLoadingDialog();
                                            }
                                            contentLayout.setVisibility( View.INVISIBLE );
                                            tipView.setVisibility( View.VISIBLE );
                                        }
                                    } );
                                }
                                else{
                                    // rightData is cleared so initTheData takes its branch for no
                                    // right panel.
                                    rightData = null;
                                    midData = mD;
                                    if ( activity != null )
                                        activity.closeLoadingDialog();
                                    initTheData();
                                }
                            }

                        }

                        @Override
                        public void onFail( Object obj ) {
                            super.onFail( obj );
                            if( !isAdded() )
                                return;
                            if ( activity != null ){
                                activity.handleExpection( (AppException) obj );
                                activity.closeLoadingDialog();
                            }
                            contentLayout.setVisibility( View.INVISIBLE );
                            tipView.setVisibility( View.VISIBLE );
                        }

                    } );
        }
    }

    /**
     * Two-panel mode: opens the left slider without animation and fills tempList with a fresh
     * adapter of the middle data; the empty id means buildAdapter never caches this one.
     */
    private void showTempList() {
        leftSlider.openLayer( false );
        leftSlider.setVisibility( View.VISIBLE );

        tempList.setAdapter( buildAdapter( midData, "", true ) );
    }

    private void hideLeftLayer() {
        leftSlider.setVisibility( View.INVISIBLE );
    }

    /**
     * Shows whichever panel applies: the left slider, with the right one closed, when there is no
     * right data, and otherwise the right slider.
     */
    public void openSlidingLay() {
        if( rightData == null ){
            leftSlider.openLayer( false );
            rightSlider.closeLayer( false );
        }
        else{
            rightSlider.openLayer( false );
        }
    }

    /**
     * Binds the loaded data to the lists and picks the mode. With no data at all it shows the tip.
     * With no right data it opens two-panel mode on midData; otherwise the right slider opens on
     * rightData. The path comes from the deepest data present and is set before the adapters are
     * built, so their selection marks match it.
     */
    public void initTheData() {
        if( rightData == null ){

            if( midData == null ){

                contentLayout.setVisibility( View.INVISIBLE );
                tipView.setVisibility( View.VISIBLE );
                return;
            }
            else{
                pathDeparts = midData.getPath();
                isRightPanel = false;
                showTempList();
                midLayer.scrollTo( 0, 0 );
                rightSlider.closeLayer( false );
            }
        }
        else{
            pathDeparts = rightData.getPath();
            rightSlider.openLayer( false );
        }
        // checkPath runs without animation to set pathDepth and create cells; buildPathViews then
        // rebuilds the cells from scratch with their final colours.
        checkPath( false );
        if( pathDeparts.size() > 0 )
            buildPathViews();
        if( midData != null ){
            midList.setAdapter( buildAdapter( midData, midData.giveTheId(), true ) );
        }
        // With no right data the right list gets an empty adapter rather than keeping its old
        // rows.
        if( rightData != null )
            rightList.setAdapter( buildAdapter( rightData, rightData.giveTheId(), false ) );
        else
            rightList.setAdapter( buildAdapter( rightData, "", false ) );
        if( leftData != null )
            leftList.setAdapter( buildAdapter( leftData, leftData.giveTheId(), true ) );
    }

    /**
     * Recreates the breadcrumb with one cell for each path entry except the last, and at least one
     * cell. For a four-entry path it makes cells for entries 0 to 2, each with the arrow in black,
     * then switches the last one to no arrow in dark blue to mark the current level.
     */
    private void buildPathViews() {

        if( !isAdded() )
            return;
        pathContainer.removeAllViews();
        if( pathDeparts == null || pathDeparts.size() < 1 )
            return;
        // Math.max keeps one cell for a single-entry path, where size minus one would be zero.
        for( int i = 0; i < Math.max( pathDeparts.size() - 1, 1 ); i++ ){
            View view = createPathCell( pathDeparts.get( i ).getName(), i, false );
            // createPathCell returns null once the fragment has detached, so building stops there.
            if( view == null )
                return;

            pathContainer.addView( view );
            View v = pathContainer.getChildAt( pathContainer.getChildCount() - 1 );
            ImageView iv = (ImageView) v.findViewById( R.id.arrow );
            TextView tv = (TextView) v.findViewById( R.id.cell_text );
            iv.setVisibility( View.VISIBLE );
            tv.setTextColor( getResources().getColor( R.color.black_1 ) );

        }

        if( pathContainer.getChildCount() > 0 ){
            View v = pathContainer.getChildAt( pathContainer.getChildCount() - 1 );
            ImageView iv = (ImageView) v.findViewById( R.id.arrow );
            TextView tv = (TextView) v.findViewById( R.id.cell_text );
            iv.setVisibility( View.INVISIBLE );
            tv.setTextColor( getResources().getColor( R.color.darkbluehdh ) );
        }
        // Scrolls toward the container's full width, the far end, so the newest cell comes into
        // view.
        animatePathScroll( pathContainer.getWidth(), 300 );
    }

    /**
     * Animates the path scroller from its current x to x over duration milliseconds, driven by a
     * 0-to-1 ValueAnimator. From 100 to 400, the value 0.5 scrolls to 100 + 300 * 0.5 = 250. The
     * vertical position is kept.
     */
    private void animatePathScroll( final int x, final int duration ) {
        scrollStart = pathScroll.getScrollX();

        ValueAnimator animator = ValueAnimator.ofFloat( 0, 1 );
        animator.setDuration( duration );
        animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate( ValueAnimator arg0 ) {
                pathScroll.scrollTo( scrollStart + (int) ( ( x - scrollStart ) * (Float) ( arg0.getAnimatedValue() ) ), pathScroll
                        .getScrollY() );
            }
        } );
        animator.start();
    }

    /**
     * Returns the list adapter for a response, reusing the cached one when departId was seen
     * before; rows are employees first, then sub-departments. A null response gives an empty
     * adapter, a null id counts as empty, and empty ids are built fresh every time. With
     * checkSelected the adapter marks rows against pathDeparts through checkSecLoc; otherwise its
     * selection is reset to -1. This step runs on every return, cached or new.
     */
    private OrgTreeAdapter buildAdapter( DepartHierachyResponse response, String departId, boolean checkSelected ) {
        OrgTreeAdapter adapter;
        if( response == null ){
            adapter = new OrgTreeAdapter( getActivity(), this, new ArrayList<Object>() );

        }
        else{
            if( departId == null )
                departId = "";
            // A cached response is taken to mean a cached adapter, since both maps are written
            // together; on a hit the given response is not used.
            if( departCache.get( departId ) != null ){
                adapter = adapterCache.get( departId );
            }
            else{

                if( !departId.equals( "" ) )
                    departCache.put( departId, response );

                ArrayList<Object> list = new ArrayList<Object>();
                List<DepartmentProxy> departs = response.giveUnNullSubdepartments();
                List<ThinEmployee> empls = response.getUnNullEmployees();

                for( ThinEmployee te : empls ){
                    list.add( te );
                }
                for( DepartmentProxy dp : departs ){
                    list.add( dp );
                }
                // With no activity there is no context for the adapter, so null is returned.
                if ( getActivity() == null )
                    return null;
                adapter = new OrgTreeAdapter( getActivity(), this, list );
                if( !departId.equals( "" ) )
                    adapterCache.put( departId, adapter );
            }
            if( checkSelected ){
                adapter.checkSecLoc( pathDeparts );

            }
            else{
                adapter.selectedPosition = -1;
                adapter.notifyDataSetChanged();
            }
        }
        return adapter;
    }

    /**
     * Maps a right-slider position to the middle layer's parallax scroll. dislayer is the slider
     * width minus 5 dp, and dis is the screen width left over. With a 1080-pixel screen, a
     * 900-pixel slider and density 2, dislayer is 890 and dis is 190, so x = -445 gives 190 * -445
     * / 890 + 2 = -93. A dislayer of 0 throws ArithmeticException, which the callers catch.
     */
    private int computeScrollOffset( int x ) throws ArithmeticException {

        int dislayer = rightSlider.getMeasuredWidth() - (int) ( 5 * getResources().getDisplayMetrics().density );
        int dis = getResources().getDisplayMetrics().widthPixels - dislayer;
        return ( dis * x / dislayer + 2 );
    }

    /**
     * Jumps to an ancestor picked in the breadcrumb. It empties and closes the right panel,
     * switches to two-panel mode and reloads that department into the middle with twolistReset, so
     * changeTheData case 4 rebuilds the path. It does nothing without an activity.
     */
    public void resetData( DepartmentProxy d ) {

        if ( getActivity() != null ){
            rightList.setAdapter( new OrgTreeAdapter( getActivity(), this, new ArrayList<Object>() ) );
            rightData=null;
            isRightPanel = false;
            midLayer.scrollTo( 0, 0 );
            rightSlider.closeLayer( false );
            prochangeData( d.getId(), 2, false, true );
        }

    }

    /**
     * Moves the view up one level. While busy or loadingDepart is set, it only reopens the right
     * slider with animation and clears busy 200 ms later. Otherwise the right list takes the
     * middle data, and 100 ms later the middle takes the left data while the left is refilled with
     * the path entry three before the last. With path A, B, C, D the panels go from B, C, D to A,
     * B, C, and the path becomes A, B, C.
     */
    @TargetApi( 21 )
    public void delData( boolean fromview ) {
        if( busy != true && loadingDepart != true ){

            busy = true;
            // fromview (a breadcrumb tap) lowers the threshold by one: then any depth of zero or
            // more passes, while otherwise pathDepth must be at least 1.
            int coo = 0;
            if( fromview ){
                coo = 1;
            }
            hideLeftLayer();
            if( pathDeparts != null && pathDepth > 0 - coo ){

                // A fresh adapter with the selection cleared, since the middle data becomes the
                // deepest level shown.
                rightList.setAdapter( buildAdapter( midData, "", false ) );
                rightData = midData;

                int index1 = midList.getFirstVisiblePosition(); // 获得指定listview的一个可视区域的第一个条目的位置
                View v1 = midList.getChildAt( 0 );// 从这个可视区域的第一个条目的头部X，Y
                int i1 = v1 == null ? 0 : v1.getTop();
                // Copies the middle list's scroll position so the rows seem to stay put when the
                // right list takes them over.
                rightList.setSelectionFromTop( index1, i1 );

                isRightPanel = false;
                // The rest is posted 100 ms later on the Handler of the current thread's looper;
                // isAdded is checked again because the fragment may be gone by then.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        if( isAdded() ){
                            rightSlider.openLayer( false );
                            midList.setAdapter( buildAdapter( leftData, "", true ) );
                            midData = leftData;

                            int index2 = leftList.getFirstVisiblePosition(); // 获得指定listview的一个可视区域的第一个条目的位置
                            View v2 = leftList.getChildAt( 0 );// 从这个可视区域的第一个条目的头部X，Y
                            int top2 = v2 == null ? 0 : v2.getTop();

                            midList.setSelectionFromTop( index2, top2 );

                            midLayer.scrollTo( 0, midLayer.getScrollY() );

                            isRightPanel = true;
                            hideLeftLayer();
                            if ( getActivity() != null ){
                                // The left list is emptied and its progress bar shown before its
                                // new data is looked up.
                                leftList.setAdapter( new OrgTreeAdapter( getActivity(), DepartmentPickerFragment.this, new ArrayList<Object>() ) );
                                leftData = null;

                                leftProgress.setVisibility( View.VISIBLE );

                                // Index size minus 4 is the entry three before the last, which
                                // becomes the new left panel; a path of three or fewer entries has
                                // none, and the left panel stays empty.
                                if( pathDeparts.size() > 3 ){
                                    if( adapterCache.get( pathDeparts.get( pathDeparts.size() - 4 ).getId() ) != null ){
                                        leftList.setAdapter( adapterCache.get( pathDeparts.get( pathDeparts.size() - 4 ).getId() ) );
                                        leftProgress.setVisibility( View.GONE );
                                        leftData = departCache.get( pathDeparts.get( pathDeparts.size() - 4 ).getId() );
                                    }
                                    else{
                                        final String id = pathDeparts.get( pathDeparts.size() - 4 ).getId();
                                        // loadingDepart, set in onStart, blocks further delData
                                        // calls until this request's onEnd.
                                        getDepartFromHttp( id, new ResponseHandler( DepartResult.class ) {

                                            @Override
                                            public void onStart() {
                                                if( isAdded() ){
                                                    super.onStart();
                                                    loadingDepart = true;
                                                }
                                            }

                                            @Override
                                            public void onSuccess( Object obj ) {
                                                if( isAdded() ){
                                                    super.onSuccess( obj );

                                                    DepartResult mResult = (DepartResult) obj;
                                                    // A server error leaves the left panel empty rather
                                                    // than showing old data.
                                                    if( mResult.getCode() != 0 ){
                                                        leftData = null;
                                                        leftList.setAdapter( buildAdapter( null, "", true ) );
                                                        leftProgress.setVisibility( View.GONE );
                                                        Toast.makeText( getActivity(), mResult.getErrorreason(), Toast.LENGTH_LONG )
                                                                .show();

                                                    }
                                                    else{
                                                        DepartHierachyResponse mD = mResult.getResult();

                                                        // buildAdapter caches the fetched ancestor under its
                                                        // id, so a later delData finds it without a request.
                                                        leftList.setAdapter( buildAdapter( mD, id, true ) );
                                                        leftData = mD;
                                                        leftProgress.setVisibility( View.GONE );

                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFail( Object obj ) {
                                                if( isAdded() ){
                                                    super.onFail( obj );

                                                    leftList.setAdapter( buildAdapter( null, "", true ) );
                                                    leftData = null;
                                                    leftProgress.setVisibility( View.GONE );
                                                }
                                            }

                                            @Override
                                            public void onEnd() {
                                                if( isAdded() ){
                                                    super.onEnd();

                                                    loadingDepart = false;
                                                }
                                            }
                                        } );
                                    }
                                }
                                else
                                    leftProgress.setVisibility( View.GONE );

                                // Drops the last path entry but keeps at least the first, so a
                                // one-entry path stays as it is.
                                List<DepartmentProxy> l = new ArrayList<DepartmentProxy>();
                                for( int i = 0; i < Math.max( pathDeparts.size() - 1, 1 ); i++ ){

                                    l.add( pathDeparts.get( i ) );
                                }
                                pathDeparts = l;

                                // A breadcrumb tap already animates its own cell away, so only
                                // other callers resync the breadcrumb here.
                                if( !fromview )
                                    checkPath( true );

                                // busy is released only in this branch, after the posted work has
                                // run.
                                busy = false;
                            }

                        }
                    }
                };
                handler.postDelayed( r, 100 );

            }
            else{
                // At the top level there is nothing to go back to: the slider springs back open
                // and busy clears 200 ms later.
                rightSlider.openLayer( true );

                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {

                        busy = false;
                    }
                };
                handler.postDelayed( r, 200 );
            }
        }

        else{
            rightSlider.openLayer( true );

            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {

                    busy = false;
                }
            };
            handler.postDelayed( r, 200 );
        }
    }


    //targetList 1左 2中 3右
    public void prochangeData( final String departId, final int targetList, final boolean refresh,
            final boolean twolistReset ) {
        // A right-panel load started in two-panel mode opens the slider first, unless the call
        // comes from resetData with twolistReset.
        if( isRightPanel == false && twolistReset != true && targetList == 3 )
            rightSlider.openLayer( true );
        // The right list fades to half opacity while it loads; changeTheData case 3 fades it back,
        // and the error paths cancel the fade and restore full opacity.
        final ObjectAnimator oa = ObjectAnimator.ofFloat( rightList, "alpha", 1.0f, 0.5f );
        oa.setDuration( 300 );
        switch( targetList ){
        case 1:
            leftProgress.setVisibility( View.VISIBLE );
            break;
        case 2:
            midProgress.setVisibility( View.VISIBLE );
            break;
        case 3:
            rightProgress.setVisibility( View.VISIBLE );
            oa.start();
            break;
        }
        // The cache is used only when refresh is false; twolistReset sends the data to
        // changeTheData case 4 instead of to the target panel.
        if( adapterCache.get( departId ) != null && refresh != true ){
            if( twolistReset ){
                changeTheData( departCache.get( departId ), departId, 4 );

            }
            else{

                changeTheData( departCache.get( departId ), departId, targetList );
            }
            // Loading a middle panel also refills the left panel with its parent. With
            // twolistReset the parent is the second-to-last path entry, and any failure there,
            // such as a path shorter than two, leaves it null; otherwise giveProParentId supplies
            // it.
            if( targetList == 2 ){
                String proparentid = null;
                if( twolistReset == true ){
                    try{
                        DepartHierachyResponse dhr = departCache.get( departId );
                        List<DepartmentProxy> path = dhr.getPath();
                        proparentid = path.get( path.size() - 2 ).getId();

                    }catch( Exception e ){
                        proparentid = null;
                    }

                }
                else{
                    proparentid = departCache.get( departId ).giveProParentId();

                }
                // A cached parent goes straight into the left panel; otherwise it is fetched
                // behind the loading dialog, and a server error leaves the left panel empty.
                if( proparentid != null ){

                    if( adapterCache.get( proparentid ) != null ){

                        changeTheData( departCache.get( proparentid ), proparentid, 1 );
                    }
                    else{
                        final String finalid = proparentid;
                        Class departClass = DepartResult.class;
                        getDepartFromHttp( finalid, new ResponseHandler( departClass ) {
                            @Override
                            public void onStart() {
                                if( isAdded() ){
                                    super.onStart();
                                    if ( activity != null )
                                        activity.showLoadingDialog( getActivity().getString( R.string.HSTR_HOLDING ),
                                            getActivity() );
                                }
                            }

                            @Override
                            public void onSuccess( Object obj ) {
                                if( isAdded() ){
                                    super.onSuccess( obj );
                                    DepartResult mResult = (DepartResult) obj;
                                    if( mResult.getCode() == 0 ){
                                        DepartHierachyResponse mD = mResult.getResult();
                                        changeTheData( mD, finalid, 1 );

                                    }
                                    else{
                                        leftList.setAdapter( buildAdapter( null, "", false ) );
                                    }
                                }

                            }

                            @Override
                            public void onFail( Object obj ) {
                                if( isAdded() ){

                                    super.onFail( obj );
                                    if ( activity != null )
                                        activity.handleExpection( (AppException) obj );
                                    leftList.setAdapter( buildAdapter( null, "", false ) );
                                }
                            }

                            @Override
                            public void onEnd() {
                                if( isAdded() ){

                                    super.onEnd();
                                    if ( activity != null )
                                        activity.closeLoadingDialog();
                                }
                            }
                        } );
                    }
                }
                else{
                    // With no parent the middle is the top level, so the left panel is emptied and
                    // its progress bar hidden.
                    leftList.setAdapter( new OrgTreeAdapter( getActivity(), this, new ArrayList<Object>() ) );
                    leftProgress.setVisibility( View.GONE );
                }

            }

        }
        else{
            // Cache miss or forced refresh: fetch, then route the result the same way as the cache
            // branch does.
            getDepartFromHttp( departId, new ResponseHandler( DepartResult.class ) {

                @Override
                public void onSuccess( Object obj ) {
                    if( isAdded() ){
                        super.onSuccess( obj );

                        DepartResult mResult = (DepartResult) obj;
                        // After a server error the target panel's progress bar is hidden and its
                        // list shown again, busy is released, and the reason is shown.
                        if( mResult.getCode() != 0 ){
                            switch( targetList ){
                            case 1:
                                leftProgress.setVisibility( View.GONE );
                                leftList.setVisibility( View.VISIBLE );
                                break;
                            case 2:
                                midProgress.setVisibility( View.GONE );
                                midList.setVisibility( View.VISIBLE );
                                break;
                            case 3:
                                rightProgress.setVisibility( View.GONE );
                                rightList.setVisibility( View.VISIBLE );
                                oa.cancel();
                                rightList.setAlpha( 1.0f );
                                break;
                            }
                            busy = false;
                            Toast.makeText( getActivity(), mResult.getErrorreason(), Toast.LENGTH_LONG ).show();

                        }
                        else{
                            DepartHierachyResponse mD = mResult.getResult();

                            // on refresh, rebuild and cache the adapter
                            if( refresh ){
                                // refresh replaces both cache entries first, so the buildAdapter
                                // call inside changeTheData finds the new adapter instead of the
                                // old one; without refresh, buildAdapter caches the response
                                // itself on the miss.
                                departCache.put( departId, mD );
                                ArrayList<Object> s = new ArrayList<Object>();
                                List<DepartmentProxy> subde = mD.giveUnNullSubdepartments();
                                List<ThinEmployee> empls = mD.getUnNullEmployees();
                                for( ThinEmployee tt : empls ){
                                    s.add( tt );
                                }
                                for( DepartmentProxy dd : subde ){
                                    s.add( dd );
                                }
                                // With no activity no adapter can be made, so the callback stops
                                // after caching the response.
                                if ( getActivity() == null )
                                    return;
                                OrgTreeAdapter ada = new OrgTreeAdapter( getActivity(), DepartmentPickerFragment.this, s );
                                adapterCache.put( departId, ada );
                            }
                            if( twolistReset ){
                                changeTheData( mD, departId, 4 );

                            }
                            else{

                                changeTheData( mD, departId, targetList );
                            }
                            // Same parent lookup for the left panel as in the cache branch.
                            if( targetList == 2 ){
                                String proparentid = null;
                                if( twolistReset == true ){
                                    try{
                                        proparentid = mD.getPath().get( mD.getPath().size() - 2 ).getId();

                                    }catch( Exception e ){
                                        proparentid = null;
                                    }

                                }
                                else{
                                    proparentid = mD.giveProParentId();

                                }
                                if( proparentid != null ){
                                    if( adapterCache.get( proparentid ) != null ){

                                        changeTheData( departCache.get( proparentid ), proparentid, 1 );
                                    }
                                    else{
                                        final String id = proparentid;
                                        getDepartFromHttp( id, new ResponseHandler( DepartResult.class ) {

                                            @Override
                                            public void onSuccess( Object obj ) {
                                                if( isAdded() ){

                                                    super.onSuccess( obj );

                                                    DepartResult mResult = (DepartResult) obj;
                                                    DepartHierachyResponse mD = mResult.getResult();

                                                    changeTheData( mD, id, 1 );

                                                }
                                            }

                                            @Override
                                            public void onFail( Object obj ) {
                                                if( isAdded() && activity != null ){
                                                    activity.handleExpection( (AppException) obj );
                                                }
                                            }
                                        } );
                                    }
                                }
                                else{
                                    if ( getActivity() != null )
                                        leftList.setAdapter( new OrgTreeAdapter( getActivity(), DepartmentPickerFragment.this, new ArrayList<Object>() ) );
                                }

                            }

                        }
                    }
                }

                // A failed request goes to the activity, and the target panel is restored the same
                // way as after a server error.
                @Override
                public void onFail( Object obj ) {
                    super.onFail( obj );
                    if( isAdded() ){

                        if ( activity != null )
                            activity.handleExpection( (AppException) obj );
                        switch( targetList ){
                        case 1:
                            leftProgress.setVisibility( View.GONE );
                            leftList.setVisibility( View.VISIBLE );
                            break;
                        case 2:
                            midProgress.setVisibility( View.GONE );
                            midList.setVisibility( View.VISIBLE );
                            break;
                        case 3:
                            rightProgress.setVisibility( View.GONE );
                            rightList.setVisibility( View.VISIBLE );
                            oa.cancel();
                            rightList.setAlpha( 1.0f );
                            break;
                        }
                        busy = false;

                    }
                }
            } );
        }
    }

    /**
     * Drills into a sub-department. It is refused while busy or while the right slider is still
     * scrolling. The data comes from the cache or from a request behind the loading dialog, and
     * addReady then shifts the panels. On success busy stays set until the slider's onOpened
     * callback clears it; on any error it is cleared here.
     */
    public void addData( final String departId ) {
        if( busy != true ){

            busy = true;
            if( !rightSlider.getScrolling() ){

                // A cached adapter implies a cached response, which addReady uses without a
                // request.
                if( adapterCache.get( departId ) != null ){

                    addReady( departCache.get( departId ), departId );
                }
                else{
                    if ( activity != null )
                        activity.showLoadingDialog( getResources().getString( R.string.HSTR_HOLDING ), getActivity() );
                    getDepartFromHttp( departId, new ResponseHandler( DepartResult.class ) {

                        @Override
                        public void onSuccess( Object obj ) {
                            if( isAdded() ){
                                super.onSuccess( obj );
                                DepartResult mResult = (DepartResult) obj;
                                if( mResult.getCode() != 0 ){
                                    busy = false;
                                    if ( activity != null )
                                        activity.closeLoadingDialog();
                                    Toast.makeText( getActivity(), mResult.getErrorreason(), Toast.LENGTH_SHORT ).show();
                                    return;
                                }
                                DepartHierachyResponse mD = mResult.getResult();

                                addReady( mD, departId );
                            }
                        }

                        @Override
                        public void onFail( Object obj ) {
                            if( isAdded() ){
                                super.onFail( obj );
                                if ( activity != null ){
                                    activity.closeLoadingDialog();
                                    activity.handleExpection( (AppException) obj );
                                }
                                busy = false;
                            }
                        }

                    } );
                }
            }
            else{
                busy = false;
            }

        }

    }


    /**
     * Shifts every panel one step left to show mD on the right: the left takes the middle data,
     * the middle takes the right data, and the right gets mD. pathDeparts is set first so the
     * selection marks built below match the new path, and each list copies its neighbour's scroll
     * position so the rows seem to stay put.
     */
    @TargetApi( 21 )
    public void addReady( DepartHierachyResponse mD, String departId ) {
        pathDeparts = mD.getPath();

        leftList.setAdapter( buildAdapter( midData, "", true ) );
        leftData = midData;

        int index1 = midList.getFirstVisiblePosition(); // 获得指定listview的一个可视区域的第一个条目的位置
        View v1 = midList.getChildAt( 0 );// 从这个可视区域的第一个条目的头部X，Y
        int top1 = v1 == null ? 0 : v1.getTop();
        leftList.setSelectionFromTop( index1, top1 );

        // Scrolls the middle layer to its fully shifted position, as if the slider had been
        // dragged its whole width; an ArithmeticException from computeScrollOffset is ignored.
        int dis = 0 - rightSlider.getMeasuredWidth();
        try{
            midLayer.scrollTo( computeScrollOffset( dis ), midLayer.getScrollY() );
        }catch( Exception e ){
        }

        midList.setAdapter( buildAdapter( rightData, "", true ) );

        midData = rightData;

        int index2 = rightList.getFirstVisiblePosition(); // 获得指定listview的一个可视区域的第一个条目的位置
        View v2 = rightList.getChildAt( 0 );// 从这个可视区域的第一个条目的头部X，Y
        int i = v2 == null ? 0 : v2.getTop();
        midList.setSelectionFromTop( index2, i );

        // Closing without animation and reopening with it makes the new right panel slide in; busy
        // is cleared when onOpened fires.
        rightSlider.closeLayer( false );
        rightList.setAdapter( buildAdapter( mD, departId, false ) );
        rightData = mD;

        rightSlider.openLayer( true );

        if ( activity != null )
            activity.closeLoadingDialog();

        // The breadcrumb gets a cell for the added level, animated in.
        checkPath( true );
    }

    /**
     * Puts a response into one panel: 1 left, 2 middle (plus tempList in two-panel mode), 3 right
     * with a new path, and 4 middle after a breadcrumb jump. Any other value changes nothing. busy
     * is released at the end in every case.
     */
    public void changeTheData( DepartHierachyResponse mD, String departId, int i ) {
        ObjectAnimator oa = ObjectAnimator.ofFloat( rightList, "alpha", 0.5f, 1.0f );
        oa.setDuration( 300 );
        switch( i ){
        case 1:
            leftList.setAdapter( buildAdapter( mD, departId, true ) );
            leftData = mD;
            leftList.setVisibility( View.VISIBLE );
            leftProgress.setVisibility( View.GONE );
            break;
        case 2:

            midList.setAdapter( buildAdapter( mD, departId, true ) );
            midData = mD;
            if( isRightPanel == false ){
                tempList.setAdapter( buildAdapter( midData, "", true ) );
            }
            midList.setVisibility( View.VISIBLE );
            midProgress.setVisibility( View.GONE );
            break;
        case 3:
            // The right panel is built with its selection cleared, as the deepest level shown.
            rightList.setAdapter( buildAdapter( mD, departId, false ) );
            rightData = mD;

            // The path follows the right data, and checkPath animates the breadcrumb to match.
            pathDeparts = rightData.getPath();
            checkPath( true );
            rightList.setVisibility( View.VISIBLE );
            // Fades the right list from half back to full opacity, undoing the fade started in
            // prochangeData.
            oa.start();
            rightProgress.setVisibility( View.GONE );
            break;

        case 4:

            midList.setAdapter( buildAdapter( mD, departId, true ) );
            midData = mD;

            // In two-panel mode, a middle department with a path of more than one entry also gets
            // the left slider and tempList.
            if( isRightPanel == false ){
                if( mD.getPath().size() > 1 )
                    showTempList();
            }
            // The path becomes the middle data's path plus its first sub-department, so the
            // breadcrumb shows one level below the department jumped to.
            currentDepart=mD.getSubdepartments().get( 0 );

            List<DepartmentProxy> newpath = new ArrayList<DepartmentProxy>();
            newpath.addAll( mD.getPath() );
            newpath.add( currentDepart );
            pathDeparts = newpath;
            checkPath( true );

            midList.setVisibility( View.VISIBLE );

            midProgress.setVisibility( View.GONE );
            break;

        default:
            break;
        }
        busy = false;
    }

    /**
     * Sends a department request for oId within orgId and passes the result to the given handler;
     * orgId must already have been set by loadDepartments.
     */
    public void getDepartFromHttp( final String oId, ResponseHandler aHand ) {

        RequestParams params1 = new RequestParams();
        HttpManager.getInstance( getActivity() ).get( getActivity(),
                "https://mobile.contacts.example:9443/mybiz/departments/MBGetDepartments/" + orgId + "/" + oId, params1, aHand );
    }


    /**
     * Brings the breadcrumb cells in line with pathDeparts without rebuilding them all. pathDepth
     * becomes the size minus two, at least zero, and cells 0 to pathDepth are kept, created or
     * renamed. num counts surplus cells, the child count minus (size - 1): surplus cells slide out
     * now and are removed 500 ms later, while a shortfall restyles the old last cell as an inner
     * one.
     */
    public void checkPath( boolean anim ) {
        if( !isAdded() )
            return;
        if( pathDeparts == null ){
            pathDeparts = new ArrayList<DepartmentProxy>();
        }
        pathDepth = pathDeparts.size() - 1;
        // With 3 cells and a 2-entry path, num = 3 - 2 + 1 = 2, so two cells slide out; with 2
        // cells and a 4-entry path, num = -1 and one cell is added.
        final int num2 = pathContainer.getChildCount() - pathDeparts.size() + 1;
        final int num = num2;
        pathDepth = pathDepth - 1;

        if( pathDepth < 0 )
            pathDepth = 0;
        // A growing path turns the old last cell into an inner one, with the arrow in black.
        if( num < 0 ){
            if( pathContainer.getChildCount() > 0 ){
                View v = pathContainer.getChildAt( pathContainer.getChildCount() - 1 );
                ImageView iv = (ImageView) v.findViewById( R.id.arrow );
                TextView tv = (TextView) v.findViewById( R.id.cell_text );
                iv.setVisibility( View.VISIBLE );
                tv.setTextColor( getResources().getColor( R.color.black_1 ) );
            }
            // Posted so the container width is read on a later pass of the message queue, after
            // the cells added below.
            pathScroll.post( new Runnable() {
                @Override
                public void run() {
                    animatePathScroll( pathContainer.getWidth(), 300 );
                }
            } );

        }

        // Runs up to pathDepth inclusive: indexes at or beyond the child count get new cells, and
        // existing cells are renamed only when their text differs from the path entry.
        for( int i = 0; i <= pathDepth; i++ ){
            if( pathContainer.getChildCount() <= i ){
                // Every cell created in one call gets its own index i as cursor. The click
                // handler in createPathCell compares that cursor against pathDepth at tap time.
                View view = createPathCell( pathDeparts.get( i ).getName(), i, anim );
                if( !isAdded() )
                    return;
                pathContainer.addView( view );
                pathScroll.post( new Runnable() {
                    @Override
                    public void run() {
                        animatePathScroll( pathContainer.getWidth(), 300 );
                    }
                } );
            }
            else{
                TextView tm = (TextView) pathContainer.getChildAt( i ).findViewById( R.id.cell_text );
                if( !tm.getText().toString().equals( pathDeparts.get( i ).getName() ) )
                    tm.setText( pathDeparts.get( i ).getName() );
            }
        }
        int dis = 0;
        // Slides each surplus cell out and sums their measured widths, so the scroller can move
        // back by that amount.
        for( int i = num; i > 0; i-- ){
            Animation anima = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_alpha_out_right );
            pathContainer.getChildAt( pathContainer.getChildCount() - i ).startAnimation( anima );
            dis += pathContainer.getChildAt( pathContainer.getChildCount() - i ).getMeasuredWidth();
        }
        animatePathScroll( pathScroll.getScrollX() - dis, 300 );

        // Removal and final styling wait 500 ms so the slide-out animations can play; detachment
        // is checked again, and any exception while restyling is ignored.
        Handler h = new Handler();
        Runnable runn = new Runnable() {

            @Override
            public void run() {
                if( !isAdded() )
                    return;
                try{
                // Removal is skipped when only one cell is left; otherwise up to num2 cells are
                // taken from the end.
                if( pathContainer.getChildCount() > 1 ){
                    for( int i = num2; i > 0; i-- ){
                        if( pathContainer.getChildCount() > 0 )
                            pathContainer.removeView( pathContainer.getChildAt( pathContainer.getChildCount() - 1 ) );
                    }
                }
                // Final styling: inner cells get the arrow in black, and the last cell gets no
                // arrow in dark blue.
                if( pathContainer.getChildCount() > 0 ){
                    for( int i = 0; i < pathContainer.getChildCount() - 1; i++ ){
                        View v = pathContainer.getChildAt( i );
                        ImageView iv = (ImageView) v.findViewById( R.id.arrow );
                        TextView tv = (TextView) v.findViewById( R.id.cell_text );
                        iv.setVisibility( View.VISIBLE );
                        tv.setTextColor( getResources().getColor( R.color.black_1 ) );
                    }
                    View v = pathContainer.getChildAt( pathContainer.getChildCount() - 1 );
                    ImageView iv = (ImageView) v.findViewById( R.id.arrow );
                    TextView tv = (TextView) v.findViewById( R.id.cell_text );
                    iv.setVisibility( View.INVISIBLE );
                    tv.setTextColor( getActivity().getResources().getColor( R.color.darkbluehdh ) );
                }
                }catch( Exception e ){
                }
            }
        };
        h.postDelayed( runn, 500 );
    }

    /**
     * Inflates one breadcrumb cell, styled as the current level and optionally given a slide-in
     * animation; returns null when the fragment has detached. At tap time, the cell just before
     * the last moves up one level, earlier cells jump there through resetData, and the last cell
     * only resyncs the path.
     */
    private View createPathCell( String name, int cursor, boolean anim ) {
        if( !isAdded() )
            return null;
        View view = LayoutInflater.from( getActivity() ).inflate( R.layout.cell_org, null );
        ( (TextView) view.findViewById( R.id.cell_text ) ).setText( name );
        ImageView iv = (ImageView) view.findViewById( R.id.arrow );
        TextView tv = (TextView) view.findViewById( R.id.cell_text );
        iv.setVisibility( View.INVISIBLE );
        tv.setTextColor( getResources().getColor( R.color.darkbluehdh ) );
        Animation na = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_alpha_in_right );
        if( anim )
            view.setAnimation( na );

        view.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick( View arg0 ) {
                // Parent of the current level. With the right slider open, the move happens
                // through the slider: pendingClose makes its onClosed callback call delData(true),
                // while the last cell slides out and is removed 500 ms later. With the slider
                // closed, the view jumps there like any other ancestor.
                if( cursor == pathDepth - 1 ){

                    if( rightSlider.opened == true ){

                        pendingClose = true;
                        rightSlider.closeLayer( true );
                        if( pathContainer.getChildCount() > 1 ){

                            Animation anima = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_alpha_out_right );
                            pathContainer.getChildAt( pathContainer.getChildCount() - 1 ).startAnimation( anima );
                            // The scroller moves back by the width of the cell being removed.
                            int dis = pathContainer.getChildAt( pathContainer.getChildCount() - 1 ).getMeasuredWidth();
                            animatePathScroll( pathScroll.getScrollX() - dis, 300 );

                            Handler h = new Handler();
                            Runnable runn = new Runnable() {

                                @Override
                                public void run() {
                                    if( pathContainer.getChildCount() > 0 ){
                                        pathContainer.removeView( pathContainer.getChildAt( pathContainer.getChildCount() - 1 ) );
                                        // pathDepth is reduced here because delData(true) leaves
                                        // the breadcrumb to this runnable.
                                        pathDepth--;
                                        if( pathDepth < 0 )
                                            pathDepth = 0;
                                        View v = pathContainer.getChildAt( pathContainer.getChildCount() - 1 );
                                        ImageView iv = (ImageView) v.findViewById( R.id.arrow );
                                        TextView tv = (TextView) v.findViewById( R.id.cell_text );
                                        iv.setVisibility( View.INVISIBLE );
                                        tv.setTextColor( getResources().getColor( R.color.darkbluehdh ) );
                                    }

                                }
                            };
                            h.postDelayed( runn, 500 );
                        }
                    }
                    else{
                        resetData( pathDeparts.get( cursor ) );

                    }
                }
                else if( cursor < pathDepth )
                    resetData( pathDeparts.get( cursor ) );
                else{
                    checkPath( true );
                }
            }
        } );
        return view;
    }

    /**
     * Formats the current time for the refresh label: the pattern from string resources with the
     * Chinese locale when the default country is CN or unknown, and otherwise day, short month
     * name and 24-hour time in English.
     */
    private String getFormattedTime() {
        String defaultCountry = AppGlobals.getDefaultLocale( getActivity() );
        SimpleDateFormat format = null;
        if( defaultCountry == null || defaultCountry.equals( "CN" ) ){
            format = new SimpleDateFormat( AppContext.resources.getString( R.string.datemdhhmm ), Locale.CHINA );
        }
        else{
            format = new SimpleDateFormat( "d MMM HH:mm", Locale.ENGLISH );
        }

        Date dateCurrent = new Date( System.currentTimeMillis() );
        // Using DateFormat format method we can create a string
        // representation of a date with the defined format.
        String reportDate = format.format( dateCurrent );
        return reportDate;
    }

    /**
     * Returns the right slider's drag fraction as an absolute value capped at 1: for a slider 900
     * wide, x = 450 gives 0.5 and x = 1200 gives 1.
     */
    private float computeRightAlpha( int x ) {
        int dislayer = rightSlider.getMeasuredWidth();
        float tempx = x * 1.0f / dislayer;
        return ( Math.abs( tempx ) > 1 ? 1 : Math.abs( tempx ) );
    }

    /**
     * Like computeRightAlpha, but divides by the slider width minus the left slider's offset
     * width: with 900 and an offset of 100, x = 400 gives 0.5.
     */
    private float computeLeftAlpha( int x ) {
        int dislayer = rightSlider.getMeasuredWidth() - leftSlider.getOffsetWidth();
        float tempx = x * 1.0f / dislayer;
        return ( Math.abs( tempx ) > 1 ? 1 : Math.abs( tempx ) );
    }
}
