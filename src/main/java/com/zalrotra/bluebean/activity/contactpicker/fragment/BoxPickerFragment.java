/*
 * Fragment that lets the user pick entries from a letter-indexed list loaded through
 * BoxOperations, with some entries pre-picked from its arguments. onActivityCreated loads and
 * sorts the entries, counts them per initial letter into a SectionCountIndexer, and builds a
 * TagContactAdapter over the sorted list. The search box swaps in a filtered adapter, and the
 * letter bar jumps to a section. The adapter reports picks back through addToBeanList and
 * removeToBeanList, which keep pickedIds and pickedBeans in step. The picked ids survive
 * recreation through the saved-state bundle.
 */
package com.zalrotra.bluebean.activity.contactpicker.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.SectionCountIndexer;
import com.zalrotra.bluebean.activity.im.BlankListView;
import com.zalrotra.bluebean.activity.tag.adapter.TagContactAdapter;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.utils.PinyinUtils;
import com.zalrotra.bluebean.widget.BladeView;
import com.zalrotra.bluebean.widget.PinnedHeaderListView;
import com.zalrotra.bluebean.widget.drawer.TipsView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BoxPickerFragment extends
		ContactPickerFragment2<ContactSlim> {

	/** 内容列表 */
	private PinnedHeaderListView listView;

	/** 字母列表 */
	private BladeView letterBar;

    /** 搜索层 */
	private EditText searchBox;
	private LinearLayout emptyTip;

	/** 索引器 */
	private SectionCountIndexer indexer;

	/** 分区数量 */
	private int[] sectionCounts;

	/** 适配器 */
	private TagContactAdapter adapter;

	/** 字母 */
	private String[] sectionLetters = { "☆", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * Full sorted list the adapter starts from; null until showBoxes runs, and the search listener
	 * does nothing while it is null.
	 */
	private List<ContactSlim> sortedContacts = null;
	private List<ContactSlim> boxes = new ArrayList<ContactSlim>();

	public static BoxPickerFragment newInstance(List<ContactSlim> list) {
		BoxPickerFragment fragment = new BoxPickerFragment();
		Bundle args = new Bundle();
        // Copied into an ArrayList so the argument is Serializable, which also detaches it from
        // the caller's list.
        args.putSerializable("list", new ArrayList<ContactSlim>(list));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
    public List<ContactSlim> getBeanPicked() {
		// Returns a copy, so callers cannot change the internal picked list.
		return new ArrayList<ContactSlim>(pickedBeans);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickedIds = new HashSet<String>();
        // Restores the ids saved by onSaveInstanceState under the same key.
        if (savedInstanceState != null && savedInstanceState.getStringArrayList("list") != null) {
            pickedIds.addAll(savedInstanceState.getStringArrayList("list"));
        }
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putStringArrayList("list", new ArrayList<String>(pickedIds));
	}

    @Override
    public void onInflate(Activity activity, AttributeSet attrs,
    		Bundle savedInstanceState) {
    	super.onInflate(activity, attrs, savedInstanceState);
    	try {
            // If the bundle or its list is null, the exception is printed and pickedIds keeps
            // whatever it held before.
            pickedIds = new HashSet<String>(savedInstanceState.getStringArrayList("list"));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_boxpicker, null);
		// --初始化视图
		listView = (PinnedHeaderListView) rootView
				.findViewById(R.id.mListView2);
		letterBar = (BladeView) rootView
				.findViewById(R.id.mLetterListView2);
		searchBox = (EditText) rootView
				.findViewById(R.id.tag_search_et);

    	emptyTip = (LinearLayout) rootView
                .findViewById(R.id.thetipdialog);
    	emptyTip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isAdded()) {
					activity.hiddenKb(null);
				}
			}
		});
		//--搜索框
		searchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (sortedContacts != null) {
					
					// Empty text rebuilds the indexer and adapter over the full sorted list
					// instead of filtering.
					if (s.toString().equals("")) {
						initIndexerBox(sortedContacts);
						adapter = new TagContactAdapter(getActivity(), BoxPickerFragment.this,
								indexer, sortedContacts, sortedContacts);
						listView.setAdapter(adapter);
					} else {
						if (adapter != null) {
							// The filter result arrives through this callback, which re-indexes
							// the filtered list and installs a new adapter that still knows the
							// full list.
							adapter.setFilderListener(new TagContactAdapter.PickerCallback() {
								
								@Override
								public void set(List<ContactSlim> list) {
									initIndexerBox(list);
									adapter = new TagContactAdapter(getActivity(), BoxPickerFragment.this,
									 		indexer, list, sortedContacts);
									listView.setAdapter(adapter);
								}
							});
							adapter.getFilter().filter(s.toString());
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		// 字母列表触摸监听
		letterBar
				.setOnItemClickListener(new BladeView.OnItemClickListener() {
					@Override
					public void onItemClick(String s) {
						if (s != null) {
							// 获得该字母首次出现的位置
							int section = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ"
									.indexOf(s);

							int position = indexer
									.getPositionForSection(section);
							if (position != -1) {
								// Header views occupy the first list positions, so the adapter
								// position is shifted past them.
								if (listView.getHeaderViewsCount() > 0) {
									position += listView
											.getHeaderViewsCount();
								}
								listView.setSelection(position);
							}
						}
					}
				});

		//---联系人点击回调
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter toggles the pick and calls back into addToBeanList or
				// removeToBeanList.
				adapter.setSelected(position);
			}
		});
		
		//---  联系人空白处点击回调
		listView.setOnTouchInvalidPositionListener(new BlankListView.OnTouchInvalidPositionListener() {
			
			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				if (isAdded()) {
					activity.hiddenKb(null);
				}
				return false;
			}
		});

		return rootView;
	}
	
	/**
	 * Ids and beans are added together so getContactsPicked and getBeanPicked stay consistent.
	 */
	public void addToBeanList(ContactSlim bean) {
		pickedIds.add(bean.getcId());
		pickedBeans.add(bean);
	}
	
	public void removeToBeanList(ContactSlim bean) {
		pickedIds.remove(bean.getcId());
		pickedBeans.remove(bean);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new TipsView(getActivity()).setTip(
				getString(R.string.Tp_nownocontact))
				.attachTo(emptyTip);
		// These entries start out picked; addUid belongs to the parent class.
		List<ContactSlim> list = (ArrayList<ContactSlim>)getArguments().getSerializable("list");
		for (ContactSlim sc : list) {
			pickedBeans.add(sc);
			pickedIds.add(sc.getcId());
			addUid(sc.getuId());
		}
			boxes = BoxOperations.getBoxsPer(getActivity()
					.getContentResolver());

		// A null result becomes an empty list so showBoxes takes its empty-list path.
		if (boxes == null) {
			boxes = new ArrayList<ContactSlim>();
		}
		showBoxes(boxes);
		// --列表滚动改变事件
		listView.setOnScrollListener(adapter);
		listView.setPinnedHeaderView(LayoutInflater.from(getActivity())
				.inflate(R.layout.item_list_box_item, listView, false));
	}
	
	@Override
	public List<String> getContactsPicked() {
		// Clearing the search fires onTextChanged, which restores the unfiltered list before the
		// ids are returned.
		searchBox.setText("");
		return new ArrayList<String>(pickedIds);
	}

	/**
	 * Counts entries per initial letter the same way as initIndexer; used for filtered search
	 * results.
	 */
	public void initIndexerBox(List<ContactSlim> list) {
		String firstLetter;

		sectionCounts = new int[this.sectionLetters.length];

		for (ContactSlim temp : list) {
			firstLetter = "#";
			try {
				// Any exception from the Pinyin lookup leaves the entry under "#", which is
				// counted in section 0.
				firstLetter = PinyinUtils.getFirstChinese2(temp.getName());
			} catch (Exception e) {
				firstLetter = "#";
			}
			int section = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(firstLetter);
			sectionCounts[section]++;
		}

		indexer = new SectionCountIndexer(this.sectionLetters,
				sectionCounts);
		
		
	}
	
	private void showBoxes(List<ContactSlim> list) {
		if (list == null) {
			letterBar.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
		} else {
			// An empty list hides the list and letter bar but still builds an empty adapter, so
			// later code always has an adapter.
			if (list.size() <= 0) {
				letterBar.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.INVISIBLE);
			} else {
				letterBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
			}
			// The counts come from the unsorted list; the counts are the same for any order.
			initIndexer(list);
			List<ContactSlim> beans = list;
			List<ContactSlim> sortedList = PinyinUtils.sortForSlimContact(beans);
			
			// Copies the sorted result into a new list that becomes sortedContacts, so the
			// adapter's list is owned here.
			List<ContactSlim> listCheck = new ArrayList<ContactSlim>();
			for (ContactSlim bean : sortedList) {
				listCheck.add(bean);
			}
			
			sortedContacts = listCheck;
			adapter = new TagContactAdapter(getActivity(), this,
					indexer, sortedContacts, sortedContacts);
			listView.setAdapter(adapter);

			// The empty tip shows only when the adapter has no rows.
			if (adapter.getCount() <= 0) {
				emptyTip.setVisibility(View.VISIBLE);
			} else {
				emptyTip.setVisibility(View.GONE);
			}

			adapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * 得到分区索引
	 */
	public void initIndexer(List<ContactSlim> list) {
		String firstLetter;

		// A fresh array per call, so counts from an earlier list never carry over.
		sectionCounts = new int[this.sectionLetters.length];

		for (ContactSlim contact : list) {
			firstLetter = "#";
			try {
				firstLetter = PinyinUtils.getFirstChinese2(contact
						.getName());
			} catch (Exception e) {
				firstLetter = "#";
			}
			int section = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(firstLetter);
			sectionCounts[section]++;
		}

		indexer = new SectionCountIndexer(this.sectionLetters,
				sectionCounts);
	}

}
