/*
 * Lets the user check device contacts in an alphabetical list with pinned section headers and a
 * letter index bar. onActivityCreated loads every local contact. showContacts counts them per
 * first letter, sorts them, wraps each in a check-state bean that starts checked when its native
 * record id was passed to newInstance, and installs a ProxyPickerAdapter. Typing in the search box
 * swaps in a filtered adapter with its own letter counts, and clearing the box restores the full
 * list. contacts is the full list that every adapter gets as its second list, and indexer is the
 * shared index read by each new adapter and by the index bar.
 */
package com.zalrotra.bluebean.activity.contactpicker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.im.BlankListView;
import com.zalrotra.bluebean.activity.tag.adapter.ProxyPickerAdapter;
import com.zalrotra.bluebean.adapter.SectionCountIndexer;
import com.zalrotra.bluebean.contact.ContactRepository;
import com.zalrotra.bluebean.entity.ContactProxyWithCheckStateBean;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.utils.PinyinUtils;
import com.zalrotra.bluebean.widget.BladeView;
import com.zalrotra.bluebean.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class ContactPickerFragment extends Fragment {

    /**
     * Replaced whenever the search text changes or contacts reload. Listeners read this field each
     * time, so they reach the latest adapter.
     */
    private ProxyPickerAdapter contactAdapter;
    private PinnedHeaderListView contactList;

    private BladeView indexBar;

    /**
     * The full, sorted contact list with check states; filtered adapters still receive it as their
     * second list.
     */
    private List<ContactProxyWithCheckStateBean> contacts = new ArrayList<ContactProxyWithCheckStateBean>();
    /**
     * Replaced in showContacts by the ids from the arguments.
     */
    private List<String> selectedIds = new ArrayList<String>();

    private EditText searchEdit;

    /**
     * Passes the ids to pre-check under the "list" key, where showContacts reads them back.
     */
    public static ContactPickerFragment newInstance(List<String> idlist) {
        ContactPickerFragment fragment = new ContactPickerFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("list", (ArrayList<String>) new ArrayList(idlist));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, null);

        contactList = (PinnedHeaderListView) view.findViewById(R.id.mListView3);
        indexBar = (BladeView) view.findViewById(R.id.mLetterListView3);
        searchEdit = (EditText) view.findViewById(R.id.tag_search_et);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            // An empty box rebuilds the index and an adapter over all contacts. Other text runs
            // the current adapter's filter, whose listener rebuilds the index for the matches and
            // installs a new adapter over them. Until an adapter exists, non-empty text does
            // nothing.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contacts != null)
                    if (s.toString().equals("")) {
                        // 搜索框清空时显示全部数据
                        initIndexerForRows(contacts);
                        contactAdapter = new ProxyPickerAdapter(getActivity(), indexer, contacts, contacts);
                        contactList.setAdapter(contactAdapter);
                    } else if (contactAdapter != null) {
                        // 找到所有数据并且做出匹配
                        contactAdapter.setFilderListener(new ProxyPickerAdapter.ProxyItemsListener() {
                            @Override
                            public void set(List<ContactProxyWithCheckStateBean> list) {
                                initIndexerForRows(list);
                                contactAdapter = new ProxyPickerAdapter(getActivity(), indexer, list, contacts);
                                contactList.setAdapter(contactAdapter);
                            }
                        });
                        contactAdapter.getFilter().filter(s.toString());
                    }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        indexBar.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                if (s != null) {
                    // The letter's position in "#A…Z" is its section number, so "#" is section 0,
                    // which sectionLetters labels "☆".
                    int section = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(s); // 得到s指定的数据在字符串中的位置
                    int position = indexer.getPositionForSection(section);// 根据字母的位置获取标题的位置
                    if (position != -1) {
                        // Header views sit before the data rows, so the position is shifted by
                        // their count before scrolling.
                        if (contactList.getHeaderViewsCount() > 0)
                            position += contactList.getHeaderViewsCount();
                        contactList.setSelection(position);
                    }
                }
            }
        });
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                contactAdapter.setSelected(position);
            }
        });

        // Touching blank list space hides the soft keyboard; isAdded guards getActivity, which
        // returns null after the fragment is detached.
        contactList.setOnTouchInvalidPositionListener(new BlankListView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int i) {
                if (isAdded()) {
                    InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(contactList.getWindowToken(), 0);
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // An adapter over the still-empty contacts, with a null indexer, is set first, and
        // showContacts replaces it when the load returns a list. The scroll listener is attached
        // after showContacts, so it is the adapter finally installed.
        super.onActivityCreated(savedInstanceState);
        long timeBefore;
        timeBefore = System.currentTimeMillis();
        List<LocalContactProxy> cfasts = ContactRepository.getAllContactProxyFast(getActivity());
        contactAdapter = new ProxyPickerAdapter(getActivity(), indexer, contacts, contacts);
        contactList.setAdapter(contactAdapter);
        showContacts(cfasts);
        contactList.setOnScrollListener(contactAdapter);
        contactList.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.item_list_box_item, contactList, false));
    }

    /**
     * Clearing the search first runs the watcher's empty-text branch, so getSelected reads an
     * adapter over all contacts rather than a filtered one. If it throws, an empty list is
     * returned.
     */
    public List<LocalContactProxy> getContactsPicked() {
        searchEdit.setText("");
        List<LocalContactProxy> result = new ArrayList<LocalContactProxy>();
        try {
            result = contactAdapter.getSelected();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /** Counts the letter index over the rows a list shows, e.g. a search's matches. */
    private void initIndexerForRows(List<ContactProxyWithCheckStateBean> rows) {
        List<LocalContactProxy> proxies = new ArrayList<LocalContactProxy>();
        for (ContactProxyWithCheckStateBean cpb : rows) proxies.add(cpb.getCproxy());
        initIndexerBox(proxies);
    }

    /**
     * Counts contacts per section from the first character that PinyinUtils.getFirstChinese2 gives
     * for the display name. A missing profile or name, or any exception, counts as "#". Example:
     * names resolving to "#", "A", "A" leave sectionCounts[0]=1 and sectionCounts[1]=2.
     */
    public void initIndexerBox(List<LocalContactProxy> localContacts) {
        sectionCounts = new int[sectionLetters.length];

        for (LocalContactProxy contact : localContacts) {
            String firstCharacter = "#";
            try {
                firstCharacter = PinyinUtils.getFirstChinese2(contact.getProfile().getName().getDefaultDisplayName());
            } catch (Exception exception) {}
            int index = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(firstCharacter);
            sectionCounts[index]++;
        }

        indexer = new SectionCountIndexer(sectionLetters, sectionCounts);
    }

    /**
     * Labels line up by position with "#ABCDEFGHIJKLMNOPQRSTUVWXYZ", with "☆" labelling the "#"
     * slot; both have 27 entries.
     */
    private String[] sectionLetters = {"☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Rebuilt by both counting methods. Each adapter gets the indexer current when it is built,
     * while the index bar reads this field at tap time.
     */
    private SectionCountIndexer indexer;
    private int[] sectionCounts;

    /**
     * A null list hides both views and keeps the adapter from onActivityCreated. An empty list
     * also hides them but still builds an empty adapter. Counting happens before sorting because
     * per-section counts do not depend on order.
     */
    private void showContacts(List<LocalContactProxy> list) {
        long timeafter = 0;
        long timeCost = 0;
        if (list == null) {
            indexBar.setVisibility(View.INVISIBLE);
            contactList.setVisibility(View.INVISIBLE);

        } else {
            if (list.size() <= 0) {
                indexBar.setVisibility(View.INVISIBLE);
                contactList.setVisibility(View.INVISIBLE);
            } else {
                indexBar.setVisibility(View.VISIBLE);
                contactList.setVisibility(View.VISIBLE);
            }

            initIndexer(list);
            timeafter = System.currentTimeMillis();
            // PinyinUtils.sortForContactProxy sets the display order, and the check-state beans
            // follow it.
            List<LocalContactProxy> list1 = PinyinUtils.sortForContactProxy(list);
            timeCost = System.currentTimeMillis() - timeafter;

            timeafter = System.currentTimeMillis();
            if (contacts == null) {
                contacts = new ArrayList<ContactProxyWithCheckStateBean>();
            }
            contacts.clear();
            selectedIds = getArguments().getStringArrayList("list");
            for (int i = 0; i < list1.size(); i++) {
                ContactProxyWithCheckStateBean cpb = new ContactProxyWithCheckStateBean();
                cpb.setCproxy(list1.get(i));
                cpb.setChecked(false);
                // A contact is checked when its native record id equals any passed id; the scan
                // stops at the first match.
                for (String selectedId : selectedIds) {
                    if (cpb.getCproxy().getNativeRecordId().equals(selectedId)) {
                        cpb.setChecked(true);
                        break;
                    }
                }
                contacts.add(cpb);
            }
            timeCost = System.currentTimeMillis() - timeafter;

            // A new adapter takes the indexer just built, because the one from onActivityCreated
            // was created before that indexer existed.
            contactAdapter = new ProxyPickerAdapter(getActivity(), indexer, contacts, contacts);
            contactList.setAdapter(contactAdapter);
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same counting as initIndexerBox, applied to the full loaded list passed in by showContacts.
     */
    public void initIndexer(List<LocalContactProxy> localContacts) {
        long timeafter = System.currentTimeMillis();
        sectionCounts = new int[sectionLetters.length];

        for (LocalContactProxy contact : localContacts) {
            String firstCharacter = "#";
            try {
                firstCharacter = PinyinUtils
                        .getFirstChinese2(contact.getProfile().getName().getDefaultDisplayName());
            } catch (Exception exception) {}
            int index = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(firstCharacter);
            sectionCounts[index]++;
        }

        indexer = new SectionCountIndexer(sectionLetters, sectionCounts);

        long timeCost = System.currentTimeMillis() - timeafter;
    }
}
