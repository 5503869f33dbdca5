/*
 * Renders employees as checkable rows for the department picker fragment and sends row taps back
 * to it. On every bind, each row's check state is recomputed from the fragment: isClocked users
 * are checked and disabled, selected users are checked, and all others are unchecked. A tap
 * toggles selection through the fragment, then redraws the whole list.
 */
package com.zalrotra.bluebean.activity.contactpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.contactpicker.fragment.DepartmentPickerFragment;
import com.zalrotra.bluebean.entity.ThinEmployee;
import com.zalrotra.bluebean.utils.CircleTransform;

import java.util.List;

public class EmployeePickerAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list reference itself, so changes to that list appear at the next redraw.
	 */
	private List<ThinEmployee> employees;
	private DepartmentPickerFragment picker;

	public EmployeePickerAdapter(Context mContext, DepartmentPickerFragment companyPickerFragment,
			List<ThinEmployee> employeeList) {
		inflater = LayoutInflater.from(mContext);
		employees = employeeList;
		context = mContext;
		picker = companyPickerFragment;
	}

	@Override
	public int getCount() {
		return employees.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder;
		// Rows are recycled: a row is inflated and its subviews cached in a ViewHolder tag only
		// when convertView is null.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.papapa_org_check, null);
			convertView.findViewById(R.id.layback).setBackgroundColor(-1);
			// 获取应用到listview的子控件
			mViewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.papapacheck);
			mViewHolder.nameText = (TextView) convertView
					.findViewById(R.id.papapaname2);
			mViewHolder.titleText = (TextView) convertView
					.findViewById(R.id.papat2);
			mViewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.papapaicon);
			mViewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.layback);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		final ThinEmployee t = employees.get(position);
		mViewHolder.nameText.setText(t.getName());

		// Title and avatar fall back to an empty string if their getter throws; a null avatar is
		// caught by the check below.
		String title = "";
		try {
			title = t.getTitle();
		} catch (Exception e) {
		}
		mViewHolder.titleText.setText(title);
		String photo = "";
		try {
			photo = t.getAvator();
		} catch (Exception e) {
		}

		// A missing avatar shows the default icon. Otherwise the path is appended to the server
		// base address and loaded by Picasso, with that icon as placeholder and CircleTransform
		// applied.
		if (photo == null || photo.isEmpty()) {
			mViewHolder.avatar.setImageResource(R.drawable.emp_icon);
		} else {
			Picasso.with(context)
					.load("https://api.example:9443" + photo)
					.placeholder(R.drawable.emp_icon)
					.transform(new CircleTransform()).into(mViewHolder.avatar);
		}
		// The check box is set on every bind because a recycled row still carries the previous
		// employee's state.
		if (picker.isClocked(t.getUid())) {// 假设该用户在已有的人员中
			mViewHolder.checkBox.setChecked(true);
			mViewHolder.checkBox.setEnabled(false);
		} else {// 如果该用户不在已有的人员中
			if (picker.isSelected(t.getUid())) {// 员工id已被选择
				mViewHolder.checkBox.setEnabled(true);
				mViewHolder.checkBox.setChecked(true);
			} else {
				mViewHolder.checkBox.setEnabled(true);
				mViewHolder.checkBox.setChecked(false);
			}
		}
		// 点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (picker.isClocked(t.getUid())) {
					return;
				}
				if (!picker.isSelected(t.getUid())) {
					picker.addInList(t);
				} else {
					picker.removeInList(t);
				}
				picker.recheckCheck();
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	final static class ViewHolder {
		CheckBox checkBox;
		TextView nameText;
		TextView titleText;
		ImageView avatar;
		LinearLayout layout;
	}
}
