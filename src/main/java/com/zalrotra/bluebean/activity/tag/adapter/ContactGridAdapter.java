/*
 * Backs a grid of chosen contacts that ends with an add cell and, when the list is non-empty, a
 * minus cell. Positions 0 to size-1 are contacts, size is the add cell and size+1 is the minus
 * cell. The add cell starts AddContactToTagActivity for result with request code 233, but only
 * while openEnabled is true, and it clears that flag. The minus cell and a long press on a contact
 * both toggle deleteMode, which shows remove icons, and in that mode tapping a contact removes it
 * from the list.
 */
package com.zalrotra.bluebean.activity.tag.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.tag.activity.AddContactToTagActivity;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人Grid适配器
 */
public class ContactGridAdapter extends BaseAdapter {

	/**
	 * 上下文
	 */
	private Activity activity;
	/**
	 * 联系人数据列表
	 */
	private List<ContactSlim> contacts;
	/**
	 * 联系人增加监听
	 */
	private View.OnClickListener addClickListener;
	/**
	 * 联系人删除监听
	 */
	private View.OnClickListener deleteClickListener;
	/**
	 * 布局加载器
	 */
	private LayoutInflater inflater;
	/**
	 * 是否可删除
	 */
	private boolean deleteMode=false;
	/**
	 * 是否能选择
	 */
	public boolean openEnabled = true;
	/**
	 * 获取联系人数据列表
	 * @return
	 */
	public List<ContactSlim> getDatas(){
	    // Replaces a null list with an empty one, so callers and bindView always get a list to
	    // read or add to.
	    if(contacts == null){
		contacts = new ArrayList<ContactSlim>();
	    }
	    return contacts;
	}
	/**
	 * 设置联系人数据列表
	 * @param List<ContactSlim> contactSlims
	 */
	public void setDatas(List<ContactSlim> contactSlims){
	    // A null argument becomes an empty list, so the minus cell is hidden and only the add cell
	    // shows.
	    if(contactSlims == null){
		this.contacts = new ArrayList<ContactSlim>();
	    }else{
		this.contacts = contactSlims;
	    }
	    notifyDataSetChanged();
	}
	/**
	 * 构造方法
	 * @param Activity activity
	 * @param List<ContactSlim> contacts
	 */
	public ContactGridAdapter(Activity a, List<ContactSlim> c) {
		this.activity = a;
		this.contacts = c;
		this.inflater =LayoutInflater.from(a);
		addClickListener = new ThrottledClickListener() {
		    @Override
		    public void onActivityOpenClick() {
			// The first tap clears openEnabled, so later taps do nothing until something sets it
			// true again.
			if(openEnabled){
				openEnabled=false;
				Intent addIntent = new Intent(
						ContactGridAdapter.this.activity,
						AddContactToTagActivity.class);
				ContactGridAdapter.this.activity.startActivityForResult(
						addIntent, 233);
			}
		    }
		};
		deleteClickListener = new ThrottledClickListener() {
		    @Override
		    public void onActivityOpenClick() {
				setdeleteOn();
		    }
		};		
	}

	@Override
	public int getCount() {
		// Counts the contacts plus the extra cells. For example, three contacts give 5 cells, an
		// empty list gives 1 and a null list gives 1.
		if(this.contacts==null){
			return 1;//只显示加号
		}
		if(this.contacts.size()>0){
			return this.contacts.size()+2;//同时显示加号和减号
		}
		return this.contacts.size()+1;//只显示加号
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * ViewHolder
	 */
	private class ViewHolder {
		public ContactSlim contact;
		public TextView nameView;
		public ImageView avatarView;
		public ImageView removeView;
		public boolean isAddItem;
		public boolean isMinusItem;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_mem, null);
			ViewHolder mHolder = new ViewHolder();

			mHolder.avatarView = (ImageView) convertView
					.findViewById(R.id.ivgrid);
			mHolder.removeView = (ImageView) convertView
					.findViewById(R.id.ic_remove);
			mHolder.nameView = (TextView) convertView
					.findViewById(R.id.name_grid);
			bindView(position, convertView, mHolder);
			convertView.setTag(mHolder);

		}else{
			ViewHolder mHolder = (ViewHolder) convertView.getTag();
			bindView(position, convertView, mHolder);
			convertView.setTag(mHolder);

		}
		return convertView;
	}
	/**
	 * 设置视图
	 * @param position
	 * @param convertView
	 * @param mHolder
	 */
	private void bindView(final int position, View convertView,
			ViewHolder mHolder) {
		// getDatas also replaces a null list before contacts.size() is read below. With 2
		// contacts, position 2 is the add cell and position 3 is the minus cell.
		if(getDatas().size()==position){
		    mHolder.isAddItem = true;
		    mHolder.isMinusItem = false;
		}else if(contacts.size()+1==position){
		    mHolder.isAddItem = false;
		    mHolder.isMinusItem = true;
		}else{
		    mHolder.isAddItem = false;
		    mHolder.isMinusItem = false;
		}

		if (mHolder.isAddItem) {
			mHolder.removeView.setVisibility(View.GONE);
			mHolder.contact = null;
			mHolder.avatarView.setImageResource(R.drawable.ic_plus);
			mHolder.nameView.setVisibility(View.INVISIBLE);
			convertView.setOnClickListener(addClickListener);
		} else if (mHolder.isMinusItem) {
			mHolder.removeView.setVisibility(View.GONE);
			mHolder.contact = null;
			mHolder.avatarView.setImageResource(R.drawable.ic_minus);
			mHolder.nameView.setVisibility(View.INVISIBLE);
			convertView.setOnClickListener(deleteClickListener);
		} else {
			final String cid;
		    mHolder.nameView.setVisibility(View.VISIBLE);
			// A recycled holder is rebound only when its cached contact's toString differs, which
			// avoids reloading the avatar and name for the same contact.
			if (mHolder.contact == null
					|| !mHolder.contact.toString().equals(
							contacts.get(position).toString())) {
			    mHolder.contact = contacts.get(position);
			    String picassoStr = null;
			    try{
				picassoStr = mHolder.contact.getAvator();
				// The background is chosen from the position number as a string.
				mHolder.avatarView.setBackgroundResource(ResourceUtils.resourceId(""+position));
			    }catch(Exception e) {
			    	e.printStackTrace();
			    }finally{
			    	// A missing avatar path becomes a non-empty string, because Picasso's load
			    	// rejects an empty one. Otherwise the path is appended to the server base.
			    	if(picassoStr == null || picassoStr.isEmpty()){
						picassoStr = "noUrl";
			    	}else{
						picassoStr="https://app-server.example:9443"+picassoStr;
			    	}
			    }
			    Picasso.with(activity)
			    .load(picassoStr).
			    placeholder(R.drawable.create_discussion_avatar_add)
			    .transform(new CircleTransform())
			    .into(mHolder.avatarView);
			    String namestr = "";
			    try{
				namestr =  mHolder.contact.getName();
			    }catch (Exception e) {
			    	e.printStackTrace();
			    }finally{
			    	if(namestr == null || namestr.isEmpty()){
			    		namestr = "";
			    	}
			    }
			    mHolder.nameView.setText(namestr);
			}

			// Captured as a final local so the click listener can match this contact by id.
			cid = mHolder.contact.getcId();

			if(deleteMode){
				mHolder.removeView.setVisibility(View.VISIBLE);
			}else{
				mHolder.removeView.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				if(deleteMode){
					// Removes the first contact whose id matches. The break ends the loop right
					// after the removal, so iteration does not continue over the changed list.
					for (ContactSlim sc : contacts) {
					    if(cid.equals(sc.getcId())){
						contacts.remove(sc);
						notifyDataSetChanged();
						break;
					    }
					}
				}

				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					setdeleteOn();
					return true;
				}
			});
		}
	}
	/**
	 * 更新画面不能删除头像
	 */
	public void setdeleteOff() {
		this.deleteMode=false;
		notifyDataSetChanged();
	}
	/**
	 * 更新画面可以删除头像
	 */
	public void setdeleteOn(){
		// Flips deleteMode on each call and redraws, so a minus tap or long press alternates the
		// remove icons on and off.
		if(deleteMode)
			this.deleteMode=false;
		else
			this.deleteMode=true;
		notifyDataSetChanged();
	
	}
}
