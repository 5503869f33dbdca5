/*
 * Shows a contact box screen: a folding side pane lists tags, and the main frame holds either a
 * contact child fragment or a company child fragment, depending on which row the user picks.
 * onCreateView inflates the list header, wires the buttons in initViews, then runs initData.
 * initData builds both child fragments, puts the contact one in the frame, seeds the tag list from
 * PreferenceStore and fetches fresh tags from the server. Every onResume, and every time the
 * fragment is shown again after being hidden, tags and the user are fetched again, and the user
 * response rebinds the company button. The selected row is kept as a label string on the adapter:
 * " companies" and " contacts" are fixed labels, and any other value is a tag name.
 */
package com.zalrotra.bluebean.activity.tabmain.box;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.CirAndMem.CircleActivity;
import com.zalrotra.bluebean.activity.Contact.BusinessActivity_;
import com.zalrotra.bluebean.activity.HPapapaActivity;
import com.zalrotra.bluebean.activity.exchange.ExchangeActivity;
import com.zalrotra.bluebean.activity.tag.ContactTags;
import com.zalrotra.bluebean.activity.tag.adapter.TagProxyAdapter;
import com.zalrotra.bluebean.activity.tag.activity.SearchTagActivity;
import com.zalrotra.bluebean.activity.tag.activity.TagsActivity;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.config.PreferenceStore;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.NewLoginResult;
import com.zalrotra.bluebean.entity.OrganizationProxy;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.tag.TagProxy;
import com.zalrotra.bluebean.event.EventBusHelper;
import com.zalrotra.bluebean.event.LockFlag;
import com.zalrotra.bluebean.fragments.BaseFragment;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.BladeView;
import com.zalrotra.bluebean.widget.folding.FoldingPaneLayout;
import com.zalrotra.bluebean.widget.showcase.HighlightTarget;
import com.zalrotra.bluebean.widget.showcase.ShowcaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BoxFragment.OnBoxInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BoxFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class BoxFragment extends BaseFragment {
    /**
     * Preference-backed store obtained in onCreate. initData reads the cached tag list and the ORG
     * flag from it, and loadTags writes fetched tags back, so it must be set before onCreateView
     * runs.
     */
    public PreferenceStore systemConfig2 = null;
    private FoldingPaneLayout slidingPanel;

    /**
     * Inflated in onCreateView before initViews, which adds it to tagList as a header. The header
     * takes list position 0, which the item click handler maps to the companies row.
     */
    private View headerView;
    private View tagsBtn;
    private View companyBtn;
    private View comBtn;
    private View localFriendBtn;
    private View circleBtn;

    private ListView tagList;


    private ImageView rightImage;
    private ImageView leftImage;
    private ImageView rightRightImage;
    private TextView titleText;

    private BladeView bladeView;
    private LinearLayout tipDialog;
    private PopupWindow popupWindow;

    /**
     * Holds the selected row label that the click handler and switchTab compare against. loadTags
     * replaces it with a new instance on every successful fetch, carrying the label over by name.
     */
    private TagProxyAdapter tagAdapter;

    private BoxCompanyFragment companyFragment;
    private BoxContactFragment contactFragment;
    private List<ContactSlim> contacts = null;

    /**
     * Backs the tag rows of the adapter; the click handler reads tags.get(i - 1) for adapter index
     * i. It is never null after initData, because a missing cached list becomes an empty one.
     */
    private List<TagProxy> tags = null;

    private boolean firstVisit = true;

    /**
     * While true, the tags button shows a "please hold" toast instead of opening the tag editor.
     */
    private boolean isLoading = false;

    private String[] letters = new String[]{"☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Returns the letter index view found in initViews; it is null until onCreateView has run.
     */
    public BladeView getBladeView() {
        return bladeView;
    }


    /**
     * Records which child fragment is in the content frame. switchTab compares it with the
     * requested tab to choose between swapping fragments and only reloading contacts.
     */
    private boolean showingCompanies = false;


    /**
     * Counts taps on the guide overlay: the first tap moves the highlight to rightImage, and any
     * later tap hides the overlay.
     */
    private int showcaseStep = 0;

    /**
     * Host activity cast in onAttach and cleared in onDetach, so onButtonPressed checks it for
     * null.
     */
    private OnBoxInteractionListener listener;

    /**
     * Guide overlay, built once on the first onWindowFocusChanged call and reused afterwards.
     */
    private ShowcaseView showcaseView;


    /**
     * Single reusable toast created in initData. Messages are set through setText on it, so a new
     * message replaces the old one. The tags button and the loadTags error path both depend on
     * initData having created it.
     */
    public Toast toast;

    public BoxFragment() {
        // Required empty public constructor
    }

    /**
     * Looks up every view in the inflated layout, attaches the list header and sets the click
     * handlers. It must run after headerView is inflated and before initData, which sets the
     * adapter on tagList and rebinds companyBtn.
     */
    protected void initViews(View view) {
        tagList = (ListView) view.findViewById(R.id.taglist);
        bladeView = (BladeView) view.findViewById(R.id.mLetterListView);
        tipDialog = (LinearLayout) view.findViewById(R.id.thetipdialog);

        tagsBtn = view.findViewById(R.id.tags_btn);
        companyBtn = view.findViewById(R.id.company_btn);
        circleBtn = view.findViewById(R.id.circle_btn);
        localFriendBtn = view.findViewById(R.id.local_friend_btn);
        comBtn=view.findViewById(R.id.com_btn);

        rightImage = (ImageView) view.findViewById(R.id.tabbar_right_image);
        titleText = (TextView) view.findViewById(R.id.tabbar_title);
        leftImage = (ImageView) view.findViewById(R.id.tabbar_left_image);
        slidingPanel = (FoldingPaneLayout) view.findViewById(R.id.box_sliding_panel);
        rightRightImage = (ImageView) view.findViewById(R.id.tabbar_right_right_image);

        titleText.setText(getString(R.string.L_title_box));


        // On older platform versions, ListView requires headers to be added before setAdapter,
        // which initData calls afterwards.
        tagList.addHeaderView(headerView);
        // Toggles the folding pane and sets the icon to match the new state. The callback set in
        // onViewCreated keeps the icon in step when the pane reports an open or close.
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingPanel.isOpen()) {
                    slidingPanel.closePane();
                    leftImage.setImageResource(R.drawable.ic_click_to_pull);
                } else {
                    slidingPanel.openPane();
                    leftImage.setImageResource(R.drawable.hbox_tag_btn);
                }
            }
        });


        circleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button handler ignores a tap that AppContext reports as following the
                // previous one too quickly, so a double tap cannot start two screens.
                if(!AppContext.isClickTooFast()) {
                    Intent intentw = new Intent(getActivity(),CircleActivity.class);
                    // SINGLE_TOP reuses the activity if it is already on top of the stack instead
                    // of stacking a second copy.
                    intentw.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intentw);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        // The same HPapapaActivity handler is set again by bindCompanyClick and by every loadUser
        // outcome, so later bindings replace this one.
        companyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppContext.isClickTooFast()) {
                    Intent intentw = new Intent(getActivity(),HPapapaActivity.class);
                    intentw.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intentw);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
        localFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppContext.isClickTooFast()) {
                    // retryTotal works as a one-shot gate: the first tap sets it to 1 and opens
                    // the invite screen, and further taps do nothing until onResume resets it to
                    // 0. This keeps a burst of taps from opening the screen twice.
                    if (AppGlobals.retryTotal <= 0) {
                        AppGlobals.retryTotal = 1;
                        Intent intent = new Intent(getActivity(), InviteActivity.class);
                        // Request code 3234 makes onActivityResult reload the contact list from
                        // the start when the user comes back.
                        startActivityForResult(intent, 3234);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        });


        comBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppContext.isClickTooFast()) {
                    // isAdded guarantees getActivity is non-null before the Intent is built.
                    if (isAdded()) {
                        Intent intent = new Intent(getActivity(), BusinessActivity_.class);
                        startActivity(intent);
                    }
                }
            }
        });
        tagsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppContext.isClickTooFast()) {
                    if (isLoading) {
                        toast.setText(getActivity().getResources().getString(R.string.holding_please));
                        toast.show();
                    } else {
                        Intent intent = new Intent(getActivity(), TagsActivity.class);
                        // When the user returns from the tag editor, onResume refetches the tags,
                        // so any edits show up in the side list.
                        startActivityForResult(intent, 34);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        });

        // Builds the popup menu now so that onHiddenChanged and onStop can always query
        // popupWindow without a null check.
        initPopupWindow();

        //click to open the exchange screen
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if(!AppContext.isClickTooFast()) {
                    // Tells the host, passing false, that a new screen is opening, before the
                    // exchange activity is started.
                    onButtonPressed(false);
                    // Hides the guide overlay if it has been built; an exception from hide is only
                    // printed, so navigation still goes ahead.
                    if (showcaseView != null)
                        try {
                            showcaseView.hide();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    Intent i = new Intent(getActivity(), ExchangeActivity.class);
                    startActivityForResult(i, 3234);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }

            }
        });
        tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Turns the list position into an adapter index by subtracting the header count.
                // With one header, position 0 gives -1 (companies), position 1 gives 0 (contacts),
                // and position 3 gives 2, which selects tags.get(1).
                i =( i - tagList.getHeaderViewsCount());
                if (i == -1) {
                    // Tapping the row that is already selected does nothing, which avoids a
                    // redundant notify and reload.
                    if (!tagAdapter.selectedLabel.equals(" companies")) {
                        tagAdapter.selectedLabel = " companies";
                        tagAdapter.notifyDataSetChanged();
                        switchTab(tagAdapter.selectedLabel, true);
                    }
                }
                else if (i == 0) {
                    if (!tagAdapter.selectedLabel.equals(" contacts")) {
                        tagAdapter.selectedLabel = " contacts";
                        tagAdapter.notifyDataSetChanged();
                        switchTab(tagAdapter.selectedLabel, false);
                    }

                }
                else if( i >= 1){
                    String tagName = tags.get(i - 1).getName();
                    if (!tagAdapter.selectedLabel.equals(tagName)) {
                        tagAdapter.selectedLabel = tagName;
                        tagAdapter.notifyDataSetChanged();
                        // Requests the contacts for this tag before switchTab points the contact
                        // fragment at the new label.
                        ContactTags.getContactsByTag(getActivity(),tagName);
                        switchTab(tagAdapter.selectedLabel, false);
                    }
                }
            }
        });

        rightRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!AppContext.isClickTooFast()) {
                    // Opens the tag search screen through the base class helper, then applies the
                    // same slide animation as the other buttons.
                    openActivity(SearchTagActivity.class, false, 2);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
    }


    /**
     * Registers the pane state callback once the view exists, so the left icon follows the pane's
     * reported state and not only taps on the icon.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        slidingPanel.setImageViewStateCallBack(new FoldingPaneLayout.ImageViewStateCallBack() {
            @Override
            public void onImageClose() {
                leftImage.setImageResource(R.drawable.ic_click_to_pull);
            }

            @Override
            public void onImageOpen() {
                leftImage.setImageResource(R.drawable.hbox_tag_btn);
            }
        });
    }

    /**
     * Builds the popup menu with invite and exchange entries. A background drawable combined with
     * focusable and outside-touchable settings lets a touch outside the popup dismiss it. Each
     * entry dismisses the popup itself after it starts its screen.
     */
    public void initPopupWindow() {
        View popview = LayoutInflater.from(getActivity()).inflate(R.layout.popmenu, null);
        View invitebtn = popview.findViewById(R.id.invite_btn);
        View exchanbtn = popview.findViewById(R.id.exchange_btn);
        popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        invitebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!AppContext.isClickTooFast()) {

                    // Uses the same retryTotal one-shot gate as the local friend button. The popup
                    // stays open when the gate blocks the tap.
                    if (AppGlobals.retryTotal <= 0) {
                        AppGlobals.retryTotal = 1;
                        Intent intent = new Intent(getActivity(), InviteActivity.class);
                        startActivityForResult(intent, 3234);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        popupWindow.dismiss();
                    }
                }
            }
        });

        exchanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!AppContext.isClickTooFast()) {

                    Intent i = new Intent(getActivity(), ExchangeActivity.class);
                    startActivityForResult(i, 3234);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    popupWindow.dismiss();
                }
            }
        });
    }

    //let user to invite friends.
    public void inviteFriends() {
        Intent intent = new Intent(getActivity(), InviteActivity.class);
        startActivityForResult(intent, 3234);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * On the requested tab already: the companies tab does nothing, and the contacts tab reloads
     * only if the tag changed. Example: on contacts with currentTag "A", choosing "B" sets "B" and
     * calls updateData. On a different tab: the flag flips and the matching fragment replaces the
     * frame. In both cases the contact fragment's currentTag ends up as the requested label, even
     * " companies".
     */
    private void switchTab(String tagName, boolean showCompanies) {
        if (showingCompanies == showCompanies) {
            // already on the requested tab
            if (!showingCompanies && !tagName.equals(contactFragment.currentTag)) {
                // we are in the contacts tab, but the selected tag has changed, we need to update the data
                contactFragment.currentTag = tagName;
                contactFragment.updateData();
            }
        } else {
            showingCompanies = showCompanies;
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            Fragment fragment;
            if (this.showingCompanies) {
                fragment = companyFragment;
            } else {
                fragment = contactFragment;
            }
            if (tagName.equals(contactFragment.currentTag)) {
                contactFragment.currentTag = tagName;
            } else {
                contactFragment.currentTag = tagName;
            }
            ft.replace(R.id.content_frame, fragment);
            // The transaction is committed asynchronously, so the replaced fragment appears on a
            // later main-loop pass, not right away.
            ft.commit();
        }
    }

    /**
     * Runs only while the fragment is attached, because it needs the activity. It creates the
     * toast and fresh child fragments, shows contacts, binds the company button, fills the list
     * from the cached tags for an immediate display, and then fetches from the server.
     */
    protected void initData() {
        if(isAdded()) {
            toast = android.widget.Toast.makeText(getActivity(), "", android.widget.Toast.LENGTH_LONG);

            contactFragment = BoxContactFragment.newInstance();
            companyFragment = BoxCompanyFragment.newInstance();

            // Reset so that switchTab's comparison matches the fragment that is actually placed in
            // the frame below.
            showingCompanies = false;
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment f;
            if (showingCompanies) {
                f = companyFragment;
            } else {
                f = contactFragment;
            }
            ft.replace(R.id.content_frame, f);
            ft.commit();
            bindCompanyClick();
            tags = systemConfig2.getTaglist();
            // A missing cache becomes an empty list, so the adapter and the tag lookup never get
            // null here.
            if (tags == null) {
                tags = new ArrayList<TagProxy>();
            }
            tagAdapter = new TagProxyAdapter(getActivity(), tags);
            tagList.setAdapter(tagAdapter);
            loadTags();
        }


    }

    /**
     * Rebinds the company button to HPapapaActivity only when the store reports that the user is
     * not in ORG mode; otherwise the binding from initViews stays.
     */
    private void bindCompanyClick() {
        if(!systemConfig2.isORG()){
            companyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!AppContext.isClickTooFast()) {
                        Intent intentw = new Intent(getActivity(),HPapapaActivity.class);
                        intentw.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intentw);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });
        }
    }

    /**
     * Fetches the user's tags with empty parameters. Result code 0 replaces the list and the cache
     * and rebuilds the adapter; any other code shows the server's error reason in the toast.
     * onFail adds nothing to the base handling, so the cached list stays on screen.
     */
    private void loadTags() {
        RequestParams rp = new RequestParams();
        HttpManager.getInstance(getActivity()).get(getActivity(), "https://mobile.app.example:9443/mybiz/tags/MBGetUserTags", rp, new ResponseHandler(ResultBean.class) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                ResultBean rb = (ResultBean) obj;
                if (rb.getCode() == 0) {
                    tags = JsonUtils.getListBean(rb.getResult(), TagProxy.class);
                    systemConfig2.setTaglist(tags);
                    // The adapter is rebuilt from the fresh list, so the selection is carried over
                    // by name. The " companies" label is kept; any other label that matches no tag
                    // name is reset to " contacts" and the contact list is reloaded.
                    String current = tagAdapter.selectedLabel;
                    // The response can arrive after the fragment has detached; without an
                    // activity, the adapter is not rebuilt, though the tags are already cached.
                    if (getActivity() != null) {
                        tagAdapter = new TagProxyAdapter(getActivity(), tags);
                        tagAdapter.selectedLabel = current;

                        if (tags != null) {
                            boolean havetag = " companies".equals(current);
                            // Example: " companies" keeps its selection; "Work" is kept when the
                            // fetched tags include "Work"; "Old" that is no longer present falls
                            // back to contacts. Because " contacts" matches no tag name, a fetch
                            // while on contacts also resets it and calls updateData.
                            for (TagProxy tp : tags) {
                                if (tp.getName().equals(current)) {
                                    havetag = true;
                                    break;
                                }
                            }
                            if (!havetag) {
                                tagAdapter.selectedLabel = " contacts";
                                contactFragment.currentTag = tagAdapter.selectedLabel;
                                contactFragment.updateData();
                            }
                        }
                        // A new adapter instance has to be set on the list; notifying alone would
                        // leave the list bound to the old adapter.
                        tagList.setAdapter(tagAdapter);
                        tagAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Concatenating with an empty string turns a null reason into the text "null"
                    // instead of passing null to the toast.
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
            }
        });
    }

    /**
     * Not a fragment lifecycle callback; it runs only when a caller invokes it. It forwards the
     * focus change to the activity and builds the two-step guide overlay the first time only.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        getActivity().onWindowFocusChanged(hasFocus);
        if (showcaseView == null) {
            showcaseView = new ShowcaseView.Builder(getActivity(), true)
                    .singleShot(42L)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (showcaseStep == 0) {
                                showcaseView.setShowcase(
                                        new HighlightTarget(rightImage), true);

                                showcaseView.stateTwo();
                                showcaseStep++;
                            } else {
                                showcaseView.hide();
                            }
                        }
                    }).build();

        }
    }

    /**
     * Code 3234 comes from the invite and exchange screens and restarts the contact list. Code 384
     * is passed to the contact fragment only while that fragment is attached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3234) {
            if (contactFragment != null) {
                contactFragment.getBoxsFromStart();
            }
        }
        if (requestCode == 384) {
            if (contactFragment != null) {
                if(contactFragment.isAdded()){
                    contactFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Fetches the current user. On code 0 it stores the user in AppGlobals if the fragment is
     * still added, and makes the first organization with a non-empty id string current. Every
     * branch, including a null result, ends by binding the company button to HPapapaActivity.
     */
    private void loadUser() {
        RequestParams rp = new RequestParams();
        HttpManager.getInstance(getActivity()).get(getActivity(), "https://mobile.app.example:9443/mybiz/users/MBGetUser", rp, new ResponseHandler(ResultBean.class) {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                ResultBean rb = (ResultBean) obj;
                if (rb == null) {
                    // A null result is sent to onFail so that the same fallback binding runs as on
                    // a network failure.
                    onFail(new AppException((byte) 9, 0, getActivity().getResources().getString(R.string.empty_result), null));
                } else {
                    if (rb.getCode() == 0) {
                        NewLoginResult nlr = JsonUtils.getBean(rb.getResult(), NewLoginResult.class);
                        if (nlr != null && nlr.getUser() != null) {
                            if (isAdded())
                                AppGlobals.setUSERPROXY(nlr.getUser(), getActivity().getApplicationContext());
                        }
                        if (nlr != null && nlr.getOrganizations() != null) {
                            List<OrganizationProxy> olist = nlr.getOrganizations();
                            // The first organization with a non-empty id wins. If none qualifies,
                            // the current organization in AppGlobals is left unchanged.
                            for (OrganizationProxy o : olist) {
                                if (o.getOrgIdStr() != null && !o.getOrgIdStr().isEmpty()) {
                                    String orgIdMemStr = o.getOrgIdStr();
                                    AppGlobals.currentOrganization = o;
                                    break;
                                }
                            }
                        }
                        // Any exception thrown while binding the handler is swallowed, so the
                        // success callback always returns normally.
                        try {
                            companyBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(!AppContext.isClickTooFast()) {
                                        Intent intentw = new Intent(getActivity(),HPapapaActivity.class);
                                        intentw.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intentw);
                                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }

                    } else {
                        companyBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!AppContext.isClickTooFast()) {
                                    Intent intentw = new Intent(getActivity(),HPapapaActivity.class);
                                    intentw.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intentw);
                                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFail(Object obj) {
                super.onFail(obj);
                companyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!AppContext.isClickTooFast()) {
                            Intent intentw = new Intent(getActivity(),HPapapaActivity.class);
                            intentw.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intentw);
                            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Reopens the retryTotal gate before anything else, so the invite screen can be started again
     * after returning, then refetches tags and the user on every resume.
     */
    @Override
    public void onResume() {
        AppGlobals.retryTotal = 0;
        super.onResume();

        loadTags();
        loadUser();
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BoxFragment.
     */
    public static BoxFragment newInstance(String param1, String param2) {
        BoxFragment fragment = new BoxFragment();
        // Arguments set through setArguments are kept by the framework when the fragment is
        // recreated, unlike values passed through constructor fields.
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context so the store does not hold on to the activity. It runs
        // before onCreateView, where initData reads the store.
        systemConfig2 = PreferenceStore.getSystemConfigSetInstance(getActivity().getApplicationContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated before initViews, because initViews attaches it to tagList as a header.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.tag_activity_header, null);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.lvone_box, container, false);
        // Order matters: initData uses tagList, companyBtn and the header that initViews has just
        // set up.
        initViews(view);
        initData();
        // Registers for LockFlag events while the view exists; onDestroyView unregisters, so no
        // event reaches slidingPanel after its view is gone.
        EventBusHelper.register(this);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
    }

    @Subscribe
    public void drawdCheck(LockFlag lockFlag) {
        if (lockFlag.isLock()) {
            slidingPanel.closePane();
            slidingPanel.setLock(true);
        } else {
            slidingPanel.setLock(false);
        }
    }


    /**
     * Passes the flag to the host if one is attached. The only call here passes false, just before
     * the exchange screen opens.
     */
    public void onButtonPressed(boolean fragmentChangeAble) {
        if (listener != null) {
            listener.onHBoxFragmentInteraction(fragmentChangeAble);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnBoxInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (popupWindow.isShowing())
                popupWindow.dismiss();
        } else {

            loadTags();
            loadUser();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (popupWindow.isShowing())
            popupWindow.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    /**
     * Callback contract for the host activity; the boolean tells the host whether it may change
     * fragments.
     */
    public interface OnBoxInteractionListener {

        void onHBoxFragmentInteraction(boolean able);
    }

}
