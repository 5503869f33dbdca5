/*
 * Shows a panel of the user's tags above a searchable list of contacts. styleSearchView restyles
 * the platform SearchView's inner views, loads all locally stored contacts and draws the cached
 * tags from app.getTaglist(). loadData then fetches tags from the server, replacing the cache and
 * the panel, and binds all contacts to the list while keeping it hidden. Typing runs
 * TagSearchAdapter's filter, whose callback binds a new adapter over the filtered contacts;
 * tapping a tag shows that tag's contacts. loadData depends on allContacts, which styleSearchView
 * sets; if it is still null, showContacts just hides the list.
 */
package com.zalrotra.bluebean.activity.tag.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.im.BlankListView;
import com.zalrotra.bluebean.activity.tag.ContactTags;
import com.zalrotra.bluebean.activity.tag.adapter.TagSearchAdapter;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.tag.TagProxy;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.FlowLayout;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;
import com.zalrotra.bluebean.widget.swipe.SwipeBackLayout;

import java.util.List;

public class SearchTagActivity extends SwipeBackActivity {
    private BlankListView resultList;
    private FlowLayout tagsPanel;
    private TagSearchAdapter searchAdapter;
    private SearchView searchView = null;
    /**
     * All locally stored contacts. They are bound in loadData and passed as the second argument to
     * every adapter built from filter results.
     */
    private List<ContactSlim> allContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(1);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The edge size equals the screen width, so a swipe-back drag can start anywhere across
        // the screen.
        mSwipeBackLayout.setEdgeSize(metric.widthPixels);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.tag_activity_search);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void findViews() {
        searchView = (SearchView) findViewById(R.id.search_view);
        tagsPanel = (FlowLayout) findViewById(R.id.tags_panel);
        resultList = (BlankListView) findViewById(R.id.search_list);

    }

    @Override
    protected void setListeners() {
        resultList
                .setOnTouchInvalidPositionListener(new BlankListView.OnTouchInvalidPositionListener() {

                    @Override
                    public boolean onTouchInvalidPosition(int motionEvent) {
                        // Touches on an empty area of the result list hide the soft keyboard.
                        hiddenKb(getWindow().peekDecorView());
                        return false;
                    }
                });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                String result = query;
                // Submitting only warns about an empty query; the actual filtering happens in
                // onQueryTextChange.
                if (result == null || result.isEmpty()) {
                    Toast.makeText(SearchTagActivity.this,
                            getString(R.string.T_pleaseenter),
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text hides the list and returns early without filtering.
                if (newText == null || newText.isEmpty()) {
                    resultList.setVisibility(View.GONE);
                    return true;
                } else {
                    resultList.setVisibility(View.VISIBLE);
                }
                // Filtering runs only once an adapter exists, which showContacts provides when it
                // gets a non-null list. The callback is registered again on the current adapter
                // before every filter call. When results arrive it replaces searchAdapter, so the
                // next keystroke filters through the newest adapter.
                if (searchAdapter != null) {
                    searchAdapter
                            .setFilderListener(new TagSearchAdapter.ResultCallback() {

                                @Override
                                public void set(List<ContactSlim> list) {
                                    searchAdapter = new TagSearchAdapter(
                                            SearchTagActivity.this,
                                            list, allContacts);
                                    resultList.setAdapter(searchAdapter);
                                    if (searchAdapter.getCount() > 0) {
                                        resultList
                                                .setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                    searchAdapter.getFilter().filter(
                            newText.toString());
                }
                return false;
            }
        });
    }

    @Override
    protected void styleSearchView() {
        // Each getIdentifier call looks up one of the SearchView's internal platform views by
        // name, and the code that follows uses the view without a null check.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        // ARGB values: opaque white for the text, and opaque light grey for the hint.
        textView.setTextColor(0xffffffff);
        textView.setHintTextColor(0xffeeeeee);
        // The same search_src_text view is fetched again, so the text field also receives the
        // white field background.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        View searchPlate = searchView.findViewById(searchPlateId);
        searchPlate.setBackgroundResource(R.drawable.textfield_search_selected_white_xml);
        int searchPlateId2 = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate2 = searchView.findViewById(searchPlateId2);
        searchPlate2.setBackgroundColor(getResources().getColor(R.color.title_bg_color));
        int rightBtnId = searchView.getContext().getResources().getIdentifier("android:id/submit_area", null, null);
        View rightBtn = searchView.findViewById(rightBtnId);
        rightBtn.setBackgroundResource(R.drawable.roundconner_rect_white);

        int searchIconId = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
        ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
        searchIcon.setImageResource(R.drawable.new_box_search);
        int searchIconId2 = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIcon2 = (ImageView) searchView.findViewById(searchIconId2);
        searchIcon2.setImageResource(R.drawable.new_box_search);

        int searchIconIdc = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView searchIconc = (ImageView) searchView.findViewById(searchIconIdc);
        searchIconc.setImageResource(R.drawable.box_searchclose);

        // Contacts are loaded here, and the cached tag list is drawn at once so the panel is
        // filled before the network refresh in loadTags finishes.
        allContacts = BoxOperations.getBoxsPer(this.getContentResolver());
        showTags(app.getTaglist());
    }

    @Override
    protected void loadData() {
        // loadTags runs asynchronously. showContacts may make the list visible, so it is hidden
        // again right after and stays hidden until the user types or taps a tag.
        loadTags();
        showContacts(allContacts);
        resultList.setVisibility(View.INVISIBLE);
    }


    /**
     * A null list hides the result list and leaves the current adapter in place. An empty list is
     * still bound but hidden. Otherwise a new adapter is built with the same list as both its
     * shown and its source data.
     */
    private void showContacts(List<ContactSlim> list) {
        if (list == null) {
            resultList.setVisibility(View.INVISIBLE);
        } else {
            if (list.size() <= 0) {
                resultList.setVisibility(View.INVISIBLE);
            } else {
                resultList.setVisibility(View.VISIBLE);
            }
            searchAdapter = new TagSearchAdapter(this,
                    list, list);
            resultList.setAdapter(searchAdapter);
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null list leaves the panel as it is; otherwise the panel is cleared and rebuilt with one
     * view per tag.
     */
    private void showTags(List<TagProxy> tags) {
        if (tags != null) {
            tagsPanel.removeAllViews();
            for (TagProxy tp : tags) {
                tagsPanel.addView(createTagView(tp));
            }
        }
    }

    /**
     * A GET with no parameters. onStart shows the loading dialog and onEnd closes it. Code 0
     * stores the parsed tags in the app-wide cache and redraws the panel; on failure nothing
     * beyond the base handler runs.
     */
    private void loadTags() {
        RequestParams rp = new RequestParams();

        HttpManager.getInstance(this).get(this, "https://api.example:9443/mybiz/tags/MBGetUserTags", rp, new ResponseHandler(ResultBean.class) {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog(
                        getString(R.string.HSTR_HOLDING),
                        SearchTagActivity.this);
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                ResultBean rb = (ResultBean) obj;
                if (rb.getCode() == 0) {
                    List<TagProxy> mList = JsonUtils.getListBean(rb.getResult(), TagProxy.class);
                    app.setTaglist(mList);
                    showTags(mList);
                } else {
                    toast.setText("" + rb.getErrorreason());
                    toast.show();
                }
            }

            @Override
            public void onFail(Object obj) {
                super.onFail(obj);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                closeLoadingDialog();
            }
        });
    }

    /**
     * Returns null for a null tag. A tag with a null name shows a placeholder label, but its tap
     * still looks up contacts by the null name.
     */
    private View createTagView(final TagProxy tag) {
        View view = null;
        if (tag != null) {
            view = LayoutInflater.from(this)
                    .inflate(R.layout.tag_item, null);
            TextView name = (TextView) view.findViewById(R.id.tag_cell);

            String nameStr = tag.getName();
            if (nameStr == null) {
                nameStr = getResources().getString(R.string.no_name_person);
            }
            name.setText(nameStr);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<ContactSlim> contactList = ContactTags.getContactsByTag(
                            SearchTagActivity.this, tag.getName());
                    // Only a non-empty result hides the search box and retitles the screen.
                    // showContacts runs in both cases, which hides the list for a null or empty
                    // result.
                    if (contactList != null && contactList.size() > 0) {
                        searchView.setVisibility(View.GONE);
                        titleText.setText(tag.getName());
                    } else {
                        Toast.makeText(SearchTagActivity.this, getString(R.string.empty_tag), Toast.LENGTH_LONG).show();
                    }
                    showContacts(contactList);
                }
            });
        }
        return view;
    }
}
