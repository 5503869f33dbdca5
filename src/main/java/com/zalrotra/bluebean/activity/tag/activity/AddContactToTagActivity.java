/*
 * Lets the user pick contacts and returns them to the caller. afterInit loads contacts from
 * BoxOperations, and showContacts sorts them, wraps each in a ContactSlimCheckBox and pre-checks
 * those already in AppGlobals.contactSlims. It then hands them with a letter indexer to a
 * ContactPickerAdapter. Tapping a row toggles it in the adapter and adds or removes an avatar chip
 * in selectedContainer, and tapping a chip unselects it. Typing filters through the adapter's
 * filter, and each result rebuilds the indexer and adapter. The done button writes the adapter's
 * selection back to AppGlobals.contactSlims and finishes with RESULT_OK.
 */
package com.zalrotra.bluebean.activity.tag.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.SectionCountIndexer;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseActivity;
import com.zalrotra.bluebean.activity.tag.adapter.ContactPickerAdapter;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.tag.ContactSlimCheckBox;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.PinyinUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.BladeView;
import com.zalrotra.bluebean.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人添加页
 */
public class AddContactToTagActivity extends TopBackBaseActivity {

    private PinnedHeaderListView contactListView;
    private BladeView indexBar;
    private View tipView;
    private ContactPickerAdapter adapter;
    private SectionCountIndexer indexer;
    private LayoutInflater inflater;
    private LinearLayout selectedContainer;
    /**
     * Maps a contact id to its chip view, so a row tap can find and remove the chip, and so
     * createSelectedView never builds a second chip for the same id.
     */
    private HashMap<String, View> selectedViews;
    private EditText searchEdit;

    @Override
    protected void initData() {
	// The layout must be set here so that the findViewById lookups in initBodyViews find their
	// views.
	setContentView(R.layout.tag_activity_picker);
    }

    @Override
    protected void bindTopBar() {

	titleText.setText(getResources().getString(R.string.choose_member));
	rightButton.setText(getResources().getString(R.string.done));

    }

    @Override
    protected void initBodyViews() {

	contactListView = (PinnedHeaderListView) findViewById(R.id.mListView);
	indexBar = (BladeView) findViewById(R.id.mLetterListView);
	selectedContainer = (LinearLayout) findViewById(R.id.selected_photos_container);
	searchEdit = (EditText) findViewById(R.id.tag_search_et);
	tipView = findViewById(R.id.tip_text);

    }

    @Override
    protected void bindListeners() {
	//搜索监听
	searchEdit.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int arg1, int arg2,
		    int arg3) {
		// Text typed before the contacts have loaded is ignored.
		if (checkBoxContacts == null) {
		    return;
		}
		// An empty query rebuilds the indexer and adapter over the full list, which is passed both
		// as the shown rows and as the complete list.
		if (s.toString().equals("")) {
		    initIndexerBox(checkBoxContacts);
		    adapter = new ContactPickerAdapter(
			AddContactToTagActivity.this, indexer,
			checkBoxContacts, checkBoxContacts);
		    contactListView.setAdapter(adapter);
		} else {
		    if (adapter == null)
			return;

		    // The filtered adapter gets an indexer rebuilt for the filtered rows and still gets the
		    // full list as its second argument.
		    adapter.setFilderListener(new ContactPickerAdapter.ItemsListener() {

			@Override
			public void set(List<ContactSlimCheckBox> data) {

			    initIndexerBox(data);
			    adapter = new ContactPickerAdapter(
					AddContactToTagActivity.this, indexer, data,
					checkBoxContacts);
			    contactListView.setAdapter(adapter);

			}
		    });
		    // The listener is registered just before filtering so that the filter result reaches
		    // it and replaces the adapter.
		    adapter.getFilter().filter(s.toString());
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
	// 顶部功能栏
	backImage.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		AddContactToTagActivity.this.finish();
	    }
	});
	rightButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// The selection goes back through the shared AppGlobals.contactSlims, which showContacts
		// also reads to pre-check rows on the next visit.
		AppGlobals.contactSlims = adapter.getSelected();
		setResult(RESULT_OK);
		finish();

	    }
	});

	indexBar.setOnItemClickListener(new BladeView.OnItemClickListener() {

	    @Override
	    public void onItemClick(String s) {
		if (s != null) {
		    // Maps the tapped letter to its section, for example "B" gives 2. The -1 check skips
		    // scrolling, and header views are added because list positions count them.
		    int section = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(s);
		    int i = indexer.getPositionForSection(section);
		    if (i != -1) {
			if (contactListView.getHeaderViewsCount() > 0) {
			    i += contactListView.getHeaderViewsCount();
			}
			contactListView.setSelection(i); // 设置选中项
		    }
		}

	    }
	});
	contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// After the adapter toggles the row, the chip map decides the direction: an existing chip
		// is removed, otherwise a new one is inserted at index 0 so the newest appears first.
		adapter.setSelected(position);
		ContactSlimCheckBox item = null;
		if (adapter.getItem(position) != null
			&& adapter.getItem(position) instanceof ContactSlimCheckBox) {
		    item = (ContactSlimCheckBox) adapter.getItem(position);
		}

		if (item != null) {
		    View selectedView = selectedViews.get(item.getcId());
		    if (selectedView != null) {
			selectedViews.remove(item.getcId());
			selectedContainer.removeView(selectedView);
			// The tip is shown again only once the last chip is gone.
			if (selectedContainer.getChildCount() > 0) {

			} else {
			    tipView.setVisibility(View.VISIBLE);
			}

		    } else {
			selectedContainer.addView(createSelectedView(item), 0);
			tipView.setVisibility(View.GONE);
		    }
		}
	    }
	});

    }

    @Override
    protected void initFragments() {

	inflater = LayoutInflater.from(this);
	// Created here because createSelectedView and the row listener both use it.
	selectedViews = new HashMap<String, View>();
    }
    /**
     * 加载联系人并匹配选过的联系人
     */
    @Override
    protected void afterInit() {
	contacts = BoxOperations.getBoxsPer(getContentResolver());
	// A null result becomes an empty list, so showContacts hides the list and the index bar
	// instead of failing.
	if (contacts == null) {
	    contacts = new ArrayList<ContactSlim>();
	}
	showContacts(contacts);
	// Runs after showContacts, because that call creates the adapter registered here as the scroll
	// listener.
	contactListView.setOnScrollListener(adapter);
	contactListView.setPinnedHeaderView(LayoutInflater.from(
		getApplicationContext()).inflate(R.layout.item_list_box_item,
		contactListView, false));
    }

    /**
     * 联系人数据
     */
    private List<ContactSlimCheckBox> checkBoxContacts = null;

    /**
     * 原始联系人列表
     */
    private List<ContactSlim> contacts = new ArrayList<ContactSlim>();

    /**
     * 显示联系人
     * @param contactSlims
     */
    private void showContacts(List<ContactSlim> contactSlims) {
	if (contactSlims == null) {
	    indexBar.setVisibility(View.INVISIBLE);
	    contactListView.setVisibility(View.INVISIBLE);
	} else {
	    // An empty list still gets an empty adapter, but the list and index bar stay hidden.
	    if (contactSlims.size() <= 0) {
		indexBar.setVisibility(View.INVISIBLE);
		contactListView.setVisibility(View.INVISIBLE);
	    } else {
		indexBar.setVisibility(View.VISIBLE);
		contactListView.setVisibility(View.VISIBLE);
	    }

	    // Section counts do not depend on order, so they can be taken before sorting.
	    initIndexer(contactSlims);
	    contactSlims = PinyinUtils.sortForSlimContact(contactSlims);
	    List<ContactSlimCheckBox> boxContacts = new ArrayList<ContactSlimCheckBox>();
	    for (ContactSlim c : contactSlims) {
		boxContacts.add(new ContactSlimCheckBox(c));
	    }
	    checkBoxContacts = boxContacts;
	    // Pre-checks each contact whose id appears in the earlier selection and gives it a chip.
	    // The break stops at the first match.
	    for (ContactSlimCheckBox sc : checkBoxContacts) {
		if (AppGlobals.contactSlims != null) {					
		    for (ContactSlim sc2 : AppGlobals.contactSlims) {
		        if(sc2.getcId().equals(sc.getcId())){				
				sc.setChecked(true);
				selectedContainer.addView(createSelectedView(sc), 0);
				tipView.setVisibility(View.GONE);
				break;
		        }
		    }
		}
	    }
	    adapter = new ContactPickerAdapter(AddContactToTagActivity.this,
		    indexer, checkBoxContacts, checkBoxContacts);
	    contactListView.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	}
    }
    private int[] letterCounts;
    /**
     * Holds the section labels, with slot 0 labelled "☆". The lookup string below puts "#" at
     * index 0, so names with no letter are counted under it.
     */
    private String[] indexLetters = { "☆", "A", "B", "C", "D", "E", "F", "G",
	    "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
	    "U", "V", "W", "X", "Y", "Z" };

    /**
     * 初始化索引
     * @param contacts
     */
    public void initIndexer(List<ContactSlim> contacts) {
	// Counts contacts per first letter. For example, names starting A, A and B give
	// letterCounts[1]=2 and letterCounts[2]=1. A PinyinUtils failure leaves "#" and counts the
	// name in slot 0.
	letterCounts = new int[indexLetters.length];
	String b;
	for (ContactSlim c : contacts) {
	    b = "#";
	    try {
		b = PinyinUtils.getFirstChinese2(c.giveName());
	    } catch (Exception e) {
	    }

	    int section = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(b);
	    letterCounts[section] = (1 + letterCounts[section]);
	}

	indexer = new SectionCountIndexer(indexLetters, letterCounts);
    }
    /**
     * 初始化索引
     * @param contacts
     */
    public void initIndexerBox(List<ContactSlimCheckBox> contacts) {
	// Same counting for checkbox rows, reading getName instead of giveName, and used for the full
	// list and for filter results.
	letterCounts = new int[indexLetters.length];
	String b;
	for (ContactSlim c : contacts) {
	    b = "#";
	    try {
		b = PinyinUtils.getFirstChinese2(c.getName());
	    } catch (Exception e) {
	    }
	    int section = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(b);
	    letterCounts[section] = (1 + letterCounts[section]);
	}

	indexer = new SectionCountIndexer(indexLetters, letterCounts);
    }

    /**
     * 已选联系人展示
     * @param data
     * @return
     */
    private View createSelectedView(ContactSlim data) {
	if (data != null) {
	    final String cid = data.getcId();
	    // Returns the existing chip for an already selected id, so one contact never gets two
	    // chips.
	    if (selectedViews.get(data.getcId()) != null) {
		return selectedViews.get(data.getcId());
	    }
	    final View view = inflater.inflate(R.layout.item_mem, null);
	    ImageView image = (ImageView) view.findViewById(R.id.ivgrid);
	    String picassoStr = null;
	    try{
	    	picassoStr = data.getAvator();
		// The background is chosen from the uId, or from a random string when uId is null.
		image.setBackgroundResource(ResourceUtils.resourceId(data.getuId() == null ? ""+Math.random():data
				.getuId()));
	    }catch(Exception e) {
	    	e.printStackTrace();
	    }finally{
	    	// A missing or empty avatar path becomes a non-empty string, because Picasso's load
	    	// rejects an empty path. A real path is appended to the fixed server base.
	    	if(picassoStr == null || picassoStr.isEmpty()){
	    		picassoStr = "noUrl";
	    	}else{
	    		picassoStr="https://app-server.example:9443"+picassoStr;
	    	}
	    }
	    Picasso.with(this)
	    .load(picassoStr)
	    .placeholder(R.drawable.create_avatar_trans)
	    .transform(new CircleTransform())
	    .into(image);
	    TextView name = (TextView) view.findViewById(R.id.name_grid);
	    String namestr = data.getName();
	    if(namestr == null){
	    	namestr = "无名氏"; 
	    }
	    name.setText(namestr);
	    // The contact id is stored as the tag so that the click handler can read it back.
	    view.setTag(cid);
	    view.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

		    // A chip tap unselects the id in the adapter, removes the chip and its map entry, and
		    // shows the tip when no chips remain.
		    if (view.getTag() != null && view.getTag() instanceof String) {
			final String cid = (String) view.getTag();
			adapter.setUnSelected(cid);
			selectedContainer.removeView(view);
			if (selectedContainer.getChildCount() <= 0) {
			    tipView.setVisibility(View.VISIBLE);
			}
			selectedViews.remove(cid);
		    }
		}
	    });
	    selectedViews.put(cid, view);
	    return view;
	}
	return null;
    }
}
