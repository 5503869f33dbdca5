/*
 * Backs a tag-group panel list: row 0 is a fixed contacts entry and rows 1 to n show the names
 * from tagProxies. selectedLabel names the highlighted row: " contacts" for the fixed entry,
 * otherwise a tag name compared with equals. The matching row gets a translucent dark background
 * and the others get the selector drawable. Callers change the highlight by setting selectedLabel
 * and then notifying the adapter.
 */
package com.zalrotra.bluebean.activity.tag.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.entity.tag.TagProxy;

import java.util.List;

/**
 * 标签组适配器
 */
public class TagProxyAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
    private Activity activity;
    /**
     * 标签组数据列表
     */
    private List<TagProxy> tagProxies;
    /**
     * 布局加载器
     */
    private LayoutInflater inflater;
    /**
    * 当前选择的标签组
    */
    public String selectedLabel = " contacts";
    public TagProxyAdapter(Activity a,List<TagProxy> t) {
	this.activity = a;
	this.tagProxies = t;
	this.inflater = LayoutInflater.from(a);
	this.selectedLabel = " contacts";
    }

    @Override
    public int getCount() {
	// One extra row for the fixed contacts entry. For example, 3 tags give 4 rows.
	return tagProxies.size()+1;
    }

    @Override
    public Object getItem(int position) {
	return null;
    }

    @Override
    public long getItemId(int position) {
	return 0;
    }

    static final class ViewHolder {
	TextView nameView;
	LinearLayout rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	ViewHolder mViewHolder;

	if (convertView == null) {

	    mViewHolder = new ViewHolder();
	    convertView = inflater
			.inflate(R.layout.tag_tagcell_panel, null);
	    mViewHolder.nameView = (TextView) convertView
			.findViewById(R.id.tagname);
	    mViewHolder.rowView = (LinearLayout) convertView
			.findViewById(R.id.rela);
	    convertView.setTag(mViewHolder);

	} else {

	    mViewHolder = (ViewHolder) convertView.getTag();
	}
	if (position == -1) {
	    mViewHolder.nameView
			.setText(activity.getString(R.string.company_liked));

	    if (selectedLabel.equals(" companies"))
			mViewHolder.rowView.setBackgroundColor(0x55272727);
	    else
			mViewHolder.rowView
					.setBackgroundResource(R.drawable.tag_panel_item_selecor);
	} else if (position == 0) {
	    // Row 0 is highlighted only while selectedLabel holds the literal " contacts", including
	    // its leading space.
	    mViewHolder.nameView.setText(activity.getString(R.string.contact));
	    if (selectedLabel.equals(" contacts"))
			mViewHolder.rowView.setBackgroundColor(0x55272727);
	    else
			mViewHolder.rowView
					.setBackgroundResource(R.drawable.tag_panel_item_selecor);
	} else {
	    // Tag rows are shifted by one because row 0 is the fixed entry.
	    mViewHolder.nameView.setText(tagProxies.get(position - 1)
				.getName());
	    if (selectedLabel.equals(tagProxies.get(position - 1).getName()))
			mViewHolder.rowView.setBackgroundColor(0x55272727);
	    else
			mViewHolder.rowView
					.setBackgroundResource(R.drawable.tag_panel_item_selecor);
	}

	return convertView;
    }

}
