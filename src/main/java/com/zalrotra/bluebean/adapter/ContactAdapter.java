/*
 * Shows a list of ThinEmployee records as rows with a name, a title and a round avatar, and opens
 * FarmerActivity_ with the employee's id when a row is tapped. getCount follows the list's size.
 * getView reuses recycled rows through a ViewHolder kept as the view's tag, then rebinds every
 * field and the click listener for the current position.
 */
package com.zalrotra.bluebean.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.FarmerActivity_;
import com.zalrotra.bluebean.entity.ThinEmployee;
import com.zalrotra.bluebean.utils.CircleTransform;

import java.util.List;

public class ContactAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept as the reference passed in, not copied, so getCount and getView always read the
	 * caller's current list.
	 */
	private List<ThinEmployee> items;
	private Context context;
	/**
	 * list填充器 继承BaseAdapter
	 * 
	 */
	public ContactAdapter(Context context,List<ThinEmployee> items) {
		inflater = LayoutInflater.from(context);
		this.items=items;
		this.context=context;
	}

	@Override
	public int getCount() {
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

	private static final class ViewHolder {

		TextView name;
		TextView title;
		ImageView icon;
	}

	public int selectedPosition = -1;
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// Only a fresh row pays for inflation and findViewById; the holder stored as its tag lets
		// recycled rows skip both.
		if (convertView == null) {
			mViewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.papapa_contact1, null);
			convertView.findViewById(R.id.layback).setBackgroundColor(0xffffffff);
			mViewHolder.name = (TextView) convertView
					.findViewById(R.id.papapaname2);
			mViewHolder.title = (TextView) convertView
					.findViewById(R.id.papat2);
			mViewHolder.icon = (ImageView) convertView
					.findViewById(R.id.papapaicon);
			
			convertView.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
	
		final ThinEmployee t = items.get(position);
		mViewHolder.name.setText(t.getName());
		String title = "";
		// If getTitle throws, the title stays empty rather than failing the whole row.
		try {
			title = t.getTitle();
		} catch (Exception e) {
		}
		mViewHolder.title.setText(title);
		
		String photo = "";
		try {
			photo = t.getAvator();
		} catch (Exception e) {
		}
		
		// Only an exactly empty path shows the bundled icon. Any other value is appended to the
		// fixed host and loaded by Picasso, with the same icon as placeholder and a circle crop.
		if ("".equals(photo)) {
			mViewHolder.icon.setImageResource(R.drawable.emp_icon);
		}else {
			String picastr = "https://mobile.photos.example:9443"+photo;
			Picasso.with(context)
			.load(picastr)
			.placeholder(R.drawable.emp_icon)
			.transform(new CircleTransform())
			.into(mViewHolder.icon);
		}
		
			// Set on every bind so a recycled row opens the employee now shown in it, not the one
			// it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					t.getId();
					Intent  i=new Intent(context, FarmerActivity_.class);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("id", t.getId());
					context.startActivity(i);
				
				}
			});
		
		return convertView;
	}

	

}
