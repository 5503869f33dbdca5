package com.zalrotra.bluebean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-selection list of local contacts. The selected row shows the selected card image.
 */
public class LocalContactAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private int selectedPosition = -1;
	private List<LocalContactProxy> contracts;
	private Context context;

	public LocalContactAdapter(Context mContext, List<LocalContactProxy> contracts) {
		this.inflater = LayoutInflater.from(mContext);
		this.contracts = contracts;
		context = mContext;
		// A list holding exactly one contact starts with that contact selected.
		if (this.contracts != null && this.contracts.size() == 1) {
			selectedPosition = 0;
		}
	}

	@Override
	public int getCount() {
		return this.contracts.size();
	}

	@Override
	public Object getItem(int position) {
		return this.contracts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ContactViewHolder mViewHolder; // 定义ViewHolder用以重用对象，提高性能

		// 当列表项对象为null时，创建新列表项对象。
		if (convertView == null) {
			mViewHolder = new ContactViewHolder();
			convertView = inflater.inflate(R.layout.item_contract_info, null);
			// 初始化列表项中内部视图对象的引用
			mViewHolder.checkBoxView = (ImageView) convertView.findViewById(R.id.checkBox1);
			mViewHolder.photoView = (ImageView) convertView.findViewById(R.id.contract_photo_imageView1);
			mViewHolder.nameText = (TextView) convertView.findViewById(R.id.contract_name_text);
			mViewHolder.numberText = (TextView) convertView.findViewById(R.id.contract_number_text);
			mViewHolder.emailText = (TextView) convertView.findViewById(R.id.contract_email_text);
			// 将ViewHolder对象绑定到列表项对象上，以便后续重用
			convertView.setTag(mViewHolder);
		} else {
			// 如果列表项对象不为null，则复用之前绑定的ViewHolder对象
			mViewHolder = (ContactViewHolder) convertView.getTag();
		}

		// Set on every bind, so a recycled row doesn't show the previous row's selection state.
		mViewHolder.checkBoxView.setImageResource((selectedPosition == position) ? R.drawable.selected_combine_card
				: R.drawable.unselected_combine_card);

		// Picasso rejects an empty path, so a non-empty string is always passed to load().
		String picastr = null;
		if (contracts.get(position).getProfile() != null && contracts.get(position).getProfile().getPhoto() != null && contracts.get(position).getProfile().getPhoto().giveBestUrlForThum() != null)
			picastr = contracts.get(position).getProfile().getPhoto().giveBestUrlForThum();
		else 
			picastr="a";
		
		if (picastr == null || picastr.isEmpty())
			picastr = "noPicassoUrl";

		mViewHolder.photoView.setBackgroundResource(ResourceUtils.resourceId("" + position));
		Picasso.with(context).load(picastr).placeholder(R.drawable.create_avatar_trans).into(mViewHolder.photoView);
		// A contact without a profile shows the noname string. Only the first mobile number and
		// the first email are shown, and an empty string when there is none.
		mViewHolder.nameText.setText(contracts.get(position).getProfile() != null ? contracts.get(position)
				.getProfile().getName().getDefaultDisplayName() : AppContext.resources
				.getString(R.string.noname));
		mViewHolder.numberText.setText((contracts.get(position).getMobileNumbers() != null && contracts
				.get(position).getMobileNumbers().size() != 0) ? contracts.get(position).getMobileNumbers().get(0)
				.getMobileNumber() : "");
		mViewHolder.emailText.setText((contracts.get(position).getEmails() != null && contracts.get(position)
				.getEmails().size() != 0) ? contracts.get(position).getEmails().get(0).getEmail() : "");

		return convertView;
	}

	/**
	 * Tapping the selected row clears the selection. Tapping any other row moves it there. With a
	 * single contact the selection stays on 0; for example, size 1 and setSelected(0) keeps 0
	 * instead of -1.
	 */
	public void setSelected(int selectedPosition) {
		if (this.selectedPosition == selectedPosition) {
			this.selectedPosition = -1;

			if (contracts != null && contracts.size() == 1)
				this.selectedPosition = 0;
		} else
			this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	static final class ContactViewHolder {
		ImageView checkBoxView;

		ImageView photoView;
		TextView nameText;
		TextView numberText;
		TextView emailText;
	}

	public List<LocalContactProxy> getSelectContact() {
		List<LocalContactProxy> selectedContacts = new ArrayList<LocalContactProxy>();
		// Returns either zero or one contact. The bounds check also covers a selection left past
		// the end of a shorter list.
		if (selectedPosition >= 0 && contracts.size() > selectedPosition) {
			selectedContacts.add(contracts.get(selectedPosition));
		}

		return selectedContacts;
	}

}
