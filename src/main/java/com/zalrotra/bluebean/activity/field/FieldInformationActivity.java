package com.zalrotra.bluebean.activity.field;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.field.network.ReplyRestClient;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.adapter.ReplyListAdapter;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.widget.drawer.TipsView;
import com.zalrotra.bluebean.widget.hsloadmore.LoadMoreListView;
import com.zalrotra.bluebean.widget.hsloadmore.OnLoadMoreListener;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.information_activity)
public class FieldInformationActivity extends SwipeBackFragmentActivity {

	@Bean
	RetrofitClientManager urlClient;

	public List<ReplyProxy> replys = new ArrayList<ReplyProxy>();
	@ViewById(R.id.all_list)
	protected LoadMoreListView listView;

	@ViewById(R.id.title_bar)
	protected View titleBar;

	@ViewById(R.id.thetipdialog)
	protected LinearLayout tipDialog;

	@ViewById(R.id.refreshlayout)
	protected PullToRefreshLayout refreshLayout;

	private ReplyListAdapter adapter;

	private TipsView tipView;

	public boolean hasMore = false;

	private int loadedCount = 0;

	@AfterViews
	protected void setUpViews() {



		View leftIV = titleBar.findViewById(R.id.back_top_imageView1);
		TextView titleTV = (TextView) titleBar
				.findViewById(R.id.top_title_textView1);
		// 1: swipe back from the left edge
		getSwipeBackLayout().setEdgeTrackingEnabled(1);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		getSwipeBackLayout().setEdgeSize(metric.widthPixels);
		titleTV.setText(getResources().getString(R.string.new_message));
		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new ReplyListAdapter(this);
		tipView = new TipsView(this).setTip(getString(R.string.Tp_no_user_reply)).attachTo(tipDialog, true);

		ActionBarPullToRefresh.from(this)
				.options(Options.create()
						.scrollDistance(0.4F)
						.build())
				.allChildrenArePullable()
				.listener(new OnRefreshListener() {

					@Override
					public void onRefreshStarted(View view) {
						getUnReadReplys(true);
					}
				}).setup(refreshLayout);

		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoad() {

			}
		});
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                final ReplyProxy replyProxy = adapter.replies.get(position);
                final WhatsUpProxy whatsUpProxy = replyProxy.getWhatsUpProxy();
                Intent intent = new Intent(FieldInformationActivity.this,
                        ReplyActivity_.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("praise",
                        whatsUpProxy);
                mBundle.putInt("type",
                        2);
                intent.putExtras(mBundle);
                startActivity(intent);

            }

        });
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoad() {
				getUnReadReplys(false);
			}
		});
		getUnReadReplys(true);
	}

	@Background(id = "getUnread", serial = "getUnread")
	public void getUnReadReplys(boolean refresh) {
		boolean issuccessed = false;
		try {
			replys = urlClient.executeNormal(ReplyRestClient.class)
					.getUserUnReadReplys(20);
			if (replys == null)
				replys = new ArrayList<ReplyProxy>();
			issuccessed = true;
		} catch (Exception e) {
			e.printStackTrace();
			setrefreshLayout(false);
			setback(true);
		} finally {
			if (issuccessed) {
				setback(false);
				int infosize = replys.size();
				// a page shorter than 20 means the end was reached
				if (infosize < 20) {
					hasMore = true;
				} else {
					hasMore = false;
				}
				notifyData(replys, refresh);

				if (infosize > 0) {
					isHidetipdialog(true);
				} else {
					isHidetipdialog(false);
				}
				onLoad();
			}
		}
	}

	@UiThread
	public void notifyData(List<ReplyProxy> result, boolean refresh) {
		// A refresh replaces the list here on the UI thread, where the list view reads it.
		if(refresh)
			adapter.replies.clear();
		adapter.replies.addAll(result);
		adapter.notifyDataSetChanged();
	}

	@UiThread
	public void setrefreshLayout(Boolean isRefreshing) {
		refreshLayout.setRefreshing(isRefreshing);
	}

	@UiThread
	public void setback(Boolean nonet) {
		tipView.setBack(nonet);
	}

	@UiThread
	public void setLoading() {
		tipView.setLoading();
	}


	@UiThread
	public void isHidetipdialog(boolean isHide) {
		if (isHide)
			tipDialog.setVisibility(View.GONE);
		else
			tipDialog.setVisibility(View.VISIBLE);
	}



	@UiThread
	protected void onLoad() {
		refreshLayout.setRefreshing(false);
		finishLoadMore();
	}

	private void finishLoadMore() {
		listView.onLoadMoreFinish(hasMore);
	}

}
