/*
 * Backs a list of business-card search results. Each row shows a card's round photo, its display
 * name, an organization and title line, and a control chosen from that card's entry in the status
 * map passed in by the activity. Tapping a row's button posts a connect request for that card's
 * id. The response rewrites the status map, caches the returned card in proxyCache and calls
 * notifyDataSetChanged, so rows redraw from the new status. The requesting flag lets only one
 * request run at a time, and stopRun blocks new ones.
 */
package com.zalrotra.bluebean.activity.exchange;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.exchange.baseui.GpsOnTopActivity;
import com.zalrotra.bluebean.config.PreferenceStore;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.ChangeCardBean;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CardResultAdapter extends BaseAdapter {
    /**
     * Set at construction and read only by the combine button: 0 picks 98, any other value picks
     * 34.
     */
    private int type;
    private List<BizCardProxy> bizCards;
    private GpsOnTopActivity activity;
    private PreferenceStore config;
    /**
     * Set when a request is posted and cleared in onEnd; while it is true, taps only refresh the
     * list and send nothing.
     */
    private boolean requesting = false;
    /**
     * Once stopRun sets this false, sendConnectRequest returns at once.
     */
    private boolean running = true;
    /**
     * Holds the card parsed from a successful response, keyed by the target card id; this class
     * only writes it.
     */
    public Map<String, BizCardProxy> proxyCache = new HashMap<>();
    /**
     * Maps card id to a status kept as a decimal string. The constructor replaces it with the
     * caller's map, so both share one map until clear swaps in a new one.
     */
    public Map<String, String> connectStatus = new HashMap<>();
    /**
     * getView holds the read side while it reads card fields, and clear holds the write side while
     * it empties the list.
     */
    private ReadWriteLock dataLock = new ReentrantReadWriteLock();

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    static final class ViewHolder {
        ImageView photo;
        TextView name;
        TextView job;
        Button actionButton;
        ProgressBar loadingBar;
        RelativeLayout combineLayout;
        Button combineButton;
        TextView alertText;
    }

    /**
     * Keeps the given list and map themselves rather than copies, so changes the caller makes show
     * up in the next redraw.
     */
    public CardResultAdapter(List<BizCardProxy> bizCards, Map<String, String> bizCardCnxStatus, GpsOnTopActivity mContext,int type) {
        activity = mContext;
        this.bizCards = bizCards;
        this.connectStatus = bizCardCnxStatus;
        this.type=type;
        config=mContext.appPrefs;
    }

    @Override
    public int getCount() {
        return bizCards.size();
    }

    @Override
    public Object getItem(int position) {
        return bizCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when cards are removed.
        return position;
    }

    @Override
    public View getView(final int pos, View currentView, ViewGroup arg2) {
        ViewHolder mViewHolder;
        if (currentView == null) {
            mViewHolder = new ViewHolder();
            currentView = LayoutInflater.from(activity).inflate(R.layout.item_list_search_card_result, null);
            mViewHolder.photo = (ImageView) currentView.findViewById(R.id.search_result_photo_imageView1);
            mViewHolder.name = (TextView) currentView.findViewById(R.id.search_result_name_text);
            mViewHolder.job = (TextView) currentView.findViewById(R.id.search_result_job_text);
            mViewHolder.actionButton = (Button) currentView.findViewById(R.id.search_result_button1);
            mViewHolder.loadingBar = (ProgressBar) currentView.findViewById(R.id.loading_bar);
            mViewHolder.combineLayout = (RelativeLayout) currentView.findViewById(R.id.combine_result_rl);
            mViewHolder.combineButton = (Button) currentView.findViewById(R.id.combine_result_button1);
            mViewHolder.alertText = (TextView) currentView.findViewById(R.id.text_alert);

            currentView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) currentView.getTag();
        }
        final int currentPosition = pos;
        // The click listeners below capture this id. They are reset on every bind, so a recycled
        // row always acts on the card it currently shows.
        final String id = bizCards.get(currentPosition).getId();
        dataLock.readLock().lock();
        try {
        String strBest = null;
        // Any exception in the photo chain, such as a null profile or photo, leaves strBest null,
        // and the avatar then falls back to the placeholder.
        try {
            strBest = bizCards.get(pos).getProfile().getPhoto().giveBestUrlForThum();
            mViewHolder.photo.setBackgroundResource(ResourceUtils.resourceId(id == null ? ("" + Math.random()) : id));//background keyed by the card id, or a random key without one
        } catch (Exception e) {
            e.printStackTrace();
            strBest = null;
        }
        // Picasso's load rejects an empty path, so a missing url is replaced with a fixed
        // non-empty string.
        if (strBest == null) {
            strBest = "noPicassaUrl";
        }
        String picassostr = strBest;
        // Relative paths are made absolute against the app's server. "images/a.png" gets the host
        // plus a slash and "/images/a.png" gets the host alone, so both end up with one slash
        // between host and path.
        if (strBest.startsWith("images/")) {
            picassostr = "https://mobile.cardapp.example:9443/" + strBest;
        } else if (strBest.startsWith("/images/"))
            picassostr = "https://mobile.cardapp.example:9443" + strBest;
        if (picassostr.isEmpty()) {
            picassostr = "noPicassaUrl";
        }
        // The placeholder shows while the image loads, and CircleTransform crops the result to a
        // circle.
        Picasso.with(activity).load(picassostr).placeholder(R.drawable.create_avatar_trans).transform(new CircleTransform()).into(mViewHolder.photo);
        mViewHolder.name
                .setText(bizCards.get(pos).getProfile().getName() != null &&
                        bizCards.get(pos).getProfile().getName().getDefaultDisplayName() != null ? bizCards.get(pos)
                        .getProfile().getName().getDefaultDisplayName() : "");

        // Joins organization and title with two spaces only when both are present. For example,
        // "Org" and "Lead" give "Org  Lead", while a title alone gives "Lead".
        StringBuffer sb = new StringBuffer();
        if (bizCards.get(pos).getProfile().getJob() != null) {
            if (bizCards.get(pos).getProfile().getJob().getOrganization() != null)
                sb.append(bizCards.get(pos).getProfile().getJob().getOrganization());
            // The check reads the buffer, so an empty organization string adds no separator.
            if (!sb.toString().isEmpty() && bizCards.get(pos).getProfile().getJob().getTitle() != null)
                sb.append("  ");
            if (bizCards.get(pos).getProfile().getJob().getTitle() != null)
                sb.append(bizCards.get(pos).getProfile().getJob().getTitle());

        }

        mViewHolder.job.setText(sb.toString());

        } finally {
            // The lock is released before the status lookup, which reads connectStatus without it.
            dataLock.readLock().unlock();
        }

        int bizstatus;
        // A card with no status entry is treated as status 0.
        if (connectStatus.get(id) == null){
            bizstatus = 0;
        }
        else
            bizstatus = Integer.parseInt(connectStatus.get(id));

        // Status 0 shows the hey_exchange button, 1 and 8 the agree_change button, 2 and 6 a
        // spinner, and 3, 4, 5 and 7 the alert text. Any other value changes no visibility, so the
        // row keeps whatever its previous binding set.
        switch (bizstatus) {
            case 1:
            case 8:
                mViewHolder.actionButton.setVisibility(View.VISIBLE);
                mViewHolder.actionButton.setText(activity.getResources().getString(R.string.agree_change));
                mViewHolder.loadingBar.setVisibility(View.GONE);
                mViewHolder.combineLayout.setVisibility(View.INVISIBLE);
                mViewHolder.alertText.setVisibility(View.GONE);
                break;
            case 0:
                mViewHolder.actionButton.setVisibility(View.VISIBLE);
                mViewHolder.actionButton.setText(activity.getResources().getString(R.string.hey_exchange));
                mViewHolder.loadingBar.setVisibility(View.GONE);
                mViewHolder.combineLayout.setVisibility(View.INVISIBLE);
                mViewHolder.alertText.setVisibility(View.GONE);
                break;
            case 2:
            case 6:
                mViewHolder.actionButton.setVisibility(View.GONE);
                mViewHolder.loadingBar.setVisibility(View.VISIBLE);
                mViewHolder.combineLayout.setVisibility(View.INVISIBLE);
                mViewHolder.alertText.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
            case 5:
            case 7:
                mViewHolder.actionButton.setVisibility(View.GONE);
                mViewHolder.loadingBar.setVisibility(View.GONE);
                mViewHolder.combineLayout.setVisibility(View.INVISIBLE);
                mViewHolder.alertText.setVisibility(View.VISIBLE);
                break;
        }
        mViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws before sending; the status itself changes only when a response arrives.
                notifyDataSetChanged();
                sendConnectRequest(id, 0, false);
            }
        });
        mViewHolder.combineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int exchangeType;
                // The adapter's type picks the value handed to sendConnectRequest: 0 gives 98,
                // anything else gives 34.
                if (CardResultAdapter.this.type == 0) {
                    exchangeType = 98;
                } else {
                    exchangeType = 34;
                }
                sendConnectRequest(id, exchangeType, true);
            }
        });

        return currentView;
    }

    /**
     * Empties the shared list in place under the write lock, so getView can't read it halfway
     * through. It then gives the adapter a fresh status map, which detaches it from the caller's
     * map.
     */
    public void clear() {
        dataLock.writeLock().lock();
        bizCards.clear();
        connectStatus = new HashMap<>();
        dataLock.writeLock().unlock();
    }

    /**
     * Sets an existing entry to status 3, which getView shows as alert text. Unknown ids are
     * ignored, and nothing redraws until the caller calls notifyDataSetChanged.
     */
    public void reMove(String bid) {
        if (connectStatus.containsKey(bid)) {
            connectStatus.put(bid, String.valueOf(3));
        }
    }

    /**
     * Does nothing once the adapter is stopped or has no list, and otherwise redraws first. A
     * request is posted only when none is in flight, and its callbacks update connectStatus for
     * the id and redraw again.
     */
    private void sendConnectRequest(final String id, int type, boolean dealTheResult) {
        if (bizCards == null || !running)
            return;
        notifyDataSetChanged();
        if (!requesting) {
            requesting = true;
            // The sender is the activity's current biz at the static current position. Its id goes
            // in the body and the target id goes in the url path.
            String currentId = activity.getCurrentBiz(GpsOnTopActivity.getCurrentPosition()).getId();//自己的biz的id
            ChangeCardBean mChangeCardBean = new ChangeCardBean(currentId, "");
            HttpManager.getInstance(activity).postJson(activity, "https://mobile.cardapp.example:9443/mybiz/contacts/MBReqToConnectByBId/" + id, mChangeCardBean,
                    new ResponseHandler(ResultBean.class) {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            super.onSuccess(obj);
                            ResultBean rb = (ResultBean) obj;
                            // The response is dropped if the card has no status entry, for example
                            // after clear has replaced the map.
                            if (connectStatus.containsKey(id)) {
                                // Code 0 is handled as success. A parsed card is cached and its
                                // status set to 3, while a parse failure or a null result sets
                                // status 2, which shows the spinner.
                                if (rb.getCode() == 0) {
                                    BizCardProxy mybiz = null;
                                    try {
                                        mybiz = JsonUtils.getBean(rb.getResult(), BizCardProxy.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (mybiz == null) {
                                            connectStatus.put(id, String.valueOf(2));
                                            notifyDataSetChanged();
                                        } else {
                                            proxyCache.put(id, mybiz);
                                            connectStatus.put(id, String.valueOf(3));
                                            notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // On a non-zero code the toast shows the endpoint path, the id
                                    // and the error reason, and the status stays unchanged.
                                    Toast.makeText(activity, "/contacts/MBReqToConnectByBId/" + id
                                            + rb.getErrorreason(), Toast.LENGTH_LONG).show();
                                    notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onFail(Object obj) {
                            super.onFail(obj);
                            // On failure the status stays unchanged, so the row keeps its button
                            // and the user can tap again.
                            Toast.makeText(activity, activity.getResources().getString(R.string.HSTR_ADD_FAIL_CONNECT), Toast.LENGTH_LONG)
                                    .show();
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onEnd() {
                            super.onEnd();
                            // The flag is cleared here rather than in onSuccess or onFail, so the
                            // next send depends on onEnd being called.
                            requesting = false;
                        }
                    });
        }
    }

    /**
     * Nothing sets running back to true, so this is one-way. A request already in flight still
     * updates the status when it returns.
     */
    public void stopRun() {
        this.running = false;
    }
}
