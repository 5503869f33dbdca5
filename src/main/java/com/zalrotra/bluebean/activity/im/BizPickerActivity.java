/*
 * Shows a picker list of local contacts and business cards, with pinned section headers, a letter
 * side bar and a search box. afterInit loads both lists, turns each business card into a
 * ContactSlim and calls refreshList. refreshList builds a section indexer and either creates the
 * adapter or resets it. Typed text goes to the adapter's filter, whose listener feeds the filtered
 * lists back into refreshList without rebuilding the adapter; clearing the text rebuilds it from
 * the full lists. The side bar and the indexer share one letter order, so a tapped letter maps to
 * a list position.
 */
package com.zalrotra.bluebean.activity.im;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.ContactSelectAdapter;
import com.zalrotra.bluebean.adapter.SectionCountIndexer;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseActivity;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.JobProxy;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.utils.PinyinUtils;
import com.zalrotra.bluebean.widget.BladeView;
import com.zalrotra.bluebean.widget.PinnedHeaderListView;
import com.zalrotra.bluebean.widget.drawer.TipsView;

import java.util.ArrayList;
import java.util.List;

public class BizPickerActivity extends TopBackBaseActivity {
	private PinnedHeaderListView listView;
	private BladeView letterListView;
	private EditText searchEditText;
	private ContactSelectAdapter adapter;
	private SectionCountIndexer indexer;
	private TipsView tipDrawer;
	private LinearLayout tipDialogLayout;

	/**
	 * Contacts loaded in afterInit and sorted by pinyin; shown again in full when the search text
	 * is cleared.
	 */
	private List<ContactSlim> contacts = new ArrayList<ContactSlim>();
	/**
	 * Business cards converted to ContactSlim rows; their count fills section 0 of the indexer.
	 */
	private List<ContactSlim> bizCards = new ArrayList<ContactSlim>();

	private int[] sectionCounts;

	/**
	 * Section labels in indexer order; entry i matches character i of the lookup string used in
	 * initIndexer and the side bar handler, where "#" takes the "☆" slot.
	 */
	private String[] sectionLetters = {"我","☆","A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q","R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	@Override
	protected void initData() {
		setContentView(R.layout.im_activity_bizpicker);
	}

	@Override
	protected void bindTopBar() {
		this.titleText.setText(getString(R.string.HSTR_SEND_CARD));
		this.rightButton.setText(getString(R.string.finish));
	}

	@Override
	protected void initBodyViews() {
		this.listView = (PinnedHeaderListView) findViewById(R.id.mListView);
		this.letterListView = (BladeView) findViewById(R.id.mLetterListView);
		searchEditText = (EditText) findViewById(R.id.tag_search_et);
		tipDialogLayout = (LinearLayout) findViewById(R.id.thetipdialog);
	}

	@Override
	protected void bindListeners() {

		this.searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				List<ContactSlim> temp = new ArrayList<ContactSlim>();
				temp.addAll(contacts);
				temp.addAll(bizCards);
				if (temp != null) {
					// An empty query rebuilds the adapter from the full lists instead of
					// filtering, so the indexer and headers are rebuilt too.
					if (s.toString().equals("")) {
						refreshList(true, contacts, bizCards);
					} else {
						if (adapter != null) {
							adapter.getFilter().filter(s.toString());
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,                                   int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		this.backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.letterListView.setOnItemClickListener(new BladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				if (s != null) {
					// Example: tapping "C" gives section 4, the same slot that initIndexer counts
					// names starting with "C" into.
					int section = "我#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(s);
					int position = indexer.getPositionForSection(section);
					if (position != -1) {
						// Header rows sit before the adapter rows, so their count is added to land
						// on the right row.
						if (listView.getHeaderViewsCount() > 0)
							position += listView.getHeaderViewsCount();
						listView.setSelection(position);
					}

				}
			}
		});

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}
		});

	}

	@Override
	protected void initFragments() {
		tipDrawer = new TipsView(BizPickerActivity.this)
				.setTip(getString(R.string.Tp_nownocontact))
				.attachTo(tipDialogLayout, false);
	}

	@Override
	protected void afterInit() {
		// A null result from the loader is treated as no contacts, so the sort and the later code
		// always get a list.
		contacts = BoxOperations.getBoxsNew(getContentResolver());
		if(contacts==null){
			contacts = new ArrayList<ContactSlim>();
		}
		contacts = PinyinUtils.sortForSlimContact(contacts);

		bizCards = new ArrayList<ContactSlim>();
		List<BizCardProxy> tempbizs = getBizcards();
		if(tempbizs!=null){
			for(BizCardProxy b : tempbizs){
				ContactSlim cs = new ContactSlim();
				cs.setbId(b.getId());
				cs.setAvator(b.givePhoto());
				cs.setName(Profile.giveName(b.getProfile()));
				// Without a profile the card gets no job, while its name still comes from
				// Profile.giveName.
				if(b.getProfile()!=null)
				cs.setJob(new JobProxy(b.getProfile().getJob()));
				bizCards.add(cs);
			}
		}

		refreshList(true, contacts, bizCards);

		// Set after refreshList because the adapter is created there; before that call it would
		// still be null.
		listView.setOnScrollListener(adapter);
		listView.setPinnedHeaderView(LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.item_list_box_item, listView, false));
	}

	private void refreshList(boolean reset, List<ContactSlim> contact, List<ContactSlim> bizs) {
		if (contact == null)
			contact = new ArrayList<ContactSlim>();
		if (bizs == null)
			bizs = new ArrayList<ContactSlim>();

		List<ContactSlim> temp = new ArrayList<ContactSlim>();
		temp.addAll(contact);
		temp.addAll(bizs);
		// The tip view attached in initFragments shows only when both lists are empty.
		if (temp.size() <= 0)
			tipDialogLayout.setVisibility(View.VISIBLE);
		else
			tipDialogLayout.setVisibility(View.GONE);

		indexer = initIndexer(contact,bizs.size());

		// reset is true on load and when the search is cleared; filter results pass false, so the
		// existing adapter is reset in place and its filter keeps its state.
		if (adapter == null || reset) {
			adapter = new ContactSelectAdapter(this, indexer, bizs, contact);
			listView.setAdapter(adapter);
			adapter.setFilderListener(new ContactSelectAdapter.FilterListener() {
				@Override
				public void set(List<ContactSlim> data, List<ContactSlim> biz) {
					refreshList(false, data, biz);
				}
			});
			adapter.notifyDataSetChanged();
		} else {
			adapter.reset(contact, bizs,indexer);
		}

	}

	/**
	 * Counts each contact into the section of its first pinyin letter, then puts the business-card
	 * count in section 0. Example: with 2 cards and contacts whose letters come back as "A", "A"
	 * and "C", the counts start 2, 0, 2, 0, 1.
	 */
	public SectionCountIndexer initIndexer(List<ContactSlim> l,int count) {
		sectionCounts = new int[sectionLetters.length];
		for (ContactSlim c : l) {
			String firstCharacter = "#";
			// If the pinyin lookup throws, the contact is counted in the "#" section.
			try {
				firstCharacter = PinyinUtils.getFirstChinese2(c.getName());
			} catch (Exception e) {
			}
			int index = "我#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(firstCharacter);
			sectionCounts[index]++;
		}
		// the first section holds the business cards
		sectionCounts[0]=count;
		return new SectionCountIndexer(sectionLetters, sectionCounts);
	}


}
