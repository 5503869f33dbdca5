/*
 * Backs a contact list that shows alphabetical sections with a pinned header, a multi-select edit
 * mode and animated row removal. Rows are bound from data, and every notifyDataSetChanged rebuilds
 * the section indexer from it so section starts and pinned-header states match the current rows.
 * Edit mode keeps the chosen contacts' uids in selectedIds, and each avatar's ImageSwitcher child
 * shows the check state. ContactFilter searches allData and passes its result to the DataListener
 * rather than replacing data. updateRemove slides and collapses the visible rows of the given
 * cids, and only when the animation ends or is cancelled are those cids removed from data.
 */
package com.zalrotra.bluebean.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.activity.baseactivity.EmptyStateListener;
import com.zalrotra.bluebean.activity.tag.ContactTags;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.JobProxy;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.DensityUtils;
import com.zalrotra.bluebean.utils.PinyinUtils;
import com.zalrotra.bluebean.utils.PinyinUtils2;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ContactSelectAdapter2 extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter{

	private LayoutInflater inflater = null;
	private List<ContactSlim> data;
	/**
	 * Last result published by ContactFilter; it is handed to the DataListener and never bound to
	 * rows here.
	 */
	public List<ContactSlim> displayData;
	/**
	 * Source list that ContactFilter searches; reset points it at the same list as data.
	 */
	private List<ContactSlim> allData;
	private EditListener editListener;
	private EmptyStateListener emptyListener;
	private DataListener filterListener;
	private SectionCountIndexer indexer;
	/**
	 * When true, a row click toggles selection instead of opening the contact, and a long click is
	 * not consumed.
	 */
	public boolean editMode = false;
	/**
	 * Cleared for 380 ms after a selection change so the rebinding getView keeps the switcher flip
	 * animations; when true, getView sets the displayed child without animation.
	 */
	public boolean clickEnabled = true;
	/**
	 * One title per section, index-aligned with the lookup string in initIndexer.
	 */
	private String[] sectionTitles = {"☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private int[] sectionCounts;
	private final Object lock = new Object();
	private ContactFilter filter;
	public Activity activity;
	/**
	 * Holds uids, not cids; closeEditWithCS and closeEditWithCid map them back through data.
	 */
	public HashSet<String> selectedIds = new HashSet<String>();

	private int lastPinnedPosition = -1;
	private long lastClickTime = 0;
	/**
	 * Starts true so the first getCount reports its state to the empty-state listener even when
	 * rows already exist.
	 */
	private boolean wasEmpty = true;
	private ListView listView;
	private List<String> removedCids;
	/**
	 * Avatar background colour per cid, so the resource lookup runs once per contact.
	 */
	private HashMap<String, Integer> colorCache = new HashMap<String, Integer>();
	private RemoveAnimator removeAnimator = new RemoveAnimator();
	/**
	 * Visible adapter range from the last collectVisibleRows call; -1 forces the next call to
	 * collect rows again.
	 */
	private int lastStart = -1;
	private int lastEnd = -1;
	/**
	 * Pixels in one dp, used for the 20, 60 and 80 dp row heights of the removal animation.
	 */
	private final float unitPx;

	public ContactSelectAdapter2(ListView listview, Activity activity, List<ContactSlim> data,
								 List<ContactSlim> alldata, EditListener mEditListener, EmptyStateListener mEmptyListener) {
		this.listView = listview;
		this.activity = activity;
		this.data = data;
		this.indexer = initIndexer(this.data);
		this.inflater = LayoutInflater.from(this.activity);
		this.allData = alldata;
		this.editListener = mEditListener;
		this.emptyListener = mEmptyListener;
		unitPx = DensityUtils.dip2pxF(this.activity, 1.0f);
	}
	
	/**
	 * Counts contacts per section from the first letter of each contact's given name and wraps
	 * those counts with the titles in a new indexer; sectionCounts is replaced, not added to.
	 */
	public SectionCountIndexer initIndexer(List<ContactSlim> l1) {
		sectionCounts = new int[sectionTitles.length];
		String firstCharacter = null;
		for (ContactSlim c : l1) {
			firstCharacter = "#";
			try {
				firstCharacter = PinyinUtils.getFirstChinese2(c.giveName());
			} catch (Exception e) {
			}
			// The lookup string lines up with sectionTitles, so "#" (the default when no letter
			// can be read) falls into index 0, the "☆" section, and "B" into index 2.
			int index = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(firstCharacter);
			sectionCounts[index]++;
		}
		return new SectionCountIndexer(sectionTitles, sectionCounts);
	}
	
	/**
	 * Toggles select-all: when every row is already selected the selection is cleared; otherwise
	 * each non-null contact's uid is added, and nothing is redrawn when data holds no non-null
	 * contact.
	 */
	public void chooseAll() {
		//是否说选择全选
		boolean neednoti = false;
		if (data != null) {
			// Compares sizes only, so it relies on selectedIds holding just uids of rows in data.
			if (data.size() == selectedIds.size()) {
				selectedIds.clear();
				clickEnabled = false;
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						clickEnabled = true;
					}
				}, 380);
				notifyDataSetChanged();
				return;
			}
			for (ContactSlim cs : data) {
				if (cs != null) {
					neednoti = true;
					selectedIds.add(cs.getuId());
				}
			}
		}
		if (neednoti) {
			clickEnabled = false;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					clickEnabled = true;
				}
			}, 380);
			notifyDataSetChanged();
		}
	}

	/**
	 * Enters edit mode with the long-pressed contact as the only selection, then tells the
	 * EditListener.
	 */
	public void openEdit(String uid) {
		editMode = true;
		clickEnabled = false;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				clickEnabled = true;
			}
		}, 380);
		selectedIds.clear();
		selectedIds.add(uid);
		notifyDataSetChanged();

		if(editListener != null) editListener.onEdit(true);
	}

	/**
	 * Leaves edit mode and returns the contacts in data whose uid was selected, in data's order.
	 * notifyDataSetChanged runs before selectedIds is cleared, but rows rebind later, when
	 * editMode is already false, so checked avatars flip back; clickEnabled stays false so that
	 * flip animates.
	 */
	public List<ContactSlim> closeEditWithCS() {
		editMode = false;
		clickEnabled = false;
		notifyDataSetChanged();
		List<ContactSlim> result = new ArrayList<ContactSlim>();
		if (data != null && selectedIds != null) {
			for (ContactSlim cs : data) {
				if (selectedIds.contains(cs.getuId())) {
					result.add(cs);
				}
			}
		}
		selectedIds.clear();
		if(editListener != null) editListener.onEdit(false);
		return result;
	}
	
	/**
	 * Same as closeEditWithCS but returns the cid of each selected contact.
	 */
	public List<String> closeEditWithCid() {
		editMode = false;
		clickEnabled = false;
		notifyDataSetChanged();
		List<String> result = new ArrayList<String>();
		if (data != null && selectedIds != null) {
			for (ContactSlim cs : data) {
				if (selectedIds.contains(cs.getuId())) {
					result.add(cs.getcId());
				}
			}
		}
		selectedIds.clear();
		if(editListener != null) editListener.onEdit(false);
		return result;
	}
	
	/**
	 * Returns the selected uids themselves, in the set's iteration order rather than list order.
	 */
	public List<String> closeEdit() {
		editMode = false;
		clickEnabled = false;
		notifyDataSetChanged();
		ArrayList<String> result = new ArrayList<String>(selectedIds);
		selectedIds.clear();
		if(editListener != null) editListener.onEdit(false);
		return result;
	}
	
	public SectionCountIndexer getIndexer() {
		return this.indexer;
	}

	public List<ContactSlim> getData() {
		return data;
	}


	/**
	 * Removes, for each cid, the first contact in data with that cid; the break ends the for-each
	 * right after the removal, which keeps the iterator from failing on the changed list.
	 */
	public synchronized void newRemoveItem(List<String> cidlist) {
		if(cidlist == null) return;
		removedCids = new ArrayList<String>(cidlist);
		if(cidlist != null) {
			boolean needupdate = false;
			for(String cid :removedCids) {
				for(ContactSlim cs:data) {
					if(cs.getcId().equals(cid)) {
						data.remove(cs);
						needupdate = true;
						break;
					}
				}
			}
			if(needupdate) notifyDataSetChanged();
		}
	}
	
	/**
	 * data and allData become the same list object, so a later filter searches exactly the rows
	 * shown.
	 */
	public void reset(List<ContactSlim> slim) {
		this.data = slim;
		this.allData = slim;
		this.indexer = initIndexer(slim);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The listener is called, with true, on every getCount while data is empty, and once with
		// false when rows appear.
		boolean empty = data.size() == 0;
		if(emptyListener != null && (empty || wasEmpty)) {
			emptyListener.empty(empty);
		}
		wasEmpty = empty;
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows cache their views and the switcher's flip animations in a ViewHolder stored as
		// the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.new_item_select_contact_item,
					null);
			holder.photo = (ImageView) convertView.findViewById(R.id.item_photo);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.remark = (TextView) convertView.findViewById(R.id.item_remark);

			holder.avatarSwitcher = (ImageSwitcher) convertView
					.findViewById(R.id.imageswitcher);
			holder.inAnim = AnimationUtils.loadAnimation(activity,
					R.anim.anim_flipin);
			holder.outAnim = AnimationUtils.loadAnimation(activity,
					R.anim.anim_flipout);
			holder.groupTitle = (TextView) convertView
					.findViewById(R.id.group_title2);
			holder.titlePanel = (LinearLayout) convertView
					.findViewById(R.id.title_panel);
			holder.groupLine = (ImageView) convertView
					.findViewById(R.id.group_noline);
			holder.contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.content_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still be shifted sideways by the removal animation, on the whole
			// view or on its content layout only, so both are moved back to x 0.
			if(convertView.getScrollX() != 0) {
				convertView.scrollTo(0,convertView.getScrollY());
			}
			if(holder.contentLayout.getScrollX() != 0) {
				holder.contentLayout.scrollTo(0,convertView.getScrollY());
			}
			// A height under 60 dp means the row was collapsed by the removal animation; once no
			// animation runs, it returns to wrap_content (-2).
			if(convertView.getHeight()<60 * unitPx && !removeAnimator.running) {//加这个修复listview重用的问题
				ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
				layoutParams.height = -2;
				convertView.setLayoutParams(layoutParams);
			}
		}
		final ContactSlim slim = data.get(position);
		int color = 0;
		// Colour comes from the uid, or from the cid when the uid is null, but the cache key is
		// always the cid.
		if (colorCache.get(slim.getcId()) == null) {
			color = ResourceUtils.resourceId(slim.getuId() == null ? slim.getcId() : slim.getuId());
			colorCache.put(slim.getcId(), color);
		} else {
			color = colorCache.get(slim.getcId());
		}
		if (data.get(position).getcId() != null) {
			final String cid = data.get(position).getcId();
			final String uid = data.get(position).getuId();
			final ImageSwitcher switcher = holder.avatarSwitcher;
			final Animation in = holder.inAnim;
			final Animation out = holder.outAnim;
			switcher.setInAnimation(in);
			switcher.setOutAnimation(out);
			// Switcher child 0 is the unchecked avatar and child 1 the checked one; a click flips
			// it and makes selectedIds follow the new child, so an even child index means
			// deselected.
			if (editMode) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							switcher.setInAnimation(in);
							switcher.setOutAnimation(out);
							switcher.showNext();
							if (switcher.getDisplayedChild() % 2 == 0)
								selectedIds.remove(slim.getuId());
							else
								selectedIds.add(slim.getuId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				int checkedIndex = 0;
				if(selectedIds.contains(slim.getuId())) {
					checkedIndex = 1;
				}
				// Only a mismatched switcher is changed; with clickEnabled true the animations are
				// removed first so rebinding jumps to the right child, while in the 380 ms window
				// after a change it animates.
				if (checkedIndex != holder.avatarSwitcher.getDisplayedChild()) {
					if (!clickEnabled) {

					} else {
						switcher.setInAnimation(null);
						switcher.setOutAnimation(null);
					}
					holder.avatarSwitcher.setDisplayedChild(checkedIndex);
				}
			} else {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Clicks less than 1000 ms after the last accepted one are ignored, so a
						// double tap opens the contact once; enterprise contacts use a different
						// launcher.
						long nowtime = System.currentTimeMillis();
						if (lastClickTime < (nowtime - 1000)) {
							lastClickTime = nowtime;
							if(!slim.isIsEnterprise()) {
								ContactLauncher.openContactActivityByGet(activity, "contacts/MBGetContact/" + cid, false, slim.getuId());
							} else {
								ContactLauncher.openComContactActivityByGet(activity, "contacts/MBGetContact/" + cid, false);
							}
						}
					}
				});
				// Outside edit mode a recycled row may still show the checked avatar, so it goes
				// back to child 0.
				if (holder.avatarSwitcher.getDisplayedChild() == 1) {
					if (!clickEnabled) {

					} else {
						switcher.setInAnimation(null);
						switcher.setOutAnimation(null);
					}
					holder.avatarSwitcher.setDisplayedChild(0);
				}
			}
		}
		
		String name = "";
		try {
			name = data.get(position).getName();;
		} catch(NullPointerException npe) {
		}
		String remark = "";
		try {
			remark  = data.get(position).getNickName();
		} catch(NullPointerException npe) {
		}
		// A nickname swaps places with the name: name "Li" with nickname "Boss" shows "Boss" as
		// the name and "Li" as the remark. The literal string "null" counts as empty here and
		// below.
		if (remark == null || remark.isEmpty() || remark.equals("null")) {
		} else {
			String temp = remark;
			remark = name;
			name = temp;
		}
		if (name == null || name.isEmpty() || name.equals("null")) {
			holder.name.setText(activity.getString(R.string.HSTR_NO_NAME));
		} else {
			holder.name.setText(name);
		}

		holder.remark.setVisibility(View.VISIBLE);

		// Without a nickname the remark falls back to the contact's tags, then to its job, and the
		// remark view is hidden when both are empty.
		if(remark == null || remark.isEmpty() || remark.equals("null")) {
			remark = "";
			try {
				remark = ContactTags.makeTagsString(data.get(position).getGroups());
			} catch(NullPointerException npe) {
			}
			if(remark == null || remark.isEmpty() || remark.equals("null")) {
				remark = "";
				try {
					remark = JobProxy.makeJobString(data.get(position).getJob());
				} catch(NullPointerException npe) {
				}
				if(remark == null || remark.isEmpty() || remark.equals("null")) {
					holder.remark.setVisibility(View.GONE);
				} else {
					holder.remark.setText(remark);
				}
			} else {
				holder.remark.setText(remark);
			}
		} else {
			holder.remark.setText(remark);
		}

		String picassoUrl;
		try {
			picassoUrl = "";
			String strPicUrl = data.get(position).getAvator();
			// Relative paths under images/ become full URLs and absolute ones stay; any other value
			// leaves the URL empty.
			if (strPicUrl.startsWith("/images/")) {
				picassoUrl = "https://mobile.app.example:9443" + strPicUrl;
			} else if (strPicUrl.startsWith("images/")) {
				picassoUrl = "https://mobile.app.example:9443/" + strPicUrl;
			} else if (strPicUrl.startsWith("http://") || strPicUrl.startsWith("https://")) {
				picassoUrl = strPicUrl;
			}
		} catch (Exception e) {
			picassoUrl = null;
		}
		String picassoUrlTemp = picassoUrl;
		// Picasso's load rejects an empty path, so a fixed non-empty string stands in when no URL
		// could be built or getAvator failed.
		if (picassoUrlTemp == null || picassoUrlTemp.isEmpty()) {
			picassoUrlTemp = "noPicassoUrl";
		}

		// Enterprise and personal contacts differ only in the placeholder drawable; both are
		// cropped into a circle of the photo_box size.
		if(slim.isIsEnterprise()) {
			Picasso.with(activity).load(picassoUrlTemp)
					.placeholder(R.drawable.create_org2)
					.resizeDimen(R.dimen.photo_box, R.dimen.photo_box)
					.centerCrop()
					.transform(new CircleTransform())
					.into(holder.photo);
		} else {
			Picasso.with(activity).load(picassoUrlTemp)
					.placeholder(R.drawable.create_avatar_trans)
					.resizeDimen(R.dimen.photo_box, R.dimen.photo_box)
					.centerCrop()
					.transform(new CircleTransform())
					.into(holder.photo);
		}
		// The cached colour shows behind the avatar image.
		holder.photo.setBackgroundResource(color);
		// Current section
		int section = indexer.getSectionForPosition(position);
		// Position of current section
		int pos = indexer.getPositionForSection(section);
		// If position of current item equals position of current section show
		// section title
		if (pos == position) {
			holder.groupTitle.setVisibility(View.VISIBLE);
			holder.titlePanel.setVisibility(View.VISIBLE);
			holder.groupLine.setVisibility(View.GONE);

			// The header text is taken from the name as displayed, so a nickname or the no-name
			// string decides the letter shown.
			String title = holder.name.getText().toString();
			title = PinyinUtils.getFirstChinese2(title);
			holder.groupTitle.setText(title);
		} else {
			holder.groupTitle.setVisibility(View.GONE);
			holder.titlePanel.setVisibility(View.GONE);
			holder.groupLine.setVisibility(View.VISIBLE);
		}
		// Long press outside edit mode enters it with this row selected; in edit mode it returns
		// false so the press is not consumed.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean result;
				if (editMode) {
					result = false;
				} else {
					openEdit(slim.getuId());
					result = true;
				}
				return result;
			}
		});

		return convertView;
	}
	
	/**
	 * Created once and reused, so all filter requests go through one Filter and its request queue.
	 */
	public Filter getFilter() {
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

	
	/**
	 * Must be set before a filter result is published, as publishResults calls it without a null
	 * check.
	 */
	public void setFilderListener(DataListener callback) {
		this.filterListener = callback;
	}

	/**
	 * Told true when edit mode opens and false when any closeEdit variant ends it.
	 */
	public static interface EditListener {
		public void onEdit(boolean isEditMode);
	}
	public static interface DataListener {
		public void set(List<ContactSlim> filterresut);
	}

    /**
     * Caches a row's child views and the two flip animations loaded for its avatar switcher.
     */
    public class ViewHolder {
		public TextView name;
		public ImageView photo;
		public TextView remark;
		public TextView groupTitle;
		public LinearLayout titlePanel;
		public ImageView groupLine;
		public ImageSwitcher avatarSwitcher;
		public Animation inAnim;
		public Animation outAnim;
		public RelativeLayout contentLayout;
    }
	
	
	
	/**
	 * Filters allData by a search prefix; performFiltering runs on the Filter's worker thread and
	 * publishResults on the UI thread.
	 */
	class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // If data is null it is rebuilt from displayData before filtering.
            if (data == null) {
                synchronized (lock) {
                    data = new ArrayList<ContactSlim>(displayData);
                }
            }

            // An empty or null prefix returns a copy of all of allData.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<ContactSlim> lista = new ArrayList<
                            ContactSlim>(allData);
                    results.values = lista;
                    results.count = lista.size();
                }
            } else {
                // A contact matches when the prefix occurs anywhere in the lowercased name or in
                // its pinyin initials: prefix "LEE" becomes "lee" and matches "Anna Lee".
                String prefixString = prefix.toString().toLowerCase();
                
                // allData must be an ArrayList for this cast.
                ArrayList<ContactSlim> values = (ArrayList<ContactSlim>) allData;
                int count = values.size();

                ArrayList<ContactSlim> newValues = new ArrayList<ContactSlim>(count);

                for (int i = 0; i < count; i++) {
                    ContactSlim value = values.get(i);
                    if(value != null) {
						// A contact whose name or spelling throws, such as a null name, is skipped
						// rather than stopping the search.
						try {
							if (PinyinUtils2.cn2FirstSpell(value.getName()).toLowerCase(Locale.ENGLISH).contains(prefixString) || value.getName().toLowerCase(Locale.ENGLISH).contains(prefixString)) {
								newValues.add(value);
							}
						} catch (Exception e) {
						}
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	try {
        		// A failed cast leaves the previous list in place, and the finally block makes
        		// displayData non-null in every case.
        		displayData = (List<ContactSlim>) results.values;
        	} catch(Exception e) {
        		e.printStackTrace();
        	} finally {
        		if(displayData == null) {
        			displayData = new ArrayList<ContactSlim>();
        		}
        	}
        	filterListener.set(displayData);
            // Zero matches invalidate the list instead of just refreshing it.
            if (results.count > 0) {
				notifyDataSetChanged();
            } else {
				notifyDataSetInvalidated();
            }
        }

    }

	// ------------------pinned section listview----------------------//
	// Header states: 0 gone, 1 visible, 2 pushed up
	@Override
	public int getPinnedHeaderState(int position) {
		// Negative positions, such as list header rows, hide the pinned header.
		if (position < 0) {
			return 0;
		}

		// The next section's first position
		int nextSectionPosition = -1;

		if (lastPinnedPosition != -1 && lastPinnedPosition == position) {
			return 0;
		} else {
			// Reset to default
			lastPinnedPosition = -1;
			// State 2 is returned when the row is the last one of its section, that is, the next
			// section starts right after it, so the next title can push the pinned one up.
			int section = indexer.getSectionForPosition(position);
			nextSectionPosition = indexer.getPositionForSection(section + 1);
			if (nextSectionPosition != -1 && position == (nextSectionPosition - 1)) {
				return 2;
			}
		}
		return 1;
	}

	/**
	 * Shows the title of the section that holds the given row; the alpha is not used.
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;
		// Get the current section
		int section = indexer.getSectionForPosition(realPosition);

		// Set the title of the section
		if (section >= 0) {
			String title = (String) indexer.getSections()[section];
			((TextView) header.findViewById(R.id.group_title)).setText(title);
		}
	}

	/**
	 * Each scroll passes the first visible row to the list so the pinned header is updated for it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	// ------------------------------------------------------------//

	// update the indexer and notify
	public synchronized void removeItem(List<String> cidlist) {
		// Removes the first contact in data for each cid, walking by index; the break leaves the
		// inner loop right after the removal.
		List<String> copy = new ArrayList<String>(cidlist);
		if(cidlist != null) {
			boolean needupdate = false;
			for(String cid : copy) {
				for(int i = 0; i < data.size(); i++) {
					if(data.get(i).getcId().equals(cid)) {
						data.remove(data.get(i));
						needupdate = true;
						break;
					}
				}
			}
			if(needupdate) notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilding the indexer first keeps section starts in line with data before views rebind.
	 * Cancelling the remove animation makes its listener remove the pending cids at once, so no
	 * half-collapsed row is left after a data change.
	 */
	@Override
	public void notifyDataSetChanged() {
		indexer = initIndexer(data);
		super.notifyDataSetChanged();
		removeAnimator.animator.cancel();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		removeAnimator.animator.cancel();
	}

	/**
	 * Animates removing pending rows over 600 ms with accelerating timing. In the first half a row
	 * slides sideways by its width; in the second half its height shrinks to zero. At fraction
	 * 0.25, per is 0.5, a half-width slide; at 0.75, per is 1.1 and drop 0.5, so a plain 60 dp row
	 * is 30 dp tall.
	 */
	private class RemoveAnimator {
		ValueAnimator animator;
        List<RowProxy> rows;
        HashSet<String> pendingIds = new HashSet<String>();
		boolean running = false;
		public RemoveAnimator() {
			animator  = ValueAnimator.ofFloat(0.0f, 1.0f);
			animator.setInterpolator(new AccelerateInterpolator());
			animator.setDuration(600);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float per = Math.min(1.1f, animation.getAnimatedFraction() * 2);
					float drop = Math.min(1.0f, (1.0f - animation.getAnimatedFraction()) * 2);//可能之前view可能还是在滑动的时候，所以view得收集实时的
					// Rows are collected again only when the visible range changes; null means
					// nothing changed, and the last rows are reused.
					List<RowProxy> targetViews = collectVisibleRows(pendingIds);
					if(targetViews != null) rows = targetViews;
					for(RowProxy viewproxy : rows) {
						View view = viewproxy.view;
						if(per <= 1.0f) {
							// A sticky row is a section's first row whose section keeps other
							// rows, so only its content slides and it shrinks to 20 dp, keeping
							// the section title; otherwise the title goes with the row, from 80 dp
							// down.
							if(viewproxy.sticky) {
								ViewHolder holder = (ViewHolder) view.getTag();
								holder.contentLayout.scrollTo(-(int) (view.getWidth() * per), view.getScrollY());
							} else {
								view.scrollTo(-(int) (view.getWidth() * per), view.getScrollY());
							}
						} else if (1.0f - drop < Float.MIN_NORMAL) {

						} else {
							int height = (int) (60 * unitPx);
							if(viewproxy.hasTitle) {
								height = (int) (80 * unitPx);
							}
							ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
							if(viewproxy.hasTitle && viewproxy.sticky) {
								layoutParams.height = (int) ((20 * unitPx) + 60 * unitPx * drop);
							} else {
								layoutParams.height = (int) (height * drop);
							}
							view.setLayoutParams(layoutParams);
						}
					}
				}
			});
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					running = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					running = false;
					//收集的临时数据（rows和lastStart）放在remove之后会有问题，比如某个项与title重合则不会被收集
					lastStart = -1;
					lastEnd = -1;
					rows = null;
					removeItem(new ArrayList<String>(pendingIds));
					pendingIds.clear();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					running = false;
					//收集的临时数据（rows和lastStart）放在remove之后会有问题，比如某个项与title重合则不会被收集
					lastStart = -1;
					lastEnd = -1;
					rows = null;
					removeItem(new ArrayList<String>(pendingIds));
					pendingIds.clear();
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
		}

		/**
		 * An empty or null list does nothing; otherwise cids still pending from an earlier call
		 * are removed from data at once, before the new ones are queued and the animation
		 * restarts.
		 */
		public void update(List<String> cidlist) {
			if(cidlist == null || cidlist.isEmpty()) return;
			removeItem(new ArrayList<String>(pendingIds));
			pendingIds.clear();
			pendingIds.addAll(cidlist);
			animator.cancel();
			animator.start();
		}
	}

	/**
	 * Entry point for animated removal; the contacts leave data only when the animation ends or is
	 * cancelled.
	 */
	public void updateRemove(List<String> cid) {
		removeAnimator.update(cid);
	}

	/**
	 * True when a section-start row is followed by a row of the same section, so its title must
	 * stay while the row itself collapses.
	 */
	private boolean shouldStickTitle(int pos, boolean withtitle) {
		return pos < getCount() - 1 && withtitle && !isSectionStart(pos + 1);
	}

	/**
	 * getCount here also reports the empty state to the listener.
	 */
	private boolean isSectionStart(int pos) {
		boolean result = false;
		if(pos < getCount()) {
			int section = indexer.getSectionForPosition(pos);
			result = indexer.getPositionForSection(section) == pos;
		}
		return result;
	}

	//ValueAnimator需要动画过程中实时刷新view
	private synchronized List<RowProxy> collectVisibleRows(HashSet<String> dellist) {
		// List positions count header views, so they are shifted to adapter positions: first
		// visible 3 with one header gives adapter position 2.
		int posstart = Math.max(0, listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
		int posend = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
		List<RowProxy> result = new ArrayList<RowProxy>();
		if(posstart == lastStart && posend == lastEnd) {
			result = null;
		} else {
			lastStart = posstart;
			lastEnd = posend;
			if(posend < 0) return result;
			// Only visible rows whose cid is pending are taken, each with the child view at its
			// offset in the visible range and its title flags.
			for(int i = posstart; i <= posend; i++) {
				if(i >= data.size()) return result;
				ContactSlim slim = data.get(i);
				if (dellist.contains(slim.getcId())) {
					boolean withtitle = isSectionStart(i);
					result.add(new RowProxy(listView.getChildAt(i - posstart), i, shouldStickTitle(i, withtitle), withtitle));
				}
			}
		}
		return result;
	}

	/**
	 * One visible row that is being removed, with its view and the title flags that decide how it
	 * collapses.
	 */
	private class RowProxy {
		public RowProxy(View v, int pos, boolean sticky, boolean withtitle) {
			this.view = v;
			this.position = pos;
			this.sticky = sticky;
			this.hasTitle = withtitle;
		}
		View view;
		int position;
		boolean sticky;
		boolean hasTitle;
	}

}
