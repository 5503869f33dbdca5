/*
 * Shows the user's box contacts in a pinned-header list with a letter index bar, and runs bulk
 * actions on the contacts selected in edit mode. On startup it shows rows cached in BoxOperations
 * storage. It then pulls changes from the server in pages of 20, using a timestamp cursor, merges
 * them into the cache and storage, and reloads the adapter. Otto events from the edit panel start
 * delete, new moment, new chat or merge actions. A merge fetches full records for the selected ids
 * and runs them through MergeTask, which shares pendingBatch, mergeTask and progressDialog with
 * the UI callbacks and pauses whenever a contact has local match candidates.
 */
package com.zalrotra.bluebean.activity.tabmain.box;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.ContactSelectAdapter2;
import com.zalrotra.bluebean.activity.CirAndMem.NewMomentActivity;
import com.zalrotra.bluebean.activity.Contact.client.ContactClient;
import com.zalrotra.bluebean.activity.Contact.client.ContactDelClient;
import com.zalrotra.bluebean.activity.Contact.client.GetContactsClient;
import com.zalrotra.bluebean.activity.NewCombineActivity;
import com.zalrotra.bluebean.activity.baseactivity.EmptyStateListener;
import com.zalrotra.bluebean.activity.im.MessageFragment;
import com.zalrotra.bluebean.activity.im.network.NPIMClient;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.activity.tag.ContactTags;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.contact.ContactMerger;
import com.zalrotra.bluebean.contact.ContactRepository;
import com.zalrotra.bluebean.contact.ContactsSync;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.ContactRequestBody;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.ResultUserConnectedContacts;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.entity.im.IMContextProxy;
import com.zalrotra.bluebean.entity.im.TriIds;
import com.zalrotra.bluebean.event.FunctionHolder;
import com.zalrotra.bluebean.event.EventBusHelper;
import com.zalrotra.bluebean.fragments.BaseFragment;
import com.zalrotra.bluebean.utils.PinyinUtils;
import com.zalrotra.bluebean.utils.ThrottledClickListener;
import com.zalrotra.bluebean.widget.BladeView;
import com.zalrotra.bluebean.widget.PinnedHeaderListView;
import com.zalrotra.bluebean.widget.drawer.TipsView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EFragment(R.layout.lvone_box_contact)
public class BoxContactFragment extends BaseFragment implements EmptyStateListener {



    /**
     * Static, so it is shared by every instance; when onResume finds it true, it clears it and
     * turns needFullSync back on.
     */
    public static boolean needReload = false;

    //View
    @ViewById(R.id.thetipdialog)
    protected LinearLayout tipLayout;
    @ViewById(R.id.mListView)
    protected PinnedHeaderListView contactListView;
    @ViewById(R.id.refreshlayout)
    protected PullToRefreshLayout refreshLayout;

    private BoxFragment parentBoxFragment;


    @Bean
    RetrofitClientManager clientExecutor;



    private ContactSelectAdapter2 contactAdapter;
    private TipsView sideDrawer;
    private List<ContactSlim> sortedContacts = null;


    /**
     * Allows one full rebuild per mismatch: when the cache count differs from the server total,
     * storage is wiped and fetched again from timestamp 0, and the flag is cleared so a second
     * mismatch ends with a retry toast instead of looping.
     */
    private boolean needFullSync = true;
    private boolean loading = false;
    /**
     * The leading space is part of the value; updateData treats exactly this string as the
     * untagged view and any other value as a tag name for ContactTags.
     */
    public String currentTag = " contacts";

    private List<ContactSlim> boxContacts = new ArrayList<>();
    /**
     * Contacts written to box storage; mergeFetchedContacts matches incoming rows against it by
     * cId, and its size is compared with the server's checkTotal to decide whether the sync is
     * complete.
     */
    private List<ContactSlim> cachedContacts = new ArrayList<>();
    /**
     * Incremental cursor sent with each fetch; it only moves forward through advanceLastTime, or
     * is reset to 0 for a full rebuild, and it is saved to the parent's config only when the cache
     * count matches checkTotal.
     */
    private long lastTimestamp = 0;
    /**
     * Stays -1 until the first response with a payload, so the count comparison cannot pass before
     * the server has reported a total.
     */
    private int checkTotal = -1;
    private BladeView bladeView;
    // Merge Contact
    private TabMainActivity tabMainActivity;
    /**
     * MergeTask posts all progress dialog work through this handler, because onPreExecute runs on
     * whichever thread called execute.
     */
    private Handler handler = new Handler();
    /**
     * Keeps at most one merge running: getBizs and onActivityResult start a task only while this
     * is null, and onMergeFinished or onCancelled set it back to null.
     */
    private MergeTask mergeTask = null;

    private ProgressDialog progressDialog = null;

    /**
     * Registers for panel events first and builds the tip view and pull-to-refresh. It takes the
     * saved cursor and the blade view from the parent, and calls loadCachedBoxes last because
     * showContacts uses bladeView and builds the adapter.
     */
    @AfterViews
    public void afterview(){
        EventBusHelper.register(this);
        sideDrawer = new TipsView(getActivity()).setTip(getString(R.string.Tp_nownocontact)).attachTo(tipLayout,true);
        Button btn = sideDrawer.returnInviteBtn();
        btn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onActivityOpenClick() {
                // The click may arrive after onDetach has set parentBoxFragment to null, so it is
                // forwarded only while the fragment is added.
                if (isAdded())
                    parentBoxFragment.inviteFriends();
            }
        });


        ActionBarPullToRefresh.from(getActivity()).options(Options.
                create().scrollDistance(0.4f).build())
        .allChildrenArePullable().listener(new OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                // A pull resumes from the current lastTimestamp, despite the method name; only a
                // full rebuild resets the cursor to 0.
                getBoxsFromStart();

            }
        }).setup(refreshLayout);

        // Starting from the saved box time means the first fetch asks only for changes since the
        // last sync that ended with matching counts.
        if(parentBoxFragment != null)
            lastTimestamp = parentBoxFragment.systemConfig2.getBoxTime();
        if(parentBoxFragment != null)
        bladeView = parentBoxFragment.getBladeView();
        boxContacts = new ArrayList<>();
        cachedContacts = new ArrayList<>();
        loadCachedBoxes();
    }

    public static ContactBoxFragment newInstance() {
        ContactBoxFragment fragment = new ContactBoxFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent must be a BoxFragment, otherwise the cast throws; the parent supplies
        // systemConfig2, the blade view and inviteFriends.
        parentBoxFragment = (BoxFragment) getParentFragment();

        if(activity instanceof TabMainActivity){
            tabMainActivity = (TabMainActivity)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every later use of the parent is guarded by a null check or isAdded, so callbacks that
        // arrive after detach do not reach it.
        parentBoxFragment = null;
    }

    @Subscribe
    public void getFunctionFromPanel(FunctionHolder closePanel){
        if(isAdded()){
            switch (closePanel.getFunction()){
                case -1:
                    contactAdapter.closeEdit();
                    break;
                case 10:
                    contactAdapter.chooseAll();
                    break;
                case 120:
                    // Deleting needs confirmation: the negative button only leaves edit mode, and
                    // the positive button sends the selected ids to requestToDel on a background
                    // thread.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.delete_friend));//标题
                    builder.setMessage(getString(R.string.tip_delete_friend));//内容
                    builder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    contactAdapter.closeEdit();
                                }
                            });
                    builder.setPositiveButton(getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    requestToDel(contactAdapter.closeEditWithCid());
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(true);
                    break;
                case 130:
                    // The selected ids start the merge flow through getBizs.
                    getBizs(contactAdapter.closeEditWithCid());
                    break;
                case 140:
                    Intent intent = new Intent(getActivity(),NewMomentActivity.class);
                    Bundle bundle = new Bundle();
                    // The cast is needed because putSerializable takes a Serializable; it works
                    // only if the adapter returns a serializable list such as ArrayList.
                    bundle.putSerializable("add_from_box", (Serializable) contactAdapter.closeEditWithCS());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 150:
                    requestToAddNPIM(contactAdapter.closeEditWithCid());
                    break;
            }}
    }
    @Background
    protected void getBizs(List<String> cids){
        try{
            List<NContactProxy> mList = clientExecutor.executeNormal(GetContactsClient.class).getContacts(new ContactRequestBody(cids));
            pendingBatch = new MergeBatch(mList, 0);

            if(mergeTask == null)
            {
                mergeTask = new MergeTask();
                mergeTask.execute(pendingBatch);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
	
    /**
     * Contacts of the current merge that are not yet handled, shared by the worker loop,
     * onActivityResult and the dialog's cancel listener; null means there is nothing to resume.
     */
    private MergeBatch pendingBatch= null;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // With request code 384, a batch that paused is resumed by a new task if none is running;
        // contacts taken by earlier passes are already removed, so work continues where it
        // stopped.
        if (requestCode == 384) {
            if (pendingBatch != null)
                if (mergeTask == null) {
                    mergeTask = new MergeTask();
                    mergeTask.execute(pendingBatch);
                }
        }
    }

    @Background
    protected void requestToDel(List<String> listDel){
        if(isAdded() && listDel !=null && !listDel.isEmpty()){
            showLoadingDialog("", getActivity());
            try{

                clientExecutor.executeNormal(ContactDelClient.class).delAllContactByCid(new ContactRequestBody(listDel));

                if(isAdded()){
                    needFullSync = true;
                    systemConfig.resetIMList();
                    MessageFragment.pageCursor = 1L;
                    syncAdapter(listDel);

                }

            }catch (Exception e){
                e.printStackTrace();

            }finally {
                closeLoadingDialog();
            }}
    }

    @UiThread
    protected void syncAdapter(List<String> listDel){

        for(String cid:listDel)
            BoxOperations.removeByCid(getActivity().getContentResolver(), getActivity(), cid);
        contactAdapter.updateRemove(listDel);
    }

    @Background
    protected void requestToAddNPIM(List<String> listslim){
        if(isAdded()){

            List<String> list = listslim == null ? new ArrayList<String>() :listslim;
            TriIds t = new TriIds();
            t.setcIds(list);
            showLoadingDialog("", getActivity());
            try{

                IMContextProxy imContextProxy =clientExecutor.executeNormal(NPIMClient.class).addNewNPIM(t);

                if(isAdded()){
                        Intent opintent = new Intent(getActivity(), TabMainActivity_.class);
                        opintent.putExtra("childwait", imContextProxy.getChnlId() );
                        opintent.putExtra("childtype", imContextProxy.getContextType() );
                        opintent.putExtra("TOFRAGMENT", 2);
                        opintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(opintent);

                }
            }catch (Exception e){
                e.printStackTrace();

            }finally {
                closeLoadingDialog();
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in afterview, so no panel events reach a fragment whose
        // views are gone.
        EventBusHelper.unregister(this);
    }

    @Override
    public void onResume() {
        // Every resume starts a network fetch. needReload is checked first so that a requested
        // full rebuild applies to this fetch.
        super.onResume();

        if(needReload){
            needReload = false;
            needFullSync = true;
        }
        setLetterListView();
        getBoxsFromStart();
    }

    /**
     * Shows the list or the empty tip based on the adapter count, then wires the blade. A tapped
     * letter becomes its index in the "#A…Z" string, so "#" is 0 and "C" is 3. The indexer maps
     * that to a row, and header views are added because ListView positions count them; for
     * example, row 12 with one header gives setSelection(13).
     */
    public void setLetterListView() {
// ABCDEF...
        if (contactAdapter != null && contactAdapter.getCount() >0) {

            bladeView.setVisibility(View.VISIBLE);
            contactListView.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
        }else{
            bladeView.setVisibility(View.INVISIBLE);
            tipLayout.setVisibility(View.VISIBLE);
            contactListView.setVisibility(View.INVISIBLE);
        }
        bladeView.setOnItemClickListener(new BladeView.OnItemClickListener() {

            @Override
            public void onItemClick(String s) {
                if (s != null) {
                    int section = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(s);
                    int position =contactAdapter.getIndexer().getPositionForSection(section);
                    if (position != -1) {
                        if (contactListView.getHeaderViewsCount() > 0) {
                            position += contactListView.getHeaderViewsCount();
                        }
                        contactListView.setSelection(position);
                    } } }
        });
    }
    private void loadCachedBoxes() {
        // Called once from afterview. It copies the stored rows into cachedContacts, which holds
        // the same objects in a separate list, and builds a fresh adapter. It then makes the
        // adapter the scroll listener that drives the pinned header and adds the footer; each call
        // would add another footer.
        boxContacts = BoxOperations.getBoxsPer(getActivity().getContentResolver());
        if(boxContacts == null)
            boxContacts = new ArrayList<>();
        for(ContactSlim sc : boxContacts)
            cachedContacts.add(sc);
        showContacts(boxContacts,true);
        contactListView.setOnScrollListener(contactAdapter);
        contactListView.setPinnedHeaderView(LayoutInflater.from(getActivity().getApplicationContext()).inflate(
                R.layout.new_item_list_box_item, contactListView, false));
        contactListView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.a_gray_line, null));
    }

    /**
     * A null list only switches to the empty state and leaves the adapter unchanged. Otherwise the
     * list is sorted by pinyin, and a new adapter is built the first time or when reset is true;
     * otherwise the existing adapter is refilled with the sorted list and keeps its listeners.
     */
    private void showContacts(List<ContactSlim> list,boolean reset){
        if(list ==null){
            bladeView.setVisibility(View.INVISIBLE);
            tipLayout.setVisibility(View.VISIBLE);
            contactListView.setVisibility(View.INVISIBLE);
        }else{
            if(list.size()>0){

                bladeView.setVisibility(View.VISIBLE);
                contactListView.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.GONE);
            }else{
                bladeView.setVisibility(View.INVISIBLE);
                tipLayout.setVisibility(View.VISIBLE);
                contactListView.setVisibility(View.INVISIBLE);
            }
            sortedContacts = PinyinUtils.sortForSlimContact(list);
            if(contactAdapter==null || reset){
                // The edit listener opens or closes the main activity's panel, which is how the
                // panel events handled in getFunctionFromPanel start.
                contactAdapter =new ContactSelectAdapter2(contactListView,getActivity(),sortedContacts,sortedContacts,new ContactSelectAdapter2.EditListener() {
                    @Override
                    public void onEdit(boolean isedit) {
                        if(isAdded())
                            if(isedit)
                                tabMainActivity.openPanel();
                            else
                                tabMainActivity.closePanel();
                    }
                },new EmptyStateListener() {
                    @Override
                    public void empty(boolean isempty) {
                        if(isAdded())
                            if(isempty) {
                                bladeView.setVisibility(View.INVISIBLE);
                                tipLayout.setVisibility(View.VISIBLE);
                                contactListView.setVisibility(View.INVISIBLE);
                            }else{
                                bladeView.setVisibility(View.VISIBLE);
                                contactListView.setVisibility(View.VISIBLE);
                                tipLayout.setVisibility(View.GONE);
                            }
                    }
                });
                contactListView.setAdapter(contactAdapter);
                contactAdapter.notifyDataSetChanged();
            }else{
                contactAdapter.reset(sortedContacts);
            }
        }
    }



    private long getLastTime() {
        return (lastTimestamp);
    }

    /**
     * Returns true only when the server timestamp is strictly newer. With lastTimestamp 1000 and a
     * response at 1000, it returns false and paging stops even if a full page came back.
     */
    private boolean advanceLastTime(long timestamp) {
        boolean changed = false;
        if (timestamp > lastTimestamp) {
            lastTimestamp = timestamp;
            changed = true;
        }
        return changed;
    }


    /**
     * REUSE runs the body at once when already on the UI thread and posts it otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateTipLoading(){
        sideDrawer.setLoading();
    }

    /**
     * Serial "getboxes" runs calls one at a time on a single worker, so a pull during an onResume
     * fetch waits. The self calls go through the generated override and queue a new task. Trace:
     * from 0, 20 rows at 500 fetches again from 500; then 7 rows at 800 stop paging. If the cache
     * count equals checkTotal, 800 is saved; if not, a full rebuild or a retry toast follows. A
     * null payload only stops loading, and an exception stops with the no-network state.
     */
    @Background(serial = "getboxes")
    public void getBoxsFromStart(){
        if(isAdded()){


            long lasttime = getLastTime();
            updateTipLoading();
            try {
                // The page size is sent as the string "20", and the same 20 decides below whether
                // another page may follow.
                ResultUserConnectedContacts rucc =clientExecutor.executeNormal(ContactClient.class).getUserCnxContactsIncr(lasttime + "", "20");

                List<ContactSlim> result = rucc.getPayload();
                if (result != null) {
                    checkTotal = rucc.getCheckTotal();
                    mergeFetchedContacts(result);

                    if (advanceLastTime(rucc.getTimeStamp()) && result.size() == 20) {
                        getBoxsFromStart();
                    } else {
                        if (cachedContacts.size() == checkTotal) {
                            if(parentBoxFragment != null)
                                parentBoxFragment.systemConfig2.setBoxTime(getLastTime());
                            stopLoading(false);
                        } else {
                            // The rebuild wipes storage, the cache and the saved cursor before
                            // fetching again from 0, so rows the server no longer lists do not
                            // survive.
                            if (needFullSync) {
                                needFullSync = false;
                                BoxOperations.removeAllPer(getActivity().getContentResolver());
                                cachedContacts.clear();
                                if(parentBoxFragment != null)
                                parentBoxFragment.systemConfig2.setBoxTime(0);
                                lastTimestamp = 0;
                                getBoxsFromStart();
                            } else {
                                stopLoading(true);
                                toast(getString(R.string.please_try_again));
                            } }
                        // These run for each non-paging outcome, including right after a rebuild
                        // is queued, when the cache is briefly empty.
                        tipdialogCheck();
                        updateData();} } else {
                    stopLoading(false);
                }} catch (Exception e) {
                e.printStackTrace();
                stopLoading(true);

                fallCheck();
            } }
    }

    @UiThread
    protected void fallCheck(){
        if (contactAdapter != null && contactAdapter.getCount() >0) {
            bladeView.setVisibility(View.VISIBLE);
            contactListView.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
        }else{
            bladeView.setVisibility(View.INVISIBLE);
            tipLayout.setVisibility(View.VISIBLE);
            contactListView.setVisibility(View.INVISIBLE);
        }
    }

    @UiThread
    protected void tipdialogCheck(){
        if (cachedContacts.isEmpty()) {
            tipLayout.setVisibility(View.VISIBLE);
        }else{
            tipLayout.setVisibility(View.GONE);
        }
    }
    @UiThread
    protected void toast(String message){
        if(isAdded())
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void isLoading(){
        refreshLayout.setRefreshing(true);
        sideDrawer.setLoading();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void stopLoading(boolean nonet){
        refreshLayout.setRefreshComplete();
        sideDrawer.setBack(nonet);
    }


    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void updateData(){
        if(isAdded()){
            List<ContactSlim> contactList;
            Button btn = null;
            if(sideDrawer!=null)
                btn = sideDrawer.returnInviteBtn();

            if (currentTag.equals(" contacts")) {
                if(btn!=null)
                    btn.setVisibility(View.VISIBLE);
                contactList = BoxOperations.getBoxsPer(getActivity().getContentResolver());
            } else {
                contactList = ContactTags.getContactsByTag(getActivity(),currentTag);
                if(btn!=null)
                    btn.setVisibility(View.GONE);
            }
            showContacts(contactList,false);
        }
    }




    @Override
    public void empty(boolean isempty) {

    }

    /*  Merge Contact */

    private synchronized void mergeFetchedContacts(List<ContactSlim> list) {
        /*check with cache*/
        if (!isAdded() || list == null || list.size() == 0) {
            return;
        }
            List<ContactSlim> toAdd = new ArrayList<ContactSlim>();

            for (ContactSlim sadd : list) {
                if (sadd == null||sadd.getcId() == null)
                    continue;
                boolean add = true;
                for (ContactSlim snew : cachedContacts) {
                    if (snew.getcId().equals(sadd.getcId())) {
                        add = false;
                        snew.setContactSlim(sadd);
                        BoxOperations.updateBox(sadd, getActivity().getContentResolver(), getActivity());
                    }
                }
                if (add)
                    toAdd.add(sadd);
            }

            BoxOperations.addBoxsPer(toAdd, getActivity().getContentResolver(), getActivity());
            cachedContacts.addAll(toAdd);

    }

    /**
     * Holds the contacts of one merge and its progress. weight is 90 divided by the list size in
     * integer math, so 7 contacts give 12 each and 84 in total. With the 10 points added after
     * local contacts load, progress stays within the dialog maximum of 100. weight stays null for
     * an empty list, but merge returns before using it.
     */
    private class MergeBatch {
        private List<NContactProxy> contacts;
        private Integer weight;
        private Integer progressValue;
        public List<NContactProxy> getmList() {
            return contacts;
        }
        public void setmList(List<NContactProxy> mList) {
            this.contacts = mList;
        }
        public Integer getProgressValue() {
            return progressValue;
        }
        public void addProgressValue() {
            this.progressValue += weight;
        }
        public Integer getWeight() {
            return weight;
        }
        public MergeBatch(List<NContactProxy> mList, Integer progressValue){
            this.contacts = mList;
            this.progressValue = progressValue;
            if(contacts!= null && !contacts.isEmpty()){
                this.weight = 90/mList.size();
            }
        }
    }

    /**
     * The Boolean result tells onMergeFinished whether to close the dialog; false means the task
     * paused for a combine screen.
     */
    private class MergeTask extends AsyncTask<MergeBatch, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(MergeBatch... params) {
            return merge(params);
        }
        @Override
        protected void onPostExecute(Boolean needClose) {
            onMergeFinished(needClose);
        }
        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute; clearing it here lets the next merge start.
            mergeTask = null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            onMergeProgress(values);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isAdded())
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMax(100);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setMessage(getString(R.string.HSTR_WRITING));
                        progressDialog.setCancelable(true);
                        // Cancelling drops the dialog reference, cancels the task and clears
                        // pendingBatch, so the worker loop ends at its next read.
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getActivity(), getString(R.string.HSTR_WRITING_CANCEL), Toast.LENGTH_LONG).show();
                                        progressDialog = null;
                                        if (mergeTask != null)
                                            mergeTask.cancel(true);
                                        pendingBatch= null;
                                    }
                                });
                            }
                        });
                        progressDialog.show();
                    }
                }
            });
        }
        /**
         * Returns true when the dialog should close, which is on each early exit and when the
         * batch is used up, and false when it pauses. Local contacts are loaded once per run and
         * reused for every target.
         */
        protected Boolean merge(MergeBatch... params) {
            if(!isAdded()){
                return true;
            }
            if(params==null || params.length == 0)
                return true;

            setBatch(params[0]);
            // params[0] is the batch just set; the dialog's cancel may clear pendingBatch meanwhile.
            if(params[0].getmList()== null ||params[0].getmList().isEmpty())
                return true;

            // Progress is published only here and after the local load; a resumed batch starts
            // from the value its earlier passes reached.
            publishProgress(params[0].getProgressValue() + 0);

            List<LocalContactProxy> mLocalList = ContactRepository.getAllContactProxyFast(getActivity());
            publishProgress(params[0].getProgressValue() + 10);

            // Takes contacts from the tail and removes each one before deciding, so a batch
            // resumed after the combine screen never sees the same contact twice. Each pass reads
            // pendingBatch once; the loop ends when the dialog's cancel has cleared it.
            MergeBatch batch;
            while ((batch = pendingBatch) != null && batch.getmList().size() > 0) {
                NContactProxy target = batch.getmList().get(batch.getmList().size() - 1);
                BizCardProxy bizTarget = BizCardProxy.changeConToBiz(target);
                batch.getmList().remove(target);

                List<LocalContactProxy> resultLocalContactProxies = ContactMerger.sortBizCardProxyByWeight(mLocalList, target);
                if(!isAdded()){
                    pendingBatch = null;
                    return true;
                }
                // When there are candidates, the combine screen opens; the contact is already out
                // of the batch and its weight counted, and pendingBatch stays set so
                // onActivityResult can resume. Otherwise the contact is added directly.
                if (resultLocalContactProxies != null && !resultLocalContactProxies.isEmpty()) {
                    NewCombineActivity.startCombineActivityInBox(getActivity(), BizCardProxy.changeConToBiz(target), resultLocalContactProxies);
                    //yield for merge
                    batch.addProgressValue();
                    return false;
                }
                ContactsSync.addContract(bizTarget,getActivity());
                batch.addProgressValue();
            }
            pendingBatch = null;
            return true;
        }
        /**
         * A true result dismisses the dialog on the main thread; false keeps it showing across the
         * combine screen. While the fragment is added, mergeTask is cleared either way so a resume
         * can start; when it is not added, mergeTask stays set.
         */
        protected void onMergeFinished(Boolean needClose) {
            if(isAdded()){
                if (needClose) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                try {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                mergeTask.cancel(true);
                mergeTask = null;
            }

        }
        /**
         * Runs on the main thread after publishProgress and does nothing once the dialog has been
         * cancelled.
         */
        protected void onMergeProgress(Integer... values) {
            if(isAdded()){
                if (progressDialog != null) {
                    progressDialog.setProgress(values[0]);
                }
            }
        }

        /**
         * MergeBatch has no equals of its own, so this compares identity; a resumed run passes the
         * same object and leaves pendingBatch unchanged.
         */
        private void setBatch(MergeBatch params){
            if(!params.equals(pendingBatch)){
                pendingBatch = params;
            }
        }
    }

}
