/*
 * Shows a grid of chosen recipients drawn from four lists in a fixed order (contacts, employees,
 * members, local contacts), followed by an add cell. The add cell is backed by an empty
 * LocalContactProxy kept as the last element of localContacts, so every method that replaces that
 * list appends one again, and getTemp removes it. getItem maps a flat grid position across the
 * four lists in turn, and bindHolder draws either a person cell or the plus button. Tapping the
 * plus button starts ContactPickerActivity with the current selections, but only when the context
 * is a NewMomentActivity, which receives the result with request code 10.
 */
package com.zalrotra.bluebean.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.CirAndMem.NewMomentActivity;
import com.zalrotra.bluebean.activity.contactpicker.ContactPickerActivity;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.MemberSlim;
import com.zalrotra.bluebean.entity.ThinEmployee;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectedContactAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Public and replaceable through the setters; localContacts must end with the placeholder
	 * entry.
	 */
	public ArrayList<ContactSlim> slimList = new ArrayList<ContactSlim>();
	public ArrayList<ThinEmployee> empList = new ArrayList<ThinEmployee>();
	public ArrayList<MemberSlim> memberList = new ArrayList<MemberSlim>();
	public ArrayList<LocalContactProxy> localContacts = new ArrayList<LocalContactProxy>();

	/**
	 * Starts with only the placeholder, so a fresh adapter shows just the add cell.
	 */
	public SelectedContactAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
		context = mContext;
		localContacts = new ArrayList<LocalContactProxy>();
		memberList = new ArrayList<MemberSlim>();
		// trailing placeholder entry backs the add button cell
		localContacts.add(new LocalContactProxy());
	}

	/**
	 * The count includes the placeholder, so the last position is always the add cell while the
	 * placeholder exists.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (slimList != null)
			count += slimList.size();
		if (empList != null)
			count += empList.size();
		if (memberList != null)
			count += memberList.size();
		if (localContacts != null)
			count += localContacts.size();
		return count;
	}

	@Override
	public Object getItem(int pos) {
		if (pos < slimList.size()) {
			return slimList.get(pos);
		} else {
			int i = pos - slimList.size();
			if (i < empList.size()) {
				return empList.get(i);
			} else {
				int i2 = i - empList.size();
				if (i2 < memberList.size()) {
					return memberList.get(i2);
				} else {
					int i3 = i2 - memberList.size();
					return localContacts.get(i3);
				}
			}
		}
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder = null;
		// The add-button flag follows whether this is the last position; recycled views are
		// re-flagged because the last cell moves as items change.
		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = inflater.inflate(R.layout.item_grid, null);
			if (position == getCount() - 1) {
				holder.image = (ImageView) convertView
						.findViewById(R.id.ivgrid);
				holder.label = (TextView) convertView
						.findViewById(R.id.name_grid);
				holder.addButton = true;
			} else {
				holder.image = (ImageView) convertView
						.findViewById(R.id.ivgrid);
				holder.label = (TextView) convertView
						.findViewById(R.id.name_grid);
				holder.addButton = false;
			}
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
			if (holder.addButton) {
				if (position != getCount() - 1) {
					holder.image = (ImageView) convertView
							.findViewById(R.id.ivgrid);
					holder.label = (TextView) convertView
							.findViewById(R.id.name_grid);
					holder.addButton = false;
					convertView.setTag(holder);
				}
			} else {
				if (position == getCount() - 1) {
					// A new holder is created here instead of flipping the recycled holder's flag.
					holder = new GridViewHolder();
					holder.image = (ImageView) convertView
							.findViewById(R.id.ivgrid);
					holder.label = (TextView) convertView
							.findViewById(R.id.name_grid);
					holder.addButton = true;
					convertView.setTag(holder);
				}
			}
		}
		bindHolder(holder, position);
		return convertView;
	}

	public ArrayList<LocalContactProxy> getTempList() {
		return localContacts;
	}

	public static class GridViewHolder {

		public ImageView image;
		public TextView label;
		public boolean addButton = false;
	}

	/**
	 * Returns true for a person cell and false for the add cell.
	 */
	private boolean bindHolder(final GridViewHolder holder, int position) {
		boolean sign = false;
		if (holder.addButton) {
			holder.label.setVisibility(View.INVISIBLE);
			// Cancels any pending avatar load on this recycled view, so a late image cannot
			// replace the plus icon.
			Picasso.with(context).cancelRequest(holder.image);
			holder.image.setImageResource(R.drawable.ic_plus);
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,
							ContactPickerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					Bundle b = new Bundle();
					// Current selections are sent so the picker can start from them; "oldcontact"
					// carries the native record id of every localContacts entry, the trailing
					// placeholder included.
					b.putSerializable("resultslim", slimList);
					b.putSerializable("resultemp", empList);
					b.putSerializable("resultmem", memberList);
					intent.putExtras(b);
					intent.putExtra("status", 23);
					ArrayList<String> send = new ArrayList<String>();
					for (LocalContactProxy cp : localContacts) {
						send.add(cp.getNativeRecordId());
					}
					intent.putStringArrayListExtra("oldcontact", send);

					if (context instanceof NewMomentActivity) {
						((NewMomentActivity) context).startActivityForResult(
								intent, 10);
					}
				}
			});
			sign = false;
		} else {
			// The empty listener replaces the add-cell handler a recycled view might still carry.
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});

			String name = null;
			Object ob = getItem(position);
			// The name is read according to the item's type; an exception or an empty name falls
			// back to the noname string.
			try {
				if (ob instanceof ContactSlim) {
					name = ((ContactSlim) getItem(position)).getName();
				} else if (ob instanceof ThinEmployee) {
					name = ((ThinEmployee) getItem(position)).getName();
				} else if (ob instanceof MemberSlim) {
					name = ((MemberSlim) getItem(position)).getName();
				} else if (ob instanceof LocalContactProxy) {
					name = ((LocalContactProxy) getItem(position)).getProfile()
							.getName().getDefaultDisplayName();
				}
			} catch (Exception e) {
				name = null;
			} finally {
				if (name == null || name.isEmpty()) {
					name = context.getString(R.string.noname);
				}
			}
			String picastr = null;
			try {
				if (ob instanceof ContactSlim) {
					picastr = ((ContactSlim) getItem(position)).getAvator();
				} else if (ob instanceof ThinEmployee) {
					picastr = ((ThinEmployee) getItem(position)).getAvator();
				} else if (ob instanceof MemberSlim) {
					picastr = ((MemberSlim) getItem(position)).getAvator();
				} else if (ob instanceof LocalContactProxy) {
					picastr = ((LocalContactProxy) getItem(position))
							.getProfile().getPhoto().getUrlOrigin();
				}
				// The avatar background is chosen from the position number itself, not from any id
				// of the entry.
				holder.image.setBackgroundResource(ResourceUtils.resourceId(""
						+ position));
			} catch (Exception e) {
				picastr = null;
			} finally {
				if (picastr == null || picastr.isEmpty()) {
					picastr = "noPicassoUrl";
				}
			}
			Picasso.with(context)
					.load(ImageFileUtils.getValidPicassoStr(picastr))
					.placeholder(R.drawable.create_avatar_trans)
					.transform(new CircleTransform()).into(holder.image);
			holder.label.setText(name);
			holder.label.setVisibility(View.VISIBLE);
			sign = true;
		}
		return sign;
	}

	public ArrayList<ContactSlim> getTempslim() {
		return slimList;
	}

	public void setTempslim(ArrayList<ContactSlim> tempslim) {
		this.slimList = tempslim;
	}

	public ArrayList<ThinEmployee> getTempemp() {
		return empList;
	}

	public void setTempemp(ArrayList<ThinEmployee> tempemp) {
		this.empList = tempemp;
	}

	public ArrayList<MemberSlim> getTempthin() {
		return memberList;
	}

	public void setTempthin(ArrayList<MemberSlim> tempthin) {
		this.memberList = tempthin;
	}

	/**
	 * Returns a copy without the trailing placeholder; an empty localContacts would make the
	 * remove call throw IndexOutOfBoundsException.
	 */
	public List<LocalContactProxy> getTemp() {
		List<LocalContactProxy> result = new ArrayList<>(localContacts);
		result.remove(result.size() - 1);
		return result;
	}

	/**
	 * Keeps the caller's list by reference and appends the placeholder to it, so that list grows
	 * by one entry.
	 */
	public void setTemp(ArrayList<LocalContactProxy> temp) {
		this.localContacts = temp;
		temp.add(new LocalContactProxy());
	}

	/**
	 * A null argument leaves that list untouched; otherwise contents are copied into the existing
	 * lists so outside references see the change. This method does not notify, so the caller must
	 * call notifyDataSetChanged.
	 */
	public void dealPerson(List<ContactSlim> sc, List<ThinEmployee> te,
			List<MemberSlim> tm, List<LocalContactProxy> cp) {

		if (sc != null) {
			slimList.clear();
			slimList.addAll(sc);
		}
		if (te != null) {
			empList.clear();
			empList.addAll(te);
		}
		if (tm != null) {
			memberList.clear();
			memberList.addAll(tm);
		}
		if (cp != null) {
			localContacts.clear();
			localContacts.addAll(cp);
			localContacts.add(new LocalContactProxy());
		}

	}

}
