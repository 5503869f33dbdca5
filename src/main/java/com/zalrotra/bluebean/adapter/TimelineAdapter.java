/*
 * Adapter that shows a list of timeline notifications (card exchanges, contact updates and
 * connection requests) as rows with an avatar, a time, a name line, a type label and, for some
 * item types, agree and reject buttons. getView binds each row from the shared timelines list and
 * wires clicks: the avatar opens the sender's contact page after a lookup request, and the buttons
 * route by item type to another screen, a card fetch, or an accept or reject request. Successful
 * server actions remove the matching item from the same list under a lock on the activity and then
 * call notifyDataSetChanged. The card fetch path continues on a background thread and returns to a
 * Handler, which either adds the card as a new contact and then deletes the notification, or opens
 * the combine screen.
 */
package com.zalrotra.bluebean.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.ChangeCardByShareActivity;
import com.zalrotra.bluebean.activity.HNoticeActivity;
import com.zalrotra.bluebean.activity.NewCombineActivity;
import com.zalrotra.bluebean.activity.NotificationDetailActivity;
import com.zalrotra.bluebean.activity.exchange.ExchangeDetailActivity;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.cache.document.ContactCache;
import com.zalrotra.bluebean.contact.ContactMerger;
import com.zalrotra.bluebean.contact.ContactRepository;
import com.zalrotra.bluebean.contact.ContactsSync;
import com.zalrotra.bluebean.entity.AgreeBean;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.ChangeCardResultBean;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.TimelineItemProxy;
import com.zalrotra.bluebean.entity.clash.ComContactProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.utils.ThrottledClickListener;
import com.zalrotra.bluebean.widget.LoadingDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class TimelineAdapter.
 */
public class TimelineAdapter extends BaseAdapter {
	
	/** The selected item id. */
	public String selectedItemId = "";
	
	/** The dialog. */
	protected LoadingDialog dialog = null;
	
	/** The biz card proxy. */
	public static BizCardProxy bizCardProxy = null;
	
	/** The timelines. */
	private List<TimelineItemProxy> timelines;
	
	/** The activity. */
	private HNoticeActivity activity;
	
	/** The card types. */
	private String cardTypes[];
	
	/** The card remarks. */
	private String cardRemarks[];
	
	/**
	 * Instantiates a new timeline adapter.
	 *
	 * @param activity the activity
	 * @param mTimelines the m timelines
	 */
	public TimelineAdapter(HNoticeActivity activity,List<TimelineItemProxy> mTimelines) {
		// Stored as given, not copied, so every removal in the callbacks below changes the
		// caller's list too.
		this.timelines = mTimelines;
		this.activity = activity;
		// Indexed by item type minus 200 in getItemTypeLabel, so entry 1 labels type 201.
		this.cardTypes = activity.getResources().getStringArray(R.array.message_card_type);
		// Read only at fixed positions 4, 5, 7 and 8 for the agree button text, so the array must
		// have at least nine entries.
		this.cardRemarks = activity.getResources().getStringArray(R.array.message_card_remark);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return this.timelines.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return this.timelines.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is the row position, so it shifts when an earlier item is removed.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		
		// Rows are recycled: a new row is inflated and its views are cached once in a ViewHolder
		// tag, and a reused row takes them back from that tag.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.activity).inflate(
					R.layout.item_list_message_item, null);
			mViewHolder.title = (TextView) convertView.findViewById(R.id.message_title_text);
			mViewHolder.avatar = (ImageView) convertView.findViewById( R.id.my_card_imageView1);
			mViewHolder.time = (TextView) convertView.findViewById( R.id.message_item_time_text);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.my_card_name_textView1);
			mViewHolder.operateLayout = (RelativeLayout) convertView.findViewById(R.id.operate_layout);
			mViewHolder.agreeButton = (Button)convertView.findViewById(R.id.message_item_agree_btn);
			mViewHolder.loseButton = (Button)convertView.findViewById(R.id.message_item_lose_btn);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

			final TimelineItemProxy theTime = this.timelines.get(position);
			String picastr = "";
			if(theTime.getDisplayProfile()!=null && theTime.getDisplayProfile().getPhoto()!=null){
				// The thumbnail path is joined to the server base with exactly one slash, so
				// "img/a.jpg" and "/img/a.jpg" both give base + "/img/a.jpg".
				if(theTime.getDisplayProfile().getPhoto().giveBestUrlForThum()!=null && !theTime.getDisplayProfile().getPhoto().giveBestUrlForThum().equals("")){
					//头像没有为空的时候，拿去拼装头像路径
					picastr = "https://api.service.example:9443"
							+ (theTime.getDisplayProfile().getPhoto().giveBestUrlForThum().startsWith("/") ? "" : "/")
							+ theTime.getDisplayProfile().getPhoto().giveBestUrlForThum();
				}else{
					picastr = "a";
				}
			}else{
				picastr = "a";
			}
			
			if (picastr == null || picastr.isEmpty())
				picastr = "noPicassoUrl";
			
			//本地图片处理，切头像有效
			try{
				// Sets a local background keyed by the item id, or by the hash of the display
				// message when the id is null; any failure here is only printed, so row binding
				// goes on.
				mViewHolder.avatar.setBackgroundResource(ResourceUtils.resourceId(theTime.getItemId() ==null?(""+theTime.getDisplayMsg().hashCode()):theTime.getItemId()));
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Loads the avatar over the background with a placeholder, cropped to 200 by 200 and
			// made round by CircleTransform.
			Picasso.with(this.activity).load(picastr)
					.placeholder(R.drawable.create_avatar_trans)
					.centerCrop()
					.resize(200, 200)
					.transform(new CircleTransform())
					.into(mViewHolder.avatar);
			
		
			mViewHolder.avatar.setOnClickListener(new ThrottledClickListener() {

			@Override
			public void onActivityOpenClick() {
				// The lookup path doubles as the cbSearchId saved on the contact and as the key
				// passed to ContactLauncher.
				final String itid = theTime.getItemId();
				final String ip = "timelines/MBGetSenderByItemId/"+itid;
				selectedItemId = itid;
				HttpManager.getInstance(TimelineAdapter.this.activity).get(TimelineAdapter.this.activity,
						"https://api.service.example:9443/mybiz/" + ip,
						new RequestParams(), new ResponseHandler(ResultBean.class) {
					@Override
					public void onStart() {
						super.onStart();
						TimelineAdapter.this.activity.showLoadingDialog(
								TimelineAdapter.this.activity.getString(R.string.HSTR_HOLDING), TimelineAdapter.this.activity);
					}
					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						ResultBean rb = (ResultBean)obj;
						// Code 0 means success; any other code only shows the server's error
						// reason in a toast.
						if(rb.getCode()==0){
							boolean isEnterPrise = false;
							JSONObject jsobj;
							try {
								// If the result is not JSON or has no isEnterprise field, the flag
								// stays false and the response is read as a personal contact.
								jsobj = new JSONObject(rb.getResult());
								isEnterPrise = jsobj.getBoolean("isEnterprise");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// The item id is recorded on the activity as well as on the adapter
							// before any contact screen opens.
							activity.selectedItemId = itid;
							if(isEnterPrise){
								ComContactProxy ccp = JsonUtils.getBean(rb.getResult(), ComContactProxy.class);
								if(ccp!=null){
									// Connection status is reduced to two values: 3 or more
									// becomes 3 (for example 5 gives 3), anything lower becomes -1
									// (for example 2 gives -1).
									if(ccp.getConnectionStatus()>=3)
										ccp.setConnectionStatus(3);
									else
										ccp.setConnectionStatus(-1);
									if(ccp!=null){
										ccp.setCbSearchId(ip);
										try {
											// The cache is updated before the screen opens; a
											// cache failure is only printed and the screen still
											// opens.
											ContactCache.updateComContactProxy(activity.getDatabase(),ccp);
										} catch (Exception e) {
											e.printStackTrace();
										}
										// these item types open the contact page for a result
										if(theTime.getItemType()==204||theTime.getItemType()==205||theTime.getItemType()==210||theTime.getItemType()==211){
											// For enterprise contacts all four listed types set
											// sharedFlag; the personal branch below sets it only
											// for type 210.
											ContactLauncher.sharedFlag = true;	
											ContactLauncher.openComContactActivityByGetForResult(activity,//启动联系人详情页面
													ip);
										}else{
											ContactLauncher.openComContactActivityByGet(activity,//启动联系人详情页面
													ip, false);
										}
									}
								}
							}else{
								NContactProxy nc = JsonUtils.getBean(rb.getResult(), NContactProxy.class);
								if(nc!=null){
									if(nc.getConnectionStatus()>=3)
										nc.setConnectionStatus(3);
									else
										nc.setConnectionStatus(-1);
									if(nc!=null){
										nc.setCbSearchId(ip);
										try {
											ContactCache.updateContactProxy(activity.getDatabase(),nc);
										} catch (Exception e) {
											e.printStackTrace();
										}
										// Types 204, 205, 210 and 211 open the contact page for a
										// result; all other types open it without one.
										if(theTime.getItemType()==204||theTime.getItemType()==205||theTime.getItemType()==210||theTime.getItemType()==211){
											if(theTime.getItemType()==210){
												ContactLauncher.sharedFlag = true;	
											} 
												
											ContactLauncher.openContactActivityByGetForResult(activity,
													ip,nc.getuId());
										}else{
											ContactLauncher.openContactActivityByGet(activity,
													ip,nc.getuId());
										}
									}
								}
							}
						}else{
							Toast.makeText(activity, ""+rb.getErrorreason(), Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void onFail(Object obj) {
						super.onFail(obj);
						// Assumes the failure object is an AppException; the cast throws for any
						// other type.
						TimelineAdapter.this.activity.handleExpection((AppException)obj);
					}
					@Override
					public void onEnd() {
						super.onEnd();
						// The loading dialog shown in onStart is closed here on both success and
						// failure.
						TimelineAdapter.this.activity.closeLoadingDialog();
					}
				});
			}
		});

		mViewHolder.time.setText(DateUtils.longTodateForHistory(
				theTime.getTimeLineTime(), this.activity));
		
		if (theTime.getDisplayProfile() == null) {
			mViewHolder.name.setText(theTime.getDisplayMsg());
		} else {
			// With a profile the row shows the profile name, a space, then the message; without
			// one it shows only the message.
			mViewHolder.name.setText(Profile.giveName(theTime.getDisplayProfile())+" "+theTime.getDisplayMsg());
		}

		mViewHolder.title.setText(getItemTypeLabel(theTime.getItemType()));
		// The default agree background is reset on every bind because type 221 turns it blue and a
		// recycled row would keep that.
		mViewHolder.agreeButton.setBackgroundResource(R.drawable.z_round_rect_pos_agree);
		// Every case sets operateLayout visibility explicitly because recycled rows would
		// otherwise keep the previous item's buttons.
		switch (theTime.getItemType()) {
		case 201:
		case 205:
		case 207:
        case 208:
        case 212:
        	mViewHolder.operateLayout.setVisibility(View.VISIBLE);
        	mViewHolder.agreeButton.setVisibility(View.VISIBLE);
        	mViewHolder.agreeButton.setText(cardRemarks[7]);
        	break;
		case 204:
		case 211:
			mViewHolder.agreeButton.setText(cardRemarks[5]);
			mViewHolder.operateLayout.setVisibility(View.VISIBLE);
        	mViewHolder.agreeButton.setVisibility(View.VISIBLE);
            break;
		case 210:
			mViewHolder.agreeButton.setText(cardRemarks[4]);
        	mViewHolder.operateLayout.setVisibility(View.VISIBLE);
        	mViewHolder.agreeButton.setVisibility(View.VISIBLE);
            break;
		case 202:
        case 209:
        case 213:
        case 214:
        case 215:
        case 216:
        case 220:
        case 222:
        	// These types and any unlisted type hide the whole button area.
        	mViewHolder.operateLayout.setVisibility(View.GONE);
            break;
		case 221:
			mViewHolder.operateLayout.setVisibility(View.VISIBLE);
        	mViewHolder.agreeButton.setVisibility(View.VISIBLE);
        	mViewHolder.agreeButton.setBackgroundResource(R.drawable.z_round_rect_pos_blue);
        	mViewHolder.agreeButton.setText(cardRemarks[8]);
            break;
        default:
        	mViewHolder.operateLayout.setVisibility(View.GONE);
            break;
		}

		// Position, ids and type are copied into finals so the click listeners keep this item's
		// values after the row is recycled.
		final int currentPosition = position;
		final String refid = theTime.getRefId();
		final String itid = theTime.getItemId();
		theTime.getContactId();
		final int itemtype = theTime.getItemType();
		mViewHolder.agreeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectedItemId = itid;
				// Types 201, 205, 207, 208 and 212 open the share screen by item id, 204 and 211
				// fetch a card (contact update or notify connected), 210 opens the share screen by
				// the refId, and 221 sends an accept; other types do nothing.
				switch (itemtype) {
				case 201:
					startChangeCardByItem(itid,currentPosition);
					break;
				case 204:
					fetchChangeCard(itid, currentPosition, false);
					break;
				case 211:
					fetchChangeCard(itid, currentPosition, true);
					break;
				case 210:
					startChangeCardByUid(currentPosition,refid);
					break;
				case 205:
				case 207:
				case 208:
				case 212:
					startChangeCardByItem(itid,currentPosition);
					break;
				case 221:
					acceptRequest(itid);
					break;
				}
				// Refreshes the list right after starting the action, before any request has
				// finished.
				notifyDataSetChanged();
			}
		});
		
		mViewHolder.loseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectedItemId = itid;
				// The reject request goes out for every item type that shows the button area.
				rejectRequest(itid, currentPosition);
			}
		});

		return convertView;
	}
	
	/**
	 * Accept request.
	 *
	 * @param itid the itid
	 */
	private void acceptRequest(final String itid){
		int mtype = 0;
		String mybid = null;
		try{
			// Uses business index 0; if the lookup throws, a toast is shown, mybid stays null and
			// no request is sent.
			mybid = activity.getCurrentBiz(mtype).getId();
		}catch(Exception e){
			Toast.makeText(activity, activity.getString(R.string.invaild_count), Toast.LENGTH_LONG).show();
		}
		if(mybid != null){
			// The accept body carries the user's business id and an empty second value.
			String jsonDate = JsonUtils.creatJsonString(new AgreeBean(mybid,""));
			HttpManager.getInstance(activity).postJson(activity,
					"https://api.service.example:9443/mybiz/" + "timelines/MBAcceptRequest/"+itid,
					jsonDate,
					new ResponseHandler(String.class) {
						@Override
						public void onStart() {
							super.onStart();
							activity.showLoadingDialog(
									activity.getString(R.string.HSTR_HOLDING),activity);
						}
						@Override
						public void onFail(Object obj) {
							super.onFail(obj);
							activity.handleExpection((AppException)obj);
						}
						@Override
						public void onEnd() {
							super.onEnd();
							activity.closeLoadingDialog();
						}
						@Override
						public void onSuccess(Object obj) {
							super.onSuccess(obj);
							// Closed here and again in onEnd; the second close follows on the same
							// response.
							activity.closeLoadingDialog();
							String res = (String) obj;
							int code = JsonUtils.getCode(res);
							if (code == 0) {
								Toast.makeText(
										activity,activity
												.getString(R.string.request_senddd),
										Toast.LENGTH_LONG).show();
								// Removes only the first item with this id; the break right after
								// remove keeps the for-each loop from going on over the changed
								// list.
								synchronized(activity){
									for (TimelineItemProxy ti : timelines) {
										if (itid.equals(ti.getItemId())) {
											timelines.remove(ti);
											notifyDataSetChanged(); // 每删除一个item刷新界面
											activity.resetUi();
											break;
										}
									}
								}
							} else {
								Toast.makeText(
										activity,""+ JsonUtils.getReason(res),
										Toast.LENGTH_LONG).show();
							}
						}
					});
		}
	}
	
	/**
	 * Start change card by item.
	 *
	 * @param itemId the item id
	 * @param position the position
	 */
	private void startChangeCardByItem(String itemId, final int position) {
		Intent intent1 = new Intent(activity,
				ChangeCardByShareActivity.class);
		// The share screen gets the item id here, while startChangeCardByUid passes a uid instead.
		intent1.putExtra("itemid", itemId); // put itemid
		intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 28 comes back to HNoticeActivity's result handling; the uid path uses 85.
		activity.startActivityForResult(intent1,
				28);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_stay);
	}
	
	/**
	 * Reject request.
	 *
	 * @param itemId the item id
	 * @param position the position
	 */
	private void rejectRequest(final String itemId, final int position) {
		HttpManager.getInstance(activity).postJson(activity,
				"https://api.service.example:9443/mybiz/"
						+ "timelines/MBRejectRequest/" + itemId,
				"{}",
				new ResponseHandler(String.class) {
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
						activity.closeLoadingDialog();
						String res = (String) obj;
						int code = JsonUtils.getCode(res);
						if (code == 0) {
							// Removes the first item with a matching id under the activity lock;
							// checkTipDialog is called only when an item was found.
							synchronized (activity) {
								for (TimelineItemProxy tp : timelines) {
									if (itemId.equals(
											tp.getItemId())) {
										timelines.remove(tp);
										activity.checkTipDialog();
										break;
									}
								}
							}
							// Merge stamp and refresh happen on any success code, even when no
							// item matched.
							activity.updateMergeStamp();
							notifyDataSetChanged(); // 每删除一个item刷新界面
						} else {
							Toast.makeText(
									activity,
									activity.getString(R.string.HSTR_HANDLE_FAIL),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFail(Object obj) {
						super.onFail(obj);
						activity.handleExpection((AppException)obj);
					}

					@Override
					public void onEnd() {
						super.onEnd();
						activity.closeLoadingDialog();
					}
				});
	}

	/**
	 * Start change card by uid.
	 *
	 * @param position the position
	 * @param uizid the uizid
	 */
	private void startChangeCardByUid(final int position,String uizid) {
		Intent intent1 = new Intent(activity,
				ChangeCardByShareActivity.class);
		intent1.putExtra("uid", uizid);
		intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivityForResult(intent1,
				85);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_stay);
	}

	/**
	 * Adds the or combine biz card.
	 *
	 * @param itemid the itemid
	 * @param mBizCardProxys the m biz card proxys
	 * @param position the position
	 */
	private void addOrCombineBizCard(final String itemid,
			final BizCardProxy mBizCardProxys, final int position)  {
		// A Handler built with no Looper argument binds to the thread that calls this method, so
		// the messages from the worker thread run there.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 1: the card was added as a new contact, so the notification is deleted
				// on the server.
				case 1:
					deleteNotifyConnected(mBizCardProxys.getId(),
							position);
					break;
				// Message 2: local contacts match the card, so the combine screen opens with
				// request code 85.
				case 2:
					activity.closeLoadingDialog();
					NewCombineActivity.startCombineActivityForResult(activity,
							mBizCardProxys, true,
							85);
					break;
				case 3:
					activity.closeLoadingDialog();
					Toast.makeText(activity,
							activity.getString(R.string.HSTR_HANDLE_FAIL),
							Toast.LENGTH_LONG).show();
					break;
				}
			};
		};
		
		// Contact matching and adding run off the calling thread; the loading dialog from
		// fetchChangeCard stays up until a message closes it.
		Thread addOrCombineBizCardThread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<LocalContactProxy> resultLocalContactProxies =
						ContactMerger.sortBizCardProxyByWeight(ContactRepository.getAllContactProxyFast(activity), mBizCardProxys);
				// No weighted match among local contacts means the card is added as a new contact;
				// any exception from adding sends message 3.
				if(resultLocalContactProxies.size() == 0){
					try {
						ContactsSync.addContract(mBizCardProxys,activity);
						mHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						mHandler.sendEmptyMessage(3);
					}
				}else{
					try {
						mHandler.sendEmptyMessage(2);
					} catch (Exception e) { 
					}
				}
			}
		});
		addOrCombineBizCardThread.start();
	}
	
	/**
	 * Delete notify connected.
	 *
	 * @param bId the b id
	 * @param position the position
	 */
	private void deleteNotifyConnected(final String bId , final int position) {
		RequestParams param = new RequestParams();
		// The item is taken by position now, so the later removal targets this object even if the
		// list shifts meanwhile.
		final TimelineItemProxy item = timelines.get(position);
		activity.updateMergeStamp();
		HttpManager.getInstance(activity).post(activity,
				"https://api.service.example:9443/mybiz/"
						+ "timelines/MBDeleteNotifyConnected/" + bId,
				param, new ResponseHandler(String.class) {
					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						String res = (String) obj;
						int code = JsonUtils.getCode(res);
						if (code == 0) {
							// Removal, merge stamp, tip dialog and refresh happen only when the
							// server returns code 0; the dialog closes on any response.
							synchronized (activity) {
								timelines.remove(item);
							}
							activity.updateMergeStamp();
							activity.checkTipDialog();
							notifyDataSetChanged(); // 每删除一个item刷新界面
						}
						activity.closeLoadingDialog();
					}

					@Override
					public void onEnd() {
						super.onEnd();
						activity.closeLoadingDialog();
					}
				});
	}

	/**
	 * Fetch change card.
	 *
	 * @param itemId the item id
	 * @param position the position
	 * @param type the type
	 */
	private void fetchChangeCard(final String itemId, final int position,final boolean type) {
		RequestParams params = new RequestParams();
		// The merge stamp is updated before the request, whatever its outcome.
		activity.updateMergeStamp();
		HttpManager.getInstance(activity).get(activity,
				"https://api.service.example:9443/mybiz/" +
				(type?("timelines/MBGetNotifyConnectedBizCard/"+itemId):
					("timelines/MBGetContactUpdateBizCard/" + itemId)),
				params,
				new ResponseHandler(ChangeCardResultBean.class) {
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
						ChangeCardResultBean mChangeCardResultBean = (ChangeCardResultBean) obj;
						if (mChangeCardResultBean.getCode() == 0) {
							// The dialog is left open on success; addOrCombineBizCard's handler or
							// deleteNotifyConnected closes it.
							addOrCombineBizCard(itemId,
									mChangeCardResultBean.getResult(),
									position);
						} else {
							activity.closeLoadingDialog();
							Toast.makeText(
									activity,
									mChangeCardResultBean.getErrorreason(),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFail(Object obj) {
						super.onFail(obj);
						// This handler does not override onEnd, so each failure and error branch
						// closes the dialog itself.
						activity.closeLoadingDialog();
						activity.handleExpection((AppException)obj);
					}
				});
	}
	
	/**
	 * Opens the card a notification is about, fetched as fetchChangeCard does: item types 201 to
	 * 216 in NotificationDetailActivity with its buttons, the others in ExchangeDetailActivity.
	 * An OK result comes back to HNoticeActivity with request code 85, like the combine screen's.
	 *
	 * @param ti the notification
	 */
	public void openCard(final TimelineItemProxy ti) {
		// Only type 204 uses the contact-update path; every other type uses the notify-connected
		// path. No loading dialog is shown here, and a null card opens nothing.
		HttpManager.getInstance(activity).get(activity, "https://api.service.example:9443/mybiz/timelines/"
				+ (ti.getItemType() == 204 ? "MBGetContactUpdateBizCard/" : "MBGetNotifyConnectedBizCard/") + ti.getItemId(),
				new RequestParams(), new ResponseHandler(ChangeCardResultBean.class) {
					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						BizCardProxy card = ((ChangeCardResultBean) obj).getResult();
						if (card != null && ti.getItemType() >= 201 && ti.getItemType() <= 216) {
							NotificationDetailActivity.startNotiActForResult(activity, card, ti, 85);
						} else if (card != null) {
							ExchangeDetailActivity.startNotiActForResult(activity, card, 85);
						}
					}
				});
	}

	/**
	 * Gets the item type label.
	 *
	 * @param status the status
	 * @return the item type label
	 */
	private String getItemTypeLabel(int status){
		String s = "";
		
		// Only types 201 to 230 get a label: 201 gives cardTypes[1] and 230 gives cardTypes[30].
		// Any other type, or an index past the array's end, gives an empty string.
		if(status > 200 && status <= 230){
			int k1 = status - 200;
			if (this.cardTypes.length <= k1) {
				return s;
			}
			
			s = this.cardTypes[k1];
		}
		return s;
	}

	/**
	 * The Class ViewHolder.
	 */
	static final class ViewHolder {
		
		/** The title. */
		TextView title;
		
		/** The avatar. */
		ImageView avatar;
		
		/** The time. */
		TextView time;
		
		/** The name. */
		TextView name;
		
		/** The operate layout. */
		RelativeLayout operateLayout;
		
		/** The agree button. */
		Button agreeButton;
		
		/** The lose button. */
		Button loseButton;
	}

}
