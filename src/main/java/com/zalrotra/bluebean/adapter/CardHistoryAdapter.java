package com.zalrotra.bluebean.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.CardDetailActivity;
import com.zalrotra.bluebean.cache.history.TimeLineRepository;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.ChangeCardResultBean;
import com.zalrotra.bluebean.entity.Location;
import com.zalrotra.bluebean.entity.TimelineItemProxy;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.DateUtils;

import java.util.List;

/**
 * Timeline of card history entries. Each row draws connector lines above and below its item, and a
 * tap opens the card.
 */
public class CardHistoryAdapter extends BaseAdapter {

	private List<TimelineItemProxy> timelines;
	private LayoutInflater inflater; // 用于加载列表项布局
	private Activity activity;

	public CardHistoryAdapter(Activity mContext, List<TimelineItemProxy> times) {
		this.inflater = LayoutInflater.from(mContext);
		this.timelines = times;
		this.activity = mContext;
	}

	@Override
	public int getCount() {
		return timelines.size();
	}

	@Override
	public Object getItem(int position) {
		return timelines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HistoryViewHolder mViewHolder; // 定义ViewHolder用以重用对象，提高性能

		// 当列表项对象为null时，创建新列表项对象。
		if (convertView == null) {
			mViewHolder = new HistoryViewHolder();
			convertView = inflater.inflate(R.layout.item_list_farmer_card_history, null);
			// 初始化列表项中内部视图对象的引用
			mViewHolder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			mViewHolder.updateText = (TextView) convertView.findViewById(R.id.my_card_update_textView1);
			mViewHolder.localText = (TextView) convertView.findViewById(R.id.my_card_local_textView1);
			mViewHolder.lineUpView = (ImageView) convertView.findViewById(R.id.lineup);
			mViewHolder.lineDownView = (ImageView) convertView.findViewById(R.id.linedown);
			mViewHolder.lineDown2View = (ImageView) convertView.findViewById(R.id.linedown2);
			// 将ViewHolder对象绑定到列表项对象上，以便后续重用
			convertView.setTag(mViewHolder);
		} else {
			// 如果列表项对象不为null，则复用之前绑定的ViewHolder对象
			mViewHolder = (HistoryViewHolder) convertView.getTag();
		}

		// Line rules: a single item shows no lines, the first row has no upper line, the last row
		// has no lower lines, and middle rows show all. All three are set every time because views
		// are recycled.
		if (getCount() == 1) {
			mViewHolder.lineUpView.setVisibility(View.INVISIBLE);
			mViewHolder.lineDownView.setVisibility(View.INVISIBLE);
			mViewHolder.lineDown2View.setVisibility(View.INVISIBLE);
		} else if (getCount() > 1 && position == 0) {
			mViewHolder.lineUpView.setVisibility(View.INVISIBLE);
			mViewHolder.lineDownView.setVisibility(View.VISIBLE);
			mViewHolder.lineDown2View.setVisibility(View.VISIBLE);
		} else if (getCount() > 1 && position == getCount() - 1) {
			mViewHolder.lineUpView.setVisibility(View.VISIBLE);
			mViewHolder.lineDownView.setVisibility(View.INVISIBLE);
			mViewHolder.lineDown2View.setVisibility(View.INVISIBLE);
		}else{
			mViewHolder.lineUpView.setVisibility(View.VISIBLE);
			mViewHolder.lineDownView.setVisibility(View.VISIBLE);
			mViewHolder.lineDown2View.setVisibility(View.VISIBLE);
		}
		try{
			mViewHolder.updateText.setText(timelines.get(position).getDisplayMsg());
		}catch(Exception e){
			
		}

		// Every item type is bound the same way.
		switch (timelines.get(position).getItemType()) {
		default:
			mViewHolder.timeText.setText(DateUtils.longTodateForHistory(timelines.get(position).getTimeLineTime(),
					activity));

			final Location mLocation = timelines.get(position).getLocation();

			if (mLocation != null) {
				mViewHolder.localText.setVisibility(View.VISIBLE);
				mViewHolder.localText.setText(mLocation.getName());
			} else {
				mViewHolder.localText.setVisibility(View.GONE);
			}
			mViewHolder.localText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLocation != null && mLocation.getLatitude() != null && mLocation.getLongitude() == null) {
					}
				}
			});

			// Card id and timeline item id are captured per row for the click handler.
			final String bid = timelines.get(position).getBizCardId();
			final String itemid = timelines.get(position).getItemId();

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 进入名片

					if (!clickLocked)
						if (bid != null) {
							// The lock is set before opening, so repeated taps are ignored until a
							// reset path clears it.
							clickLocked = true;
							openCardDetail(bid, itemid);
						}
				}
			});
			break;
		}
		return convertView;
	}

	static final class HistoryViewHolder {
		TextView timeText;
		TextView updateText;
		TextView localText;
		ImageView lineUpView;
		ImageView lineDownView;
		ImageView lineDown2View;
	}

	/**
	 * One flag shared by all rows: while any open is pending, no row reacts to taps.
	 */
	private boolean clickLocked = false;

	/**
	 * Opens the card from the timeline cache when it is there, passing "old" = true. Otherwise it
	 * fetches the card by id from the server, stores it under the timeline item id, and then opens
	 * it.
	 */
	private void openCardDetail(final String bId,final String iid) {
		if (bId != null) {

			final BizCardProxy b = TimeLineRepository.getBizcard(iid,activity.getContentResolver());
			if (b == null) {
				RequestParams params = new RequestParams();
				HttpManager.getInstance(activity).get(activity, "https://mobile.cardapp.example:9443/mybiz/bizcards/MBGetBizCards/" + bId, params, new ResponseHandler(ChangeCardResultBean.class) {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						ChangeCardResultBean mChangeCardResultBean = (ChangeCardResultBean) obj;
						// Only code 0 opens the card. Any other code shows the server's error
						// reason.
						if (mChangeCardResultBean.getCode() == 0) {
							Intent intent = new Intent(activity, CardDetailActivity.class);
							// SINGLE_TOP reuses a CardDetailActivity already on top instead of
							// stacking a second one.
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							BizCardProxy bizCardProxy = mChangeCardResultBean.getResult();
							// A null result opens nothing, but onEnd still releases the lock.
							if (bizCardProxy != null) {
								// 把这次的读取到的存入数据库替换掉将来的重复的
								TimeLineRepository.updateBiz(bizCardProxy, iid, activity.getContentResolver());
								try {
									Bundle b = new Bundle();
									b.putSerializable("biz", bizCardProxy);
									intent.putExtras(b);
									activity.startActivity(intent);
									activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);

								} catch (Exception e) {
								}
							}

						} else {
							Toast.makeText(activity, mChangeCardResultBean.getErrorreason(), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFail(Object obj) {
						super.onFail(obj);
						Toast.makeText(activity, activity.getResources().getString(R.string.K_retry), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onEnd() {
						super.onEnd();
						// Unlocks on the main thread 500 ms later, the same delay as the cached
						// path.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

							@Override
							public void run() {
								clickLocked = false;
							}
						}, 500);
					}
				});
			} else {
				Intent intent = new Intent(activity, CardDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("biz", b);
				intent.putExtras(bundle);
				intent.putExtra("old", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
				// The Handler is bound to the looper of the thread the tap came from, so the reset
				// runs there 500 ms later.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						clickLocked = false;
					}
				}, 500);
			}
		}
	}

}
