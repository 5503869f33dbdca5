/*
 * Shows a paged feed of posts (WhatsUpProxy items) for one contact, business card or employee,
 * which arrives as the serializable "proxy" extra with its id in "theid". The proxy's type sets
 * boardType. boardType then picks the feed endpoint, the title name, and the keys used for the
 * app-manager stack and the ActivityRegistry board. loadData fetches pages of 20 from cursorTime
 * into FieldAdapter: pull-to-refresh resets the cursor and replaces the list, while load-more
 * appends to it. The adapter calls back through FieldActionListener to add or delete replies and
 * to add praise; these run as background calls through urlClient and then redraw the list on the
 * UI thread. A bottom comment panel opens for one post and receiver, and closes on back, on a tap
 * outside the editors, or after sending.
 */
package com.zalrotra.bluebean.activity.field;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseFragmentActivity;
import com.zalrotra.bluebean.activity.field.network.ReplyRestClient;
import com.zalrotra.bluebean.activity.field.network.WhatsUpPraiseState;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.EmployeeProxy;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ReplyPostData;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.entity.clash.ComContactProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.entity.im.Message;
import com.zalrotra.bluebean.entity.im.VideoProxy;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.AppManagerProvider;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.drawer.TipsView;
import com.zalrotra.bluebean.widget.hsloadmore.LoadMoreListView;
import com.zalrotra.bluebean.widget.hsloadmore.OnLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@Deprecated
@EActivity
public class FieldActivity extends TopBackBaseFragmentActivity {

    /**
     * Shared registry where other screens leave pending changes and deletions for this board; it
     * is read in boardSync under the key from boardId().
     */
    private ActivityRegistry boardManager = ActivityRegistry.getINSTANCE();
    /**
     * Set from the "mine" extra in initData; when true, the screen shows the "my fields" title and
     * the add button.
     */
    private boolean mine = false;
    private LoadMoreListView listView;
    private LinearLayout tipLayout;
    private PullToRefreshLayout refreshLayout;
    /**
     * True when the last page held fewer than 20 posts; finishLoadMore hands it to the load-more
     * footer.
     */
    private boolean noMoreData = false;
    /**
     * Paging cursor sent in the feed URL. A refresh resets it to -1; after that it takes the
     * sentTime of the last post in the latest non-empty page.
     */
    private long cursorTime = -700000000;
    public String targetId;
    /**
     * 14 for NContactProxy or ComContactProxy, 7 for BizCardProxy, 21 for EmployeeProxy, and left
     * at 0 for any other proxy; it drives the endpoint, the title and the keys.
     */
    public int boardType;
    private Object proxy;
    private FieldAdapter adapter;
    private LinearLayout commentWindow;
    private EditText commentInput;
    private InputMethodManager inputMethodManager;
    private Button replySendButton;
    /**
     * Praise state per post id, kept only while that post's praise request is in flight; addPraise
     * reuses an existing entry and notifyPraiseUpdate removes it.
     */
    public Map<String, WhatsUpPraiseState> praiseContainers = new HashMap<>();
    /**
     * The adapter reads and sets this through FieldActionListener; it is cleared when a praise
     * request ends or is skipped.
     */
    private boolean sendingPraise = false;
    /**
     * Injected by the subclass before onCreate; every reply and praise request goes through it.
     */
    @Bean
    RetrofitClientManager urlClient;
    /**
     * Lets the back key close the panel instead of leaving the screen.
     */
    public boolean replyPanelOpen = false;
    /**
     * Post id joined with receiver id for the last opened reply panel; a draft survives reopening
     * the panel for the same pair.
     */
    private String currentReplyKey = null;

    @Override
    public boolean addActivity() {
        // The proxy is read here because boardType comes from it and forms the stack key; for
        // example, boardType 7 with targetId "b1" gives the key "7b1".
        targetId = getIntent().getStringExtra("theid");
        if (getIntent().getExtras() != null)
            proxy = getIntent().getExtras().getSerializable("proxy");
        if (proxy instanceof NContactProxy || proxy instanceof ComContactProxy) {
            boardType = 14;
        } else if (proxy instanceof BizCardProxy) {
            boardType = 7;
        } else if (proxy instanceof EmployeeProxy) {
            boardType = 21;
        }
        return AppManagerProvider.getAppManager().addActivity(this, boardType + targetId);
    }

    @Override
    protected void removeFromStack() {
        // Must use the same key as addActivity so the manager finds this entry.
        AppManagerProvider.getAppManager().finishActivity(this, boardType + targetId);
    }

    @Override
    public void registBoard() {
        boardRegist();
    }

    public String boardId() {
        // For example, boardType 14 and targetId "c9" give "fieldboardid14c9", so each target gets
        // its own registry slot.
        return "fieldboardid" + boardType + targetId;
    }

    public void boardRegist() {
        boardManager.register(boardId());
    }

    public void boardUnregist() {
        boardManager.unRegister(boardId());
    }

    /**
     * Applies changes recorded in the registry while this screen was hidden. Each modified post
     * replaces the equal element at its index, and posts not in the list are ignored. Then every
     * deleted post is removed and the list is redrawn. Does nothing until the adapter exists.
     */
    public void boardSync() {

        ActivityRegistry.ActivityEntry result = boardReadChange();
        if (result != null && adapter != null) {
            if (adapter.whatsupDatas != null) {
                List<WhatsUpProxy> tomod = result.toModify;
                for (int i = 0; i < tomod.size(); i++) {
                    int index = adapter.whatsupDatas.indexOf(tomod.get(i));
                    if (index >= 0) {
                        adapter.whatsupDatas.set(index, tomod.get(i));
                    }
                }
                List<WhatsUpProxy> todel = result.toDelete;
                adapter.whatsupDatas.removeAll(todel);
                notifyAdapter();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Syncs on every resume so that edits made on other screens show when the user returns
        // here.
        boardSync();
    }

    public ActivityRegistry.ActivityEntry boardReadChange() {
        return boardManager.getById(boardId());
    }

    @Override
    protected void initData() {
        setContentView(R.layout.field_activity);
        mine = getIntent().getBooleanExtra("mine", false);
    }

    @Override
    protected void initBodyViews() {
        listView = (LoadMoreListView) findViewById(R.id.field_lv);
        tipLayout = (LinearLayout) findViewById(R.id.thetipdialog);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshlayout);
        commentWindow = (LinearLayout) findViewById(R.id.ll_comment_window);
        commentInput = (EditText) findViewById(R.id.et_comment_pull);
        replySendButton = (Button) findViewById(R.id.bt_reply_send);
    }

    @Override
    protected void bindTopBar() {
        if (mine) {
            titleText.setText(FieldActivity.this.getString(R.string.my_fields));
        } else {
            titleText.setText(FieldActivity.this.getString(R.string.other_fields));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 39 is the request code used by the add button in bindListeners; the returned post is
        // inserted at the top of the list.
        if (requestCode == 39 && resultCode == RESULT_OK) {
            WhatsUpProxy whatsUpProxy = (WhatsUpProxy) data.getExtras().getSerializable("ADDRESULT");

            if (whatsUpProxy != null) {
                adapter.whatsupDatas.add(0, whatsUpProxy);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void bindListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FieldActivity.this.finish();
            }
        });
        if (mine) {
            rightImage.setImageResource(R.drawable.field_add);
            rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FieldActivity.this, FieldAddActivity_.class);
                    startActivityForResult(intent, 39);
                }
            });

        }

        // Pulling down reloads the first page; scrolling to the end of the list loads the next
        // page from cursorTime.
        ActionBarPullToRefresh.from(FieldActivity.this)
                .options(
                        Options.create()
                                .scrollDistance(.4f)  // 用于决定刷新多大距离
                                .build()).allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        loadData(true);
                    }
                }).setup(refreshLayout);
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoad() {
                loadData(false);
            }
        });
    }

    /**
     * Called when every feed request ends, on success or failure, so both the pull indicator and
     * the load-more footer are released.
     */
    private void finishRefresh() {
        refreshLayout.setRefreshComplete();
        finishLoadMore();
    }

    private void finishLoadMore() {
        listView.onLoadMoreFinish(noMoreData);
    }

    @Override
    protected void initFragments() {


        // Empty-feed hint; loadData shows it whenever the adapter is empty after a successful
        // response.
        TipsView tipsView = new TipsView(this);
        tipsView.setTip(getResources().getString(R.string.have_no_activity))
                .attachTo(tipLayout);
        String name;
        // Replaces the generic title from bindTopBar with the target's profile name; a null name
        // keeps the generic title. The cast assumes the proxy matches boardType. A boardType of 0
        // matches no case and changes nothing.
        switch (boardType) {
            case 14:
                name = Profile.giveName(proxy instanceof NContactProxy ? ((NContactProxy) proxy).getProfile() : ((ComContactProxy) proxy).getProfile());
                if (name != null)
                    titleText.setText(name);
                break;
            case 21:
                name = Profile.giveName(((EmployeeProxy) proxy).getProfile());
                if (name != null)
                    titleText.setText(name);
                break;
            case 7:
                if (mine) {

                }
                name = Profile.giveName(((BizCardProxy) proxy).getProfile());
                if (name != null)
                    titleText.setText(name);
                break;
        }
    }

    /**
     * Runs on a background thread. On success, the new reply joins the post's preview list only
     * while that list holds fewer than 5 entries, but the reply count always grows. For example,
     * with 5 previews the count goes from 5 to 6 and the list stays at 5. The input is cleared on
     * the UI thread, and the list is redrawn whether or not the request failed.
     */
    @Background
    public void reportAdd(String SenderId, String sms, WhatsUpProxy proxy) {
        Message message = new Message();
        message.setTextMsg(sms);
        ReplyPostData replyPostData = new ReplyPostData(proxy.getId(), SenderId, message);
        try {
            ReplyProxy replyProxylist = urlClient.executeNormal(ReplyRestClient.class).replyAdd(replyPostData);
            if (proxy.getReplyProxys().size() < 5) {
                proxy.getReplyProxys().add(replyProxylist);
            }
            proxy.increaseReplyCount();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commentInput.setText("");
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
            closeLoadingDialog();
        } finally {
            notifyAdapter();
        }
    }

    /**
     * Background removal of a reply. The post's local list and count change only after the server
     * call returns without an exception, so a failed call leaves them as they were.
     */
    @Background
    public void undoReply(WhatsUpProxy whatsup, ReplyProxy reply) {
        if (reply != null) {
            boolean successed = false;
            try {
                urlClient.executeNormal(ReplyRestClient.class).undoReply(reply.getId());
                successed = true;
            } catch (Exception e) {
                e.printStackTrace();
                successed = false;
            } finally {
                if (successed && whatsup.getReplyProxys() != null) {
                    whatsup.getReplyProxys().remove(reply);
                    whatsup.decreaseReplyCount();
                    notifyAdapter();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this board's registry slot so it stops collecting changes once the screen is gone.
        boardUnregist();
    }

    /**
     * Runs on the UI thread with the praise result. Type 0 applies the server reply; any other
     * type rolls back the optimistic change. Either way the in-flight entry is removed, so the
     * next tap on that post starts fresh.
     */
    @UiThread
    protected void notifyPraiseUpdate(int type, WhatsUpPraiseState container, ReplyProxy rPraise) {
        if (type == 0) {
            container.updatePraiseState(rPraise);
        } else {
            container.rollbackPraiseState();
        }
        praiseContainers.remove(container.getProxy().getId());
        adapter.notifyDataSetChanged();
    }

    /**
     * Serial background task named "praiseAdd", so praise requests run one after another. Any
     * failure rolls the state back, and sendingPraise is cleared in both cases.
     */
    @Background(serial = "praiseAdd")
    public void praiseAdd(WhatsUpPraiseState container) {
        try {
            ReplyProxy rPraise = urlClient.executeNormal(ReplyRestClient.class).addPraise(container.getProxy().getId());
            notifyPraiseUpdate(0, container, rPraise);
        } catch (Throwable e) {
            e.printStackTrace();
            closeLoadingDialog();
            notifyPraiseUpdate(1, container, null);
        } finally {
            sendingPraise = false;
            notifyAdapter();
        }
    }

    @UiThread
    public void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared by the back key, outside taps and the send button; it hides the keyboard before
     * hiding the window.
     */
    public void closePanel() {
        replyPanelOpen = false;
        hiddenKb(commentWindow);
        commentWindow.setVisibility(View.GONE);
    }

    @Override
    protected void afterInit() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The adapter starts with no data; loadData fills its whatsupDatas list.
        adapter = new FieldAdapter(this, null, new FieldAdapter.FieldActionListener() {
            @Override
            public void deleteReply(WhatsUpProxy whatsup, ReplyProxy reply) {
                undoReply(whatsup, reply);
            }

            @Override
            public void addReply(String ruid, String message, WhatsUpProxy proxy) {
                reportAdd(ruid, message, proxy);
            }

            @Override
            public void onStartVideo(VideoProxy videoProxy) {
            }

            @Override
            public void setSendingPraise(boolean isdoing) {
                sendingPraise = isdoing;
            }

            @Override
            public void addPraise(WhatsUpProxy proxy) {
                // Creates the per-post state on the first tap. Unless errorCheck reports a
                // problem, it updates the display at once and sends the request. If errorCheck
                // does report one, no request is sent and the busy flag is released.
                WhatsUpPraiseState orWUC = praiseContainers.get(proxy.getId());
                if (orWUC == null) {
                    orWUC = new WhatsUpPraiseState(proxy);
                    praiseContainers.put(proxy.getId(), orWUC);
                }
                if (!orWUC.errorCheck()) {
                    orWUC.temporaryUpdatePraiseState();
                    praiseAdd(orWUC);
                } else {
                    sendingPraise = false;
                }
            }

            @Override
            public boolean isSendingPraise() {
                return sendingPraise;
            }


            @Override
            public void openReplyPanel(String msg, WhatsUpProxy proxy, String receiverid) {
                // A new key, such as a different post or another receiver, clears the old draft;
                // reopening for the same pair keeps it.
                String id = proxy.getId() + receiverid;
                if (!id.equals(currentReplyKey)) {
                    commentInput.setText("");
                    currentReplyKey = id;
                }
                commentInput.setHint(msg);
                commentWindow.setVisibility(View.VISIBLE);

                commentInput.requestFocus();
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // Rebinding on each open makes the send button use this post and receiver. Text
                // that is blank after trimming is not sent, but non-blank text is sent untrimmed.
                // The panel closes in both cases.
                replySendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                            reportAdd(receiverid, commentInput.getText().toString(), proxy);
                        }
                        closeReplyPanel();

                    }
                });
                replyPanelOpen = true;

            }

            @Override
            public void closeReplyPanel() {

                closePanel();
            }
        });
        listView.setAdapter(adapter);

        // The first page is loaded once the adapter is attached.
        loadData(true);

    }


    /**
     * Returns true only when v is an EditText or Button and the touch lies outside its window
     * rectangle; for null or other views it returns false. Example: a view at left 0, top 1000,
     * 1080 wide and 120 high spans y 1000 to 1120, so a touch at y 500 gives true. Points exactly
     * on the border count as outside because the tests are strict.
     */
    private boolean isOutsideEditors(View v, MotionEvent event) {
        boolean inEditor = false;
        if (v != null & (v instanceof EditText | v instanceof Button)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                inEditor = false;
            } else {
                inEditor = true;
            }
        }
        return inEditor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On a finger down, closes the panel only when the focused view is an editor or button and
        // the touch misses both it and the send button, so a tap on send is not lost to the close.
        // The event is always passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (isOutsideEditors(v, ev) && isOutsideEditors(replySendButton, ev)) {
                closePanel();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && replyPanelOpen) {
            closePanel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private long getCursorTime() {
        return cursorTime;
    }

    private void setCursorTime(long t) {
        cursorTime = t;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds the endpoint from boardType, targetId, the cursor and a page size of 20; any
     * unmatched boardType uses the contact path.
     */
    private void loadData(final boolean refresh) {
        if (refresh)
            setCursorTime(-1);
        String url;
        switch (boardType) {
            case 14:
            default:
                url = "/whatsups/MBGetWhatsUpsBackwardByCId/" + targetId + "/" + getCursorTime() + "/" + 20;
                break;
            case 21:
                url = "/whatsups/MBGetWhatsUpsBackwardByempId/" + targetId + "/" + getCursorTime() + "/" + 20;
                break;
            case 7:
                url = "/whatsups/MBGetWhatsUpsBackwardByBId/" + targetId + "/" + getCursorTime() + "/" + 20;
                break;
        }

        HttpManager.getInstance(this).get(this, "https://app.example:9443/mybiz" + url, new RequestParams(), new ResponseHandler(ResultBean.class) {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                ResultBean rb = (ResultBean) obj;
                if (rb.getCode() == 0) {
                    // Each post without a message gets an empty Message, so every post handed to
                    // the adapter has one.
                    List<WhatsUpProxy> result = JsonUtils.getListBean(rb.getResult(), WhatsUpProxy.class);
                    for (WhatsUpProxy wup : result) {
                        if (wup.getMessage() == null) {
                            wup.setMessage(new Message());
                        }

                    }
                    // Example: a page of 12 posts sets noMoreData, while a full page of 20 keeps
                    // load-more enabled.
                    if (result.size() < 20) {
                        noMoreData = true;
                    } else {
                        noMoreData = false;
                    }
                    // An empty page leaves the cursor and the existing list unchanged, even on a
                    // refresh.
                    if (result.size() > 0) {
                        setCursorTime(result.get(result.size() - 1).getSentTime());
                        if (refresh) {
                            adapter.whatsupDatas.clear();
                        }
                        adapter.whatsupDatas.addAll(result);
                        adapter.notifyDataSetChanged();

                    }
                    if (adapter.getCount() > 0) {
                        tipLayout.setVisibility(View.GONE);
                    } else
                        tipLayout.setVisibility(View.VISIBLE);

                } else {
                    Toast.makeText(FieldActivity.this, "" + rb.getErrorreason(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFail(Object obj) {
                super.onFail(obj);
                // The failure object is cast to AppException and passed to the base class handler.
                handleExpection((AppException) obj);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                finishRefresh();
            }
        });
    }
}
