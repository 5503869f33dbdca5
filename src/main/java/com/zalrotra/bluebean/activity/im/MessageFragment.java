package com.zalrotra.bluebean.activity.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.im.network.IMContextRestClient;
import com.zalrotra.bluebean.entity.im.IMContextProxy;
import com.zalrotra.bluebean.entity.im.UpdataNamePostDataBody;
import com.zalrotra.bluebean.event.EventBusHelper;
import com.zalrotra.bluebean.event.QuitGroupSuccessEvent;
import com.zalrotra.bluebean.event.UnreadEvent;
import com.zalrotra.bluebean.fragments.BaseFragment;
import com.zalrotra.bluebean.rest.service.RestService;
import com.zalrotra.bluebean.utils.AppException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

/**
 * IM 会话列表: the user's conversations, newest first, cached in prefs ("imlist") and brought up
 * to date from the server. Start it through IMContextFragment.builder().
 */
@EFragment
public class MessageFragment extends BaseFragment {

    /** The channel IMActivity has open (set there); its unread badge is hidden until refreshed. */
    public static String pendingChnlId = "";
    /** Latest message time already fetched; MBGetActivatedContextsForward goes on from here. */
    public static long pageCursor = 1L;

    private static final int PAGE_SIZE = 50;

    @Bean(RestService.class)
    public RestService restService;
    private IMContextRestClient imContextRestClient;

    /** The adapter keeps this list, so it is only changed in place, on the UI thread. */
    private List<IMContextProxy> contexts = new ArrayList<IMContextProxy>();
    private ImListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imContextRestClient = restService.iMContextRestClient();
        contexts.addAll(systemConfig.getIMList());
        EventBusHelper.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        adapter = new ImListAdapter(getActivity(), contexts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                IMContextProxy proxy = contexts.get(position);
                openChannel(proxy.getChnlId(), proxy.getContextType(), proxy);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                showItemMenu(contexts.get(position));
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getIMMessageList(false, null, -1);
        // The forward list only brings changed conversations; the one just read is fetched alone.
        if (!TextUtils.isEmpty(pendingChnlId)) {
            updateUnreadIm(pendingChnlId);
        }
    }

    @Override
    public void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    private void openChannel(String chnlId, int type, IMContextProxy proxy) {
        Intent intent = new Intent(getActivity(), IMActivity_.class);
        intent.putExtra("chnlid", chnlId);
        intent.putExtra("chnltype", type);
        if (proxy != null) {
            intent.putExtra("chnlname", proxy.getName());
            intent.putExtra("context", proxy);
        }
        startActivity(intent);
    }

    /** Delete for every conversation; rename for group conversations only. */
    private void showItemMenu(final IMContextProxy proxy) {
        String[] items = proxy.getContextType() == 0
                ? new String[]{getString(R.string.del_btn)}
                : new String[]{getString(R.string.del_btn), getString(R.string.edit)};
        new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    deleteMessageItem(proxy);
                } else {
                    showRenameDialog(proxy);
                }
            }
        }).show();
    }

    private void showRenameDialog(final IMContextProxy proxy) {
        final EditText nameField = new EditText(getActivity());
        nameField.setText(proxy.getName());
        new AlertDialog.Builder(getActivity()).setView(nameField)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameField.getText().toString().trim();
                        if (name.isEmpty()) {
                            toast(getString(R.string.group_name_is_null));
                        } else {
                            updateGroupName(proxy, new UpdataNamePostDataBody(name));
                        }
                    }
                }).show();
    }

    /**
     * Fetches the conversations changed since pageCursor. With openactivity the chat of child_cid
     * (context type `type`) is opened once the list has it, e.g. a group that was just created.
     */
    @Background(serial = "getimm")
    public void getIMMessageList(boolean openactivity, String child_cid, int type) {
        iMContextForwardRequestBefore(openactivity);
        try {
            List<IMContextProxy> result = imContextRestClient.getMessagesForward(pageCursor, PAGE_SIZE);
            onRequestSuccess(openactivity, child_cid, type, result);
        } catch (Exception e) {
            handleExpection(AppException.network(e));
        }
        iMContextForwardRequestAfter();
    }

    @UiThread
    public void iMContextForwardRequestBefore(boolean openactivity) {
        if (openactivity && isAdded()) {
            // Already on the UI thread: shown at once, so the close that follows cannot overtake it.
            super.showLoadingDialog(getString(R.string.HSTR_HOLDING), getActivity());
        }
    }

    @UiThread
    public void iMContextForwardRequestAfter() {
        super.closeLoadingDialog();
    }

    /**
     * Merges the fetched conversations into the cached list (a conversation replaces its older
     * copy), keeps it newest first and moves pageCursor to the latest message time.
     */
    @UiThread
    public void onRequestSuccess(boolean openactivity, String child_cid, int type, List<IMContextProxy> resultArr) {
        // The cache is the base, so a reset of it (resetIMList) also clears what is shown.
        List<IMContextProxy> merged = systemConfig.getIMList();
        if (resultArr != null) {
            for (IMContextProxy proxy : resultArr) {
                removeChannel(merged, proxy.getChnlId());
                merged.add(proxy);
                pageCursor = Math.max(pageCursor, proxy.getLatestMsgTime());
            }
        }
        Collections.sort(merged, new Comparator<IMContextProxy>() {
            @Override
            public int compare(IMContextProxy a, IMContextProxy b) {
                return Long.compare(b.getLatestMsgTime(), a.getLatestMsgTime());
            }
        });
        contexts.clear();
        contexts.addAll(merged);
        systemConfig.setIMList(contexts);
        notifyDataSetChanged();
        if (openactivity && isAdded()) {
            IMContextProxy target = null;
            for (IMContextProxy proxy : contexts) {
                if (proxy.getChnlId().equals(child_cid)) {
                    target = proxy;
                }
            }
            openChannel(child_cid, type, target);
        }
    }

    private static void removeChannel(List<IMContextProxy> list, String chnlId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getChnlId().equals(chnlId)) {
                list.remove(i);
                return;
            }
        }
    }

    /** Refreshes one conversation, e.g. its unread count once it has been read. */
    @Background
    public void updateUnreadIm(String last) {
        try {
            IMContextProxy result = imContextRestClient.getIMContextProxy(last);
            if (result != null) {
                getIMContextProxySuccess(result, last);
            }
        } catch (Exception e) {
            handleExpection(AppException.network(e));
        }
    }

    /** Puts result in place of conversation `last`; a null result removes it. */
    @UiThread
    public void getIMContextProxySuccess(IMContextProxy result, String last) {
        for (int i = 0; i < contexts.size(); i++) {
            if (contexts.get(i).getChnlId().equals(last)) {
                if (result == null) {
                    contexts.remove(i);
                } else {
                    contexts.set(i, result);
                }
                break;
            }
        }
        // Its count is current now, so the badge may show again.
        if (last.equals(pendingChnlId)) {
            pendingChnlId = "";
        }
        systemConfig.setIMList(contexts);
        notifyDataSetChanged();
    }

    @Background
    public void updateGroupName(IMContextProxy imContextProxy, UpdataNamePostDataBody body) {
        try {
            IMContextProxy result = imContextRestClient.mBUpdateName(imContextProxy.getChnlId(), body);
            if (result != null) {
                getIMContextProxySuccess(result, imContextProxy.getChnlId());
            }
        } catch (Exception e) {
            handleExpection(AppException.network(e));
        }
    }

    @Background
    public void deleteMessageItem(IMContextProxy imContextProxy) {
        try {
            imContextRestClient.mBDelete(imContextProxy.getChnlId());
            getIMContextProxySuccess(null, imContextProxy.getChnlId());
        } catch (Exception e) {
            handleExpection(AppException.network(e));
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void notifyDataSetChanged() {
        // No adapter before the view is created; the list is shown from contexts then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @UiThread
    public void toast(String msg) {
        if (isAdded()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** The quit group is dropped by loading the list again from the start. */
    @Subscribe
    public void quitGroupSuccess(QuitGroupSuccessEvent mEvent) {
        systemConfig.resetIMList();
        pageCursor = 1L;
        getIMMessageList(false, null, -1);
    }

    @Subscribe
    public void getUnread(UnreadEvent mC) {
        getIMMessageList(false, null, -1);
    }
}
