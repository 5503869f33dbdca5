/*
 * Lets the user pick members circle by circle. It fetches the user's circles into one list, and
 * tapping a circle loads that circle's members into a sliding layer whose checkable rows add or
 * remove picks through the base class's addBean and removeBean. Picks start from the argument list
 * given to newInstance and from any saved ids, and the picked ids are written back when state is
 * saved. Member pages and adapters are cached per circle id, so reopening a circle reuses its
 * adapter instead of fetching again. currentCid ties the parts together: it drives the circle
 * highlight, pull-to-refresh and load-more, while one search box filters whichever member adapter
 * is current.
 */
package com.zalrotra.bluebean.activity.contactpicker.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.im.BlankListView;
import com.zalrotra.bluebean.adapter.FilterableListAdapter;
import com.zalrotra.bluebean.entity.CircleProxy;
import com.zalrotra.bluebean.entity.HistoryResult;
import com.zalrotra.bluebean.entity.MemberResult;
import com.zalrotra.bluebean.entity.MemberSlim;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.PinyinUtils2;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.SlidingLayer;
import com.zalrotra.bluebean.widget.XListView;
import com.zalrotra.bluebean.widget.drawer.TipsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CirclePickerFragment extends ContactPickerFragment2<MemberSlim>{

    private CircleListAdapter circleAdapter;
    private MemberListAdapter memberAdapter;
    /**
     * Shared with circleAdapter: loadCircles clears and refills this same list object, so the
     * adapter sees new circles after notifyDataSetChanged.
     */
    private List<CircleProxy> circles;
    private EditText searchEdit;
    private XListView circleList, memberList;
    private SlidingLayer slidingLayer;
    private LinearLayout tipLayout;
    /**
     * Kept so addSearchListener can detach the previous watcher before it attaches a new one.
     */
    private TextWatcher searchWatcher;

    /**
     * Count of members received so far for currentCid. It is sent as the start position of the
     * next request and reset to 0 on refresh.
     */
    private int offset = 0;
    private String currentCid;
    /**
     * Set when a page comes back shorter than the requested size; each member request's onEnd uses
     * it to switch load-more on or off.
     */
    private boolean noMoreData = false;
    /**
     * Latest page of members per circle id. makeAdapter treats a non-null entry as proof that
     * adapterCache already holds an adapter for that circle.
     */
    private Map<String, List<MemberSlim>> memberCache = new HashMap<String, List<MemberSlim>>();
    /**
     * Member adapter per circle id, stored whenever a page builds a new adapter and reused by
     * makeAdapter when memberCache has the id.
     */
    private Map<String, MemberListAdapter> adapterCache = new HashMap<String, MemberListAdapter>();


    /**
     * Returns a new list, so callers cannot change the base class's picked beans through it.
     */
    @Override
    public List<MemberSlim> getBeanPicked() {
        return new ArrayList<MemberSlim>(pickedBeans);
    }

    @Override
    public List<String> getContactsPicked() {
        return new ArrayList<String>(pickedIds);
    }

    /**
     * Copies the initial picks into an ArrayList so the Bundle can hold them as a Serializable;
     * onActivityCreated reads them back under the same "list" key.
     */
    public static CirclePickerFragment newInstance(List<MemberSlim> list) {
        CirclePickerFragment fragment = new CirclePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", (ArrayList<MemberSlim>) new ArrayList(list));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the picked ids under "list", the key that onCreate and onInflate read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pickedIds != null)
            outState.putStringArrayList("list", new ArrayList<String>(pickedIds));
    }

    /**
     * With no saved bundle or no saved list, the HashSet constructor or the lookup throws; the
     * exception is printed and pickedIds keeps its old value. onCreate, which runs later, assigns
     * a new set anyway.
     */
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        try {
            pickedIds = new HashSet<String>(savedInstanceState.getStringArrayList("list"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with any saved picks; onActivityCreated adds those from the arguments.
        pickedIds = new HashSet<String>();
        if (savedInstanceState != null && savedInstanceState.getStringArrayList("list") != null)
            pickedIds.addAll(savedInstanceState.getStringArrayList("list"));
    }

    /**
     * Only wires views and listeners. The adapters are created in onActivityCreated, so no list
     * has data yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_picker, null);
        searchEdit = (EditText) view.findViewById(R.id.tag_search_et);

        // Attached now so typing works before any members load; the watcher does nothing while
        // memberAdapter is null.
        addSearchListener();

        circleList = (XListView) view.findViewById(R.id.circlelist);
        slidingLayer = (SlidingLayer) view.findViewById(R.id.slidingLayerf);
        memberList = (XListView) view.findViewById(R.id.memberlist);
        tipLayout = (LinearLayout) view.findViewById(R.id.thetipdialog);
        // Both gestures reload currentCid, so they act on the circle opened last. Refresh restarts
        // from offset 0, and load-more continues from the running offset.
        memberList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadMembers(true, 50, currentCid);
            }

            @Override
            public void onLoadMore() {
                loadMembers(false, 50, currentCid);
            }
        });
        // Circles arrive in a single request, so only pull-to-refresh is handled and the footer is
        // hidden.
        circleList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadCircles();
            }

            @Override
            public void onLoadMore() {
            }
        });
        circleList.hideFooter();
        // Touches on blank list space, or on the tip area below, dismiss the soft keyboard.
        circleList.setOnTouchInvalidPositionListener(new BlankListView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int i) {
                hideKeyboard();
                return false;
            }
        });
        memberList.setOnTouchInvalidPositionListener(new BlankListView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int i) {
                hideKeyboard();
                return false;
            }
        });
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        return view;
    }

    /**
     * isAdded guards getActivity, which returns null once the fragment is detached. The window
     * token is taken from the activity's decor view.
     */
    private void hideKeyboard() {
        if (isAdded()) {
            View v = getActivity().getWindow().peekDecorView();
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Called by circle rows. The name is not used; the call forwards to makeAdapter(cid).
     */
    public void makeAdapter(String name, String cid) {
        makeAdapter(cid);
    }

    /**
     * Replacing the watcher instead of adding another keeps exactly one on searchEdit, since
     * loadMembers calls this after every successful page.
     */
    private void addSearchListener() {
        if (searchWatcher != null)
            searchEdit.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                // Reads the memberAdapter field on each keystroke, so the text goes to whichever
                // adapter is current.
                if (memberAdapter != null) {
                    memberAdapter.stringSet(s);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        searchEdit.addTextChangedListener(searchWatcher);
    }

    /**
     * Opens the member layer for a circle. A null or empty id shows an empty list, a cached id
     * reuses its adapter without a request, and any other id goes to loadMembers from offset 0,
     * which opens the layer on success. Setting currentCid and notifying circleAdapter first moves
     * the row highlight at once, even before members arrive.
     */
    public void makeAdapter(String cid) {
        currentCid = cid;
        circleAdapter.notifyDataSetChanged();
        if (cid == null || cid.isEmpty()) {
            memberAdapter = new MemberListAdapter(getActivity(), this, new ArrayList<MemberSlim>());
            memberList.setAdapter(memberAdapter);
            slidingLayer.openLayer(true);
        } else {
            if (memberCache.get(cid) != null) {
                memberAdapter = adapterCache.get(cid);
                memberList.setAdapter(memberAdapter);
                slidingLayer.openLayer(true);
            } else {
                loadMembers(true, 50, cid);
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreate, so the ids from the arguments join any saved ids already in
        // pickedIds. A duplicate id collapses in the set.
        super.onActivityCreated(savedInstanceState);
        List<MemberSlim> list = (ArrayList) getArguments().getSerializable("list");
        for (MemberSlim tm : list) {
            pickedBeans.add(tm);
            pickedIds.add(tm.getmId());
            addUid(tm.getuId());
        }
        // The tip is attached to tipLayout once here; loadCircles only changes tipLayout's
        // visibility.
        TipsView tip = new TipsView(getActivity());
        tip.setTip(getString(R.string.Tp_nownocircle)).attachTo(tipLayout);

        // circles must exist before loadCircles, because its success handler fills this same list.
        circles = new ArrayList<CircleProxy>();
        circleAdapter = new CircleListAdapter(getActivity(), this, circles);
        circleList.setAdapter(circleAdapter);
        loadCircles();
    }


    //加载成员
    private void loadMembers(final boolean refresh, final int size, final String cid) {
        // Refresh restarts at offset 0 and builds a new adapter; otherwise the page is appended to
        // the current adapter's full list. Only result code 0 changes anything, and onEnd still
        // stops the indicators for other codes and failures.
        if (refresh) {
            offset = 0;
            noMoreData = false;
        }
        // Set before the request, so later refresh and load-more gestures target this circle.
        currentCid = cid;
        // The path carries the circle id, the current offset and a fixed count, so the server is
        // asked for that count rather than for size.
        HttpManager.getInstance(getActivity()).get(
                getActivity(),
                "https://mobile.server.example:9443/mybiz/circles/MBGetMembers/" + cid + "/" + offset + "/10000" + "?thin=2",
                new RequestParams(),
                new ResponseHandler(MemberResult.class) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (activity != null)
                            activity.showLoadingDialog(getString(R.string.HSTR_HOLDING), getActivity());
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        MemberResult mM = (MemberResult) obj;
                        switch (mM.getCode()) {
                            case 0:
                                List<MemberSlim> cacheTimes = mM.getResult();
                                // Example: size 50 with 30 members returned sets noMoreData, and
                                // onEnd disables load-more; 50 or more leaves it enabled.
                                if (cacheTimes.size() < size)
                                    noMoreData = true;
                                else
                                    noMoreData = false;
                                // With no adapter yet, even a non-refresh page builds a new one
                                // instead of appending.
                                if (refresh || memberAdapter == null) {
                                    MemberListAdapter temp = new MemberListAdapter(getActivity(), CirclePickerFragment.this, cacheTimes);
                                    adapterCache.put(cid, temp);
                                    memberAdapter = temp;
                                    // Re-registering the watcher and passing the box's current
                                    // text to stringSet applies whatever is already typed to the
                                    // new adapter.
                                    addSearchListener();
                                    memberAdapter.stringSet(searchEdit.getText().toString());
                                } else {
                                    // Appends to the unfiltered list returned by getData, then
                                    // passes the current search text to stringSet again.
                                    memberAdapter.getData().addAll(cacheTimes);
                                    addSearchListener();
                                    memberAdapter.stringSet(searchEdit.getText().toString());
                                }
                                // Example: offset 0 with 120 members received leaves offset at
                                // 120, which becomes the start of the next load-more request.
                                offset += cacheTimes.size();
                                // Replaces the cached entry with this page only; after an append,
                                // the earlier pages live only in the adapter.
                                memberCache.put(cid, cacheTimes);
                                memberList.setAdapter(memberAdapter);
                                slidingLayer.openLayer(true);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        super.onFail(obj);
                        if (activity != null)
                            activity.handleExpection((AppException) obj);
                    }

                    @Override
                    public void onEnd() {
                        // Clears the loading dialog and both list indicators, then sets load-more
                        // from noMoreData. On a failure, noMoreData keeps its previous value.
                        super.onEnd();
                        if (activity != null)
                            activity.closeLoadingDialog();
                        memberList.stopRefresh();
                        memberList.stopLoadMore();
                        memberList.setRefreshTime(formatNow());
                        if (noMoreData) {
                            memberList.setPullLoadEnable(false);
                        } else {
                            memberList.setPullLoadEnable(true);
                        }
                    }
                });
    }

    /**
     * Label for the list's last-refresh time: month, day and 24-hour time with no year, in the
     * default locale.
     */
    private String formatNow() {
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日HH:mm", Locale.getDefault());
        Date dateCurrent = new Date(System.currentTimeMillis());
        return sdf.format(dateCurrent);
    }


    //加载圈子
    private void loadCircles() {
        // Each success with code 0 replaces the whole circle list, with a null result treated as
        // empty, and shows the no-circle tip when nothing remains. Other codes leave the old list
        // in place. onEnd notifies the adapter and stops the refresh indicator.
        ResponseHandler historyCallback = new ResponseHandler(HistoryResult.class) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                HistoryResult mHistoryResult = (HistoryResult) obj;
                switch (mHistoryResult.getCode()) {
                    case 0:
                        List<CircleProxy> cacheTimes = mHistoryResult.getResult();
                        if (cacheTimes == null)
                            cacheTimes = new ArrayList<CircleProxy>();
                        // Clearing and refilling, instead of assigning a new list, keeps
                        // circleAdapter bound to the same list object.
                        circles.clear();
                        for (int i = 0; i < cacheTimes.size(); i++) {
                            circles.add(cacheTimes.get(i));
                        }
                        // getCount reads circles.size(), so this check sees the list just filled.
                        if (circleAdapter.getCount() <= 0)
                            tipLayout.setVisibility(View.VISIBLE);
                        else
                            tipLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFail(Object obj) {
                super.onFail(obj);
                AppException appex = (AppException) obj;
                if (activity != null)
                    activity.handleExpection(appex);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                circleAdapter.notifyDataSetChanged();
                circleList.stopRefresh();
                circleList.stopLoadMore();
                circleList.setRefreshTime(formatNow());
            }
        };
        HttpManager.getInstance(getActivity()).get(
                getActivity(),
                "https://mobile.server.example:9443/mybiz/circles/MBGetUserCircles/0/1000",
                new RequestParams(),
                historyCallback);
    }


    /**
     * Rows are bound by position straight from the fragment's circles list. getItem returns null
     * and getItemId returns 0, and a row click opens that circle through makeAdapter.
     */
    public class CircleListAdapter extends BaseAdapter {
        private Context context;
        private List<CircleProxy> circles;
        private CirclePickerFragment fragment;

        public CircleListAdapter(Context context, CirclePickerFragment owner, List<CircleProxy> mDatas) {
            this.context = context;
            this.circles = mDatas;
            this.fragment = owner;
            if (circles == null)
                circles = new ArrayList<CircleProxy>();
        }

        @Override
        public int getCount() {
            return circles.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Rows are recycled through the CircleViewHolder kept in the view's tag, so every field
         * below must be set again for each position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            CircleViewHolder mHolder = null;
            if (convertView == null) {
                mHolder = new CircleViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_forlist, null);
                mHolder.logoImage = (ImageView) convertView.findViewById(R.id.forlist_image);
                mHolder.titleText = (TextView) convertView.findViewById(R.id.forlist_title);
                mHolder.countText = (TextView) convertView.findViewById(R.id.forlist_num);
                mHolder.clickArea = (LinearLayout) convertView.findViewById(R.id.forlist_click);
                convertView.setTag(mHolder);
            } else {
                mHolder = (CircleViewHolder) convertView.getTag();
            }
            CircleProxy mProxy = circles.get(position);

            String picastr;
            try {
                mHolder.titleText.setText(mProxy.getMeetingName());
                // Shows the member count followed by the T_per string.
                mHolder.countText.setText(
                        mProxy.getNumOfMembers()
                                +
                                context.getString(R.string.T_per)
                );
                // With a banner, the thumbnail path is appended to the server base. Without one, a
                // load is still started so the recycled image view gets the circle placeholder
                // instead of a previous row's picture.
                if (circles.get(position).getListingBanner() != null) {
                    picastr
                            =
                            "https://mobile.server.example:9443" + circles.get(position).getListingBanner().getUrlThumbnail();
                    if (picastr == null || picastr.isEmpty())
                        picastr = "noPicassoUrl";
                    Picasso.with(context)
                            .load(picastr)
                            .placeholder(R.drawable.create_cir)
                            .transform(new CircleTransform())
                            .into(mHolder.logoImage);
                } else
                    Picasso.with(context)
                            .load("a")
                            .placeholder(R.drawable.create_cir)
                            .transform(new CircleTransform())
                            .into(mHolder.logoImage);
            } catch (Exception e1) {
                mHolder.titleText.setText("Test");
            }
            // highlight the circle whose members are currently shown
            if (currentCid != null && currentCid.equals(circles.get(position).getMeetingId())) {

                mHolder.titleText.setTextColor(0xffffffff);
                mHolder.clickArea
                        .setBackgroundColor(0xff42acee);
            } else {
                // The other colors are set explicitly because a recycled row may still carry the
                // highlight colors.
                mHolder.titleText.setTextColor(0xff000000);
                mHolder.clickArea.setBackgroundColor(0xffffffff);
            }

            // Captured per position because the click listener is replaced on every bind and must
            // open this row's circle.
            final String thecidf = circles.get(position).getMeetingId();
            final String name = circles.get(position).getMeetingName();
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.makeAdapter(name, thecidf);

                }
            });

            return convertView;
        }

        class CircleViewHolder {
            ImageView logoImage;
            TextView titleText, countText;
            LinearLayout clickArea;
        }
    }

    /**
     * Holds one circle's members. FilterableListAdapter's allItems keeps every loaded member and
     * visibleItems the rows shown; the constructor seeds both from the same list.
     */
    public class MemberListAdapter extends FilterableListAdapter<MemberSlim> {
        private Context context;
        private CirclePickerFragment picker;

        public MemberListAdapter(Context context, CirclePickerFragment fragment, List<MemberSlim> list) {
            if (list == null) {
                list = new ArrayList<MemberSlim>();
            }
            this.context = context;
            visibleItems.addAll(list);
            allItems.addAll(list);
            picker = fragment;
        }

        @Override
        protected boolean matchesFilter(String keyword, MemberSlim tm) {
            return (tm != null && PinyinUtils2.cn2FirstSpell(tm.getName()).toLowerCase(Locale.getDefault())
                    .contains(
                            keyword))
                    ||
                    (tm.getName() != null && tm.getName().toLowerCase(Locale.getDefault()).contains(keyword));
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Rows come from visibleItems, so positions refer to the filtered list.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MemberViewHolder mHolder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.picker_cir_item, null);
                mHolder = new MemberViewHolder();
                mHolder.checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
                mHolder.nameText = (TextView) view.findViewById(R.id.item_name);
                mHolder.photo = (ImageView) view.findViewById(R.id.item_photo);
                view.setTag(mHolder);
            } else {
                mHolder = (MemberViewHolder) view.getTag();
            }
            final MemberSlim tm = visibleItems.get(i);

            // Clocked members show checked and cannot be toggled; otherwise the box mirrors
            // isSelected. All three branches set both flags because rows are recycled.
            if (picker.isClocked(tm.getuId())) {
                mHolder.checkBox.setEnabled(false);
                mHolder.checkBox.setChecked(true);
            } else if (picker.isSelected(tm.getuId())) {
                mHolder.checkBox.setEnabled(true);
                mHolder.checkBox.setChecked(true);
            } else {
                mHolder.checkBox.setEnabled(true);
                mHolder.checkBox.setChecked(false);
            }
            mHolder.nameText.setText(tm.getName());
            String pic = tm.getAvator();
            if (pic == null || pic.isEmpty())
                pic = "noUrl";

            try {
                // The background resource is keyed on uId, or on cId when uId is null. Picasso
                // then loads the avatar over it, with an empty URL replaced by a fixed marker
                // before getValidPicassoStr.
                mHolder.photo.setBackgroundResource(
                        ResourceUtils.resourceId(
                                tm.getuId() == null ? tm.getcId() : tm.getuId()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Picasso.with(context).load(ImageFileUtils.getValidPicassoStr(pic))
                    .placeholder(R.drawable.create_avatar_trans)
                    .transform(new CircleTransform()).into(mHolder.photo);

            // Toggles the pick keyed on uId, passing the bean and mId along, then redraws so the
            // checkboxes match the new state.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    if (picker.isClocked(tm.getuId()))
                        return;
                    if (!picker.isSelected(tm.getuId()))
                        picker.addBean(tm.getuId(), tm, tm.getmId());
                    else
                        picker.removeBean(tm.getuId(), tm, tm.getmId());
                    MemberListAdapter.this.notifyDataSetChanged();
                }
            });
            return view;
        }

        /**
         * The full loaded list; loadMembers appends new pages to it.
         */
        public List<MemberSlim> getData() {
            return allItems;
        }

        /**
         * Only the rows that passed the current filter.
         */
        public List<MemberSlim> getShowData() {
            return visibleItems;
        }

        public class MemberViewHolder {
            CheckBox checkBox;
            ImageView photo;
            TextView nameText;
        }
    }
}
