/*
 * Fills list rows for the members of one circle, each row showing a title, a secondary line, a
 * round avatar and an action button whose label and click behavior depend on the member's
 * connection status and enterprise flag. allItems holds every member and visibleItems the filtered
 * subset that rows are drawn from, and both start with the same data. Button clicks send server
 * requests through HttpManager, and successful replies update the member's connection status in
 * place before calling notifyDataSetChanged. The flow started by the status-5 button records which
 * card id belongs to which member, so that setWrttten can later mark that member connected, and
 * resetMemberSlim lets the activity push status and cId changes.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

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
import com.zalrotra.bluebean.entity.clash.ComContactProxy;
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

public class CircleMemberAdapter extends FilterableListAdapter<MemberSlim>{
	private CircleMemsActivity activity;
	private String circleId;
	/**
	 * Maps a member's mId to the card id fetched for it in the status-5 flow. It is written on a
	 * worker thread and read by setWrttten through a reverse lookup on the value.
	 */
	private Map<String,String> bizIdByMemberId = new HashMap<>();
	/**
	 * Both lists receive the same members, so every member has a row until a filter is applied.
	 * circleId is put into every circle request path below.
	 */
	public CircleMemberAdapter(CircleMemsActivity activity,String circleid,List<MemberSlim> data) {
		this.activity = activity;
		allItems.addAll(data);
		visibleItems.addAll(data);
		this.circleId=circleid;
	}
	@Override
	protected boolean matchesFilter(String str, MemberSlim member) {
		// Since && binds tighter than ||, this reads as (member not null and its cn2FirstSpell
		// string contains str) or (name not null and name contains str). Both sides are lowercased
		// but str is not, so a str with upper-case letters never matches.
		return member != null&&
				PinyinUtils2
				.cn2FirstSpell(member.getName())
				.toLowerCase(Locale.getDefault())
				.contains(str)
					|| member.getName() != null && member.getName().toLowerCase(
								Locale.getDefault()).contains(str);
	}
		
	
	@Override
	public int getCount() {
		// Counts only visibleItems, so members removed by the filter produce no rows.
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable once the filter changes the visible
		// list.
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder mHolder;	
		// The row's views are cached in its tag, so findViewById runs only for new rows. A
		// recycled row keeps the previous member's state, which is why the steps below reset
		// visibility and text.
		if(convertView==null){
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_contact_item2,  null);
			mHolder.photo = (ImageView)convertView.findViewById(R.id.item_photo);
			mHolder.name= (TextView)convertView.findViewById(R.id.item_name);
			mHolder.button=(TextView) convertView.findViewById(R.id.item_btn);
			mHolder.remark = (TextView)convertView.findViewById(R.id.item_remark);
			convertView.setTag(mHolder);
		}else {	
			mHolder = (ViewHolder)convertView.getTag();		
		}
		
		final MemberSlim slim = visibleItems.get(position);
		String name = "";
		// The caught exception covers a null member, and name then stays "".
		try {
			name = slim.getName();
		}
		catch (NullPointerException e) {
		}
		
		String remark = "";
		try {
			remark = slim.getNickName();
		}
		catch (NullPointerException e) {
		}
		
		// A nickname, if present, is shown as the title and the real name moves to the remark line
		if (remark != null && !remark.isEmpty() && !remark.equals("null")) {
			// Example: name "Li Lei" with nickname "Boss" gives the title "Boss" and the remark
			// "Li Lei".
			String temp = name;
			name = remark;
			remark = temp;
		}
		
		// The literal text "null" counts as a missing value, here and in every remark check below.
		if (name == null || name.isEmpty() || name.equals("null")) {
			mHolder.name.setText(activity.getString(R.string.HSTR_NO_NAME));
		}
		else {
			mHolder.name.setText(name);
		}
		
		// Made visible first because a recycled row may have had its remark hidden by an earlier
		// member.
		mHolder.remark.setVisibility(View.VISIBLE);
		
		// Remark line falls back to tags, then job, then is hidden
		if (remark == null || remark.isEmpty() || remark.equals("null")) {
			remark = "";
			try {
				// When no remark survives, the tags string is tried first, then the job string. If
				// both are empty or "null", the line is hidden.
				remark = ContactTags.makeTagsString(slim.getGroups());
			}
			catch (NullPointerException e) {
			}
			if (remark == null || remark.isEmpty() || remark.equals("null")) {
				remark = "";
				try {
					remark = JobProxy.makeJobString(slim.getJob());
				}
				catch (NullPointerException e) {
				}
				if (remark == null || remark.isEmpty() || remark.equals("null")) {
					mHolder.remark.setVisibility(View.GONE);
				}
				else {
					mHolder.remark.setText(remark);
				}
			}
			else {
				mHolder.remark.setText(remark);
			}
		}
		else {
			mHolder.remark.setText(remark);
		}

		String photo;
		try{
			photo=slim.getAvator();
			// If uId is null, a random number string is used to pick the background. A null member
			// ends up here, and the avatar falls back to the default image.
			mHolder.photo.setBackgroundResource(ResourceUtils.resourceId(slim.getuId()==null?""+Math.random():slim.getuId()));
		}
		catch (NullPointerException e) {
			photo = "";
		}
		
		// When a photo path is present, it is appended to the server base address. Enterprise and
		// personal avatars differ only in their placeholder.
		if(TextUtils.isEmpty(photo)){
			mHolder.photo.setImageResource(R.drawable.create_avatar_trans);
		}
		else if (slim.isIsEnterprise()) {
			Picasso.with(activity)
			.load("https://mobile.example:9443" + photo)
			.placeholder(R.drawable.create_org2)
			.resizeDimen(R.dimen.photo_contact,R.dimen.photo_contact)
			.centerCrop()
			.transform(new CircleTransform())
    		.into(mHolder.photo);
		}
		else {
			Picasso.with(activity)
			.load("https://mobile.example:9443" + photo)
			.placeholder(R.drawable.create_avatar_trans)
			.resizeDimen(R.dimen.photo_contact,R.dimen.photo_contact)
			.centerCrop()
			.transform(new CircleTransform())
    		.into(mHolder.photo);
		}
		// Sets the background again from uId alone, replacing the one set inside the try above.
		mHolder.photo.setBackgroundResource(ResourceUtils.resourceId(slim.getuId()));
		
		// Used for enterprise members. It takes the activity's current card from getCurrentBiz(0),
		// and any exception or missing card id ends the click without a request. It posts that
		// card id with an empty string to ask for a connection to this member's uId.
		View.OnClickListener mDirectExchangeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BizCardProxy biz = null;
				try {
					biz = activity.getCurrentBiz(0);
				}
				catch (Exception e) {
				}
				if (biz == null || biz.getId() == null) {
					return;
				}
				ChangeCardBean mChangeCardBean =
						new ChangeCardBean(biz.getId(), "");
				HttpManager.getInstance(activity).postJson(activity,
						"https://mobile.example:9443/mybiz/contacts/MBReqToConnectByUId/" + slim.getuId(),
						mChangeCardBean, new ResponseHandler(ResultBean.class) {
							@Override
							public void onStart() {
								super.onStart();
								activity.showLoadingDialog(activity.getString(R.string.HSTR_HOLDING), activity);
							}
							@Override
							public void onSuccess(Object obj) {
								super.onSuccess(obj);
								ResultBean rb = (ResultBean) obj;
								// On code 0, the status comes from the ComContactProxy in the
								// reply, or is 3 if the reply cannot be parsed. The row is then
								// redrawn. Every exit path closes the loading dialog opened in
								// onStart.
								if (rb.getCode() == 0) {
									activity.closeLoadingDialog();
									
									ComContactProxy nc = JsonUtils.getBean(rb.getResult(), ComContactProxy.class);
									if (nc != null) {
										slim.setConnectionStatus(nc.getConnectionStatus());
									}
									else {
										slim.setConnectionStatus(3);
									}
								notifyDataSetChanged();
								}
								else {
								activity.closeLoadingDialog();
								Toast.makeText(activity, "" + rb.getErrorreason(), Toast.LENGTH_LONG).show();
								}
							}
							@Override
							public void onFail(Object obj) {
								super.onFail(obj);
								activity.handleExpection((AppException) obj);
								activity.closeLoadingDialog();
							}
							@Override
							public void onEnd() {
								super.onEnd();
							}
						});
			}
		};
		// Used by non-enterprise members in statuses 0, 1, 4, 7 and 8.
		View.OnClickListener mExchangeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// First look up the user's card id in this circle, then request the connection with it
				HttpManager.getInstance(activity).get(activity,
						"https://mobile.example:9443/mybiz/circles/MBGetMyBIdInCircle/" + circleId,
						new RequestParams(), new ResponseHandler(ResultBean.class) {
							@Override
							public void onStart() {
								super.onStart();
								activity.showLoadingDialog(activity.getString(R.string.HSTR_HOLDING), activity);
							}
							@Override
							public void onSuccess(Object obj) {
								super.onSuccess(obj);
								ResultBean rb = (ResultBean) obj;
								// The dialog opened in onStart of this first request stays up
								// through the nested request, which has no onStart of its own.
								// Each of the nested request's exits closes the dialog. A null
								// card id ends the flow with the no_biz_in_this_org toast.
								if (rb.getCode() == 0) {
									String bid = rb.getResult();
									if (bid != null) {
										ChangeCardBean mChangeCardBean =
												new ChangeCardBean(bid, "");
										HttpManager.getInstance(activity).postJson(activity,
												"https://mobile.example:9443/mybiz/contacts/MBReqToConnectByUId/" + slim.getuId(),
												mChangeCardBean, new ResponseHandler(ResultBean.class) {
													@Override
													public void onSuccess(Object obj) {
														super.onSuccess(obj);
														ResultBean rb = (ResultBean) obj;
														if (rb.getCode() == 0) {
															activity.closeLoadingDialog();
															// This reply is parsed as NContactProxy, unlike the
															// ComContactProxy used in the enterprise path. If it
															// cannot be parsed, status 3 is used.
															NContactProxy nc = JsonUtils.getBean(rb.getResult(), NContactProxy.class);
															if (nc != null) {
																slim.setConnectionStatus(nc.getConnectionStatus());
															}
															else {
																slim.setConnectionStatus(3);
															}
															notifyDataSetChanged();
														}
														else {
															activity.closeLoadingDialog();
															Toast.makeText(activity, "" + rb.getErrorreason(), Toast.LENGTH_LONG).show();
														}
													}
													@Override
													public void onFail(Object obj) {
														super.onFail(obj);
														AppException appex = (AppException) obj;
														activity.closeLoadingDialog();
														activity.handleExpection(appex);
													}
													@Override
													public void onEnd() {
														super.onEnd();
													}
												});
									}
									else {
										activity.closeLoadingDialog();
										Toast.makeText(activity, activity.getString(R.string.no_biz_in_this_org), Toast.LENGTH_SHORT).show();
									}
								}
								else {
									activity.closeLoadingDialog();
									Toast.makeText(activity, "" + rb.getErrorreason(), Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onFail(Object obj) {
								super.onFail(obj);
								AppException appex = (AppException) obj;
								activity.handleExpection(appex);
								activity.closeLoadingDialog();
							}
						});
			}
		};
		// Used by status 5. It fetches this member's contact proxy in the circle, converts it to a
		// BizCardProxy, and checks it against local contacts on a worker thread. If the reply
		// cannot be parsed, nothing further happens.
		View.OnClickListener mWrittenListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpManager.getInstance(activity).get(activity, "https://mobile.example:9443/mybiz/circles/MBGetMemberByUIdContactProxy/"+circleId+"/"+slim.getuId(), new RequestParams(), new ResponseHandler(ResultBean.class){
					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						ResultBean c1 = (ResultBean) obj;
						if (c1.getCode() == 0) {
							NContactProxy nc = JsonUtils.getBean(c1.getResult(), NContactProxy.class);
							if (nc != null) {
								final BizCardProxy bcp = BizCardProxy.changeConToBizRef(nc);
								// 1: contact added, show result; 2: similar local contacts exist, open merge screen
								final Handler mHandler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
											case 1:
												if (msg.obj != null) {
													String str = (String)(msg.obj);
													Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
													notifyDataSetChanged();
												}
												break;
											case 2:
												// Passes the converted card, true and request code
												// 4001 to the merge screen.
												NewCombineActivity.startCombineActivityForResult(activity, bcp, true, 4001);
												break;
											default:
												break;
										}
									}
								};
								// Reads all local contacts, ranks them against the card, and may
								// add a contact, all off the thread that runs the callback.
								new Thread(new Runnable() {
									@Override
									public void run() {
										// Recorded before either branch, so the mapping exists
										// even when the merge screen opens instead of a direct
										// add. setWrttten later looks the member up by this card
										// id.
										bizIdByMemberId.put(slim.getmId(), bcp.getId());
										List<LocalContactProxy> list = ContactRepository.getAllContactProxyFast(activity);
										List<LocalContactProxy> resultLocalContactProxies = ContactMerger.sortBizCardProxyByWeight(list, bcp);
										// An empty ranking means no similar local contact exists.
										// The card is then added, the status is set to 3 and the
										// connected notice is posted. The string returned by the
										// add goes to the handler as message 1, which shows it and
										// redraws the list.
										if (resultLocalContactProxies.size() == 0) {
											String str = ContactsSync.addContract(bcp, CircleMemberAdapter.this.activity);
											slim.setConnectionStatus(3);
											sendConnectedNotify(bcp.getId());
											Message msg = new Message();
											msg.obj = str;
											msg.what = 1;
											try {
												mHandler.sendMessage(msg);
											}
											catch (Exception e) {
											}
										}
										else {
											try {
												mHandler.sendEmptyMessage(2);
											}
											catch (Exception e) {
											}
										}
									}
								}).start();
							}
						}
						else {
							// A non-zero code only shows the error reason, and no thread is
							// started.
							Toast.makeText(activity, "" + c1.getErrorreason(), Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFail(Object obj) {
						super.onFail(obj);
						activity.handleExpection((AppException) obj);
					}
				});
			}
		};

		// Any status above 8 is shown as 3, which hides the button for a non-enterprise member.
		int connectStatus = slim.getConnectionStatus();
		// Example: a status of 9 becomes 3, so for a non-enterprise member the button is hidden.
		if (connectStatus > 8) {
			connectStatus = 3;
		}
		// For enterprise members, status 0 hides the button. Any other value shows focus_on wired
		// to the direct-request listener.
		if (slim.isIsEnterprise()) {
			if (connectStatus == 0) {
					mHolder.button.setVisibility(View.GONE);
					mHolder.button.setEnabled(false);
			}
			else {
				mHolder.button.setVisibility(View.VISIBLE);
				mHolder.button.setEnabled(true);
				mHolder.button.setText(activity.getString(R.string.focus_on));
				mHolder.button.setTextColor(Color.WHITE);
				mHolder.button.setOnClickListener(mDirectExchangeListener);
				mHolder.button.setBackgroundResource(R.drawable.z_round_rect_pos_agree);
			}
		}
		else {
			// For non-enterprise members: 0, 1, 4, 7 and 8 use the exchange listener with
			// different labels, 5 uses the status-5 listener, and 3 and 6 hide the button. A
			// status of 2 shows a disabled label in grey. Any other value, such as a negative one,
			// leaves the button as it is.
			switch (connectStatus) {
				case 0:
					mHolder.button.setVisibility(View.VISIBLE);
					mHolder.button.setEnabled(true);
					mHolder.button.setText(activity.getString(R.string.hey_exchange));
					mHolder.button.setOnClickListener(mExchangeListener);
					mHolder.button.setTextColor(Color.WHITE);
					mHolder.button.setBackgroundResource(R.drawable.z_round_rect_pos_agree);
					break;
				case 1:
				case 8:
					mHolder.button.setVisibility(View.VISIBLE);
					mHolder.button.setEnabled(true);
					mHolder.button.setText(activity.getString(R.string.agree_to_exchange));
					mHolder.button.setTextColor(Color.WHITE);
					mHolder.button.setOnClickListener(mExchangeListener);
					mHolder.button.setBackgroundResource(R.drawable.z_round_rect_pos_agree);
					break;
				case 2:
					mHolder.button.setVisibility(View.VISIBLE);
					mHolder.button.setEnabled(false);
					mHolder.button.setText(activity.getString(R.string.T_exchanged));
					mHolder.button.setTextColor(0xFF9F9F9F);
					// As an ARGB int, 0xFFFFFF has alpha 0, so this background is fully
					// transparent.
					mHolder.button.setBackgroundColor(0xFFFFFF);
					break;
				case 3:
				case 6:
					mHolder.button.setVisibility(View.GONE);
					mHolder.button.setEnabled(false);
					break;
				case 4:
					mHolder.button.setVisibility(View.VISIBLE);
					mHolder.button.setEnabled(true);
					mHolder.button.setText(activity.getString(R.string.title_sendupdate));
					mHolder.button.setBackgroundResource(R.drawable.z_round_rect_pos_agree);
					mHolder.button.setTextColor(Color.WHITE);
					mHolder.button.setOnClickListener(mExchangeListener);
					break;
				case 5:
					mHolder.button.setVisibility(View.VISIBLE);
					mHolder.button.setEnabled(true);
					mHolder.button.setBackgroundResource(R.drawable.z_round_rect_pos_agree);
					mHolder.button.setText(activity.getString(R.string.T_notwriten));
					mHolder.button.setTextColor(Color.WHITE);
					mHolder.button.setOnClickListener(mWrittenListener);
					break;
				case 7:
					mHolder.button.setVisibility(View.VISIBLE);
					mHolder.button.setEnabled(true);
					mHolder.button.setText(activity.getString(R.string.ask_for_update));
					mHolder.button.setBackgroundResource(R.drawable.z_round_rect_pos_agree);
					mHolder.button.setTextColor(Color.WHITE);
					mHolder.button.setOnClickListener(mExchangeListener);
					break;
				default:
					break;
			}
		}
		
		// Runs after the status branches, so the current user's own row never shows a button,
		// whatever its status.
		if(slim.getuId() != null && slim.getuId().equals(AppGlobals.getUSERPROXY(activity).getUid())){
				mHolder.button.setVisibility(View.GONE);
		}
    	// This is the same element as slim, because both are read from visibleItems at the same
    	// position.
    	final MemberSlim mem = visibleItems.get(position);
		convertView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) { 
				// Opens the personal or enterprise contact screen. Both use a relative path built
				// from circleId and the member's uId.
				if (!slim.isIsEnterprise()) {
					ContactLauncher.openContactActivityByGet(activity, "circles/MBGetMemberByUIdContactProxy/"
							+ circleId + "/" + mem.getuId(),circleId,mem.getuId());
				}
				else {
					ContactLauncher.openComContactActivityByGet(activity, "circles/MBGetMemberByUIdContactProxy/"
							+ circleId + "/" + mem.getuId(), false);
				}
			}
		});
		return convertView;
	}
	/**
	 * Caches a row's avatar, title, button and remark views so that recycled rows skip lookups.
	 */
	public class ViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView button;
		public TextView remark;
	}
	
	/**
	 * Finds the member whose recorded card id equals id. If several members match, the last one in
	 * iteration wins. That member is set to status 3 in allItems, with no redraw here. Example:
	 * with {m7→b42} in the map, setWrttten("b42") sets m7 to 3.
	 */
	public void setWrttten(String id) {
		String mid = null;
		for (Map.Entry<String,String> entry : bizIdByMemberId.entrySet()) {
			if (entry.getValue() != null && entry.getValue().equals(id)) {
				mid = entry.getKey();
			}
		}
		if (mid != null) {
			for (MemberSlim ms : this.allItems) {
				if (ms.getmId().equals(mid)) {
					ms.setConnectionStatus(3);
				}
			}
		}
	}
	
	/**
	 * Posts the card id after a direct contact add. Only a reply with a non-zero code shows a
	 * toast. There is no onFail override, so a failed request shows nothing from here.
	 */
	private void sendConnectedNotify(final String bidres) {
		RequestParams param = new RequestParams();
		HttpManager.getInstance(activity).post(activity, "https://mobile.example:9443/mybiz/timelines/MBDeleteNotifyConnected/"+bidres, param, new ResponseHandler(ResultBean.class) {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				ResultBean mResultBean = (ResultBean) obj;
				if (mResultBean.getCode() != 0) {
					Toast.makeText(activity, "" + mResultBean.getErrorreason(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * A null uid is ignored. A negative status leaves the status as it is, while cid is compared
	 * with null handled and copied on any difference, including to null. The list is redrawn only
	 * if some member changed. Example: for a member with uId u1, status 0 and cId null,
	 * resetMemberSlim("u1", "c9", -1) keeps 0, sets cId to c9 and redraws.
	 */
	public void resetMemberSlim(String uid, String cid, int status) {
		if (uid != null) {
			boolean needrefresh = false;
			for (MemberSlim ms : this.allItems) {
				if (ms != null && !TextUtils.isEmpty(ms.getuId()) && ms.getuId().equals(uid)) {
					if ((status >= 0) && (ms.getConnectionStatus() != status)) {
						needrefresh = true;
						ms.setConnectionStatus(status);
					}
					// True when exactly one of the two cIds is null, or when both are set and
					// differ.
					if ((ms.getcId() == null && cid != null) || (ms.getcId() != null && cid == null) || (ms.getcId() != null && !ms.getcId().equals(cid))) {
						needrefresh = true;
						ms.setcId(cid);
					}
				}
			}
			if (needrefresh) {
				notifyDataSetChanged();
			}
		}
		
	}
}
