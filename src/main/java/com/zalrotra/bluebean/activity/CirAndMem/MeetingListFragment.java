/*
 * Shows the user's meetings in a pull-to-refresh list that loads more entries when scrolled to the
 * end. When the activity is created, the list is first filled from meetings cached in the host
 * activity's preferences, then the first page is requested. Pulling down resets the offset and
 * reloads, and reaching the bottom asks for more. Each request goes through loadMeetings. Its
 * handler replaces or appends entries in the shared meetings list and counts them into pageOffset.
 * It then writes the list back to the cache, rebinds or refreshes the adapter, and tells the list
 * view whether more data remains.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.entity.MeetingSlim;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.drawer.TipsView;
import com.zalrotra.bluebean.widget.hsloadmore.LoadMoreListView;
import com.zalrotra.bluebean.widget.hsloadmore.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MeetingListFragment extends Fragment {
	private BaseFragmentActivity activity;
	private LoadMoreListView listView;
	private LinearLayout emptyView;
	/**
	 * Counts meetings received since the last reset to zero. Zero makes getPagingTime use a cursor
	 * based on the current time instead of the last meeting's start time.
	 */
	private int pageOffset = 0;
	/**
	 * Set by each successful response, then passed to the list view in finishLoading.
	 */
	private boolean noMoreData = false;
	// 下拉条
	private PullToRefreshLayout refreshLayout;

	private MeetingCardAdapter adapter;
	private TipsView loadingTip;
	/**
	 * Shared by the adapter and the response handler. onActivityCreated replaces it with the
	 * cached list when that list has entries.
	 */
	private List<MeetingSlim> meetings = new ArrayList<MeetingSlim>();

	/**
	 * Runs from the handler's onStart. The empty view stays visible during a load only when the
	 * list is empty.
	 */
	public void isLoading() {
		refreshLayout.setRefreshing(true);
		loadingTip.setLoading();

		if (meetings != null && meetings.size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * nonet is true after a failed or error-coded response and false after success.
	 */
	public void stopLoading(boolean nonet) {
		refreshLayout.setRefreshComplete();
		loadingTip.setBack(nonet);
		if (meetings != null && meetings.size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	public MeetingListFragment() {
	}

	public static MeetingListFragment newInstance() {
		MeetingListFragment fragment = new MeetingListFragment();
		return fragment;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast leaves activity null. Every later use checks for null, so caching and
			// error handling are then skipped.
			this.activity = (BaseFragmentActivity) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_meetingforlist, null);
		listView = (LoadMoreListView) view.findViewById(R.id.forlist_list);
		emptyView = (LinearLayout) view.findViewById(R.id.thetipdialog);
		refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refreshlayout);
		ActionBarPullToRefresh
				.from(getActivity())
				.options(
						Options.create().scrollDistance((float) 0.4).build())
				.allChildrenArePullable()
				.listener(new OnRefreshListener() {
					@Override
					public void onRefreshStarted(View view) {
						// With the offset at zero, the request uses the fresh time cursor, and the
						// handler clears old entries because refresh is true.
						pageOffset = 0;
						loadMeetings(true, 10);
					}
				}).setup(refreshLayout);

		listView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoad() {
				// The page size grows with the list. With 10 meetings loaded, the request asks for
				// 15, and since pageOffset is 10, fewer than 5 returned items marks the end.
				loadMeetings(false, meetings.size() + 5);
			}
		});

		return view;
	}

	// 重新加载第一页
	public void refresh() {
		super.onResume();
		pageOffset = 0;
		// Reloads the first page with a size of 20, larger than the 10 used by the pull-down and
		// initial loads.
		loadMeetings(true, 20);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The tip view must exist before loadMeetings runs, because isLoading and stopLoading call
		// it.
		loadingTip = new TipsView(getActivity()).setTip(
				getString(R.string.Tp_nownoactivity)).attachTo(emptyView, true);
		if (activity != null) {
			meetings = activity.appPrefs.getMyActMeets();
		}
		// A null or empty cache is replaced by a new list, so the adapter and handler always have
		// a list to fill.
		if (meetings == null || meetings.size() <= 0) {
			meetings = new ArrayList<MeetingSlim>();
		}
		adapter = new MeetingCardAdapter(getActivity(), meetings, false);
		listView.setAdapter(adapter);
		if (adapter.getCount() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		pageOffset = 0;
		loadMeetings(true, 10);
	}

	private void loadMeetings(final boolean refresh, final int pageSize) {

		ResponseHandler responseHandler = new ResponseHandler(ResultBean.class) {

			@Override
			public void onStart() {
				super.onStart();
				isLoading();
			}

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				ResultBean rb = (ResultBean) obj;
				// Code 0 is success. Any other code toasts the server's error reason and leaves
				// the list unchanged.
				switch (rb.getCode()) {
				case 0:
					List<MeetingSlim> cacheTimes = JsonUtils
							.getListBean(rb.getResult(), MeetingSlim.class);
					if (cacheTimes == null) {
						cacheTimes = new ArrayList<MeetingSlim>();
					}
					// Uses pageOffset from before this batch is appended. For example, a first
					// page of 10 returning 7 items gives 7 < 10, so noMoreData becomes true.
					if (cacheTimes.size() < (pageSize - pageOffset))
						noMoreData = true;
					else
						noMoreData = false;

					// Clearing waits for a successful response, so a failed reload keeps the
					// entries already shown.
					if (refresh && meetings != null) {
						meetings.clear();
					}
					for (int i = 0; i < cacheTimes.size(); i++) {
						meetings.add(cacheTimes.get(i));
						pageOffset++;
					}
					if (activity != null) {
						// Saves the whole list so the next onActivityCreated can show it before
						// the network replies.
						activity.appPrefs.setMyActMeets(meetings);
					}
					if (adapter.getCount() <= 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
					stopLoading(false);
					break;
				default:
					if (getActivity() != null) {
						Toast.makeText(getActivity(),
								"" +  rb.getErrorreason(), Toast.LENGTH_LONG)
								.show();
					}
					stopLoading(true);
				}
			}

			@Override
			public void onFail(Object obj) {
				super.onFail(obj);
				AppException appex = (AppException) obj;
				if (activity != null) {
					activity.handleExpection(appex);
				}
				stopLoading(true);
			}

			@Override
			public void onEnd() {
				super.onEnd();
				// A load-more keeps the current adapter. A refresh builds a new one and sets it on
				// listView.
				if (!refresh && adapter != null) {
					adapter.meetingList = meetings;
					adapter.notifyDataSetChanged();

				} else {
					try {
						adapter = new MeetingCardAdapter(getActivity(),
								meetings, false);
						if (adapter.getCount() <= 0) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
						listView.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Runs after success and failure alike, and reports noMoreData as left by the last
				// successful response.
				finishLoading();
			}
		};
		// The cursor is read before the request, so it reflects pageOffset and the list at call
		// time.
		long pagingtime = getPagingTime();
		HttpManager.getInstance(getActivity()).get(
				getActivity(),
				"https://mobile.service.example:9443/mybiz/meetings/MBGetUserMeetingProxys/"
						+ pagingtime + "/" + pageSize, new RequestParams(),
				responseHandler);

	}

	private long getPagingTime() {
		long stime;
		// 会议开始时间
		if (pageOffset == 0) {
			stime = System.currentTimeMillis() + 1827387392;
		} else {
			try {
				stime = meetings.get(meetings.size() - 1).getStartTime();
			} catch (Exception e) {
				stime = System.currentTimeMillis() - 1233789952;
			}
		}
		return stime;
	}

	private void finishLoading() {
		setLoadMoreDone(noMoreData);
	}

	private void setLoadMoreDone(boolean nomore) {
		listView.onLoadMoreFinish(nomore);
	}

}
