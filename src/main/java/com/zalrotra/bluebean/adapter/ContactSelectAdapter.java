/*
 * Lists selectable contacts for a picker screen: business entries first, then ordinary contacts,
 * concatenated into one display list that the section indexer and every row lookup use. Each row
 * shows a name and a fallback remark, a circular avatar loaded with Picasso, and a section title
 * when the row starts its section. Tapping a row that carries a business id asks for confirmation,
 * then returns that contact as the activity result and closes the activity. Filtering matches on
 * the name or its first-letter pinyin and hands the matches to a FilterListener, leaving this
 * adapter's own list unchanged until reset is called. Scroll events drive the pinned header
 * through getPinnedHeaderState and configurePinnedHeader.
 */
package com.zalrotra.bluebean.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.tag.ContactTags;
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

public class ContactSelectAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

	/**
	 * Source lists are kept by reference for filtering, while displayList is a separate
	 * concatenation (bizList then dataList) that positions index into.
	 */
	private List<ContactSlim> dataList;
	private List<ContactSlim> bizList;
	private List<ContactSlim> displayList;
	public Activity activity;
	/**
	 * Must describe the same ordering as displayList, because section lookups take displayList
	 * positions.
	 */
	private SectionCountIndexer indexer;
	private LayoutInflater inflater;
	private final Object lock = new Object();
	private ContactFilter filter;
	private FilterListener filterListener;

	/**
	 * Receives filter results so the caller can rebuild the lists and call reset, since
	 * publishResults does not touch displayList.
	 */
	public interface FilterListener {
		public void set(List<ContactSlim> contacts, List<ContactSlim> bizs);
	}

	public ContactSelectAdapter(Activity activity, SectionCountIndexer myIndexer,
			List<ContactSlim> allbiz, List<ContactSlim> alldata) {
		this.activity = activity;
		this.indexer = myIndexer;
		this.inflater = LayoutInflater.from(this.activity);

		this.bizList = allbiz;
		this.dataList = alldata;
		displayList = new ArrayList<ContactSlim>();
		displayList.addAll(allbiz);
		displayList.addAll(alldata);
	}

	public List<ContactSlim> getData() {
		return this.displayList;
	}

	/**
	 * Replaces both sources and the indexer together so positions and sections stay in step; with
	 * 2 biz and 5 contacts, positions 0-1 are biz and 2-6 are contacts.
	 */
	public void reset(List<ContactSlim> slim, List<ContactSlim> biz,
			SectionCountIndexer index) {
		this.bizList = biz;
		this.dataList = slim;

		displayList = new ArrayList<ContactSlim>();
		displayList.addAll(bizList);
		displayList.addAll(dataList);

		this.indexer = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.displayList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.displayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ContactViewHolder {
		public TextView nameText;
		public TextView remarkText;
		public ImageView photo;
		public TextView title;
		public LinearLayout titlePanel;
		public ImageView divider;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactViewHolder mSUViewHolder;
		if (convertView == null) {
			mSUViewHolder = new ContactViewHolder();
			convertView = inflater.inflate(R.layout.item_select_contact_item,
					null);
			mSUViewHolder.title = (TextView) convertView
					.findViewById(R.id.group_title2);
			mSUViewHolder.titlePanel = (LinearLayout) convertView
					.findViewById(R.id.title_panel);
			mSUViewHolder.divider = (ImageView) convertView
					.findViewById(R.id.group_noline);
			mSUViewHolder.photo = (ImageView) convertView
					.findViewById(R.id.item_photo);
			mSUViewHolder.nameText = (TextView) convertView
					.findViewById(R.id.item_name);
			mSUViewHolder.remarkText = (TextView) convertView
					.findViewById(R.id.item_remark);
			convertView.setTag(mSUViewHolder);
		} else {
			mSUViewHolder = (ContactViewHolder) convertView.getTag();
		}
		final ContactSlim slim = displayList.get(position);
		// Only rows with a business id get the send-confirmation click; other rows have their
		// listener cleared below.
		if (displayList.get(position).getbId() != null) {
			displayList.get(position).getbId();
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AlertDialog.Builder buidler = new AlertDialog.Builder(
							activity);
					buidler.setMessage(activity.getString(R.string.send_card)
							+ slim.getName() + "\"?");
					buidler.setNegativeButton(
							activity.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int i) {

								}
							});
					buidler.setPositiveButton(
							activity.getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int i) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									// The chosen contact travels back to the caller as a
									// Serializable under the "slim" key of the result intent.
									bundle.putSerializable("slim", slim);
									intent.putExtras(bundle);
									activity.setResult(Activity.RESULT_OK,
											intent);
									activity.finish();
								}
							});
					buidler.show();
				}
			});
		} else {
			// a recycled row must not keep the previous contact's listener
			convertView.setOnClickListener(null);
		}
		String name = "";
		// A null entry turns into an empty name through the caught exception instead of a crash.
		try {
			name = displayList.get(position).getName();
		} catch (NullPointerException e) {
		}
		String remark = "";
		try {
			remark = displayList.get(position).getNickName();
		} catch (NullPointerException e) {
		}
		// A nickname, when present, becomes the main label and the real name moves to the second
		// line: name "Li" with nickname "Boss" shows "Boss" above "Li".
		if (remark != null && !remark.isEmpty() && !remark.equals("null")) {
			String temp = name;
			name = remark;
			remark = temp;
		}
		// The literal text "null" is treated like a missing value, here and in the remark checks.
		if (name == null || name.isEmpty() || name.equals("null")) {
			mSUViewHolder.nameText
					.setText(activity.getString(R.string.HSTR_NO_NAME));
		} else {
			mSUViewHolder.nameText.setText(name);
		}
		mSUViewHolder.remarkText.setVisibility(View.VISIBLE);
		if (remark != null && !remark.isEmpty() && !remark.equals("null")) {
			mSUViewHolder.remarkText.setText(remark);
		} else {
			// Without a remark, the second line falls back to the group tags, then the job string,
			// and is hidden if both are empty.
			remark = "";
			try {
				remark = ContactTags.makeTagsString(displayList.get(position)
						.getGroups());
			} catch (NullPointerException e) {
			}
			if (remark != null && !remark.isEmpty() && !remark.equals("null")) {
				mSUViewHolder.remarkText.setText(remark);
			} else {
				remark = "";
				try {
					remark = JobProxy.makeJobString(displayList.get(position)
							.getJob());
				} catch (NullPointerException e) {
				}
				if (remark != null && !remark.isEmpty()
						&& !remark.equals("null")) {
					mSUViewHolder.remarkText.setText(remark);
				} else {
					mSUViewHolder.remarkText.setVisibility(View.GONE);
				}
			}
		}
		String photo = null;
		try {
			String temp = "";
			// A relative image path gets the server base prepended, a full http(s) URL is kept,
			// and anything else becomes empty; a null avatar throws and becomes null through the
			// catch.
			photo = displayList.get(position).getAvator();
			if (photo.startsWith("/images/")) {
				temp = "https://mobile.app.example:9443" + photo;
			} else if (photo.startsWith("images/")) {
				temp = "https://mobile.app.example:9443/" + photo;
			} else if (photo.startsWith("http://") || photo.startsWith("https://")) {
				temp = photo;
			}
			photo = temp;
		} catch (Exception e) {
			photo = null;
		}
		String picastr = photo;
		// Picasso rejects an empty path, so a fixed non-empty string is loaded instead; that load
		// fails and the placeholder stays.
		if (picastr == null || picastr.isEmpty()) {
			picastr = "noPicassoUrl";
		}
		// Only the placeholder differs between enterprise and person rows; sizing, crop and circle
		// transform are the same.
		if (slim.isIsEnterprise()) {
			Picasso.with(this.activity).load(picastr)
					.placeholder(R.drawable.create_org2)
					.resizeDimen(R.dimen.photo_box, R.dimen.photo_box)
					.centerCrop().transform(new CircleTransform())
					.into(mSUViewHolder.photo);
		} else {
			Picasso.with(this.activity).load(picastr)
					.placeholder(R.drawable.create_avatar_trans)
					.resizeDimen(R.dimen.photo_box, R.dimen.photo_box)
					.centerCrop().transform(new CircleTransform())
					.into(mSUViewHolder.photo);
		}
		// The background behind the avatar is picked from the user id, so it shows through while
		// the image is loading or missing.
		mSUViewHolder.photo.setBackgroundResource(ResourceUtils
				.resourceId(slim.getuId()));

		// A title appears only on the first row of a section: if a section starts at position 4,
		// row 4 shows the title and row 5 shows the divider.
		int section = indexer.getSectionForPosition(position);
		int pos = indexer.getPositionForSection(section);
		if (pos == position) {
			mSUViewHolder.title.setVisibility(View.VISIBLE);
			mSUViewHolder.titlePanel.setVisibility(View.VISIBLE);
			mSUViewHolder.divider.setVisibility(View.GONE);

			// The title comes from the label actually shown, so a nickname swap also changes which
			// letter heads the row.
			String str = mSUViewHolder.nameText.getText().toString();
			str = PinyinUtils.getFirstChinese2(str);
			mSUViewHolder.title.setText(str);
		} else {
			mSUViewHolder.title.setVisibility(View.GONE);
			mSUViewHolder.titlePanel.setVisibility(View.GONE);
			mSUViewHolder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Created lazily and reused, so repeated filter calls share one instance.
	 */
	public Filter getFilter() {
		if (filter == null) {
			filter = new ContactFilter();
		}
		return filter;
	}

	public void setFilderListener(FilterListener callback) {
		filterListener = callback;
	}

	class ContactFilter extends Filter {

		@Override
		protected Filter.FilterResults performFiltering(CharSequence prefix) {
			Filter.FilterResults results = new Filter.FilterResults();
			if (displayList == null) {
				synchronized (lock) {
					displayList = new ArrayList<ContactSlim>();
				}
			}
			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					ContactFilterData bizResult = new ContactFilterData(
							dataList, bizList);
					results.values = bizResult;
					results.count = bizResult.getCount();
				}
			} else {
				// The prefix is lowercased with the default locale, and each name is compared as a
				// substring both as-is and as its first-letter spelling.
				String prefixString = prefix.toString().toLowerCase();

				List<ContactSlim> newList = new ArrayList<ContactSlim>();
				List<ContactSlim> newBiz = new ArrayList<ContactSlim>();

				for (ContactSlim cs : dataList) {
					if (cs != null) {
						try {
							if (PinyinUtils2
									.cn2FirstSpell(cs.getName())
									.toLowerCase(Locale.getDefault())
									.contains(prefixString)
									|| cs.getName()
											.toLowerCase(Locale.getDefault())
											.contains(prefixString)) {
								newList.add(cs);
							}
						} catch (Exception e) {
						}
					}
				}

				for (ContactSlim cs : bizList) {
					if (cs != null) {
						try {

							if (PinyinUtils2
									.cn2FirstSpell(cs.getName())
									.toLowerCase(Locale.ENGLISH)
									.contains(prefixString)
									|| cs.getName()
											.toLowerCase(Locale.ENGLISH)
											.contains(prefixString)) {
								newBiz.add(cs);
							}
						} catch (Exception e) {
						}
					}
				}
				ContactFilterData bizResult = new ContactFilterData(newList,
						newBiz);
				results.values = bizResult;
				results.count = bizResult.getCount();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				Filter.FilterResults results) {
			// Runs on the UI thread; the filtered lists go only to filterListener, which must be
			// set before filtering starts.
			if (results.values instanceof ContactFilterData) {
				ContactFilterData br = (ContactFilterData) results.values;
				filterListener.set(br.getContact(), br.getBiz());
			}

			// An empty result invalidates the list; otherwise observers are told the data changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Pairs the filtered contacts and businesses; the getters store and return an empty list in
	 * place of null.
	 */
	public class ContactFilterData {
		public List<ContactSlim> contacts;
		public List<ContactSlim> bizs;

		public List<ContactSlim> getContact() {
			if (contacts == null) {
				contacts = new ArrayList<ContactSlim>();
			}
			return contacts;
		}

		public List<ContactSlim> getBiz() {
			if (bizs == null) {
				bizs = new ArrayList<ContactSlim>();
			}
			return bizs;
		}

		public ContactFilterData(List<ContactSlim> contact, List<ContactSlim> biz) {
			this.contacts = contact;
			this.bizs = biz;
		}

		public int getCount() {
			int count = 0;
			if (contacts != null) {
				count += contacts.size();
			}
			if (bizs != null) {
				count += bizs.size();
			}
			return count;
		}
	}

	/**
	 * A value of -1 means no position is being tracked for the pinned header.
	 */
	private int pinnedPosition = -1;
	private long lastUpdateTime = 0;

	@Override
	public int getPinnedHeaderState(int position) {
		int realPosition = position;
		if (realPosition < 0 || (pinnedPosition != -1 && pinnedPosition == realPosition)) {
			return 0;
		}
		pinnedPosition = -1;

		int section = indexer.getSectionForPosition(realPosition);
		int nextSectionPosition = indexer.getPositionForSection(section + 1);
		// last row of a section pushes the pinned header up
		if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;
		int section = indexer.getSectionForPosition(realPosition);
		if (section >= 0) {
			String title = (String) indexer.getSections()[section];
			((TextView) header.findViewById(R.id.group_title)).setText(title);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView)
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
	}
}
