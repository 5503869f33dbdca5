/*
 * Lets the user create a new tag or edit an existing one, as chosen by the "update" intent extra,
 * while the chosen contacts live in the shared list AppGlobals.contactSlims that the grid
 * displays. initData seeds that list and originalContacts. The save button diffs the selection
 * against originalContacts into contactsToAdd and contactsToRemove, then either posts a create
 * request or, when editing, posts a rename first and the membership change after it. After a
 * successful server call, each contact's group list is updated locally through
 * BoxOperations.updateBoxs. A result code is then set (30 create, 10 update, 20 delete) and the
 * activity finishes; the shared list is cleared on back and on destroy.
 */
package com.zalrotra.bluebean.activity.tag.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.tag.ContactTags;
import com.zalrotra.bluebean.activity.tag.adapter.ContactGridAdapter;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.tag.ChangeTagNameBean;
import com.zalrotra.bluebean.entity.tag.SendTagBean;
import com.zalrotra.bluebean.entity.tag.TagBean;
import com.zalrotra.bluebean.entity.tag.TagProxy;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;
import com.zalrotra.bluebean.widget.swipe.SwipeBackLayout;

import java.util.ArrayList;
import java.util.List;

public class CreateTagActivity extends SwipeBackFragmentActivity {
    private Button deleteButton;
    private EditText tagNameInput;
    private GridView tagGrid;
    private ContactGridAdapter tagGridAdapter;
    /**
     * Name of the tag as the server currently knows it: the intent's "tagname" in update mode,
     * replaced by the new name only after a rename request succeeds, and null in create mode.
     */
    private String currentTagName = null;
    /**
     * Rebuilt on every save from the diff between originalContacts and the selection; the update
     * callback reads them later, so they must not be replaced while a request is in flight.
     */
    private List<ContactSlim> contactsToRemove, contactsToAdd;
    /**
     * selectedContacts is a snapshot of the shared list taken at save time; originalContacts holds
     * the tag's members when the screen opened, and is empty in create mode.
     */
    private List<ContactSlim> selectedContacts, originalContacts;
    private boolean isUpdateMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(1);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The edge size is the full screen width in pixels, so a swipe-back drag may start
        // anywhere across the screen, not only near an edge.
        mSwipeBackLayout.setEdgeSize(metric.widthPixels);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.tag_create);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tagGridAdapter.openEnabled = true;
    }

    @Override
    protected void initTitleBar() {
        rightButton.setText(getString(R.string.button_save));
    }

    @Override
    protected void findViews() {
        tagGrid = (GridView) findViewById(R.id.slimgridview);
        tagNameInput = (EditText) findViewById(R.id.addtags_name);
        deleteButton = (Button) findViewById(R.id.remove_tag);
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared selection before leaving so a later screen using
                // AppGlobals.contactSlims does not see this screen's picks.
                AppGlobals.contactSlims = null;
                finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog opened here must be closed on every path: the empty-name
                // branch closes it directly, and the network paths close it in their onEnd or
                // onFail handlers.
                showLoadingDialog(
                        getString(R.string.HSTR_HOLDING),
                        CreateTagActivity.this);
                // A copy is taken so that later changes to the shared list do not alter the list
                // sent to the server.
                selectedContacts = new ArrayList<ContactSlim>();
                if (AppGlobals.contactSlims != null)
                    selectedContacts.addAll(AppGlobals.contactSlims);

                // Split the selection into contacts removed from and added to the tag
                contactsToRemove = new ArrayList<ContactSlim>();
                contactsToAdd = new ArrayList<ContactSlim>();
                // Example: original {A,B} and selected {B,C}. A finds no id match, so
                // contactsToRemove=[A]. B matches and is removed from the working copy, which
                // leaves [C] as contactsToAdd.
                List<ContactSlim> theNewList = new ArrayList<>(selectedContacts);
                for (int i = 0; i < originalContacts.size(); i++) {
                    boolean isDel = true;
                    if (theNewList == null)
                        break;
                    ContactSlim lastChild = originalContacts.get(i);
                    for (int j = 0; j < theNewList.size(); j++) {
                        ContactSlim newChild = theNewList.get(j);
                        // Contacts are matched by getcId, not by object identity, so a selection
                        // holding different objects for the same contacts still counts as
                        // unchanged.
                        if (lastChild.getcId().equals(newChild.getcId())) {
                            isDel = false;
                            theNewList.remove(newChild);
                            // Stepping j back makes up for the shift caused by remove, so every
                            // entry with a matching id, including duplicates, is dropped and none
                            // is skipped.
                            j--;
                        }
                    }
                    if (isDel)
                        contactsToRemove.add(lastChild);
                }
                contactsToAdd.addAll(theNewList);

                if (isUpdateMode) {
                    isRenaming = true;
                    String changedName = tagNameInput.getText().toString();
                    // In update mode the name is used untrimmed. Only when it differs from
                    // currentTagName is a rename sent first, and that rename then calls
                    // updateContactTags itself on success.
                    if (!changedName.equals(currentTagName)) {
                        renameTag(changedName);
                    } else {
                        updateContactTags(selectedContacts, currentTagName);
                    }
                } else {
                    String newtagname = tagNameInput.getText().toString()
                            .trim();
                    if (newtagname.isEmpty()) {
                        toast.setText(getString(R.string.input_tag_name));
                        toast.show();
                        closeLoadingDialog();
                    } else
                        createTag(newtagname);
                }
            }
        });
    }

    /**
     * Adds tagName to each contact's group list, creating the list when it is null; the contains
     * check stops a second copy, including right after the list is created. The whole list is then
     * written back through updateBoxs.
     */
    private void addTagToContacts(List<ContactSlim> slimlist, String tagName) {
        for (ContactSlim sc : slimlist) {
            if (sc.getGroups() == null) {
                List<String> groups = new ArrayList<String>();
                groups.add(tagName);
                sc.setGroups(groups);
            }
            if (!sc.getGroups().contains(tagName)) {
                sc.getGroups().add(tagName);
            }
        }

        BoxOperations.updateBoxs(slimlist, this.getContentResolver(),
                this);
    }

    /**
     * Removes one occurrence of tagName from each contact's groups, because List.remove(Object)
     * drops only the first match. Contacts with null groups are skipped but are still passed to
     * updateBoxs.
     */
    private void removeTagFromContacts(List<ContactSlim> slimlist,
                                       String tagName) {
        for (ContactSlim sc : slimlist) {
            if (sc.getGroups() != null) {
                if (sc.getGroups().contains(tagName)) {
                    sc.getGroups().remove(tagName);
                }
            }
        }

        BoxOperations.updateBoxs(slimlist, this.getContentResolver(),
                this);
    }

    /**
     * Sends the name plus the ids of the shared selection, or an empty id list when there is none.
     * On code 0 it parses the returned tag into a TagProxy, tags the local contacts and hands the
     * TagProxy back under "resulttag". A non-zero code shows the server's errorreason and closes
     * the dialog.
     */
    private void createTag(final String name) {
        if (name.isEmpty()) {
            Toast.makeText(this,
                    getResources().getString(R.string.group_name_is_null),
                    Toast.LENGTH_LONG).show();
        } else {
            List<String> cids = new ArrayList<String>();
            // The list reference is captured now, so the success callback tags the same list that
            // was sent even if AppGlobals.contactSlims is reassigned later.
            final List<ContactSlim> slimlist = AppGlobals.contactSlims;
            String jsonStr;
            if (slimlist != null && slimlist.size() > 0) {
                for (ContactSlim sc : slimlist) {
                    cids.add(sc.getcId());
                }
                SendTagBean addTagBean = new SendTagBean(name, cids);
                jsonStr = JsonUtils.creatJsonString(addTagBean);
            } else {
                SendTagBean addTagBean = new SendTagBean(name,
                        new ArrayList<String>());
                jsonStr = JsonUtils.creatJsonString(addTagBean);
            }
            HttpManager.getInstance(this)
                    .postJson(this, "https://api.example:9443/mybiz/tags/MBAddTag", jsonStr,
                            new ResponseHandler(
                                    ResultBean.class) {
                                @Override
                                public void onSuccess(
                                        Object obj) {
                                    super.onSuccess(obj);
                                    ResultBean rb = (ResultBean) obj;
                                    if (rb.getCode() == 0) {
                                        toast.setText("成功了");
                                        toast.show();

                                        TagProxy tag = JsonUtils.getBean(rb.getResult(), TagProxy.class);

                                        addTagToContacts(slimlist, name);

                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("resulttag", tag);
                                        intent.putExtras(bundle);
                                        // Result code 30 tells the caller that a tag was created;
                                        // the extra holds the parsed TagProxy.
                                        setResult(30, intent);
                                        CreateTagActivity.this.finish();
                                    } else {
                                        toast.setText("" + rb.getErrorreason());
                                        toast.show();
                                        closeLoadingDialog();
                                    }
                                }

                                @Override
                                public void onFail(Object obj) {
                                    super.onFail(obj);
                                    // The failure object is cast to AppException for the shared
                                    // error handler.
                                    handleExpection((AppException) obj);
                                }

                                @Override
                                public void onEnd() {
                                    super.onEnd();
                                    // onEnd closes the dialog whatever the outcome, which covers
                                    // the failure path as well.
                                    closeLoadingDialog();
                                }
                            });
        }
    }

    /**
     * set when an existing tag is being saved
     */
    private boolean isRenaming;

    /**
     * delete the current tag on the server
     */
    private void deleteTag() {
        // The name is copied before the request so the result reports exactly the name that was
        // sent. Unlike create and update, the "resulttag" extra here is a String, returned with
        // result code 20.
        TagBean delBean = new TagBean(currentTagName);
        final String deltagname = currentTagName;
        HttpManager.getInstance(this).postJson(this, "https://api.example:9443/mybiz/tags/MBDelTag", JsonUtils.creatJsonString(delBean), new ResponseHandler(ResultBean.class) {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                ResultBean rb = (ResultBean) obj;
                if (rb.getCode() == 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("resulttag", deltagname);
                    intent.putExtras(bundle);
                    setResult(20, intent);
                    CreateTagActivity.this.finish();
                } else {
                    toast.setText("" + rb.getErrorreason());
                    toast.show();
                    closeLoadingDialog();
                }
            }

            @Override
            public void onFail(Object obj) {
                super.onFail(obj);
                handleExpection((AppException) obj);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                closeLoadingDialog();
            }
        });
    }

    /**
     * if the tag name has changed, then do the update on server
     */
    private void renameTag(final String changedName) {
        // Sends the old and the new name. On success, currentTagName becomes the new name and
        // updateContactTags runs with the old one so local records can move from old to new. The
        // loading dialog stays open for that second request; because onEnd here does not close it,
        // onFail must.
        ChangeTagNameBean changeTagNameBean = new ChangeTagNameBean(
                currentTagName, changedName);
        HttpManager.getInstance(this).postJson(this, "https://api.example:9443/mybiz/tags/MBUpdateTag",
                JsonUtils.creatJsonString(changeTagNameBean), new ResponseHandler(
                        ResultBean.class) {
                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        ResultBean rb = (ResultBean) obj;
                        if (rb.getCode() == 0) {
                            // The old name has to be saved before currentTagName is overwritten,
                            // since updateContactTags uses it to strip the old tag locally.
                            final String oldname = currentTagName;
                            currentTagName = changedName;
                            updateContactTags(selectedContacts, oldname);
                        } else {
                            toast.setText("" + rb.getErrorreason());
                            toast.show();
                            closeLoadingDialog();
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        super.onFail(obj);
                        handleExpection((AppException) obj);
                        closeLoadingDialog();
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                    }
                });
    }

    /**
     * Posts currentTagName with the ids of the whole selection, not just the diff. With no rename
     * (oldname empty or equal to the current name), only the diff is applied locally. After a
     * rename, e.g. "a"→"b" with selected {B,C} and removed {A}: B and C lose "a" and gain "b", and
     * A loses "a".
     */
    private void updateContactTags(final List<ContactSlim> newlist, final String oldname) {
        List<String> cids = new ArrayList<String>();
        for (ContactSlim sc : newlist) {
            cids.add(sc.getcId());
        }
        SendTagBean addContactBean = new SendTagBean(currentTagName, cids);
        HttpManager.getInstance(this).postJson(this,
                "https://api.example:9443/mybiz/tags/MBChangeTag",
                JsonUtils.creatJsonString(addContactBean), new ResponseHandler(ResultBean.class) {
                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        ResultBean rb = (ResultBean) obj;
                        if (rb.getCode() == 0) {
                            if (TextUtils.isEmpty(oldname) || oldname.equals(currentTagName)) {
                                addTagToContacts(contactsToAdd, currentTagName);
                                removeTagFromContacts(contactsToRemove, currentTagName);
                            } else {
                                removeTagFromContacts(newlist, oldname);
                                removeTagFromContacts(contactsToRemove, oldname);
                                addTagToContacts(newlist, currentTagName);
                            }

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            TagProxy tag = JsonUtils.getBean(rb.getResult(), TagProxy.class);
                            bundle.putSerializable("resulttag", tag);
                            // "histroy" carries initialTagName, the name the screen opened with,
                            // which stays set even after a rename.
                            bundle.putString("histroy", initialTagName);
                            intent.putExtras(bundle);
                            // Result code 10 marks an update; a non-zero server code keeps the
                            // screen open, and onEnd closes the dialog.
                            setResult(10, intent);
                            CreateTagActivity.this.finish();
                        } else {
                            toast.setText("" + rb.getErrorreason());
                            toast.show();
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        super.onFail(obj);
                        handleExpection((AppException) obj);
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        closeLoadingDialog();
                    }
                });
    }

    @Override
    protected void initAdapter() {
        // The adapter starts with an empty list; initData then points it at the shared list
        // through setDatas.
        tagGridAdapter = new ContactGridAdapter(CreateTagActivity.this,
                new ArrayList<ContactSlim>());
        tagGrid.setAdapter(tagGridAdapter);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                tagGridAdapter.setdeleteOff();
            }
        });
    }

    @Override
    protected void initData() {
        // A fresh shared list is created each time the screen opens. The grid adapter is bound to
        // this same object, so the members added below appear in the grid.
        AppGlobals.contactSlims = new ArrayList<ContactSlim>();
        tagGridAdapter.setDatas(AppGlobals.contactSlims);

        // In update mode the tag's current members are loaded via ContactTags.getContactsByTag and
        // copied into the shared list as the starting selection. A null result becomes an empty
        // list so the save-time diff can iterate it.
        boolean isUpdate = getIntent().getBooleanExtra("update", false);
        if (isUpdate) {
            isUpdateMode = true;
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateTagActivity.this);
                    builder.setMessage(getString(R.string.del_tag_tip));
                    builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.setPositiveButton(getString(R.string.del_btn), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteTag();
                        }
                    });
                    // The dialog can be dismissed by tapping outside it; only the positive button
                    // calls deleteTag.
                    builder.show().setCanceledOnTouchOutside(true);
                }
            });
            initialTagName = getIntent().getStringExtra("tagname");
            currentTagName = initialTagName;
            originalContacts = ContactTags.getContactsByTag(
                    this, currentTagName);
            if (originalContacts == null)
                originalContacts = new ArrayList<ContactSlim>();
            if(originalContacts != null && AppGlobals.contactSlims != null)
                AppGlobals.contactSlims.addAll(originalContacts);
            titleText.setText(getString(R.string.edit_tags));
            tagNameInput.setText(currentTagName);
        } else {
            deleteButton.setVisibility(View.GONE);
            originalContacts = new ArrayList<ContactSlim>();
            titleText.setText(getResources().getString(R.string.build_new_group));
        }
    }

    /**
     * The tag name passed in the intent in update mode; it is never reassigned, and it is null in
     * create mode.
     */
    private String initialTagName;

    /**
     * when request 233 returns successfully, rebuild the grid adapter
     * from the selected contacts
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 233 && resultCode == RESULT_OK) {
            // The adapter is rebuilt over whatever object AppGlobals.contactSlims holds now, not
            // just refreshed, so a list that was replaced is shown as well as one changed in
            // place.
            tagGridAdapter = new ContactGridAdapter(this,
                    AppGlobals.contactSlims);
            tagGrid.setAdapter(tagGridAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared selection on every destroy, matching the back button, so no stale
        // picks survive the screen.
        AppGlobals.contactSlims = null;
    }

}
