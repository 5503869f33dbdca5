/*
 * Adapts a list of TagProxy objects into rows from the tag_tagcell layout, each showing the tag's
 * name and its count in parentheses.
 */
package com.zalrotra.bluebean.activity.tag.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.entity.tag.TagProxy;

import java.util.List;

public class TagListAdapter extends BaseAdapter
{
	
	private Activity context;
	private List<TagProxy> tags;
	private LayoutInflater inflater;
	
	
	public TagListAdapter(Activity context,List<TagProxy> tags)
	{
		this.context=context;
		this.tags=tags;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// A null tag list shows as empty rather than failing.
		return tags==null?0:tags.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Items are not exposed through the adapter: getItem returns null and every id is 0, so
		// callers read the tag from their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TagViewHolder  mViewHolder;
		if(convertView==null)
		{
			mViewHolder=new TagViewHolder();
			convertView=inflater.inflate(R.layout.tag_tagcell, null);
			mViewHolder.tagName=(TextView)convertView.findViewById(R.id.tagname);
			mViewHolder.tagCount=(TextView)convertView.findViewById(R.id.tagnum);
			convertView.setTag(mViewHolder);
		}
		else
		{
			mViewHolder=(TagViewHolder)convertView.getTag();
		}
		mViewHolder.tagName.setText(tags.get(position).getName());
		// The count is wrapped in parentheses, so a count of 3 displays as "(3)".
		mViewHolder.tagCount.setText("("+tags.get(position).getCount()+")");
		
		return convertView;
	}
	
	/**
	 * Caches the two text views in the row's tag for recycled rows.
	 */
	static final class TagViewHolder 
	{
		TextView tagName;
		TextView tagCount;
	}

}
