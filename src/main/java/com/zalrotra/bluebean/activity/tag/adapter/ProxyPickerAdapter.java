/*
 * Backs a sectioned, checkable picker over LocalContactProxy entries wrapped in
 * ContactProxyWithCheckStateBean. Each row shows a display name, a phone or email line, a circular
 * Picasso avatar and a checkbox, and each section's first row also shows an inline group title.
 * Rows come from data, and the SectionCountIndexer maps their positions to sections for both the
 * inline titles and the pinned header refreshed from onScroll. The filter searches allData on
 * Filter's worker thread by pinyin initials, name or first mobile number, and delivers results
 * only through the ProxyItemsListener, which must be set first. getSelected reads check state from
 * data, so it sees only the rows currently in that list.
 */
package com.zalrotra.bluebean.activity.tag.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.SectionCountIndexer;
import com.zalrotra.bluebean.entity.ContactProxyWithCheckStateBean;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.PinyinUtils;
import com.zalrotra.bluebean.utils.PinyinUtils2;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class ProxyPickerAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter
{

	/**
	 * Displayed rows; every position-based method and the indexer refer to this list.
	 */
	private List<ContactProxyWithCheckStateBean> data;
	/**
	 * Complete list that the filter searches.
	 */
	private List<ContactProxyWithCheckStateBean> allData;
	private Activity context;
	private SectionCountIndexer indexer;
	private LayoutInflater inflater;
	private int lastHeaderPosition = -1;
	
	public ProxyPickerAdapter(Activity context, SectionCountIndexer indexer, List<ContactProxyWithCheckStateBean> data, List<ContactProxyWithCheckStateBean> alldata)
	{
		this.data = data;
		this.allData = alldata;
		this.indexer = indexer;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}


	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group)
	{
		ProxyViewHolder mHolder;
		if (convertView == null)
		{
			mHolder = new ProxyViewHolder();
			convertView = inflater.inflate(R.layout.tag_picker_item, null);
			mHolder.titleView = (TextView) convertView.findViewById(R.id.group_title2);
			mHolder.titleLine=(ImageView)convertView.findViewById(R.id.group_title_line);
			mHolder.groupNoLine = (ImageView) convertView.findViewById(R.id.group_noline);
			mHolder.photo = (ImageView) convertView.findViewById(R.id.item_photo);
			mHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
			mHolder.remarkView = (TextView) convertView.findViewById(R.id.item_remark);
			mHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
			mHolder.titlePanel=(LinearLayout)convertView.findViewById(R.id.title_panel);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ProxyViewHolder) convertView.getTag();
		}

		LocalContactProxy mContact = data.get(position).getCproxy();
		// 姓名
		String name = "";
		try
		{
			// A null anywhere along the profile and name chain leaves the name empty, and the row
			// then shows the no-name string.
			name = mContact.getProfile().getName().getDefaultDisplayName();
		}
		catch (NullPointerException npe)
		{}
		if (name != null && !name.isEmpty() && !name.equals("null"))
		{
			mHolder.nameView.setText(name);
		}
		else
		{
			mHolder.nameView.setText(context.getString(R.string.HSTR_NO_NAME));
		}
		String photostr;
		// The background is keyed on the row position, so it follows the row, not the contact.
		mHolder.photo.setBackgroundResource(ResourceUtils.resourceId(""+position));
		try
		{
			// Only the original photo URL is used, loaded without resizing; a null or empty value
			// is replaced by a fixed non-empty string because Picasso's load rejects an empty
			// path, leaving the placeholder in place.
			photostr = data.get(position).getCproxy().getProfile().getPhoto().getUrlOrigin();
		}
		catch (NullPointerException npe)
		{
			photostr ="";
		}
		if(photostr==null||photostr.isEmpty())
		{
			photostr="noPicassoUrl";
		}
		Picasso.with(context).load(photostr).placeholder(R.drawable.create_avatar_trans).transform(new CircleTransform()).into(mHolder.photo);

		// An empty LocalContactProxy is used when the row has no proxy, so the lookups below
		// always have an object to call.
		LocalContactProxy fc=new LocalContactProxy();
		if(data.get(position)!=null&&data.get(position).getCproxy()!=null)
		{
			fc=data.get(position).getCproxy();
		}

		// The secondary line shows the first mobile number, or the first email when that is empty,
		// or nothing; this adapter never hides the line, so empty text leaves a blank line.
		String mobile;
		try {
			mobile = fc.getMobileNumbers().get(0).getMobileNumber();
			if (mobile == null) {
				mobile = "";
			}
		} catch (NullPointerException npe) {
			mobile = "";
		}
		//手机为空，就使用邮箱
		if(!mobile.isEmpty())
		{
			mHolder.remarkView.setText(mobile);
		}
		else
		{
			String email;
			try
			{
				email = fc.getEmails().get(0).getEmail();
				if (email == null) {
					email = "";
				}
			}
			catch(Exception npe)
			{
				email="";
			}
			mHolder.remarkView.setText(email);
		}

		// Both branches set the checkbox because a recycled view keeps the previous row's state.
		if(data.get(position).isChecked())
		{
			mHolder.checkBox.setChecked(true);
		}
		else
		{
			mHolder.checkBox.setChecked(false);
		}
		
		//索引
		int section = indexer.getSectionForPosition(position);
		// Only the first row of a section shows the title panel, and its text is derived from the
		// displayed name via PinyinUtils.getFirstChinese2 rather than from indexer.getSections().
		if ((indexer.getPositionForSection(section)) == position)
		{
			mHolder.titlePanel.setVisibility(View.VISIBLE);
			mHolder.groupNoLine.setVisibility(View.GONE);
			
			String str = mHolder.nameView.getText().toString();
			str=PinyinUtils.getFirstChinese2(str);
			mHolder.titleView.setText(str);
		}
		else
		{
			mHolder.titlePanel.setVisibility(View.GONE);
			mHolder.groupNoLine.setVisibility(View.VISIBLE);
		}
		
		//选择
		if(data.get(position).isChecked())
		{
			mHolder.checkBox.setChecked(true);
		}
		else
		{
			mHolder.checkBox.setChecked(false);
		}
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Only a PinnedHeaderListView gets its header reconfigured; any other list type ignores
		// the scroll.
		if (view instanceof PinnedHeaderListView)
		{
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	/**
	 * Holds a row's child views in its tag so recycled rows skip findViewById.
	 */
	public class ProxyViewHolder
	{
		public TextView titleView;
		public TextView nameView;
		public TextView remarkView;
		public ImageView photo;
		public ImageView groupNoLine;
		public ImageView titleLine;
		public CheckBox checkBox;
		public LinearLayout titlePanel;
	}

	public List<ContactProxyWithCheckStateBean> getData()
	{
		return data;
	}

	/**
	 * 更换联系人的选中状态
	 * */
	public boolean setSelected(int position)
	{

		// Flips the row's check state, redraws, and returns the new state, so a checked row
		// becomes unchecked and false is returned.
		boolean bool=data.get(position).isChecked();
		data.get(position).setChecked(!bool);
		
		notifyDataSetChanged();
		return data.get(position).isChecked();
	}
	
	/**
	 * 获取所有选中的联系人
	 * */
	public List<LocalContactProxy> getSelected()
	{
		// Returns the wrapped LocalContactProxy of each checked, non-null row in data order;
		// entries outside data are not seen.
		List<LocalContactProxy> selecteds=new ArrayList<>();
		for(int i=0;i<data.size();i++)
		{
			if(data.get(i)!=null&&data.get(i).isChecked())
				selecteds.add(data.get(i).getCproxy());
		}
		return selecteds;
	}

	/**
	 * Computes the state of the pinned header. It can be invisible, visible but not header aligned or visible and header aligned.
	 */
	public int getPinnedHeaderState(int position)
	{
		// Non-pinned position, so do not draw header at all.
		if (position < 0 || (lastHeaderPosition != -1 && (lastHeaderPosition == position)))
		{
			return 0;
		}
		lastHeaderPosition = -1;

		// Returns 0 for negative positions, 2 when the row is the last before the next section
		// starts and 1 otherwise; if the next section begins at 8, position 7 gives 2 and position
		// 6 gives 1.
		int section = indexer.getSectionForPosition(position);
		int nextSectionPosition = indexer.getPositionForSection(section + 1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1)
		{
			// 当前位置是本组最后一项
			return 2;
		}

		return 1;
	}

	/**
	 * Configures pinned headers. It changes a text of the pinned header view for a new text.
	 */
	public void configurePinnedHeader(View header, int position, int alpha)
	{
		int pos = position;
		// A negative section leaves the header text unchanged.
		int section = indexer.getSectionForPosition(pos);
		if (section >= 0)
		{
			String title = (String) indexer.getSections()[section];
			((TextView) header.findViewById(R.id.group_title)).setText(title);
		}
	}

	public Filter getFilter()
	{
		// Built once and reused for later calls.
		if (filter == null)
		{
			filter = new ProxyFilter();
		}
		return filter;
	}
	
	class ProxyFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence prefix)
		{
			FilterResults results = new FilterResults();
			
			// When data is null it is rebuilt from the last published results; a null or empty
			// prefix returns a copy of all entries.
			if (data == null)
			{
				synchronized (lock)
				{
					data = new ArrayList<ContactProxyWithCheckStateBean>(filteredData);
				}
			}
			if (prefix == null || prefix.length() == 0)
			{
				synchronized (lock)
				{
					ArrayList<ContactProxyWithCheckStateBean> lista = new ArrayList<ContactProxyWithCheckStateBean>(allData);
					results.values = lista;
					results.count = lista.size();
				}
			}
			else
			{
				// The prefix is lower-cased, but the name in the second test is compared as
				// stored, so that test does not match capital letters in the name.
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<ContactProxyWithCheckStateBean> values;
				
				values = (ArrayList<ContactProxyWithCheckStateBean>) allData;
				final int count = values.size();
				// 存储选中的结果
				final ArrayList<ContactProxyWithCheckStateBean> newValues = new ArrayList<ContactProxyWithCheckStateBean>(count);
				
				for (int i = 0; i < count; i++)
				{
					final ContactProxyWithCheckStateBean value = values.get(i);
					if(value==null)
						continue;
					else
					{
						String str="";
						// A contact whose mobile or name cannot be read is still tested, with an
						// empty string for that field.
						try
						{
							str = value.getCproxy().getMobileNumbers().get(0).getMobileNumber();
							if(str==null)
								str="";
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						

						String name="";
						try
						{
							name=value.getCproxy().getProfile().getName().getDefaultDisplayName();
							if(name==null)
								name="";
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}

						// A contact matches when its pinyin initials, name or first mobile contain
						// the prefix, so prefix "138" keeps any contact whose first mobile
						// contains "138"; if the pinyin conversion throws, only the mobile test is
						// used.
						try
						{
							if(PinyinUtils2.cn2FirstSpell(name).contains(prefixString)||name.contains(prefixString)||str.contains(prefixString))
							{
								newValues.add(value);
							}
						}
						catch (Exception e)
						{
							// 一般来说是找到了null指针异常了，或者就是转化拼音的问题
							if(str.contains(prefixString))
							{
								newValues.add(value);
							}
						}
					}

				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				try
				{
					// Runs on the UI thread; the result is kept in filteredData and passed to
					// filterListener, and data is not replaced, so the listener decides what the
					// list shows, while an empty result invalidates the list.
					filteredData = (List<ContactProxyWithCheckStateBean>) results.values;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (filteredData == null)
					{
						filteredData = new ArrayList<ContactProxyWithCheckStateBean>();
					}
				}
				filterListener.set(filteredData);
				if (results.count > 0)
				{
					notifyDataSetChanged();
				}
				else
				{
					notifyDataSetInvalidated();
				}
			}
		
	}

	
	/**
	 * Only the filter code synchronizes on this object.
	 */
	private final Object lock = new Object();// 查询时候用到的锁
	private ProxyFilter filter;
	/**
	 * Last published filter result, never null after publishResults, and the source for rebuilding
	 * data when data is null.
	 */
	private List<ContactProxyWithCheckStateBean> filteredData;
	private ProxyItemsListener filterListener;

	/**
	 * Must be set before filtering, since every published result is sent to this listener.
	 */
	public void setFilderListener(ProxyItemsListener callback)
	{
		filterListener = callback;
	}
	/**
	 * 过滤结果的回调
	 * */
	public interface ProxyItemsListener
	{
		public void set(List<ContactProxyWithCheckStateBean> list);
	}
}
