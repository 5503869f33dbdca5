/*
 * Shows a list of circles. Each row has a round thumbnail, the circle name and its member count in
 * parentheses, and tapping a row opens the circle's member screen. Rows reuse their views through
 * a holder kept in the view's tag. The click listener is rebuilt on every bind, so a recycled row
 * always opens the circle now at its position. Before that screen starts, the full banner URL is
 * saved to the "pic" preferences, and the circle's id, name, organizer, banner path and member
 * count go along as intent extras.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.CircleProxy;
import com.zalrotra.bluebean.utils.CircleTransform;

import java.util.List;

public class CircleListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Context context;
	@SuppressWarnings("unused")
	private int listStatus = 0;
	private List<CircleProxy> circles;

	/**
	 * Holds the three child views of one row, so a recycled row skips the findViewById lookups; it
	 * is stored on the row view as its tag.
	 */
	static final class CircleViewHolder
	{
		ImageView thumbnail;
		TextView titleView;
		TextView countView;
	}

	public CircleListAdapter(Context context, int status,
			List<CircleProxy> timeline)
	{
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listStatus = status;
		this.circles = timeline;
	}

	/**
	 * Replaces the list reference rather than its contents, then redraws; the list must not be
	 * null, because getCount calls size on it.
	 */
	public void setData(List<CircleProxy> datas)
	{
		circles = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return circles.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CircleViewHolder mViewHolder;
		if (convertView == null)
		{
			mViewHolder = new CircleViewHolder();
			convertView = inflater.inflate(R.layout.item_list_forlist, null);
			mViewHolder.thumbnail = (ImageView) convertView
					.findViewById(R.id.forlist_image);
			mViewHolder.titleView = (TextView) convertView
					.findViewById(R.id.forlist_title);
			mViewHolder.countView = (TextView) convertView
					.findViewById(R.id.forlist_num);
			convertView.setTag(mViewHolder);
		} else
		{
			mViewHolder = (CircleViewHolder) convertView.getTag();
		}

		final CircleProxy mProxy = circles.get(position);

		convertView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SharedPreferences sp = context.getSharedPreferences("pic",
						Activity.MODE_PRIVATE);
				Intent intent2 = new Intent(context, CircleMemsActivity.class);
				intent2.putExtra("midstr", mProxy.getMeetingId());
				intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				boolean b = false;

				// Any failure while reading the current user leaves b false; the isadmin extra is
				// then left out entirely rather than set to false.
				try
				{
					b = AppGlobals.getUSERPROXY(context).getUid()
							.equals(mProxy.getOrganizerId());
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				if (b)
				{
					intent2.putExtra("isadmin", b);
				}
				intent2.putExtra("refid", mProxy.getOrganizerId());
				intent2.putExtra("moment", mProxy.getMeetingName());
				String str, picastr = null;

				// If the circle has no banner this call throws, the banner extra becomes an empty
				// string and picastr stays null.
				try
				{
					str = mProxy.getListingBanner().getUrlThumbnail();
					picastr = "https://mobile.app.example:9443"
							+ mProxy.getListingBanner().getUrlThumbnail();
				} catch (Exception e)
				{
					str = "";
				}
				// commit writes synchronously, so the URL is stored before the next screen starts.
				sp.edit().putString("picastr", picastr).commit();
				intent2.putExtra("banner", str);

				intent2.putExtra("num", mProxy.getNumOfMembers());
				intent2.putExtra("btn", false);
				// context must be an Activity here, because the cast that follows needs one for
				// the slide transition.
				context.startActivity(intent2);
				((Activity)context).overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}

		});

		// Any exception while binding leaves the row titled "Test" instead of breaking the list.
		try
		{

			mViewHolder.titleView.setText(mProxy.getMeetingName());
			mViewHolder.countView.setText("("
					+ circles.get(position).getNumOfMembers() + ")");
			// Without a banner the default circle drawable is set directly, which also replaces an
			// image left behind by a recycled row.
			if (mProxy.getListingBanner() != null)
			{
				String picastr = "https://mobile.app.example:9443"
						+ circles.get(position).getListingBanner()
								.getUrlThumbnail();

				if (picastr == null || picastr.isEmpty())
				{
					picastr = "noPicassoUrl";
				}

				Picasso.with(context).load(picastr)
						.placeholder(R.drawable.create_cir)
						.transform(new CircleTransform())
						.into(mViewHolder.thumbnail);
			} else
			{
				mViewHolder.thumbnail.setImageResource(R.drawable.create_cir);
			}
		} catch (Exception e)
		{
			mViewHolder.titleView.setText("Test");
		}

		return convertView;

	}

}
