/*
 * Lets the user tick contacts from the full local contact list, in one of two modes chosen by the
 * justadd extra. Contacts load on a background thread and reach the handler, which wraps each in a
 * check-state bean and builds the list adapter; search text filters the rows by swapping in a new
 * adapter. In the default mode, contacts passed in under the list extra start checked and the
 * confirm button returns the ticked ones as a result. In justadd mode nothing starts checked and
 * the confirm button posts the ticked ones to the circle named by the cid extra.
 */
package com.zalrotra.bluebean.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.ContactAdapter2;
import com.zalrotra.bluebean.activity.CirAndMem.NewMomentActivity;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;
import com.zalrotra.bluebean.contact.ContactRepository;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.entity.ContactProxyWithCheckStateBean;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AskingFriendActivity extends SwipeBackActivity {
    private ListView contactListView;
    private EditText searchEdit;
    /**
     * Set once in initData from the justadd extra; decides both the initial checks in the handler
     * and what the confirm button does.
     */
    private boolean justAdd = false;
    /**
     * Read from the cid extra only in justadd mode; stays null otherwise.
     */
    private String circleId = null;

    private ContactAdapter2 adapter = null;
    /**
     * Full, unfiltered list of rows; filtered adapters are built from a sub-list but still get
     * this list as their second argument.
     */
    public List<ContactProxyWithCheckStateBean> contactList;
    private List<LocalContactProxy> selectedContacts;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can touch views while the contact load runs on its own thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                closeLoadingDialog();
                List<LocalContactProxy> cfasts = null;
                try {
                    // A null or unusable msg.obj leaves cfasts as an empty list, so the loops
                    // below build no rows.
                    cfasts = (List<LocalContactProxy>) msg.obj;
                    if (cfasts == null)
                        cfasts = new ArrayList<LocalContactProxy>();
                } catch (Exception e) {
                    cfasts = new ArrayList<LocalContactProxy>();
                } finally {
                    if (cfasts == null)
                        cfasts = new ArrayList<LocalContactProxy>();
                }
            contactList = new ArrayList<ContactProxyWithCheckStateBean>();
            //新加朋友
            if (!justAdd) {
                Bundle b = getIntent().getExtras();
                List<LocalContactProxy> alist = null;
                try {
                    // b is null when the intent has no extras; the resulting exception is caught
                    // and an empty list is used, so no row starts checked.
                    alist = (List<LocalContactProxy>) b.getSerializable("list");
                    if (alist == null)
                        alist = new ArrayList<LocalContactProxy>();
                } catch (Exception e) {
                    alist = new ArrayList<LocalContactProxy>();
                } finally {
                    if (alist == null)
                        alist = new ArrayList<LocalContactProxy>();
                }

                for (int i = 0; i < cfasts.size(); i++) {
                        ContactProxyWithCheckStateBean cpb = new ContactProxyWithCheckStateBean();
                        cpb.setCproxy(cfasts.get(i));
                        cpb.setChecked(false);
                    for (LocalContactProxy c : alist) {
                        // Matching is by toString equality, not object identity. For example, if
                        // the passed list holds one contact whose toString equals the third loaded
                        // contact's, only the third row starts checked.
                        if (c.toString().equals(cpb.getCproxy().toString())) {
                            cpb.setChecked(true);
                            break;
                        }
                    }
                    contactList.add(cpb);
                }
                //邀请朋友
            } else {
                List<LocalContactProxy> lb = new ArrayList<LocalContactProxy>();

                // Invite mode ignores any passed-in list, so every row starts unchecked.
                for (int i = 0; i < cfasts.size(); i++) {
                        ContactProxyWithCheckStateBean cpb = new ContactProxyWithCheckStateBean();
                        cpb.setCproxy(cfasts.get(i));
                        cpb.setChecked(false);
                        contactList.add(cpb);
                }
            }
            adapter = new ContactAdapter2(AskingFriendActivity.this, contactList, contactList);
            contactListView.setAdapter(adapter);
        }
    };

    @Override
    public void handleBizcardReceiver(Intent intent) {
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.fragment_contact);
    }

    @Override
    protected void bindTopBar() {
        titleText.setText(R.string.title_add_friend);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.btn_makesure);
    }

    @Override
    protected void findViews() {
        contactListView = (ListView) findViewById(R.id.contactListView);
        searchEdit = (EditText) findViewById(R.id.tag_search_et);
    }

    @Override
    protected void bindListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (contactList != null) {
                    // An empty search restores an adapter over the full contactList instead of
                    // running the filter.
                    if (s.toString().equals("")) {
                        adapter = new ContactAdapter2(AskingFriendActivity.this, contactList, contactList);
                        contactListView.setAdapter(adapter);
                        return;
                    }
                    if (adapter != null) {
                        // The callback is attached before filter runs, so the filtered list it
                        // returns becomes a new adapter that is still tied to the full
                        // contactList.
                        adapter.setFilderListener(new ContactAdapter2.FilterCallback() {
                            @Override
                            public void set(List<ContactProxyWithCheckStateBean> list) {
                                adapter = new ContactAdapter2(AskingFriendActivity.this, list, contactList);
                                contactListView.setAdapter(adapter);
                            }
                        });
                        adapter.getFilter().filter(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // justAdd picks the action: post invitations to the circle, or hand the selection
                // back to the caller.
                if (justAdd)
                    inviteContacts();
                else
                    submitSelection();
            }
        });

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the position in the adapter currently shown, which is the filtered list
                // while search text is present.
                adapter.setSelected(arg2);
            }
        });
    }

    @Override
    protected void initData() {
        justAdd = getIntent().getBooleanExtra("justadd", false);
        if (justAdd)
            circleId = getIntent().getStringExtra("cid");
        selectedContacts = new ArrayList<LocalContactProxy>();
        // The dialog opened here is closed at the top of handleMessage once the contacts arrive.
        showLoadingDialog(getString(R.string.HSTR_HOLDING), this);
        new Thread(new Runnable() {
            @Override
            public void run() {
            	// Runs off the main thread; the result goes to handler instead of touching views
            	// here.
            	List<LocalContactProxy> cfasts = ContactRepository.getAllContactProxyFast(AskingFriendActivity.this);
                Message msg = new Message();
                msg.obj = cfasts;
                try {
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void afterInit() {
    }

    private void submitSelection() {
        // Clearing the search first makes the TextWatcher install an adapter over the full
        // contactList, so getSelected reads every row and not only the filtered ones.
        searchEdit.setText("");
        selectedContacts = adapter.getSelected();
        Intent intent = new Intent(this, NewMomentActivity.class);
        Bundle bundle = new Bundle();
        // Stored under the same list key that handleMessage reads, so passing this result back in
        // pre-checks the same contacts.
        bundle.putSerializable("list", (Serializable) selectedContacts);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void inviteContacts() {
        // Cleared for the same reason as in submitSelection, before the selection is read.
        searchEdit.setText("");
        selectedContacts = adapter.getSelected();
        // The request body is the selected contacts as a JSON string, and circleId from the cid
        // extra is appended to the request path.
        HttpManager.getInstance(this).postJson(this, "https://mobile.service.example:9443/mybiz/circles/MBInviteContacts/" + circleId, JsonUtils.creatJsonString(selectedContacts), new ResponseHandler(String.class) {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                String str = (String) obj;

                // A code of 0 in the response JSON shows the contacted message, any other code
                // shows the server's reason, and the screen closes in both cases.
                if (JsonUtils.getCode(str) == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.T_contacted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), JsonUtils.getReason(str), Toast.LENGTH_SHORT).show();
                }
                finish();
            }

            @Override
            public void onFail(Object obj) {
                super.onFail(obj);
                // On failure the screen stays open and the failure object, cast to AppException,
                // goes to handleExpection.
                handleExpection((AppException) obj);
            }
        });
    }
}
