/*
 * Renders circle members in a filterable list; each row shows a display name, a fallback remark
 * line, an avatar and an action button whose label and click handler follow the member's
 * connection status. The constructor copies the members into both allItems and visibleItems.
 * Counts, filtering and getView work on visibleItems, while resetMemberSlim updates entries in
 * allItems. Button clicks send a connect request, open the card-exchange screen or add the
 * member's card to local contacts; the responses update the member's status and call
 * notifyDataSetChanged so the row is redrawn. Tapping a row opens the member's contact page for
 * this circle.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.activity.ChangeCardByShareActivity;
import com.zalrotra.bluebean.activity.NewCombineActivity;
import com.zalrotra.bluebean.activity.tag.ContactTags;
import com.zalrotra.bluebean.adapter.FilterableListAdapter;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.contact.ContactMerger;
import com.zalrotra.bluebean.contact.ContactRepository;
import com.zalrotra.bluebean.contact.ContactsSync;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.ChangeCardBean;
import com.zalrotra.bluebean.entity.JobProxy;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.MemberSlim;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.PinyinUtils2;
import com.zalrotra.bluebean.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MemberListAdapter extends FilterableListAdapter<MemberSlim> {
    /**
     * Host screen, used as the context for inflating, image loading, HTTP calls and starting
     * activities, and for its loading dialog and error handling.
     */
    private MeetingDetailActivity activity;
    /**
     * Circle id placed in the member lookup paths used by mWrittenListener and by the row click.
     */
    private String circleId;
    /**
     * Filled from the background thread in mWrittenListener with pairs of member id and card id.
     */
    private Map<String, String> bizIdByMemberId = new HashMap<>();
    private boolean pending = false;
    /**
     * The elements of data are copied into both inherited lists, so adding to or removing from the
     * caller's list later does not reach the adapter.
     */
    public MemberListAdapter(MeetingDetailActivity activity, String circleid,List<MemberSlim> data) {
        this.activity = activity;
        allItems.addAll(data);
        visibleItems.addAll(data);
        circleId = circleid;
    }

    @Override
    protected boolean matchesFilter(String filterValue, MemberSlim value) {
        String name = value == null ? null : value.getName();
        if (name == null) {
            return false;
        }
        String firstSpell = PinyinUtils2.cn2FirstSpell(name);
        return (value != null
                && firstSpell.toLowerCase(Locale.getDefault()).contains(
                filterValue)
                || name.toLowerCase(Locale.getDefault())
                .contains(filterValue));
    }

    /**
     * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        public ImageView photo;
        public TextView name;
        public TextView actionButton;
        public TextView remark;
    }


    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position within visibleItems, so the same member can get a different id
        // after the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Rows are inflated once and then reused, so every view below is set on each call;
        // otherwise a recycled row would keep showing the previous member's values.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_select_contact_item2, null);

            mHolder.photo = (ImageView) convertView
                    .findViewById(R.id.item_photo);
            mHolder.name = (TextView) convertView.findViewById(R.id.item_name);
            mHolder.actionButton = (TextView) convertView
                    .findViewById(R.id.item_btn);
            mHolder.remark = (TextView) convertView.findViewById(R.id.item_remark);
            convertView.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final MemberSlim slim = visibleItems.get(position);
        String name = "";
        try {
            name = slim.getName();
        } catch (NullPointerException e) {

        }
        String remark = "";
        try {
            remark = slim.getNickName();
        } catch (NullPointerException e) {

        }

        // A usable nickname (not null, not empty and not the literal "null") becomes the title,
        // and the real name moves to the remark line: name "A" with nickname "B" shows "B" above
        // "A".
        if (remark != null && !remark.isEmpty()  && !remark.equals("null")) {
            String temp = name;
            name = remark;
            remark = temp;
        }
        if (name != null && !name.isEmpty()  && !name.equals("null")) {
            mHolder.name.setText(name);
        } else {
            // A missing or unusable name falls back to the HSTR_NO_NAME string.
            mHolder.name.setText(activity.getString(R.string.HSTR_NO_NAME));
        }

        // Made visible first because the last fallback below may have hidden it on a recycled row.
        mHolder.remark.setVisibility(View.VISIBLE);
        if (remark != null && !remark.isEmpty()  && !remark.equals("null")) {
            mHolder.remark.setText(remark);
        } else {
            // Without a usable remark, the line falls back to the member's group tags, then to the
            // job string, and is hidden when neither is usable.
            remark = "";
                    try {
                        remark = ContactTags.makeTagsString(slim.getGroups());
                    } catch (NullPointerException e) {

                    }
                    if (remark != null && !remark.isEmpty()  && !remark.equals("null")) {
                        mHolder.remark.setText(remark);
                    } else {
                        remark = "";
                        try {
                            remark = JobProxy.makeJobString(slim.getJob());
                        } catch (NullPointerException e) {

                        }
                        if (remark != null && !remark.isEmpty() && !remark.equals("null")) {
                            mHolder.remark.setText(remark);
                        } else {
                            mHolder.remark.setVisibility(View.GONE);
                        }
                    }
        }

        String photo = "";
        try {
            photo = slim.getAvator();
        } catch (NullPointerException e) {

        }
        // An empty or null avatar path uses the local drawable. Otherwise the path is appended to
        // the server host and the image is loaded resized to photo_contact, centre-cropped and
        // made circular; only the placeholder differs between organisations and people.
        if (TextUtils.isEmpty(photo)) {
            mHolder.photo.setImageResource(R.drawable.create_avatar_trans);
        } else if (slim.isIsEnterprise()) {
            Picasso.with(activity)
                    .load("https://server.example:9443" +photo).placeholder(R.drawable.create_org2)
                    .resizeDimen(R.dimen.photo_contact,R.dimen.photo_contact).centerCrop()
                    .transform(new CircleTransform()).into(mHolder.photo);
        } else {
            Picasso.with(activity)
                    .load("https://server.example:9443" + photo).placeholder(R.drawable.create_avatar_trans)
                    .resizeDimen(R.dimen.photo_contact,R.dimen.photo_contact).centerCrop()
                    .transform(new CircleTransform()).into(mHolder.photo);
        }
        // The background drawable is picked from the member's uid and is set whatever the image
        // source.
        mHolder.photo.setBackgroundResource(ResourceUtils.resourceId(slim.getuId()));
        // All three listeners are rebuilt on each getView call and capture this row's member, so a
        // click acts on the member the row currently shows.
        View.OnClickListener mDirectExchangeListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 直接交换名片
                BizCardProxy biz = null;
                try {
                    // Any exception from getCurrentBiz leaves biz null, and without a card id the
                    // click does nothing.
                    biz = activity.getCurrentBiz(0);
                } catch (Exception e) {

                }
                if (biz != null &&
                        biz.getId() != null) {
                    // Sends the user's current card id with an empty second field, and puts the
                    // member's uid in the request path.
                    ChangeCardBean mChangeCardBean = new ChangeCardBean(biz
                            .getId(), "");
                    HttpManager
                            .getInstance(activity)
                            .postJson(
                                    activity,
                                    "https://server.example:9443/mybiz/contacts/MBReqToConnectByUId/"
                                            + slim.getuId(),
                                    mChangeCardBean,
                                    new ResponseHandler(ResultBean.class) {
                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                            activity.showLoadingDialog(
                                                    activity.getString(R.string.HSTR_HOLDING),
                                                    activity);

                                        }

                                        @Override
                                        public void onSuccess(Object obj) {
                                            super.onSuccess(obj);

                                            ResultBean rb = (ResultBean) obj;

                                            activity.closeLoadingDialog();
                                            // On code 0, the status comes from the returned
                                            // contact, or becomes 3 when none can be parsed, which
                                            // hides the button on the next redraw. Other codes
                                            // only show the server's error reason.
                                            if (rb.getCode() == 0) {
                                                NContactProxy nc = JsonUtils.getBean(rb.getResult(), NContactProxy.class);
                                                if (nc!=null){
                                                    slim.setConnectionStatus(nc.getConnectionStatus());
                                                }else {
                                                    slim.setConnectionStatus(3);
                                                }
                                                notifyDataSetChanged();

                                            } else {
                                                Toast.makeText(
                                                        activity,
                                                        ""
                                                                + rb.getErrorreason(),
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }

                                        }

                                        @Override
                                        public void onFail(Object obj) {
                                            super.onFail(obj);
                                            AppException appex = (AppException) obj;
                                            // The loading dialog is closed after the error is
                                            // handled, just as on success.
                                            activity.handleExpection(appex);
                                            activity.closeLoadingDialog();

                                        }

                                        @Override
                                        public void onEnd() {
                                            super.onEnd();

                                        }

                                    });
                }
            }
        };
        View.OnClickListener mExchangeListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // SINGLE_TOP reuses an instance already on top, and the result is delivered to the
                // host activity under request code 0x55.
                Intent intent = new Intent(activity,
                        ChangeCardByShareActivity.class);
                intent.putExtra("uid", slim.getuId());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivityForResult(intent, 0x55);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_stay);

            }
        };
        View.OnClickListener mWrittenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the member's contact record within this circle. Only code 0 with a
                // parsable contact goes further; other codes show the error reason in a short
                // toast.
                HttpManager.getInstance(activity).get(
                        activity,
                        "https://server.example:9443/mybiz/circles/MBGetMemberByUIdContactProxy/"
                                + circleId +"/"+ slim.getuId(),
                        new RequestParams(),
                        new ResponseHandler(ResultBean.class) {
                            @Override
                            public void onSuccess(Object obj) {
                                super.onSuccess(obj);
                                ResultBean resultBean = (ResultBean) obj;

                                if (resultBean.getCode() == 0) {
                                    NContactProxy nc = JsonUtils.getBean(resultBean.getResult(), NContactProxy.class);
                                    if (nc!=null){
                                        final BizCardProxy bcp = BizCardProxy.changeConToBizRef(nc);
                                        // Created here, so it is bound to the looper of the thread
                                        // running onSuccess. Message 1 shows the returned text and
                                        // redraws the list; message 2 opens the merge screen with
                                        // the card and request code 0x0fa1.
                                        final Handler mHandler = new Handler(){
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                switch (msg.what){
                                                    case 1:
                                                        if (msg.obj != null){
                                                            String str = (String) msg.obj;
                                                            Toast.makeText(activity,str,Toast.LENGTH_LONG).show();
                                                            notifyDataSetChanged();
                                                        }
                                                        break;
                                                    case 2:
                                                        NewCombineActivity.startCombineActivityForResult(activity, bcp, true, 0x0fa1);
                                                        break;
                                                }
                                            }
                                        };
                                        // Reading and ranking the device contacts runs on a new
                                        // thread, and its results come back only through mHandler.
                                        new Thread (new Runnable(){
                                            @Override
                                            public void run() {
                                                bizIdByMemberId.put(slim.getmId(),bcp.getId());
                                                List<LocalContactProxy>  resultLocalContactProxies = ContactMerger.sortBizCardProxyByWeight(
                                                        ContactRepository.getAllContactProxyFast(activity),
                                                        bcp);
                                                // With no ranked local match, the card is added as a
                                                // new contact, the status is set to 3 so the button
                                                // hides, and deleteConnectNotify is called with the
                                                // card id. With any match, message 2 sends the user
                                                // to the merge screen instead.
                                                if (resultLocalContactProxies.size() == 0){
                                                    String str = ContactsSync.addContract(bcp,activity);
                                                    slim.setConnectionStatus(3);
                                                    deleteConnectNotify(bcp.getId());
                                                    Message msg = new Message();
                                                    msg.obj = str;
                                                    msg.what = 1;
                                                    try {
                                                        mHandler.sendMessage(msg);
                                                    } catch (Exception e) {

                                                    }
                                                } else {
                                                    try {
                                                        mHandler.sendEmptyMessage(2);
                                                    } catch (Exception e) {

                                                    }
                                                }


                                            }
                                        }).start();
                                    }

                                } else {
                                    Toast.makeText(
                                            activity,
                                            ""
                                                    + resultBean.getErrorreason(),
                                            Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFail(Object obj) {
                                super.onFail(obj);
                                AppException appex = (AppException) obj;
                                activity.handleExpection(appex);

                            }

                        });

            }
        };

        // Reset to white on every call, because status 2 greys the text and a recycled row would
        // otherwise keep that colour.
        mHolder.actionButton.setTextColor(Color.WHITE);
        int connectionStatus = slim.getConnectionStatus();
        // Any status above 8 is treated as 3, which hides the button for people and organisations
        // alike.
        if (connectionStatus > 8){
            connectionStatus = 3;
        }
        if (slim.isIsEnterprise()) {// 机构
            // Organisations get a button only at status 0, wired to the direct connect request;
            // any other status hides and disables it.
            if (connectionStatus == 0) {

                mHolder.actionButton.setVisibility(View.VISIBLE);
                mHolder.actionButton.setEnabled(true);
                mHolder.actionButton.setText(activity.getString(R.string.focus_on));
                mHolder.actionButton.setTextColor(Color.WHITE);
                mHolder.actionButton.setOnClickListener(mDirectExchangeListener);
                mHolder.actionButton
                        .setBackgroundResource(R.drawable.z_round_rect_pos_agree);


            } else {
                mHolder.actionButton.setVisibility(View.GONE);
                mHolder.actionButton.setEnabled(false);

            }
        } else {// 个人
            // Statuses 0, 1, 4, 7 and 8 show an enabled button that opens the exchange screen,
            // each with its own label; 5 shows one wired to mWrittenListener; 2 shows a disabled
            // grey label; 3 and 6 hide it. Negative values reach default and change nothing, so a
            // recycled row keeps its previous button.
            switch (connectionStatus) {
                case 0:
                    // 未交换
                    mHolder.actionButton.setVisibility(View.VISIBLE);
                    mHolder.actionButton.setEnabled(true);
                    mHolder.actionButton.setTextColor(Color.WHITE);
                    mHolder.actionButton
                            .setText(activity.getString(R.string.hey_exchange));
                    mHolder.actionButton.setOnClickListener(mExchangeListener);
                    mHolder.actionButton
                            .setBackgroundResource(R.drawable.z_round_rect_pos_agree);

                    break;
                case 2:
                    mHolder.actionButton.setVisibility(View.VISIBLE);
                    mHolder.actionButton.setEnabled(false);
                    mHolder.actionButton.setText(activity
                            .getString(R.string.T_exchanged));
                    mHolder.actionButton.setTextColor(0xff9f9f9f);
                    // The transparent colour replaces the drawable background, which is why each
                    // status that shows an enabled button sets its drawable again.
                    mHolder.actionButton.setBackgroundColor(0x00ffffff);
                    break;
                case 3:
                    mHolder.actionButton.setVisibility(View.GONE);
                    mHolder.actionButton.setEnabled(false);
                    break;
                case 1:
                case 8:
                    mHolder.actionButton.setVisibility(View.VISIBLE);
                    mHolder.actionButton.setEnabled(true);
                    mHolder.actionButton
                            .setText(activity.getString(R.string.agree_to_exchange));
                    mHolder.actionButton.setTextColor(Color.WHITE);
                    mHolder.actionButton.setOnClickListener(mExchangeListener);
                    mHolder.actionButton
                            .setBackgroundResource(R.drawable.z_round_rect_pos_agree);
                    break;

                case 6:
                    mHolder.actionButton.setVisibility(View.GONE);
                    mHolder.actionButton.setEnabled(false);
                    break;
                case 4:
                    mHolder.actionButton.setVisibility(View.VISIBLE);
                    mHolder.actionButton.setEnabled(true);
                    mHolder.actionButton
                            .setText(activity.getString(R.string.title_sendupdate));
                    mHolder.actionButton.setTextColor(Color.WHITE);
                    mHolder.actionButton
                            .setBackgroundResource(R.drawable.z_round_rect_pos_agree);
                    mHolder.actionButton
                            .setOnClickListener(mExchangeListener);
                    mHolder.actionButton
                            .setOnClickListener(mExchangeListener);
                    break;
                case 5:
                    // 交换对方未录入
                    mHolder.actionButton.setVisibility(View.VISIBLE);
                    mHolder.actionButton.setEnabled(true);
                    mHolder.actionButton.setText(activity.getString(R.string.T_notwriten));
                    mHolder.actionButton.setTextColor(Color.WHITE);
                    mHolder.actionButton
                            .setBackgroundResource(R.drawable.z_round_rect_pos_agree);
                    mHolder.actionButton
                            .setOnClickListener(mWrittenListener);
                    break;
                case 7:
                    mHolder.actionButton.setVisibility(View.VISIBLE);
                    mHolder.actionButton.setEnabled(true);
                    mHolder.actionButton
                            .setText(activity.getString(R.string.ask_for_update));
                    mHolder.actionButton.setTextColor(Color.WHITE);
                    mHolder.actionButton
                            .setBackgroundResource(R.drawable.z_round_rect_pos_agree);
                    mHolder.actionButton
                            .setOnClickListener(mExchangeListener);
                    mHolder.actionButton
                            .setOnClickListener(mExchangeListener);

                    break;

                default:
                    break;
            }

        }


        // The signed-in user's own row never shows a button, whatever its status, because this
        // runs after every branch above.
        if (slim.getuId().equals(AppGlobals.getUSERPROXY(activity).getUid())) {
            mHolder.actionButton.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both branches open this circle's member record by path; people also pass the
                // extra flags and their uid, while organisations pass only the trailing true.
                if (!slim.isIsEnterprise()) {
                    ContactLauncher.openContactActivityByGet(
                            activity,
                            "circles/MBGetMemberByUIdContactProxy/" + circleId + "/" +slim.getuId(),
                            null, false, true, slim.getuId());

                } else {
                    ContactLauncher.openComContactActivityByGet(
                            activity,
                            "circles/MBGetMemberByUIdContactProxy/" + circleId + "/" +slim.getuId(),
                            true);
                }
            }
        });

        return convertView;
    }
    /**
     * Posts with empty parameters and the card id in the path. Only a non-zero code is reported,
     * as a long toast, and no failure handler is set here.
     */
    private void deleteConnectNotify(String bidres) {

        RequestParams param = new RequestParams();
        HttpManager.getInstance(activity).post(activity,
                "https://server.example:9443/mybiz/timelines/MBDeleteNotifyConnected/" + bidres,
                param, new ResponseHandler(ResultBean.class) {
                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        ResultBean mResultBean = (ResultBean) obj;
                        if (mResultBean.getCode() != 0) {
                            Toast.makeText(activity,
                                    "" + mResultBean.getErrorreason(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }
    /**
     * Updates every entry in allItems whose uid equals uid, so members hidden by the filter change
     * too. A negative status leaves the status as it is, and cid is written whenever it differs. A
     * single notifyDataSetChanged follows any change, and a null uid does nothing.
     */
    public void resetMemberSlim(String uid,String cid ,int status){
        if (uid != null){
            boolean needrefresh = false;
            for (MemberSlim ms : allItems) {

                if (ms != null && !TextUtils.isEmpty(ms.getuId())){
                    if (ms.getuId().equals(uid)){
                        // Example: a stored status 0 and a status of 2 count as a change; a status
                        // of -1 never does.
                        if ((status >= 0) && (ms.getConnectionStatus() != status) ) {
                            needrefresh = true;
                            ms.setConnectionStatus(status);
                        }
                        // Example: a stored null and cid "c1" differ, as do a stored "c1" and a
                        // null cid; two nulls or two equal ids do not.
                        if (((ms.getcId() == null && cid != null)||(ms.getcId() != null && cid == null))||(ms.getcId() != null && !ms.getcId().equals(cid))){
                            needrefresh = true;
                            ms.setcId(cid);
                        }
                    }
                }
            }

            if (needrefresh){
                notifyDataSetChanged();
            }
        }
    }
}
