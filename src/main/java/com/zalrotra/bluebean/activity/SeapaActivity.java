/*
 * Provides a search screen: the user types a query into a SearchView, and submitting it sends a
 * GET request that searches employees of the current organization, then shows the decoded list in
 * a ListView through a ContactAdapter. initViews wires the back and cancel controls and restyles
 * the SearchView's built-in parts, and initData attaches an initially empty adapter.
 * onQueryTextSubmit performs the request, with a loading dialog shown from onStart until onEnd. A
 * successful response replaces both the list and the adapter, so results never pile up across
 * searches.
 */
package com.zalrotra.bluebean.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;
import com.zalrotra.bluebean.adapter.ContactAdapter;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.ThinEmployee;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SeapaActivity extends SwipeBackActivity implements SearchView.OnQueryTextListener {
    SearchView searchView = null;
    TextView cancelText = null;
    private RelativeLayout backLayout = null;
    private ListView resultList = null;
    /**
     * Holds the rows of the latest successful search; it starts empty and is swapped for a new
     * list on each result, not appended to.
     */
    private List<ThinEmployee> employees;
    private ContactAdapter adapter;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_seapa);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.backlayout);
        // The back area and the cancel text behave the same: they close the screen and apply the
        // fade animation pair, which overridePendingTransition must set right after finish to
        // affect this exit.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SeapaActivity.this.finish();
                overridePendingTransition(R.anim.alpha_disappear_in, R.anim.alpha_disappear);

            }
        });
        resultList = (ListView) findViewById(R.id.result_list);
        searchView = (SearchView) findViewById(R.id.search_view);

        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(true);

        cancelText = (TextView) findViewById(R.id.cancleins);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SeapaActivity.this.finish();
                overridePendingTransition(R.anim.alpha_disappear_in, R.anim.alpha_disappear);

            }
        });

        // Restyle the SearchView's internal views, looked up by their framework ids
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // White text and a light gray hint are set on the query field, which sits on the
        // title-colored plate set below; the cast assumes the looked-up view is a TextView.
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(Color.WHITE);
        textView.setHintTextColor(Color.LTGRAY);

        // The same query field is looked up again here, this time to swap its background drawable.
        int id1 = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        View v1 = searchView.findViewById(id1);
        v1.setBackgroundResource(R.drawable.textfield_search_selected_white_xml);

        // The plate behind the field and the submit area both get the title background color, so
        // the bar reads as one strip.
        int id2 = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View v2 = searchView.findViewById(id2);
        v2.setBackgroundColor(getResources().getColor(R.color.title_bg_color));

        int id3 = searchView.getContext().getResources().getIdentifier("android:id/submit_area", null, null);
        View v3 = searchView.findViewById(id3);
        v3.setBackgroundColor(getResources().getColor(R.color.title_bg_color));

        // The search button and the in-field magnifier use the same box_search icon, and the close
        // button gets its own.
        int id4 = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
        ImageView vid4 = (ImageView) searchView.findViewById(id4);
        vid4.setImageResource(R.drawable.box_search);

        int id5 = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView vid5 = (ImageView) searchView.findViewById(id5);
        vid5.setImageResource(R.drawable.box_search);

        int idc = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView vidc = (ImageView) searchView.findViewById(idc);
        vidc.setImageResource(R.drawable.box_searchclose);

        int searchId = getResources().getIdentifier("android:id/search_src_text", null, null);
        searchView.findViewById(searchId);
    }
    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // An empty list is attached first, so the ListView has an adapter before any search
        // returns.
        employees = new ArrayList<>();
        adapter = new ContactAdapter(this, employees);
        resultList.setAdapter(adapter);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {
        // Encodes the query for use as a path segment. URLEncoder emits form encoding, so spaces
        // come out as plus signs and are rewritten: "ann lee" becomes "ann+lee" and then
        // "ann%20lee", while a typed plus is already "%2B" and is left untouched. If encoding
        // throws, the raw text is used.
        String result = arg0;
        try {
            result = URLEncoder.encode(result, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Only an empty query is rejected; encoding leaves empty as empty, but a single space
        // becomes "%20" and is still sent.
        if (result.isEmpty()) {
            Toast.makeText(this, getString(R.string.T_pleaseenter), Toast.LENGTH_SHORT).show();
        } else {
            // The organization id and the encoded query form the last two path segments, and the
            // parameters object is empty, so nothing else is sent.
            HttpManager.getInstance(this).get(SeapaActivity.this,
                    "https://server.example:9443/mybiz/employees/MBSearchForEmployees/" + AppGlobals.currentOrganization.getOrgIdStr() + "/" + result,
                    new RequestParams(), new ResponseHandler(ResultBean.class) {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showLoadingDialog(getString(R.string.HSTR_HOLDING), SeapaActivity.this);
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            super.onSuccess(obj);
                            ResultBean rb = (ResultBean) obj;
                            // A code of 0 marks success, and the result payload is then decoded
                            // into ThinEmployee rows. Any other code shows the server's error
                            // reason, and a null bean shows nothing.
                            if (rb != null && rb.getCode() == 0) {
                                List<ThinEmployee> result = JsonUtils.getListBean(rb.getResult(), ThinEmployee.class);
                                // A null decode leaves the previous results on screen.
                                if (result != null) {
                                    // A new adapter is built over the new list rather than
                                    // updating the old one, so the previous search's rows are
                                    // dropped.
                                    employees = result;
                                    adapter = new ContactAdapter(SeapaActivity.this, employees);
                                    resultList.setAdapter(adapter);
                                }

                            } else if (rb != null) {
                                Toast.makeText(SeapaActivity.this, rb.getErrorreason(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFail(Object obj) {
                            super.onFail(obj);
                            // The failure value must be an AppException; the cast hands it to the
                            // shared error handler.
                            handleExpection((AppException) obj);
                        }


                        @Override
                        public void onEnd() {
                            super.onEnd();
                            // Closes the dialog opened in onStart.
                            closeLoadingDialog();
                        }
                    });
        }
        // Returning false lets the SearchView also run its default submit handling after the
        // request is queued.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String arg0) {
        // Typing alone never searches; only submit starts a request.
        return false;
    }
}
