/*
 * Shows one category of notifications, chosen by the "type" intent extra (0 to 3). The list first
 * shows a copy cached in appPrefs and then refreshes from the server. loadItems fetches pages of
 * 20, using the timeline time of the last kept item as the cursor, filters the page by item type,
 * writes the merged list back to the matching appPrefs slot and updates the empty-state tip.
 * Pulling down reloads from the first page, and reaching the end of the list loads the next one.
 * The items list is shared with TimelineAdapter, so every add, remove or clear is followed by
 * notifyDataSetChanged.
 */
package com.zalrotra.bluebean.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.TimelineAdapter;
import com.zalrotra.bluebean.config.UnreadCounts;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.TimelineItemProxy;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.drawer.TipsView;
import com.zalrotra.bluebean.widget.hsloadmore.LoadMoreListView;
import com.zalrotra.bluebean.widget.hsloadmore.OnLoadMoreListener;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.validator.routines.UrlValidator;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Activity to show notice list
 */
public class HNoticeActivity extends SwipeBackActivity{

	private LoadMoreListView messageListView = null;

	private TipsView statusTip;
	/**
	 * lastStamp is set each time a load request starts and mergeStamp by updateMergeStamp;
	 * normalRefresh compares the two.
	 */
	public long lastStamp, mergeStamp;

	private LinearLayout tipDialog;
	/**
	 * Set from the context menu's position and read both by onContextItemSelected and by the
	 * request-code-12 result branch.
	 */
	public String selectedItemId;

	/**
	 * initView reassigns this from the cache before creating the adapter; after that it is only
	 * changed in place, so the adapter keeps seeing the same list.
	 */
	private List<TimelineItemProxy> items = new ArrayList<TimelineItemProxy>();
	private TimelineAdapter adapter = null;
	/**
	 * Paging cursor: -1 asks for the first page, otherwise it holds the timeline time of the last
	 * item kept from the previous page.
	 */
	private long lastTimeLineTime;
	private boolean hasMore = false;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Stays -1 when the intent has no "type" extra, and loadItems then sends no request.
	 */
	private int noticeType = -1;
	private boolean isLoading=false;

	@Override
	public void handleBizcardReceiver(Intent intent) {
	}
	
	
	public void updateLastStamp() {
		lastStamp = System.currentTimeMillis();
	}

	public void updateMergeStamp() {
		mergeStamp = System.currentTimeMillis();
	}

	/**
	 * Example: lastStamp 1000 and mergeStamp 1500 gives false, so a successful response is
	 * discarded and the load restarts from the beginning.
	 */
	public boolean normalRefresh() {
		return lastStamp >= mergeStamp;
	}
	/**
	 * Shows the empty tip when nothing is left and saves the list to the appPrefs slot for
	 * noticeType; types outside 0 to 3 save nothing.
	 */
	public void resetUi()
	{
		if (items.size() <= 0) {
			tipDialog.setVisibility(View.VISIBLE);
			statusTip.setBack(false);
		}
		switch(noticeType){
		case 0:
			appPrefs.setMessAct(items);
			break;
		case 1:
			appPrefs.setMessCir(items);
			break;
		case 2:
			appPrefs.setMessBox(items);
			break;
		case 3:
			appPrefs.setMessCANDA(items);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request codes 85 or 28 with RESULT_OK, the item whose id the adapter recorded as
		// selected is removed locally. Item type 210 also gets a server delete, and that branch
		// leaves the tip unchanged.
		if ((requestCode == 85 || requestCode == 28)
				&& resultCode == Activity.RESULT_OK) {
			for (TimelineItemProxy ti : items) {
				if (adapter.selectedItemId.equals(ti.getItemId())) {
					// Each removal is followed by a break, so the for-each iterator is never
					// advanced over the modified list.
					items.remove(ti);
					if (ti.getItemType() == 210) {
						deleteNotification(ti.getItemId()); // 从消息服务器删除
					} else if (items.size() <= 0) {
						tipDialog.setVisibility(View.VISIBLE);
						statusTip.setBack(false);
					} else {
						tipDialog.setVisibility(View.GONE);
					}
					adapter.selectedItemId = "";
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}

		// Request code 12 uses this activity's own selectedItemId; a null id ends the loop without
		// removing anything.
		if (requestCode == 12
				&& (resultCode == Activity.RESULT_OK)) {
			for (TimelineItemProxy ti : items) {
				if (null==selectedItemId) {
					break;
				}
				if (selectedItemId.equals(ti.getItemId())) {
					items.remove(ti);
					if (items.size() <= 0) {
						tipDialog.setVisibility(View.VISIBLE);
						statusTip.setBack(false);
					} else {
						tipDialog.setVisibility(View.GONE);
					}
					// Cleared so a later result with the same code cannot match the already
					// removed item again.
					selectedItemId = "";
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.alpha_notice);
	}

	@Override
	protected void initTitle() {
		titleText.setText(getString(R.string.notification));
	}

	@Override
	protected void initExtra() {
	}

	@Override
	protected void findViews() {
		tipDialog = (LinearLayout) this.findViewById(R.id.thetipdialog);
		tipDialog.setVisibility(View.GONE);
		messageListView = (LoadMoreListView) this.findViewById(R.id.message_xlistview);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshlayout);
	}

	@Override
	protected void setListeners() {

		messageListView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoad() {
				loadItems(false);
			}
		});
		
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		// Pulling down hides the tip and reloads from the first page.
		ActionBarPullToRefresh.from(this).options(Options.create().scrollDistance(0.4f).build()).allChildrenArePullable().listener(new OnRefreshListener() {
			@Override
			public void onRefreshStarted(View view) {
				tipDialog.setVisibility(View.GONE);
				loadItems(true);
			}
		}).setup(refreshLayout);
		// Read before the cache lookup below; any other value keeps the empty list created at
		// field initialisation.
		noticeType=getIntent().getIntExtra("type", -1);
        statusTip= new TipsView(HNoticeActivity.this).setTip(getString(R.string.Tp_nownonotice)).attachTo(tipDialog, true);
		
		titleText.setText(getResources().getString(R.string.message));
		lastStamp=System.currentTimeMillis();
		messageListView.setVisibility(View.VISIBLE);

		registerForContextMenu(messageListView);
		switch(noticeType){
		case 0:
			items=appPrefs.getMessAct();
			break;
		case 1:
			items=appPrefs.getMessCir();
			break;
		case 2:
			items=appPrefs.getMessBox();
			// Opening type 2 or type 3 resets that category's unread counter in UnreadCounts.
			UnreadCounts.messBoxCount=0;
			break;
		case 3:
			items=appPrefs.getMessCANDA();
			UnreadCounts.messCandaCount=0;
			break;
		}
		// Cached items appear at once; loadItems(true) then replaces them when the server answers.
		adapter = new TimelineAdapter(HNoticeActivity.this, items);
		messageListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		tipDialog.setVisibility(View.GONE);
		loadItems(true);

		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Subtracts the header views so that the position indexes items.
				int dataPosition = position - messageListView.getHeaderViewsCount();
				String itid = null;
				if (items != null && items.size() > 0) {
					itid = items.get(dataPosition).getItemId();
					TimelineItemProxy thetime = items.get(dataPosition);
					adapter.selectedItemId = itid;
	
					Uri content_url=null;
					
					UrlValidator urlValidator = new UrlValidator();
					// Additional data that validates as a URL is opened in the web activity.
					// Otherwise, an item with a bizcard id opens its card, and any other item does
					// nothing.
					if(urlValidator.isValid(thetime.getAdditionalData())){
						content_url = Uri.parse(thetime.getAdditionalData());
					}
					
					if(content_url!=null){
						WebLauncher.startWebActivtiy(null,HNoticeActivity.this, thetime.getAdditionalData());
					} else if (thetime.getBizCardId() != null) {
						adapter.openCard(thetime);
					}
				}
			}
		});
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSwipeBackLayout().setEdgeTrackingEnabled(1);
		
		DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // Setting the edge size to the full screen width lets the swipe-back gesture start
        // anywhere across the screen.
        getSwipeBackLayout().setEdgeSize(metric.widthPixels);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu position indexes items directly, with no header offset, unlike the click
		// handler.
		AdapterView.AdapterContextMenuInfo theMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.clear();
		menu.add(0, v.getId(), 0, getString(R.string.T_delno)); // groupId,
																// itemId, order,
																// title
		selectedItemId = items.get(theMenuInfo.position).getItemId();
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every menu item deletes; the menu only ever holds the single entry added in
		// onCreateContextMenu.
		deleteNotification(selectedItemId);
		return super.onContextItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void checkTipDialog() {
		if (items.size() > 0) {
			tipDialog.setVisibility(View.GONE);
		} else {
			tipDialog.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On result code 0 the item is removed locally and a toast is shown. The tip's visibility is
	 * updated whatever the code was, and failures go to handleExpection.
	 */
	private void deleteNotification(final String itemId) {
		HttpManager.getInstance(HNoticeActivity.this).post(HNoticeActivity.this,"https://api.service.example:9443/mybiz/timelines/MBDeleteNotification/" + itemId, new RequestParams(), new ResponseHandler(ResultBean.class) {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				ResultBean rb = (ResultBean) obj;
				if (rb != null && rb.getCode() == 0) {
					for (TimelineItemProxy t : items) {
						if (itemId.equals(t.getItemId())) {
							items.remove(t);
							Toast.makeText(HNoticeActivity.this, getString(R.string.T_alreadydel), Toast.LENGTH_SHORT).show();
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
				if (items.size() > 0) {
					tipDialog.setVisibility(View.GONE);
				} else {
					tipDialog.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFail(Object obj) {
				super.onFail(obj);
				AppException appex = (AppException) obj;
				handleExpection(appex);
			}
		});
	}

	// load the message data
	private void loadItems(final boolean fromstart) {

		// A negative noticeType skips the request entirely.
		RequestParams params = new RequestParams();
		if(noticeType>=0)
		{
			if(fromstart){
				lastTimeLineTime = -1;
			}
			// Marks this request's start so that normalRefresh can detect a merge made while it is
			// in flight.
			updateLastStamp();
			// The path carries the cursor, a page size of 20 and the notice type.
			HttpManager.getInstance(HNoticeActivity.this).get(HNoticeActivity.this, "https://api.service.example:9443/mybiz/users/MBGetNotificationsByType/" + lastTimeLineTime + "/20/" + noticeType, params, new ResponseHandler(ResultBean.class) {
				@Override
				public void onStart() {
					super.onStart();
					// The tip shows its loading state while the request runs.
					statusTip.setLoading();
				}
				@Override
				public void onSuccess(Object obj) {
					super.onSuccess(obj);
					ResultBean rb = (ResultBean) obj;
					List<TimelineItemProxy> mHistoryResult = JsonUtils.getListBean(rb.getResult(), TimelineItemProxy.class);
	
					switch (rb.getCode()) {
					case -301:
						Toast.makeText(HNoticeActivity.this, getString(R.string.HSTR_KEY_ERR), Toast.LENGTH_LONG).show();
						break;
					case 0: {
						if (!normalRefresh()) {
							loadItems(true);
							return;
						}
						// A page of 20 or more sets hasMore to false and a shorter or null page
						// sets it to true; the value goes to the list's load-more footer.
						if (mHistoryResult != null && mHistoryResult.size() >= 20) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						messageListView.onLoadMoreFinish(hasMore);
	
						// The list is cleared only after a successful response, so cached items
						// stay visible while the request runs and after a failure.
						if (fromstart && items != null) {
							items.clear();
						}
						for (int index = 0; mHistoryResult != null && index < mHistoryResult.size(); index++) // add new data
						{
							if(mHistoryResult.get(index)!=null){
								int type = mHistoryResult.get(index).getItemType();
								// Only types 201 to 230 are kept, and only kept items move the
								// cursor. If the last kept item has timeline time T, the next page
								// request uses T.
								if (type >= 201 && type <= 230) {
									items.add(mHistoryResult.get(index));
									lastTimeLineTime = mHistoryResult.get(index).getTimeLineTime();
								}
							}
						}
						switch(noticeType){
						case 0:
							appPrefs.setMessAct(items);
							break;
						case 1:
							appPrefs.setMessCir(items);
							break;
						case 2:
							appPrefs.setMessBox(items);
							break;
						case 3:
							appPrefs.setMessCANDA(items);
							break;
						}
						// The tip gets setBack(false) on success, while a failure sets it to true.
						statusTip.setBack(false);
						if (items.size() > 0) {
							tipDialog.setVisibility(View.GONE);
						} else {
							tipDialog.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					}
					// Case 0 has no break, so these steps also run after a successful page; code
					// -301 breaks before reaching them.
					default: {
						messageListView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
	
					}
				}
	
				@Override
				public void onFail(Object obj) {
					super.onFail(obj);
					AppException appex = (AppException) obj;
					handleExpection(appex);
					messageListView.setVisibility(View.VISIBLE);
					statusTip.setBack(true);
					// The load-more footer is put into its no-network state.
					messageListView.onLoadMoreFinishNoNet();
				}

				@Override
				public void onEnd() {
					// Ends the pull-to-refresh animation and resets the load-more footer with the
					// current hasMore when the request finishes.
					super.onEnd();
					finishRefresh();
				}
				
			});
		}

	}

	private void finishRefresh() {
		refreshLayout.setRefreshComplete();
		finishLoadMore();
	}

	private void finishLoadMore() {
		messageListView.onLoadMoreFinish(hasMore);
	}

	
}
