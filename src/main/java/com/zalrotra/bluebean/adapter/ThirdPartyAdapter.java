/*
 * Shows a list of strings as rows. A parallel types list can pick an icon for each row, and a
 * shadow image is shown only on the first row. Recycled rows are reused through a ViewHolder
 * stored as the view's tag. Shadow visibility, icon and text are rebound from the position on each
 * call.
 */
package com.zalrotra.bluebean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;

import java.util.List;

public class ThirdPartyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> items;
	/**
	 * Matched to items by index. Known type strings choose an icon, and missing entries clear the
	 * icon.
	 */
	private List<String> types;
	private Context context;
	/**
	 * Fixed at construction, so the icon-hiding branch and the icon-setting branch never mix
	 * within one adapter.
	 */
	private boolean showIcon;
	
	/**
	 * list填充器 继承BaseAdapter
	 * 
	 */
	public ThirdPartyAdapter(Context context,List<String> items,List<String> types, boolean showIcon) {

		inflater = LayoutInflater.from(context);
		this.items=items;
		this.types=types;
		this.context=context;
		this.showIcon=showIcon;
	}

	@Override
	public int getCount() {
		// 计算对象数组
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	static final class ViewHolder {

		TextView text;
		ImageView icon;
		ImageView shadow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_forpull_item, null);
			mViewHolder.icon = (ImageView) convertView
					.findViewById(R.id.imageforpull);

			mViewHolder.text = (TextView) convertView
					.findViewById(R.id.textforpull);
			mViewHolder.shadow = (ImageView) convertView
					.findViewById(R.id.imageshadow);

			convertView.setTag(mViewHolder);

			// A newly inflated row hides its shadow unless it is at position 0. A recycled row has
			// its shadow visibility set again for its new position below.
			if (position!=0) {
				mViewHolder.shadow.setVisibility(View.INVISIBLE);
			}

		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
			// Shadow is visible only for position 0; every other position hides it.
			mViewHolder.shadow.setVisibility(position!=0?View.INVISIBLE:View.VISIBLE);
		}
		if (showIcon) {
			// types may be shorter than items. A row without a type gets its icon cleared.
			String type = position<types.size()?types.get(position):null;
			if (type!=null) {
				int drawable =0;
				// Each known third-party type string maps to its own drawable. Any other non-null
				// string gets the unknown-type drawable, so a non-null type always sets some icon.
				if (type.equals("THIRDPARTY_TENCENT_QQ")) {
					drawable=R.drawable.mycard_card_bar_trd_qq2;
				}else if (type.equals("THIRDPARTY_SINA_WEIBO")) {
					drawable=R.drawable.mycard_card_bar_trd_wb2;
				}else if (type.equals("THIRDPARTY_TENCENT_WECHAT")) {// 微信
					drawable=R.drawable.mycard_card_bar_trd_wx;
				}else if (type.equals("THIRDPARTY_SKYPE")) {// Skype
					drawable=R.drawable.mycard_card_bar_trd_sk;
				}else if (type.equals("THIRDPARTY_TWEETER")) {// 推特
					drawable=R.drawable.mycard_card_bar_trd_tw;
				}else if (type.equals("THIRDPARTY_FACEBOOK")) {// 脸谱
					drawable=R.drawable.mycard_card_bar_trd_fb;
				}else {
					drawable=R.drawable.mycard_card_bar_trd_unkonwn;
				}
				if (drawable!=0) {
					mViewHolder.icon.setImageResource(drawable);
				}
			} else {
				mViewHolder.icon.setImageDrawable(null);
			}
			
			
		}else {
			// With icons turned off, the icon is removed from layout entirely rather than left
			// blank.
			mViewHolder.icon.setVisibility(View.GONE);
		}
		
		// The row text is the item at the same position; types play no part here.
		mViewHolder.text.setText(items.get(position));

		return convertView;
	}


}
