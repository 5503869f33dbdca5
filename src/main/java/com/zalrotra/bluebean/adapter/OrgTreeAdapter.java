package com.zalrotra.bluebean.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.contactpicker.fragment.DepartmentPickerFragment;
import com.zalrotra.bluebean.entity.DepartmentProxy;
import com.zalrotra.bluebean.entity.ThinEmployee;
import com.zalrotra.bluebean.utils.CircleTransform;

import java.util.List;

/**
 * Shows departments and employees in one list. Department rows can be highlighted and open that
 * department; employee rows carry a checkbox that adds or removes them in the fragment's
 * selection.
 */
public class OrgTreeAdapter extends BaseAdapter {

	/**
	 * Every element must be a DepartmentProxy or a ThinEmployee, since getView picks the layout
	 * and the cast by these two types.
	 */
	private List<Object> items; // 部门+员工（元祖）
	private LayoutInflater inflater; // 用于加载列表项布局
	/**
	 * Adapter position of the highlighted department row. -1 highlights none.
	 */
	public int selectedPosition = -1;
	private Context context;
	private DepartmentPickerFragment callback;

	public OrgTreeAdapter(Context context, DepartmentPickerFragment callback, List<Object> theData) {
		// With a null context no field is assigned, including the list and the callback.
		if (context != null) {
			inflater = LayoutInflater.from(context);
			this.items = theData;
			this.context = context;
			this.callback = callback;
		}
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, final ViewGroup fiparent) {
		final int p = position;
		OrgViewHolder mViewHolder; // 定义ViewHolder用以重用对象，提高性能

		// 当列表项对象为null时，创建新列表项对象。
		if (convertView == null) {
			mViewHolder = new OrgViewHolder();
			if (items.get(position) instanceof DepartmentProxy) {
				convertView = inflater.inflate(R.layout.papapa_org1, null);
				// 初始化列表项中内部视图对象的引用
				mViewHolder.nameText = (TextView) convertView.findViewById(R.id.papapaname1);
				mViewHolder.rowLayout = (LinearLayout) convertView.findViewById(R.id.rela);
				mViewHolder.iconView = (ImageView) convertView.findViewById(R.id.papapaicon);
				mViewHolder.isDepartment = true;
				// 将ViewHolder对象绑定到列表项对象上，以便后续重用
				convertView.setTag(mViewHolder);
			} else if (items.get(position) instanceof ThinEmployee) {
				convertView = inflater.inflate(R.layout.papapa_org_check, null);
				// 初始化列表项中内部视图对象的引用
				mViewHolder.nameText = (TextView) convertView.findViewById(R.id.papapaname2);
				mViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.papapacheck);
				mViewHolder.titleText = (TextView) convertView.findViewById(R.id.papat2);
				mViewHolder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layback);
				mViewHolder.iconView = (ImageView) convertView.findViewById(R.id.papapaicon);
				mViewHolder.isDepartment = false;
				// 将ViewHolder对象绑定到列表项对象上，以便后续重用
				convertView.setTag(mViewHolder);
			}
		} else {
			// 如果列表项对象不为null，则复用之前绑定的ViewHolder对象
			mViewHolder = (OrgViewHolder) convertView.getTag();
			// With the default single view type, a recycled view may hold the other row layout.
			// When the holder's kind differs from this item's kind, a fresh view is inflated
			// instead of reusing it.
			if (mViewHolder.isDepartment != items.get(position) instanceof DepartmentProxy) {
				mViewHolder = new OrgViewHolder();
				if (items.get(position) instanceof DepartmentProxy) {
					convertView = inflater.inflate(R.layout.papapa_org1, null);
					// 初始化列表项中内部视图对象的引用
					mViewHolder.nameText = (TextView) convertView.findViewById(R.id.papapaname1);
					mViewHolder.rowLayout = (LinearLayout) convertView.findViewById(R.id.rela);
					mViewHolder.iconView = (ImageView) convertView.findViewById(R.id.papapaicon);
					mViewHolder.isDepartment = true;
				} else if (items.get(position) instanceof ThinEmployee) {
					convertView = inflater.inflate(R.layout.papapa_org_check, null);
					// 初始化列表项中内部视图对象的引用
					mViewHolder.nameText = (TextView) convertView.findViewById(R.id.papapaname2);
					mViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.papapacheck);
					mViewHolder.titleText = (TextView) convertView.findViewById(R.id.papat2);
					mViewHolder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layback);
					mViewHolder.iconView = (ImageView) convertView.findViewById(R.id.papapaicon);
					mViewHolder.isDepartment = false;
				}
				// 将ViewHolder对象绑定到列表项对象上，以便后续重用
				convertView.setTag(mViewHolder);
			}
		}

		if (mViewHolder.isDepartment) {
			final DepartmentProxy d = (DepartmentProxy) items.get(position);
			mViewHolder.nameText.setText(d.getName());
			if (selectedPosition == position) {
				mViewHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.darkbluehdh));
				mViewHolder.iconView.setBackgroundResource(R.drawable.org_icon_write);
				mViewHolder.nameText.setTextColor(Color.WHITE);
			} else {
				mViewHolder.rowLayout.setBackgroundResource(R.drawable.rect_trans);
				mViewHolder.iconView.setBackgroundResource(R.drawable.org_icon);
				mViewHolder.nameText.setTextColor(Color.BLACK);
			}
			// The listener is set on every bind, so it captures this row's department and position
			// rather than those of the row the view last showed.
			if(convertView!=null)
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Clicks are dropped while the fragment reports itself busy.
						if (!callback.busy) {
							selectedPosition = p;
							OrgTreeAdapter.this.notifyDataSetChanged();
							ListView lv = (ListView) fiparent;
							int top = lv.getFirstVisiblePosition();
							View v = lv.getChildAt(0);
							int pT = (v == null) ? 0 : v.getTop();

							// The action depends on which list hosts the row. The two list2 lists
							// pass the id to prochangeData; list3new adds the department through
							// addData. Any other list only moves the highlight.
							switch (lv.getId()) {
							case R.id.list2:
							case R.id.list2temp:
								// 进入部门后刷新外面的层
								callback.prochangeData(d.getId(), 3, false, false);
								break;
							case R.id.list3new:
								callback.addData(d.getId());
								break;
							default:
								break;
							}
						}
					}
				});

		} else {
			final ThinEmployee t = (ThinEmployee) items.get(position);
			mViewHolder.nameText.setText(t.getName());
			mViewHolder.titleText.setText(t.getTitle());
			
			// An empty avatar shows the default icon. Any other value is treated as a path and
			// appended to the host URL.
			if("".equals(t.getAvator())){
				Picasso.with(context).cancelRequest(mViewHolder.iconView);
				mViewHolder.iconView.setImageResource(R.drawable.emp_icon);	
			}else{
				String picastr = "https://mobile.cardapp.example:9443" + t.getAvator();
				if (picastr == null || picastr.isEmpty())
					picastr = "noPicassoUrl";
				Picasso.with(context).load(picastr).placeholder(R.drawable.emp_icon) 
						.resizeDimen(R.dimen.papapa3image, R.dimen.papapa3image).centerCrop().transform(new CircleTransform()).into(mViewHolder.iconView);		
			}
			
			// 同步check状态
			if (callback.isClocked(t.getUid())) {
				// Locked uids are shown checked and disabled. Every branch sets both the checked
				// and enabled flags, because a recycled row keeps whatever the previous row set.
				mViewHolder.checkBox.setChecked(true);
				mViewHolder.checkBox.setEnabled(false);
			} else {
				if (callback.isSelected(t.getUid())) {
					mViewHolder.checkBox.setEnabled(true);
					mViewHolder.checkBox.setChecked(true);
				} else {
					mViewHolder.checkBox.setEnabled(true);
					mViewHolder.checkBox.setChecked(false);
				}
			}
			if(convertView!=null)
				convertView.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View arg0) {
						// A tap toggles the employee in the fragment's list, then redraws so every
						// checkbox reflects the new state.
						if (callback.isClocked(t.getUid()))
							return;
						if (!callback.isSelected(t.getUid()))
							callback.addInList(t);
						else {
							callback.removeInList(t);
						}
						OrgTreeAdapter.this.notifyDataSetChanged();
					}
				});
		}

		return convertView;
	}

	// 存放列表项视图控件引用的对象
	private static final class OrgViewHolder {
		boolean isDepartment = true;
		boolean isExpanded = false;
		TextView titleText;
		CheckBox checkBox;
		TextView nameText;
		ImageView iconView;
		LinearLayout rowLayout;
	}

	/**
	 * Highlights the department rows that appear on the given path. The counter advances on
	 * employees too, so it equals the adapter position. When several path entries are listed, the
	 * last one found wins.
	 */
	public void checkSecLoc(List<DepartmentProxy> path) {
		for (DepartmentProxy pathchild : path) {
			int i = 0;
			for (Object o : items) {
				if (o instanceof DepartmentProxy) {
					// Null path entries and entries without an id are skipped.
					if (pathchild != null && pathchild.getId() != null) {
						DepartmentProxy temp = (DepartmentProxy) o;
						if (temp.getId().equals(pathchild.getId())) {
							selectedPosition = i;
							notifyDataSetChanged();
							// Only the first row with a matching id is taken for this path entry.
							break;
						}
					}
				}
				i++;
			}
		}
	}

}
