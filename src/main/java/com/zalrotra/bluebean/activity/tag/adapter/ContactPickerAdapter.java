/*
 * Backs a sectioned, checkable contact picker list. Each row shows a display name, a secondary
 * line, a circular avatar loaded with Picasso and a checkbox, and the first row of each section
 * also shows a group title. Rows are read from data, while allData holds the full set that the
 * filter searches and getSelected scans, so check marks made on visible rows reach getSelected
 * when both lists hold the same ContactSlimCheckBox objects. The SectionCountIndexer maps
 * positions to sections for both the inline titles and the pinned header, which onScroll refreshes
 * through configureHeaderView. The filter builds a new list on Filter's worker thread and hands it
 * to the ItemsListener, which must be set before filtering.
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
import com.zalrotra.bluebean.activity.tag.ContactTags;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.JobProxy;
import com.zalrotra.bluebean.entity.tag.ContactSlimCheckBox;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.PinyinUtils;
import com.zalrotra.bluebean.utils.PinyinUtils2;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactPickerAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter
{

	private LayoutInflater inflater;
	/**
	 * Rows as displayed; getCount, getView and every position-based method index into this list,
	 * so it must line up with the indexer's positions.
	 */
	private List<ContactSlimCheckBox> data;
	/**
	 * Full contact list; filtering always starts from it, and getSelected reads check state from
	 * it rather than from the visible rows.
	 */
	private List<ContactSlimCheckBox> allData;
	private Activity context;
	private SectionCountIndexer indexer;
	/**
	 * Compared in getPinnedHeaderState; it starts at -1 and that method resets it to -1.
	 */
	private int lastHeaderPosition = -1;

	public ContactPickerAdapter(Activity context, SectionCountIndexer indexer, List<ContactSlimCheckBox> data, List<ContactSlimCheckBox> alldata)
	{
		this.data = data;
		this.allData = alldata;
		this.indexer = indexer;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount()
	{
		return data.size();
	}

	public Object getItem(int position)
	{
		return data.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup group)
	{
		ViewHolder mHolder;
		if (convertView == null)
		{
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tag_picker_item, null);
			mHolder.groupTitle = (TextView) convertView.findViewById(R.id.group_title2);
			mHolder.titlePanel=(LinearLayout)convertView.findViewById(R.id.title_panel);
			mHolder.groupNoLine = (ImageView) convertView.findViewById(R.id.group_noline);
			mHolder.photo = (ImageView) convertView.findViewById(R.id.item_photo);
			mHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
			mHolder.remarkView = (TextView) convertView.findViewById(R.id.item_remark);
			mHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}

		ContactSlim mContact = data.get(position);
		String name = "";
		try
		{
			name = data.get(position).getName();// 姓名
		}
		catch (NullPointerException npe)
		{}
		
		//昵称优先，其次才是真实姓名
		String remark = "";
		try
		{
			remark = data.get(position).getNickName();// 昵称
		}
		catch (NullPointerException npe)
		{}
		// A usable nickname takes the main line and the real name moves to the secondary line, so
		// name "Anna" with nickname "Ann" shows "Ann" above "Anna"; the literal string "null"
		// counts as absent throughout.
		if (remark!=null&&!remark.isEmpty()&&!remark.equals("null"))
		{
			String temp = name;
			name = remark;
			remark = temp;
		}
		
		if (name != null&&!name.isEmpty()&&!name.equals("null"))
		{
			mHolder.nameView.setText(name);
		}
		else
		{
			mHolder.nameView.setText(context.getString(R.string.HSTR_NO_NAME));
		}
		//确保一开始是展示状态
		mHolder.remarkView.setVisibility(View.VISIBLE);
		// Fallback order for the secondary line is the swapped-in real name, then tag names from
		// ContactTags.makeTagsString, then JobProxy.makeJobString; a NullPointerException in any
		// step just leaves that step empty.
		if (remark!=null&&!remark.isEmpty()&&!remark.equals("null"))
		{
			mHolder.remarkView.setText(remark);
		}
		else//没有昵称就看标签
		{
			remark = "";
			try
			{
				remark = ContactTags.makeTagsString(data.get(position).getGroups());
			}
			catch (NullPointerException npe)
			{}
			if (remark != null && !remark.isEmpty() && !remark.equals("null"))
			{
				mHolder.remarkView.setText(remark);
			}
			else//没有昵称没有标签就看工作
			{
				remark = "";
				try
				{
					remark = JobProxy.makeJobString(data.get(position).getJob());
				}
				catch (NullPointerException npe)
				{}
				if (remark != null && !remark.isEmpty() && !remark.equals("null"))
				{
					mHolder.remarkView.setText(remark);
				}
				else
				{	
					//备注、标签、职位都没有，就隐藏这一行
					mHolder.remarkView.setVisibility(View.GONE);
				}
			}
		}
		

		String picstr;
		try
		{
			// 相对路径的头像补全为服务器地址，完整地址直接使用，其他情况不加载
			String temp = "";
			// Any exception here, such as a null avatar, leaves picstr null so the row falls
			// through to the default below.
			picstr = mContact.getAvator();
			if(picstr.startsWith("/images/"))
			{
				temp="https://server.example:9443"+picstr;
			}
			else if(picstr.startsWith("images/"))
			{
				temp="https://server.example:9443/"+picstr;
			}
			else if(picstr.startsWith("http://")||picstr.startsWith("https://"))
			{
				temp=picstr;
			}
			// Any other value not starting with "images/" or "/images/" ends up empty.
			picstr=temp;
		}
		catch( Exception e)
		{
			picstr=null;
		}
		// Picasso's load rejects an empty path string, so a null or empty value is replaced by a
		// fixed non-empty string and the placeholder drawable shows in the image view.
		if(picstr==null||picstr.isEmpty())
		{
			picstr="noPicassoUrl";
		}
		Picasso.with(context).load(picstr)
		.placeholder(R.drawable.create_avatar_trans)
		.resizeDimen(R.dimen.photo_box, R.dimen.photo_box).centerCrop()
		.transform(new CircleTransform()).into(mHolder.photo);
		// The avatar background is picked from uId, or from cId when uId is null, so it stays with
		// the contact across recycling and filtering.
		mHolder.photo.setBackgroundResource(ResourceUtils.resourceId(mContact.getuId()==null?mContact.getcId():mContact.getuId()));
		
		// A title shows only on the first row of its section, and its text is derived from the
		// displayed name via PinyinUtils.getFirstChinese2 rather than from indexer.getSections()
		// as in the pinned header, so a row without a name titles itself from the no-name string.
		int section = indexer.getSectionForPosition(position);
		if ((indexer.getPositionForSection(section)) == position)
		{
			mHolder.groupTitle.setVisibility(View.VISIBLE);
			mHolder.titlePanel.setVisibility(View.VISIBLE);
			mHolder.groupNoLine.setVisibility(View.GONE);
			
			String str = mHolder.nameView.getText().toString();
			str=PinyinUtils.getFirstChinese2(str);
			mHolder.groupTitle.setText(str);
		}
		else
		{
			mHolder.groupTitle.setVisibility(View.GONE);
			mHolder.titlePanel.setVisibility(View.GONE);
			mHolder.groupNoLine.setVisibility(View.VISIBLE);
		}
		
		// Both branches set the checkbox because a recycled view still carries the previous row's
		// state.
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

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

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
	 * Caches a row's child views in the row's tag so getView skips findViewById on recycled rows.
	 */
	public class ViewHolder
	{
		public TextView groupTitle;
		public LinearLayout titlePanel;
		public TextView nameView;
		public TextView remarkView;
		public ImageView photo;
		public ImageView groupNoLine;
		public CheckBox checkBox;
	}

	public List<ContactSlimCheckBox> getData()
	{
		return data;
	}

	/**
	 * 更换联系人的选中状态
	 * */
	public boolean setSelected(int position)
	{

		// Toggles the row's check state and returns the new value, so an unchecked row becomes
		// checked and true is returned; the redraw updates the checkbox.
		boolean bool = data.get(position).isChecked();
		data.get(position).setChecked(!bool);

		notifyDataSetChanged();
		return data.get(position).isChecked();
	}

	/**
	 * 获取所有选中的联系人
	 * */
	public List<ContactSlim> getSelected()
	{
		// Scans allData, so contacts checked before a filter hid them are still returned; null
		// entries are skipped and order follows allData.
		List<ContactSlim> selecteds = new ArrayList<>();
		for (int i = 0; i < allData.size(); i++)
		{
			if (allData.get(i) != null && allData.get(i).isChecked())
				selecteds.add(allData.get(i));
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

		// Returns 0 for negative positions, 2 when the row is the last of its section and 1
		// otherwise. With sections starting at 0 and 5, position 4 gives nextSectionPosition 5 and
		// returns 2, while position 3 returns 1; when the indexer answers -1 for the section after
		// the last, every row of the last section returns 1.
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
		// A negative section leaves the header text unchanged; otherwise the header shows the
		// indexer's label for that section.
		int section = indexer.getSectionForPosition(pos);
		if (section >= 0)
		{
			String title = (String) indexer.getSections()[section];
			((TextView) header.findViewById(R.id.group_title)).setText(title);
		}
	}

	/**
	 * 取消联系人的选中状态
	 * */
	public void setUnSelected(String cid)
	{
		// Unchecks only the first row in data whose cId equals cid, and redraws only when a match
		// is found; a null or empty cid does nothing.
		if(cid==null||cid.isEmpty())
			return;
		for (ContactSlimCheckBox sccb : data)
		{
			if (cid.equals(sccb.getcId()))
			{
				sccb.setChecked(false);
				notifyDataSetChanged();
				break;
			}
		}
	}

	
	/**
	 * Only the filter code synchronizes on this object.
	 */
	private final Object lock = new Object();// 查询时候用到的锁
	/**
	 * Created lazily by getFilter and reused, so repeated calls return the same filter.
	 */
	private ContactFilter filter;

	public Filter getFilter()
	{
		if (filter == null)
		{
			filter = new ContactFilter();
		}
		return filter;
	}
	
	class ContactFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence prefix)
		{
			// Runs on Filter's worker thread; a null or empty prefix returns a copy of allData, so
			// clearing the search restores every contact.
			FilterResults results = new FilterResults();
			
			if (data == null)
			{
				synchronized (lock)
				{
					// When data is null it is rebuilt from the last published results.
					data = new ArrayList<ContactSlimCheckBox>(filteredData);
				}
			}
			if (prefix == null || prefix.length() == 0)
			{
				synchronized (lock)
				{
					ArrayList<ContactSlimCheckBox> lista = new ArrayList<ContactSlimCheckBox>(allData);
					results.values = lista;
					results.count = lista.size();
				}
			}
			else
			{
				// Matching uses contains, not a prefix test, against both the first-letter
				// spelling from PinyinUtils2.cn2FirstSpell and the name itself, both lower-cased;
				// prefix "nn" matches a contact named "Anna" through the name.
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<ContactSlimCheckBox> values;
				
				// allData must be an ArrayList for this cast, and it is read without the lock.
				values = (ArrayList<ContactSlimCheckBox>) allData;
				final int count = values.size();
				// 存储选中的结果
				final ArrayList<ContactSlimCheckBox> newValues = new ArrayList<ContactSlimCheckBox>(count);
				
				for (int i = 0; i < count; i++)
				{
					final ContactSlimCheckBox value = values.get(i);
					if(value==null)
						continue;
					ContactSlim sc = (ContactSlim) value;
					String str = sc.getName();// 从联系人里面拿出名字
					// 因为我们需要实现不区分大小写的查询，所以，统一转换为小写
					try
					{
						// Any exception in this block, such as a null name, drops that contact
						// from the results instead of failing the whole search.
						str = PinyinUtils2.cn2FirstSpell(sc.getName());// 转化为每一项都是每个字拼音的首字母
	
						// 这样，用户输入的搜索条件就作为了字符串单项搜索的条件。
						str = str.toLowerCase(Locale.ENGLISH);
						
						final String valueText = str;
						final String valueText2 = sc.getName().toLowerCase(Locale.ENGLISH);
						if (valueText.contains(prefixString) || valueText2.contains(prefixString))
						{
							newValues.add(value);
						}
					}
					catch (Exception e)
					{
						// 一般来说是找到了null指针异常了，或者就是转化拼音的问题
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
					// Runs on the UI thread; the result is kept in filteredData and sent to
					// filterListener, and data itself is not replaced here, so what the list shows
					// depends on the listener.
					filteredData = (List<ContactSlimCheckBox>) results.values;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (filteredData == null)
					{
						filteredData = new ArrayList<ContactSlimCheckBox>();
					}
				}
				filterListener.set(filteredData);
				// An empty result invalidates the list instead of just refreshing it.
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
	 * Last published filter result, never null after publishResults; performFiltering also uses it
	 * to rebuild data when data is null.
	 */
	private List<ContactSlimCheckBox> filteredData;
	private ItemsListener filterListener;
	/**
	 * Every filter result is sent to this listener, so it must be set before getFilter().filter is
	 * used.
	 */
	public void setFilderListener(ItemsListener callback)
	{
		filterListener = callback;
	}
	/**
	 * 过滤结果的回调
	 * */
	public interface ItemsListener
	{
		public void set(List<ContactSlimCheckBox> list);
	}

}
