/*
 * Backs a contact picker list with a pinned section header, a section title on each section's
 * first row, and a checkbox per contact. Checked state is not kept here: it is read from and
 * written to the BoxPickerFragment by uId, and "clocked" contacts are shown checked and locked.
 * SectionCountIndexer maps rows to sections for both the inline titles and the pinned header.
 * PickerFilter searches allData, but it leaves data as it is and hands its results to the
 * PickerCallback, so setFilderListener must be called before a filter result is published.
 */
package com.zalrotra.bluebean.activity.tag.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.contactpicker.fragment.BoxPickerFragment;
import com.zalrotra.bluebean.activity.tag.ContactTags;
import com.zalrotra.bluebean.adapter.SectionCountIndexer;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.JobProxy;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.PinyinUtils;
import com.zalrotra.bluebean.utils.PinyinUtils2;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 联系人Adapter，包含首字母分类右侧的索引
 * 
 */
public class TagContactAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

	/**
	 * -1 means no remembered pinned row; getPinnedHeaderState resets it to -1.
	 */
	private int pinnedPosition = -1;

	private Activity activity;
	/**
	 * Rows the list shows; getCount, getView, setSelected and getSelected all index into this
	 * list.
	 */
	private List<ContactSlim> data;
	/**
	 * Full contact set that PickerFilter searches; it must be an ArrayList, because
	 * performFiltering casts it.
	 */
	private List<ContactSlim> allData;
	private SectionCountIndexer indexer;
	private BoxPickerFragment fragment;
	private LayoutInflater inflater;
	private PickerFilter filter;
	private PickerCallback callback;
	/**
	 * Last list published by the filter, never left null after publishResults.
	 */
	private List<ContactSlim> displayed;

	/**
	 * Guards the copies of data and allData that performFiltering makes off the UI thread.
	 */
	private final Object lock = new Object();

	public TagContactAdapter(Activity activity, BoxPickerFragment fragment,
			SectionCountIndexer indexer, List<ContactSlim> data,
			List<ContactSlim> alldata) {
		this.data = data;
		allData = alldata;
		this.indexer = indexer;
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PickerViewHolder mHolder;
		if (convertView == null) {
			mHolder = new PickerViewHolder();
			convertView = inflater.inflate(R.layout.tag_picker_item, null);
			mHolder.title = (TextView) convertView
					.findViewById(R.id.group_title2);
			mHolder.titleLine = (ImageView) convertView
					.findViewById(R.id.group_title_line);
			mHolder.noLine = (ImageView) convertView
					.findViewById(R.id.group_noline);
			mHolder.photo = (ImageView) convertView
					.findViewById(R.id.item_photo);
			mHolder.name = (TextView) convertView.findViewById(R.id.item_name);
			mHolder.remark = (TextView) convertView
					.findViewById(R.id.item_remark);
			mHolder.checkbox = (CheckBox) convertView
					.findViewById(R.id.item_checkbox);
			mHolder.titlePanel = (LinearLayout) convertView
					.findViewById(R.id.title_panel);
			convertView.setTag(mHolder);
		} else {
			mHolder = (PickerViewHolder) convertView.getTag();
		}

		ContactSlim mCSC = data.get(position);
		String lineOne = "";
		String name = "";
		String remark = "";
		try {
			name = data.get(position).getName();
		} catch (NullPointerException e) {
		}
		try {
			remark = data.get(position).getNickName();
		} catch (NullPointerException e) {
		}
		// The text "null" counts as missing. With a nickname, e.g. name "Li Lei" and nickname
		// "Boss", the row shows "Boss" and the second line shows "Li Lei".
		if (remark == null || remark.isEmpty() || remark.equals("null")) {
		} else {
			lineOne = name;
			name = remark; // 如果有别名，别名为姓名，原名为lineOne
			remark = lineOne; // 如果有别名，别名为姓名，原名为lineOne
		}
		if (name == null || name.isEmpty() || name.equals("null")) {
			mHolder.name.setText(activity.getString(R.string.HSTR_NO_NAME));
		} else {
			mHolder.name.setText(name);
		}

		// A recycled row may have had its second line set to GONE, so it is made visible again
		// before the fallbacks below decide.
		mHolder.remark.setVisibility(View.VISIBLE);
		// With no nickname, the second line tries the tags joined by "/", then the job string, and
		// is hidden when both are empty.
		if (remark == null || remark.isEmpty() || remark.equals("null")) {
			lineOne = "";
			try {
				lineOne = ContactTags.makeTagsString(data.get(position)
						.getGroups());
			} catch (NullPointerException e) {
			}
			if (lineOne == null || lineOne.isEmpty() || lineOne.equals("null")) {
				lineOne = "";
				try {
				lineOne = JobProxy.makeJobString(data.get(position).getJob());
				} catch (NullPointerException e) {
				}
				if (lineOne == null || lineOne.isEmpty() || lineOne.equals("null")) {
					mHolder.remark.setVisibility(View.GONE);
				} else {
					mHolder.remark.setText(lineOne);
				}
			} else {
				mHolder.remark.setText(lineOne);
			}
		} else {
			mHolder.remark.setText(remark);
		}
		// "/images/…" gets the server prefix, and "images/…" gets the prefix plus "/". An absolute
		// address stays; any other path becomes "", which ends as "noPicassoUrl". A null avatar throws in startsWith and is
		// caught, leaving photo null.
		String photo;
		try {
			String temp = "";
			photo = mCSC.getAvator();
			if (photo.startsWith("/images/")) {
				temp = "https://api.server.example:9443" + photo;
			} else if (photo.startsWith("images/")) {
				temp = "https://api.server.example:9443/" + photo;
			} else if (photo.startsWith("http://") || photo.startsWith("https://")) {
				temp = photo;
			}
			photo = temp;
		} catch (Exception e) {
			photo = null;
		}
		// The background comes from ResourceUtils.resourceId keyed by uId, or by cId when uId is
		// null.
		mHolder.photo.setBackgroundResource(ResourceUtils
				.resourceId((mCSC.getuId() == null ? mCSC.getcId() : mCSC.getuId())));

		// Picasso rejects an empty path, so a null or empty photo is replaced by a fixed non-empty
		// string before loading.
		if (photo == null || photo.isEmpty()) {
			photo = "noPicassoUrl";
		}

		Picasso.with(activity).load(photo)
				.placeholder(R.drawable.create_avatar_trans)
				.resizeDimen(R.dimen.photo_box, R.dimen.photo_box)
				.centerCrop().transform(new CircleTransform())
				.into(mHolder.photo);

		// A row starts its section when the indexer maps that section back to it. For example,
		// with section 0 on rows 0–2, row 0 shows the title panel and rows 1–2 show only the
		// noLine divider.
		int section = indexer.getSectionForPosition(position);
		if (indexer.getPositionForSection(section) == position) {
			mHolder.titlePanel.setVisibility(View.VISIBLE);
			mHolder.noLine.setVisibility(View.GONE);
			CharSequence mTitle = mHolder.name.getText();
			String str = mTitle.toString();
			// The title is taken from the name shown after the nickname swap, not from the raw
			// contact name.
			str = PinyinUtils.getFirstChinese2(str);
			mHolder.title.setText(str);
		} else {
			mHolder.titlePanel.setVisibility(View.GONE);
			mHolder.noLine.setVisibility(View.VISIBLE);
		}
		// Clocked contacts are checked and disabled so they cannot be unchecked. Otherwise the box
		// is re-enabled, because a recycled row may have been disabled.
		if (fragment.isClocked(data.get(position).getuId())) {
			mHolder.checkbox.setChecked(true);
			mHolder.checkbox.setEnabled(false);
		} else if (fragment.isSelected(data.get(position).getuId())) {
			mHolder.checkbox.setEnabled(true);
			mHolder.checkbox.setChecked(true);
		} else {
			mHolder.checkbox.setEnabled(true);
			mHolder.checkbox.setChecked(false);
		}
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible row to the list so it can place or push the pinned header.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	public class PickerViewHolder {
		public ImageView photo;
		public CheckBox checkbox;
		public TextView title;
		public ImageView titleLine;
		public ImageView noLine;
		public TextView name;
		public TextView remark;
		public LinearLayout titlePanel;
	}

	/**
	 * 当前显示的联系人列表，是否选中通过userid来判断
	 */
	public List<ContactSlim> getData() {
		return data;
	}

	/**
	 * 切换一个人的选中状态
	 */
	public boolean setSelected(int position) {
		ContactSlim mCSC = data.get(position);
		String uid = mCSC.getuId();
		if (fragment.isClocked(uid))
			return true;
		boolean isSelected = fragment.isSelected(uid);
		if (isSelected) {
			// Both the fragment's uid set and its contact list are updated, so the two stay in
			// step.
			fragment.removeUid(uid);
			fragment.removeToBeanList(mCSC);
		} else {
			fragment.addUid(uid);
			fragment.addToBeanList(mCSC);
		}
		// Redraws the rows so the checkbox reflects the new state.
		notifyDataSetChanged();
		return !isSelected;
	}

	/**
	 * 获得已选Contacts集合
	 */
	public List<ContactSlim> getSelected() {
		// Scans only data, so a selected contact not in the shown list is not returned.
		List<ContactSlim> selecteds = new ArrayList<ContactSlim>();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i) != null
					&& fragment.isSelected(data.get(i).getuId())) {
				selecteds.add(data.get(i));
			}
		}
		return selecteds;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// 0：不显示，1：显示，2：位于分组底部
		if (position < 0
				|| (pinnedPosition != -1 && pinnedPosition == position)) {
			return 0;
		} else {
			pinnedPosition = -1;
			int section = indexer.getSectionForPosition(position);
			// If section 0 covers rows 0–4 and the next section starts at 5, row 4 returns 2 so
			// the header can be pushed up. A next position of -1 means there is no next section,
			// giving 1.
			int nextSectionPosition = indexer.getPositionForSection(section + 1);
			if (nextSectionPosition != -1
					&& position == nextSectionPosition - 1) {
				return 2;
			} else {
				return 1;
			}
		}
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = indexer.getSectionForPosition(position);
		// A negative section leaves the header text unchanged.
		if (section >= 0) {
			String title = (String) indexer.getSections()[section];
			((TextView) header.findViewById(R.id.group_title)).setText(title);
		}
	}

	public Filter getFilter() {
		// Created once and reused, so repeated calls share one filter.
		if (filter == null) {
			filter = new PickerFilter();
		}
		return filter;
	}

	/**
	 * 自定义的Filter
	 */
	class PickerFilter extends Filter {

		/**
		 * Runs on the Filter's worker thread. An empty or null prefix returns a copy of allData,
		 * i.e. the full list.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// A null data is rebuilt from displayed under the lock.
			if (data == null) {
				synchronized (lock) {
					data = new ArrayList<ContactSlim>(displayed);
				}
			}
			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					ArrayList<ContactSlim> list = new ArrayList<ContactSlim>(
							allData);
					results.values = list;
					results.count = list.size();
				}
			} else {
				// The prefix is lowercased with Locale.ENGLISH, as the names are.
				String prefixString = prefix.toString().toLowerCase(Locale.ENGLISH);

				ArrayList<ContactSlim> values = (ArrayList<ContactSlim>) allData;
				int count = values.size();
				ArrayList<ContactSlim> newValues = new ArrayList<ContactSlim>(
						count);
				for (int i = 0; i < count; i++) {
					ContactSlim value = values.get(i);
					if (value != null) {
						ContactSlim sc = value;
						try {
							// A contact matches when its pinyin first letters or its lowercased
							// name contain the prefix, e.g. name "Anna Lee" with prefix "lee". Any
							// exception, such as from a null name, drops that contact.
							if (PinyinUtils2
									.cn2FirstSpell(sc.getName())
									.toLowerCase(Locale.ENGLISH)
									.contains(prefixString)
									|| (sc.getName()
											.toLowerCase(Locale.ENGLISH)
											.contains(prefixString))) {
								newValues.add(value);
							}
						} catch (Exception e) {
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		/**
		 * Runs on the UI thread. A null results.values ends as an empty list before it reaches the
		 * callback.
		 */
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			try {
				displayed = (List<ContactSlim>) results.values;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (displayed == null) {
					displayed = new ArrayList<ContactSlim>();
				}
			}
			callback.set(displayed);

			// Zero matches invalidates the data set rather than just redrawing.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}

		}
	}

	public void setFilderListener(PickerCallback callback) {
		this.callback = callback;
	}

	public interface PickerCallback {
		void set(List<ContactSlim> results);
	}
}
