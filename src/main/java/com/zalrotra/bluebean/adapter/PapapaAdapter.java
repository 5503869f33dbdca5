/*
 * Shows a mixed list of DepartmentProxy and ThinEmployee objects, each kind with its own row
 * layout. ViewHolder.isDepartment records which layout a row was built for, and a recycled row of
 * the wrong kind is thrown away and inflated again. Department rows are drawn highlighted at
 * selectedPosition. Tapping a department, when the activity is not busy, moves the selection and
 * asks HPapapaActivity to load or add data, chosen by which ListView holds the row. Employee rows
 * open FarmerActivity_. checkSecLoc moves the selection to match a department path.
 */
package com.zalrotra.bluebean.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.FarmerActivity_;
import com.zalrotra.bluebean.activity.HPapapaActivity;
import com.zalrotra.bluebean.entity.DepartmentProxy;
import com.zalrotra.bluebean.entity.ThinEmployee;
import com.zalrotra.bluebean.utils.CircleTransform;

import java.util.List;

public class PapapaAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Holds both item kinds; getView tells them apart with instanceof and casts.
	 */
	private List<Object> items;
	private HPapapaActivity activity;
	/**
	 * list填充器 继承BaseAdapter
	 * 
	 */
	public PapapaAdapter(HPapapaActivity activity,List<Object> items) {
		inflater = LayoutInflater.from(activity);
		this.items=items;
		this.activity=activity;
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

	private static final class ViewHolder {

		TextView name;
		TextView title;
		ImageView icon;
		boolean isDepartment = true;
		LinearLayout rowLayout;
		boolean highlighted = false;
		
	}

	/**
	 * -1 matches no position, so no department is highlighted. Written by department clicks and by
	 * checkSecLoc.
	 */
	public int selectedPosition = -1;
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			// The layout is picked from the item's class, and isDepartment is set to match.
			if (items.get(position)instanceof DepartmentProxy) {

				convertView = inflater.inflate(R.layout.papapa_org1, null);
				mViewHolder.name = (TextView) convertView
						.findViewById(R.id.papapaname1);
				mViewHolder.rowLayout = (LinearLayout)convertView.findViewById(R.id.rela); 
				mViewHolder.icon = (ImageView) convertView
						.findViewById(R.id.papapaicon);
				mViewHolder.isDepartment=true;
				
			}else if (items.get(position)instanceof ThinEmployee) {
				
				convertView = inflater.inflate(R.layout.papapa_contact1, null);
				mViewHolder.name = (TextView) convertView
						.findViewById(R.id.papapaname2);
				mViewHolder.title = (TextView) convertView
						.findViewById(R.id.papat2);
				mViewHolder.icon = (ImageView) convertView
						.findViewById(R.id.papapaicon);
				mViewHolder.isDepartment=false;
				
			
				
			}
			
			convertView.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
			// A recycled row is reused only if it was built for the same kind. For example, an
			// employee row (isDepartment false) offered for a department item compares false !=
			// true, so a new holder and layout are made.
			if (mViewHolder.isDepartment!=(items.get(position)instanceof DepartmentProxy)) {//循环中可能含有二种用户

				mViewHolder = new ViewHolder();
				if (items.get(position)instanceof DepartmentProxy) {

					convertView = inflater.inflate(R.layout.papapa_org1, null);
					mViewHolder.name = (TextView) convertView
							.findViewById(R.id.papapaname1);
					mViewHolder.rowLayout = (LinearLayout)convertView.findViewById(R.id.rela); 
					mViewHolder.icon = (ImageView) convertView
							.findViewById(R.id.papapaicon);
					mViewHolder.isDepartment=true;
					
				}else if (items.get(position)instanceof ThinEmployee) {
					
					convertView = inflater.inflate(R.layout.papapa_contact1, null);
					mViewHolder.name = (TextView) convertView
							.findViewById(R.id.papapaname2);
					mViewHolder.title = (TextView) convertView
							.findViewById(R.id.papat2);
					mViewHolder.icon = (ImageView) convertView
							.findViewById(R.id.papapaicon);
					mViewHolder.isDepartment=false;
					
				
					
					
				}
				
				convertView.setTag(mViewHolder);
			}
		}
		// After the steps above, the holder's flag matches the item's class, so the cast below
		// succeeds.
		if (mViewHolder.isDepartment) {
			final DepartmentProxy d = (DepartmentProxy)items.get(position);
			mViewHolder.name.setText(d.getName());
			// Both branches set background, icon and text color, so a recycled row never keeps a
			// highlight from another position.
			if (selectedPosition==position) {
				mViewHolder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.darkbluehdh));
				mViewHolder.icon.setBackgroundResource(R.drawable.org_icon_write);
				mViewHolder.name.setTextColor(0xffffffff);
			}else {
				mViewHolder.rowLayout.setBackgroundResource(R.drawable.rect_trans);
				mViewHolder.icon.setBackgroundResource(R.drawable.org_icon);
				mViewHolder.name.setTextColor(0xff000000);
				
			}
		
		final int p=position;
		final ViewGroup fiparent=parent;
		convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Taps are ignored while the activity reports itself busy.
					if (activity.isBusy==false) {
						selectedPosition=p;
						// Redraws every row, so the old selection loses its highlight and the
						// tapped row gains it.
						notifyDataSetChanged();
						ListView lv = ((ListView) fiparent);
						   int lastPosition = lv.getFirstVisiblePosition();
						   View v = lv.getChildAt(0);
						   int top = (v == null) ? 0 : v.getTop();
						// The action depends on the list's id. list2 and list2temp both call
						// prochangeData(id, 3, false, false), and list3new calls addData. Any
						// other list only changes the selection.
						switch (lv.getId()) {
						case R.id.list2:
							activity.prochangeData(d.getId(),3,false,false);								
						break;
						case R.id.list2temp:
							activity.prochangeData(d.getId(),3,false,false);
						break;
							
						case R.id.list3new:
							activity.addData(d.getId());
							
						break;
						
						default:
							break;
						}
				
					}
					

				}
			});
		}else {
			final ThinEmployee t = (ThinEmployee) items.get(position);
			mViewHolder.name.setText(t.getName());
			mViewHolder.title.setText(t.getTitle());
			// An empty avatar path shows the bundled icon. Otherwise the image comes from the
			// fixed host plus the path, resized to the papapa3image dimension on both sides,
			// center-cropped and made round.
			if ("".equals(t.getAvator())) {
				mViewHolder.icon.setImageResource(R.drawable.emp_icon);
			}else {
				String picastr = "https://mobile.photos.example:9443"+t.getAvator();
				if (picastr == null || picastr.isEmpty()) {
					picastr = "noPicassoUrl";
				}
				Picasso.with(activity)
				.load(picastr)
				.placeholder(R.drawable.emp_icon)
	    	     .resizeDimen(R.dimen.papapa3image,R.dimen.papapa3image)
	    		.centerCrop()
				.transform(new CircleTransform())
				.into(mViewHolder.icon);
			}
			
			// Set on every bind so a recycled row opens the employee now shown in it.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					t.getId();
					Intent i=new Intent(activity, FarmerActivity_.class);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("id", t.getId());
					activity.startActivity(i);
				
				}
			});
			
		
		}
		
		return convertView;
	}
	/**
	 * For each path entry, scans the items for a department with the same id. A match sets
	 * selectedPosition and redraws, and the break ends only the inner scan. The last entry that
	 * matches therefore wins: path [A, B] with items [A, employee, B] selects 0, then 2. Null
	 * entries and entries with a null id are skipped.
	 */
	public void checkSecLoc(List<DepartmentProxy> path) {
		for (DepartmentProxy pathchild : path) {
			int i=0;
			for (Object object : items) {
				if (object instanceof DepartmentProxy) {
					if (pathchild!=null) {
						if (pathchild.getId()!=null) {
							DepartmentProxy temp = (DepartmentProxy)object;
							
							if (temp.getId().equals(pathchild.getId())) {
								selectedPosition=i;
								notifyDataSetChanged();
								break;
							}
						}
					}
				
				}
				// Counts every item, employees included, so i equals the adapter position of the
				// match.
				i++;
			}
			
		}
		
	}

}
