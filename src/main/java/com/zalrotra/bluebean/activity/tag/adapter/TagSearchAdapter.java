/*
 * Shows search results as rows with a name, a second line and a round avatar. A tap on a row opens
 * that contact through ContactLauncher using its cId and uId. SearchFilter matches allData by
 * pinyin initials or name against the prefix, lowercased with the default locale. It passes the
 * matches to the ResultCallback set by setFilderListener, without changing data, which getCount
 * and getView read.
 */
package com.zalrotra.bluebean.activity.tag.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.tag.ContactTags;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.JobProxy;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.PinyinUtils2;
import com.zalrotra.bluebean.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TagSearchAdapter extends BaseAdapter {
	private BaseFragmentActivity activity;
	private List<ContactSlim> data;
	private List<ContactSlim> allData;
	private LayoutInflater inflater;
	private List<ContactSlim> shownContacts;
	private SearchFilter filter;
	private ResultCallback filterCallback;
	private final Object lock = new Object();

	/**
	 * allData must be an ArrayList, because the filter casts it.
	 */
	public TagSearchAdapter(BaseFragmentActivity activity,
			List<ContactSlim> data, List<ContactSlim> allData) {
		this.activity = activity;
		this.data = data;
		this.allData = allData;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Items are not exposed through the adapter: getItem is always null and getItemId always
		// 0.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tag_search_item, null);
			mViewHolder.name = (TextView) convertView
					.findViewById(R.id.item_name);
			mViewHolder.remark = (TextView) convertView
					.findViewById(R.id.item_remark);
			mViewHolder.photo = (ImageView) convertView
					.findViewById(R.id.item_photo);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		ContactSlim sc = data.get(position);
		String title = sc.getName();
		if (title == null) {
			title = "";
		}
		mViewHolder.name.setText(title);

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
		// "null" counts as no nickname. With a nickname, it becomes the main line and the real
		// name moves to the second line.
		if (remark == null || remark.isEmpty() || remark.equals("null")) {
		} else {
			lineOne = name;
			name = remark; // 如果有别名，别名为姓名，原名为lineOne
			remark = lineOne; // 如果有别名，别名为姓名，原名为lineOne
		}

		if (name == null || name.isEmpty() || name.equals("null")) {
			mViewHolder.name.setText(activity.getString(R.string.HSTR_NO_NAME));
		} else {
			mViewHolder.name.setText(name);
		}
		// The second line falls back in order: real name (when a nickname was shown), then the
		// tags joined by "/", then the job string. If all are empty, the second line is cleared.
		if (remark == null || remark.isEmpty() || remark.equals("null")) {
			remark = "";
			try {
				remark = ContactTags.makeTagsString(data.get(position)
						.getGroups());
			} catch (NullPointerException e) {
			}
			if (remark == null || remark.isEmpty() || remark.equals("null")) {
				remark = "";
				try {
					remark = JobProxy.makeJobString(data.get(position)
							.getJob());
				} catch (NullPointerException e) {
				}
				if (remark == null || remark.isEmpty()
						|| remark.equals("null")) {
					mViewHolder.remark.setText("");
				} else {
					mViewHolder.remark.setText(remark);
				}
			} else {
				mViewHolder.remark.setText(remark);
			}
		} else {
			mViewHolder.remark.setText(remark);
		}
		if (remark == null || remark.isEmpty() || remark.equals("null")) {
			remark = "";
			try {
				remark = ContactTags.makeTagsString(data.get(position)
						.getGroups());
			} catch (NullPointerException e) {
			}
			if (remark == null || remark.isEmpty() || remark.equals("null")) {
				remark = "";
				try {
					remark = JobProxy.makeJobString(data.get(position)
							.getJob());
				} catch (NullPointerException e) {
				}
				if (remark == null || remark.isEmpty()
						|| remark.equals("null")) {
				} else {
					mViewHolder.remark.setText(remark);
				}
			} else {
				mViewHolder.remark.setText(remark);
			}
		} else {
			mViewHolder.remark.setText(remark);
		}
		// When uId is null, a random number is used as the key, so the background can differ each
		// time the row binds.
		String photo = null;
		try {
			photo = sc.getAvator();
			mViewHolder.photo.setBackgroundResource(ResourceUtils
					.resourceId(sc.getuId() == null ? ""
							+ Math.random() : sc.getuId()));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A non-empty avatar path always gets the server prefix, whatever its form. A missing
			// one, or one left null because getAvator threw, becomes a fixed non-empty string,
			// since Picasso rejects an empty path.
			if (photo == null || photo.isEmpty()) {
				photo = "noUrl";
			} else {
				photo = "https://api.server.example:9443" + photo;
			}
		}

		Picasso.with(activity).load(photo)
				.placeholder(R.drawable.create_avatar_trans)
				.transform(new CircleTransform()).into(mViewHolder.photo);

		// cId and uId are captured per bind, and the listener is replaced on every bind, so a
		// recycled row opens the contact it now shows.
		final String cid = sc.getcId();
		final String uid = sc.getuId();
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The request path is "contacts/MBGetContact/" followed by the cId.
				ContactLauncher.openContactActivityByGet(activity, "contacts/MBGetContact/" + cid, false, uid);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView remark;
		ImageView photo;
	}

	public Filter getFilter() {
		if (filter == null) {
			filter = new SearchFilter();
		}
		return filter;
	}

	/**
	 * 自定义的Filter
	 */
	class SearchFilter extends Filter {

		/**
		 * Runs on the Filter's worker thread. An empty or null prefix returns a copy of the whole
		 * of allData.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// A null data is rebuilt from shownContacts under the lock.
			if (data == null) {
				synchronized (lock) {
					data = new ArrayList<ContactSlim>(shownContacts);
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
				// The default locale is used here for both the prefix and the names. In some
				// locales this lowercases letters such as "I" differently.
				String prefixString = prefix.toString().toLowerCase(
						Locale.getDefault());

				ArrayList<ContactSlim> values = (ArrayList<ContactSlim>) allData;
				int count = values.size();
				ArrayList<ContactSlim> newValues = new ArrayList<ContactSlim>(
						count);
				for (int i = 0; i < count; i++) {
					ContactSlim sc = values.get(i);
					// Any exception while matching, for example from a null name, silently drops
					// that contact from the results.
					try {
						if (sc != null
								&& PinyinUtils2
										.cn2FirstSpell(sc.getName())
										.toLowerCase(Locale.getDefault())
										.contains(prefixString)
								|| (sc.getName().toLowerCase(
										Locale.getDefault()).contains(
										prefixString))) {
							newValues.add(sc);
						}
					} catch (Exception e) {
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// results.values is passed to the callback as is, so the callback must be set before
			// any filtering is published.
			shownContacts = (List<ContactSlim>) results.values;
			filterCallback.set(shownContacts);

			// Zero matches invalidates the data set instead of redrawing it.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}

		}
	}

	public void setFilderListener(ResultCallback callback) {
		filterCallback = callback;
	}

	public interface ResultCallback {
		void set(List<ContactSlim> results);
	}

}
