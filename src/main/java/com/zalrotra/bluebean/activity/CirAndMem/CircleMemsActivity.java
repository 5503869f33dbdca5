/*
 * Lists the members of one circle, whose id comes from the "midstr" extra, filling the list first
 * from a local member cache and then from paged server requests. loadMembers is the single loading
 * path: the first load, onResume, pull-to-refresh and load-more all go through it. A reset load
 * restarts at offset 0 and replaces the adapter's rows. After each successful page the whole list
 * is written back to the cache, and text typed in the search box is passed to the adapter for
 * filtering. The more-action button fetches the circle to learn whether the current user is its
 * organizer, then opens the member management screen.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.im.BlankListView;
import com.zalrotra.bluebean.cache.membercache.MemberCacheHelper;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.CircleProxy;
import com.zalrotra.bluebean.entity.MemberResult;
import com.zalrotra.bluebean.entity.MemberSlim;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.BottomListPopup;
import com.zalrotra.bluebean.widget.hsloadmore.LoadMoreListView;
import com.zalrotra.bluebean.widget.hsloadmore.OnLoadMoreListener;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;
import com.zalrotra.bluebean.wxapi.WXUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class CircleMemsActivity extends SwipeBackFragmentActivity implements IWXAPIEventHandler{


	/**
	 * Created in initData; onNewIntent relies on it already existing.
	 */
	private IWXAPI wxApi;
	private EditText searchInput;
	private LoadMoreListView listView;
	/**
	 * This circle id forms the path of both server requests and keys the member cache.
	 */
	public String momentId;
	/**
	 * Taken from the int extra "num" (0 when absent) and kept as a string for the management
	 * bundle.
	 */
	public String memberCount;
	private CircleMemberAdapter memberAdapter;
	private Handler handler;
	private PullToRefreshLayout mPullToRefreshLayout;
	/**
	 * Set true only when the cache held members for this circle at startup. It decides whether
	 * each loaded page updates the cache or adds to it.
	 */
	private boolean hasCache = false;
	private boolean hasMore = false;
	/**
	 * Counts the members already loaded and is used as the start of the next page; a reset sets it
	 * back to 0.
	 */
	private int offset = 0;
	private int pageSize = 20;
	private BottomListPopup loadingDialog = null;
	public void isLoading(){
		mPullToRefreshLayout.setRefreshing(true);
	}
	public void stopLoading(boolean nonet){
		mPullToRefreshLayout.setRefreshComplete();
	}
	
	private List<String> selectedUids = new ArrayList<String>();
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        getSwipeBackLayout().setEdgeSize(dm.widthPixels);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 12 with data updates one member, found by uid and circle id; status defaults to -1
		// when the extra is missing.
		if(requestCode ==  12 && data != null){
			memberAdapter.resetMemberSlim(data.getStringExtra("uid"), data.getStringExtra("cid")
					, data.getIntExtra("status", -1));
		}
		// Code 4001 passes the returned "id" to setWrttten and redraws, but only on RESULT_OK,
		// where the data is read for its extras.
		if(requestCode == 4001){
			if(resultCode == RESULT_OK){
				memberAdapter.setWrttten(data.getExtras().getString("id"));
				memberAdapter.notifyDataSetChanged();
			}else{
				if(requestCode == 1206){
	    			memberAdapter.notifyDataSetChanged();
	    		}
			}
		}
		if (requestCode == 8000) {
			if(resultCode == RESULT_OK){
				memberAdapter.notifyDataSetChanged();
			}else{
				if(requestCode == 1206){
	    			memberAdapter.notifyDataSetChanged();
	    		}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first page each time the screen returns to the foreground, so changes made
		// in screens opened from here are shown.
		loadMembers(true, pageSize);
	}
	
	@Override
	protected void initLayout() {

		setContentView(R.layout.activity_contact2);
	}

	@Override
	protected void initData() {
		wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID", true);
		WXUtil.getInstance(this, wxApi).registerApp();
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void initViews() {
		searchInput = (EditText) findViewById(R.id.tag_search_et);
		listView = (LoadMoreListView) findViewById(R.id.mListView);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshlayout);
	}

	@Override
	protected void initListeners() {

	}
	
	/**
	 * Called from initAdapter; initListeners is left empty.
	 */
	protected void bindListeners() {
		listView.setOnTouchInvalidPositionListener(new BlankListView.OnTouchInvalidPositionListener() {

			@Override
			public boolean onTouchInvalidPosition(int event) {
				// Calls hiddenKb with no view when the list reports a touch outside any row.
				hiddenKb(null);
				return false;
			}

		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit passes the full current text to stringSet. The null check covers edits
				// that arrive before the adapter is created.
				if (memberAdapter != null) {
					memberAdapter.stringSet(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
		private void loadMembers(final boolean reset, final int pagesize) {
		// Resetting the offset here makes the request below ask for the first page.
		if (reset) {
			offset = 0;
		}
		String base = "https://api.sample.example:9443/mybiz/circles";
		// The path holds the circle id, the start offset and the page size. For example, after one
		// full page of 20, a load-more asks for /20/20.
		String argu = "/MBGetMembers/" + momentId + "/" + offset + "/"+ pagesize;
		
		HttpManager.getInstance(this).get(this
				, base + argu + "?thin=2",new RequestParams(),new ResponseHandler(MemberResult.class) {
					@Override
					public void onStart() {
						super.onStart();
						isLoading();
					}
					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						MemberResult result = (MemberResult)obj;
						switch (result.getCode()) {
						case 0: {
							List<MemberSlim> members = result.getResult();
							hasMore = members.size() < pagesize;
							// A reset clears old rows only after the new page arrives, so the list
							// is not empty during the request. The offset is zeroed again because
							// the loop below rebuilds it row by row.
							if (reset) {
								memberAdapter.cleanItems();
								offset = 0;
							}
							
							for (int i = 0 ; i < members.size();i++) {
								memberAdapter.addItems(members.get(i));
								 // Grows by one per appended member, so 20 members from offset 0
								 // leave it at 20.
								 offset++;
							}
							// The whole adapter contents go to the cache, not just this page.
							if (hasCache) {

								MemberCacheHelper.updateCirMembers(momentId,memberAdapter.getAllItems(), 
										getContentResolver(), getApplicationContext());
							} else {
								MemberCacheHelper.addCirMembers(momentId, memberAdapter.getAllItems(),
										getContentResolver(), getApplicationContext());
							}

							memberAdapter.notifyDataSetChanged();
							stopLoading(false);
						}
							break;
						default:
							// A non-zero result code only ends the refresh indicator and leaves
							// the rows as they were.
							stopLoading(true);
							break;
						}
					}
					@Override
					public void onFail(Object obj) {
						super.onFail(obj);
						stopLoading(true);
					    handleExpection((AppException)obj);
					}
					@Override
					public void onEnd() {
						super.onEnd();
						// Runs after the request finishes. It ends the load-more state with
						// hasMore, and on a reset load it also closes the loading dialog.
						onLoadMoreDone();
						if (reset) {
							closeLoadingDialog();
						}
					}					
				});
	}
	
	
	
	@Override
	protected void initAdapter() {
		
		Intent data = getIntent();
		momentId = data.getStringExtra("midstr");
		memberCount = data.getIntExtra("num",0) + "";
		
		titleView.setText(data.getStringExtra("moment"));
		// Cached members seed the adapter so rows can show before the network answers; without a
		// cache the list starts empty.
		List<MemberSlim> members=	MemberCacheHelper.getCirMembers(momentId,getContentResolver(), this);
		if (members != null) {
		   hasCache = true;
		} else {
		   members = new ArrayList<MemberSlim>();
		}
		
		loadMembers(true, pageSize);
		bindListeners();
		
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(getString(R.string.T_moreaction));
		rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    		HttpManager.getInstance(CircleMemsActivity.this).get(CircleMemsActivity.this
    				, "https://api.sample.example:9443/mybiz/circles/MBGetCircle/" + momentId,new RequestParams()
    				,new ResponseHandler(ResultBean.class) {
        					@Override
        					public void onSuccess(Object obj) {
        						super.onSuccess(obj);
        						ResultBean result = (ResultBean)obj;
        						// Only a zero code parses the circle. isadmin is put as true only
        						// when the organizer id equals the signed-in user's uid; otherwise
        						// the key is absent.
        						if (result.getCode() == 0) {
        							// The isFinishing check keeps an activity that is already
        							// closing from opening another screen.
        							if (!isFinishing()) {
            							CircleProxy circle = JsonUtils.getBean(result.getResult(), CircleProxy.class);
            							Bundle bundle = new Bundle();
            							bundle.putString("mid", momentId);
            							bundle.putBoolean("btn", false);
							            bundle.putString("num", memberCount);
							            bundle.putString("banner", getIntent().getStringExtra("banner"));
            							if (circle != null && circle.getOrganizerId() != null 
            									&& circle.getOrganizerId().equals(
            											AppGlobals.getUSERPROXY(getApplicationContext()).getUid())) {
            								bundle.putBoolean("isadmin", true);
            							}
            							bundle.putString("moment", getIntent().getStringExtra("moment"));
            							openActivityWithBundle(NewMemManagerActivity.class, bundle, true, 0, false);
            							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            						}
        						} else {
        							if (!isFinishing()) {
        								Bundle bundle = new Bundle();
                						bundle.putString("mid", momentId);
                						bundle.putBoolean("btn", false);
    							        bundle.putString("num", memberCount);
    							        bundle.putString("banner", getIntent().getStringExtra("banner"));
                						bundle.putBoolean("isadmin", false);
                						bundle.putString("moment", getIntent().getStringExtra("moment"));
                						openActivityWithBundle(NewMemManagerActivity.class, bundle, true, 0, false);
                						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        							}
        						}
        					}
        					@Override
        					public void onFail(Object obj) {
        						super.onFail(obj);
        						handleExpection((AppException)obj);
        					}	
        				});
			}
		});
		// Built from the cached or empty list and the circle id; the text watcher and the load
		// callbacks read this field.
		memberAdapter = new CircleMemberAdapter(this, momentId, members);
		listView.setAdapter(memberAdapter);
	}

	@Override
	protected void initPageListener() {
		// This is the only place the handler is assigned, and the refresh listener below uses it.
		handler = new Handler();
		ActionBarPullToRefresh.from(this)
				.options(
						Options.create().scrollDistance(0.4f)
								.build()).allChildrenArePullable()
				.listener(new OnRefreshListener() {

					@Override
					public void onRefreshStarted(View view) {
						// Posts the reset load with a 1 ms delay rather than running it inside the
						// refresh callback.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadMembers(true, pageSize);
							}
						}, 1);
					}
				}).setup(mPullToRefreshLayout);
		
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoad() {
				// Requests the next page, starting at the current offset.
				loadMembers(false, pageSize);
				memberAdapter.notifyDataSetChanged();
			}
		});
	}

	private void onLoadMoreDone() {
		finishLoadMore();
	}

	private void finishLoadMore() {
		listView.onLoadMoreFinish(hasMore);
	}

	@Override
	public void onReq(BaseReq arg0) {
		
	}

	@Override
	public void onResp(BaseResp arg0) {
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as the "banner" and "moment" reads in the
		// more-action handler, see this new intent.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
}
