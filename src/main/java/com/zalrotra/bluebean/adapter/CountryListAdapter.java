package com.zalrotra.bluebean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.entity.CountryBean;
import com.zalrotra.bluebean.widget.PinnedHeaderListView;

import java.util.List;

/**
 * Country list with letter headers. It also listens to scrolling so the pinned header follows the
 * first visible row.
 */
public class CountryListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

	private List<CountryBean> countries;
	private SectionCountIndexer indexer;
	private LayoutInflater inflater;
	private int lastHeaderPosition = -1;
	
	public CountryListAdapter(List<CountryBean> mList, SectionCountIndexer mIndexer, Context mContext) {
		this.countries = mList;
		this.indexer = mIndexer;
		this.inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return countries == null ? 0 : countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CountryViewHolder holder;
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_select_country_item, null);
			holder = new CountryViewHolder();
			holder.groupTitleView = (TextView) view.findViewById(R.id.group_title3);
			holder.countryNameView = (TextView) view.findViewById(R.id.country_name);
			holder.countryCodeView = (TextView) view.findViewById(R.id.country_code);
			view.setTag(holder);
		} else{
			view = convertView;
			holder = (CountryViewHolder) view.getTag();
		}
		
		// 获取当前格子位置中的国家信息
		CountryBean mCountryBean = countries.get(position);
		
		// 获取当前国家名称首字母在汇总表中的位置区间.
		int section = indexer.getSectionForPosition(position);
		// 获取当前位置为索引位置的位置,用于显示字母头
		if (indexer.getPositionForSection(section) == position) {
			// Only the first row of a section shows the letter. For example, if B starts at
			// position 5, row 5 shows "B" and rows 6 onward hide it.
			holder.groupTitleView.setVisibility(View.VISIBLE);
			holder.groupTitleView.setText(mCountryBean.getPyf().toUpperCase());
		} else {
			holder.groupTitleView.setVisibility(View.GONE);
		}
		
		holder.countryNameView.setText(mCountryBean.getCountryName());
		// The calling code is shown with a leading "+".
		holder.countryCodeView.setText("+" + mCountryBean.getCountryCode());
		
		return view;
	}
	
	@Override
	public int getPinnedHeaderState(int position) {
		// Per the existing notes: 0 hides the pinned header, 2 marks the last row before the next
		// section so the header gets pushed, and 1 is returned otherwise.
		if (position < 0) {
			return 0;
		}
		
		// 当前位置与记录的头位置相同时,不显示固定头.
		if (lastHeaderPosition != -1 && lastHeaderPosition == position) {
			return 0;
		}
		
		// Reset on every call that gets past the early returns.
		lastHeaderPosition = -1;

		// 先获取当前位置的首字母在indexer里面的排列位置.
		int section = indexer.getSectionForPosition(position);
		// 获取下一首字母开始的位置
		int nextSectionPosition = indexer.getPositionForSection(section + 1);
		
		// 当前位置是下一个首字母之前的位置时,推动现在定位的索引头.
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			// For example, if the next section starts at 12, position 11 returns 2. A result of -1
			// means there is no later section.
			return 2;
		}
		
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// 获取这个位置的首字母所在在indexer中的位置.
		int realPosition = position;
		int section = indexer.getSectionForPosition(realPosition);
		// The title comes from the indexer's section table, not from the row's own country. The
		// alpha value is not used.
		String title = (String) indexer.getSections()[section];
		((TextView) header.findViewById(R.id.group_title)).setText(title);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Forwards the first visible position so the list can recompute its header. Other list
		// types are ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
	
	public static class CountryViewHolder {
		public TextView groupTitleView;
		public TextView countryNameView;
		public TextView countryCodeView;
	}
	
	
}
