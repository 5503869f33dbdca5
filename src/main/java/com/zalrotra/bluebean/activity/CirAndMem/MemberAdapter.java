/*
 * Lists the members of one circle, filterable by name or name initials, and gives each row an
 * action button whose label and handler follow the member's connection status. Rows are bound from
 * visibleItems while allItems holds every member; both start with the same MemberSlim objects, so
 * a status set on one shows in the other. Tapping the button starts a server request that
 * connects, exchanges cards or saves the member as a local contact; on success the new status is
 * stored in the MemberSlim and the list redraws. resetMemberSlim lets the owning activity push a
 * status or contact-id change in from outside. Tapping the row itself opens the member's contact
 * page.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zalrotra.bluebean.contact.ContactMerger;
import com.zalrotra.bluebean.contact.ContactRepository;
import com.zalrotra.bluebean.contact.ContactsSync;
import com.zalrotra.bluebean.config.AppGlobals;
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

public class MemberAdapter extends FilterableListAdapter<MemberSlim>
{

	/**
	 * Serves as the context for strings, dialogs and requests, and as the source of the current
	 * user's card.
	 */
	private MeetingDetailActivity activity;
	/**
	 * The circle whose members are shown; it forms part of the request paths.
	 */
	private String circleId;
	/**
	 * Maps a member's mId to the id of the card built from that member's contact data; it is
	 * written from a background thread.
	 */
	private Map<String, String> memberBizIds = new HashMap<String, String>();
	private boolean hasPendingRefresh = false;

	/**
	 * Both lists receive the same elements, so nothing is filtered out until a filter runs.
	 */
	public MemberAdapter(final MeetingDetailActivity activity, String circleid, List<MemberSlim> data)
	{
		this.activity = activity;
		allItems.addAll(data);
		visibleItems.addAll(data);
		circleId = circleid;
	}

	/**
	 * A member matches when either the first-letter spelling of its name or its name, both
	 * lowercased, contains str. str itself is not lowercased here, so upper-case letters in it
	 * match neither form.
	 */
	@Override
	protected boolean matchesFilter(String str, MemberSlim memberSlim)
	{
		return memberSlim!=null&&PinyinUtils2.cn2FirstSpell(memberSlim.getName()).toLowerCase(Locale.getDefault()).contains(str)
				|| memberSlim.getName() != null && memberSlim.getName().toLowerCase(Locale.getDefault()).contains(str);
	}

	@Override
	public int getCount()
	{
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return visibleItems.get(position);
	}

	/**
	 * The position doubles as the id, so a member's id changes when filtering moves it.
	 */
	@Override
	public long getItemId(int position)
	{
		return (long) position;
	}

	/**
	 * Caches a row's avatar, name, action button and remark views; it is stored on the row view as
	 * its tag.
	 */
	public class MemberViewHolder
	{
		public ImageView photo;
		public TextView nameView;
		public TextView actionButton;
		public TextView remarkView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final MemberViewHolder mHolder;

		if (convertView == null)
		{
			mHolder = new MemberViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_contact_item2, null);

			mHolder.photo = (ImageView) convertView.findViewById(R.id.item_photo);
			mHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
			mHolder.actionButton = (TextView) convertView
					.findViewById(R.id.item_btn);
			mHolder.remarkView = (TextView) convertView.findViewById(R.id.item_remark);
			convertView.setTag(mHolder);
		} else
		{
			mHolder = (MemberViewHolder) convertView.getTag();
		}

		// A NullPointerException from a getter leaves that text at its empty default instead of
		// failing the bind.
		MemberSlim slim = visibleItems.get(position);
		String realname = "";
		try
		{
			realname = slim.getName();
		} catch (NullPointerException e)
		{

		}

		String viewtext = "";
		try
		{
			viewtext = slim.getNickName();
		} catch (NullPointerException e)
		{
		}
		// a nickname takes the main line, the real name moves to the remark line
		if (viewtext != null && !viewtext.isEmpty() && !viewtext.equals("null"))
		{
			String temp = realname;
			realname = viewtext;
			viewtext = temp;
		}
		// The literal text "null" counts as missing, as does an empty string. Example: name "Li"
		// with nickname "Boss" shows "Boss" on the main line and "Li" as the remark; with no
		// nickname, "Li" stays on the main line and the remark falls back.
		if (realname != null && !realname.isEmpty() && !realname.equals("null"))
		{
			mHolder.nameView.setText(realname);
		} else
		{
			mHolder.nameView.setText(activity.getString(R.string.HSTR_NO_NAME));
		}

		// Made visible first because the row may be recycled from one where the remark was hidden.
		mHolder.remarkView.setVisibility(View.VISIBLE);

		// remark falls back to tags, then to the job, then is hidden
		if (viewtext == null || viewtext.isEmpty() || viewtext.equals("null"))
		{

			viewtext = "";
			try
			{
				viewtext = ContactTags.makeTagsString(slim.getGroups());
			} catch (NullPointerException e)
			{

			}
			if (viewtext == null || viewtext.isEmpty() || viewtext.equals("null"))
			{

				viewtext = "";
				try
				{
					viewtext = JobProxy.makeJobString(slim.getJob());
				} catch (NullPointerException e)
				{

				}
				if (viewtext == null || viewtext.isEmpty() || viewtext.equals("null"))
				{
					mHolder.remarkView.setVisibility(View.GONE);
				} else
				{
					mHolder.remarkView.setText(viewtext);
				}
			} else
			{
				mHolder.remarkView.setText(viewtext);
			}
		} else
		{
			mHolder.remarkView.setText(viewtext);
		}
		String id = "";
		try
		{
			id = slim.getAvator();
		} catch (NullPointerException e)
		{

		}
		// With no avatar path, the transparent default is set explicitly, which also clears an
		// image left by a recycled row.
		if (TextUtils.isEmpty(id))
		{
			mHolder.photo.setImageResource(R.drawable.create_avatar_trans);
		} else
		{

			// Enterprise members get the organisation placeholder. Both kinds are resized to the
			// photo_contact dimension, center-cropped and cut into a circle.
			if (slim.isIsEnterprise())
			{
				Picasso.with(activity).load("https://mobile.app.example:9443" + id)
						.placeholder(R.drawable.create_org2)
						.resizeDimen(R.dimen.photo_contact, R.dimen.photo_contact)
						.centerCrop().transform(new CircleTransform()).into(mHolder.photo);
			} else

				Picasso.with(activity).load("https://mobile.app.example:9443" + id)
						.placeholder(R.drawable.create_avatar_trans)
						.resizeDimen(R.dimen.photo_contact, R.dimen.photo_contact)
						.centerCrop().transform(new CircleTransform()).into(mHolder.photo);
		}
		// The background behind the photo is chosen from the member's user id alone.
		mHolder.photo.setBackgroundResource(ResourceUtils.resourceId(slim.getuId()));

		// Handler for enterprise members: it connects using the current user's card at index 0. If
		// no card with an id is available, or reading it throws, the tap does nothing.
		OnClickListener mDirectExchangeListener = new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				BizCardProxy biz = null;
				try
				{
					biz = activity.getCurrentBiz(0);
				} catch (Exception e)
				{

				}

				if (biz != null && biz.getId() != null)
				{
					ChangeCardBean mChangeCardBean = new ChangeCardBean(
							biz.getId(), "");

					HttpManager
							.getInstance(activity)
							.postJson(
									activity,
									"https://mobile.app.example:9443/mybiz/contacts/MBReqToConnectByUId/"
											+ slim.getuId(), mChangeCardBean,
									new ResponseHandler(ResultBean.class)
									{

										@Override
										public void onStart()
										{
											super.onStart();
											activity.showLoadingDialog(
													activity.getString(R.string.HSTR_HOLDING),activity);
										}

										@Override
										public void onSuccess(Object obj)
										{
											super.onSuccess(obj);
											ResultBean rb = (ResultBean) obj;
											// Code 0 means success: the returned contact's status
											// is stored, or 3 when no contact comes back, and the
											// row is redrawn. Any other code shows the server's
											// error reason; duration 1 is Toast.LENGTH_LONG.
											if (rb.getCode() == 0)
											{
												activity.closeLoadingDialog();
												ComContactProxy nc = JsonUtils.getBean(rb.getResult(),
														ComContactProxy.class);
												if (nc != null)
												{
													slim.setConnectionStatus(nc
															.getConnectionStatus());
												} else
													slim.setConnectionStatus(3);
												notifyDataSetChanged();
											} else
											{
												activity.closeLoadingDialog();
												Toast.makeText(
														activity,
														""
																+ rb.getErrorreason(),
														1).show();
											}
										}

										@Override
										public void onFail(Object obj)
										{
											super.onFail(obj);
											AppException appex = (AppException) obj;
											activity.handleExpection(appex);
											activity.closeLoadingDialog();
										}

										@Override
										public void onEnd()
										{
											super.onEnd();
										}

									});
				}
			}

		};

		// Handler for personal members: it first asks which card the current user holds in this
		// circle, then sends the connect request with that card id. The loading dialog opened in
		// onStart stays up across both requests, because the inner handler has no onStart and
		// closes the dialog itself when the second request ends.
		OnClickListener mExchangeListener = new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				HttpManager
						.getInstance(activity)
						.get(activity,
								"https://mobile.app.example:9443/mybiz/circles/MBGetMyBIdInCircle/"
										+ circleId, new RequestParams(),
								new ResponseHandler(ResultBean.class)
								{

									@Override
									public void onStart()
									{
										super.onStart();
										activity.showLoadingDialog(
												activity.getString(R.string.HSTR_HOLDING),activity);
									}

									@Override
									public void onSuccess(Object obj)
									{
										super.onSuccess(obj);
										ResultBean rb = (ResultBean) obj;
										if (rb.getCode() == 0)
										{

											String bid = rb.getResult();
											// A null id means the user has no card in this circle,
											// so no connect request is sent and a message says so.
											if (bid != null)
											{

												ChangeCardBean mChangeCardBean = new ChangeCardBean(
														bid, "");
												HttpManager
														.getInstance(activity)
														.postJson(
																activity,
																"https://mobile.app.example:9443/mybiz/contacts/MBReqToConnectByUId/"
																		+ slim.getuId(),
																mChangeCardBean,
																new ResponseHandler(
																		ResultBean.class)
																{

																	@Override
																	public void onSuccess(
																			Object obj)
																	{
																		super.onSuccess(obj);
																		ResultBean rb = (ResultBean) obj;
																		// Same status rule as the enterprise path: store the
																		// returned status, or 3 when no contact comes back.
																		if (rb.getCode() == 0)
																		{
																			activity.closeLoadingDialog();
																			NContactProxy nc = JsonUtils
																					.getBean(
																							rb.getResult(),
																							NContactProxy.class);
																			if (nc != null)
																			{
																				slim.setConnectionStatus(nc
																						.getConnectionStatus());
																			} else
																				slim.setConnectionStatus(3);

																			notifyDataSetChanged();
																		} else
																		{
																			activity.closeLoadingDialog();
																			Toast.makeText(
																					activity,
																					""
																							+ rb.getErrorreason(),
																					1)
																					.show();
																		}

																	}

																	@Override
																	public void onFail(
																			Object obj)
																	{
																		super.onFail(obj);
																		AppException appexx = (AppException) obj;
																		activity.closeLoadingDialog();
																		activity.handleExpection(appexx);
																	}

																	@Override
																	public void onEnd()
																	{

																		super.onEnd();
																	}
																});

											} else
											{
												activity.closeLoadingDialog();
												Toast.makeText(
														activity,
														activity.getString(R.string.no_biz_in_this_org),
														Toast.LENGTH_SHORT)
														.show();
											}
										} else
										{
											activity.closeLoadingDialog();
											Toast.makeText(activity,
													"" + rb.getErrorreason(), 1)
													.show();
										}
									}

									@Override
									public void onFail(Object obj)
									{
										super.onFail(obj);
										AppException appex = (AppException) obj;
										activity.handleExpection(appex);
										activity.closeLoadingDialog();
									}
								});

			}

		};

		// Handler for status 5: it loads the member's contact data in this circle, turns it into a
		// card and tries to save it as a local contact. No loading dialog is shown for this flow.
		OnClickListener mWrittenListener = new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				HttpManager
						.getInstance(activity)
						.get(activity,
								"https://mobile.app.example:9443/mybiz/circles/MBGetMemberByUIdContactProxy/"
										+ circleId + "/" + slim.getuId(),
								new RequestParams(), new ResponseHandler(
										ResultBean.class)
								{

									@Override
									public void onSuccess(Object obj)
									{
										super.onSuccess(obj);
										ResultBean c1 = (ResultBean) obj;
										if (c1.getCode() == 0)
										{
											NContactProxy nc = JsonUtils
													.getBean(c1.getResult(),
															NContactProxy.class);

											if (nc != null)
											{

												final BizCardProxy bcp = BizCardProxy
														.changeConToBizRef(nc);
												// Created inside onSuccess, so it delivers messages
												// to the thread that runs that callback. Message 1
												// shows the text returned by saving the contact and
												// redraws; message 2 opens NewCombineActivity for a
												// result, with the card and request code 4001.
												Handler mHandler = new Handler()
												{
													@Override
													public void handleMessage(
															Message msg)
													{
														super.handleMessage(msg);
														switch (msg.what)
														{
														case 1:
															if (msg.obj != null)
															{
																String str = (String) msg.obj;
																Toast.makeText(
																		activity,
																		str, 1)
																		.show();
																notifyDataSetChanged();
															}
															break;
														case 2:
															NewCombineActivity.startCombineActivityForResult(
																	activity,
																	bcp, true, 4001);
															break;
														default:
															break;
														}
													}
												};
												// matching against local contacts runs off the UI thread
												new Thread(new Runnable()
												{

													@Override
													public void run()
													{
														// The card id is recorded for this member before
														// matching, whatever the outcome.
														memberBizIds.put(
																slim.getmId(),
																bcp.getId());
														// Reads every local contact and ranks it against the
														// card.
														List<LocalContactProxy> resultLocalContactProxies = ContactMerger
																.sortBizCardProxyByWeight(
																		ContactRepository.getAllContactProxyFast(activity),
																		bcp);
														// With an empty result, the card is added as a new
														// contact, the member is marked 3 and the server's
														// connection notice for that card is deleted.
														// Otherwise the combine screen opens instead and the
														// status is left as it was.
														if (resultLocalContactProxies
																.size() == 0)
														{
															String str = ContactsSync
																	.addContract(
																			bcp,
																			activity);
															slim.setConnectionStatus(3);
															deleteNotifyConnected(bcp
																	.getId());
															Message msg = new Message();
															msg.obj = str;
															msg.what = 1;
															try
															{
																mHandler.sendMessage(msg);
															} catch (Exception e)
															{
															}
														} else
														{
															try
															{
																mHandler.sendEmptyMessage(2);
															} catch (Exception e)
															{
															}

														}
													}
												}).start();

											}
										} else
										{
											Toast.makeText(activity,
													"" + c1.getErrorreason(),
													Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFail(Object obj)
									{
										super.onFail(obj);
										AppException app = (AppException) obj;
										activity.handleExpection(app);
									}

								});

			}
		};

		// Reset to white because a recycled row may still carry the grey text of the exchanged
		// state.
		mHolder.actionButton.setTextColor(0xffffffff);
		// Any status above 8 is treated as 3.
		int connectStatus = slim.getConnectionStatus();
		if (connectStatus > 8)
			connectStatus = 3;

		// Enterprise members have a single action: status 0 shows the focus button with the direct
		// handler, and any other status hides the button.
		if (slim.isIsEnterprise())
		{
			if (connectStatus == 0)
			{
				mHolder.actionButton.setVisibility(View.VISIBLE);
				mHolder.actionButton.setEnabled(true);
				mHolder.actionButton.setText(activity
						.getString(R.string.focus_on));
				mHolder.actionButton.setTextColor(0xffffffff);
				mHolder.actionButton.setOnClickListener(mDirectExchangeListener);
				mHolder.actionButton
						.setBackgroundResource(R.drawable.z_round_rect_pos_agree);
			} else
			{
				mHolder.actionButton.setVisibility(View.GONE);
				mHolder.actionButton.setEnabled(false);
			}
		} else
			switch (connectStatus)
			{
			// Personal members: 0 offers an exchange, 1 and 8 offer to accept one, and 4 and 7
			// offer an update; all of these use the two-step exchange handler, while 5 uses the
			// save-contact handler.
			case 0:
				mHolder.actionButton.setVisibility(View.VISIBLE);
				mHolder.actionButton.setEnabled(true);
				mHolder.actionButton.setTextColor(0xffffffff);
				mHolder.actionButton.setText(activity
						.getString(R.string.hey_exchange));
				mHolder.actionButton.setOnClickListener(mExchangeListener);
				mHolder.actionButton
						.setBackgroundResource(R.drawable.z_round_rect_pos_agree);
				break;
			case 1:
			case 8:
				mHolder.actionButton.setVisibility(View.VISIBLE);
				mHolder.actionButton.setEnabled(true);
				mHolder.actionButton.setText(activity
						.getString(R.string.agree_to_exchange));
				mHolder.actionButton.setTextColor(0xffffffff);
				mHolder.actionButton.setOnClickListener(mExchangeListener);
				mHolder.actionButton
						.setBackgroundResource(R.drawable.z_round_rect_pos_agree);
				break;
			// Status 2 shows a disabled grey label on a transparent background instead of a
			// button.
			case 2:
				mHolder.actionButton.setVisibility(View.VISIBLE);
				mHolder.actionButton.setEnabled(false);
				mHolder.actionButton
						.setText(activity.getString(R.string.T_exchanged));
				mHolder.actionButton.setTextColor(0xff9f9f9f);
				mHolder.actionButton.setBackgroundColor(0x00ffffff);
				break;
			// Statuses 3 and 6, and therefore any status above 8, hide the button.
			case 3:
			case 6:
				mHolder.actionButton.setVisibility(View.GONE);
				mHolder.actionButton.setEnabled(false);
				break;
			case 4:
				mHolder.actionButton.setVisibility(View.VISIBLE);
				mHolder.actionButton.setEnabled(true);
				mHolder.actionButton.setText(activity
						.getString(R.string.send_update));
				mHolder.actionButton.setTextColor(0xffffffff);
				mHolder.actionButton
						.setBackgroundResource(R.drawable.z_round_rect_pos_agree);
				mHolder.actionButton.setOnClickListener(mExchangeListener);
				mHolder.actionButton.setOnClickListener(mExchangeListener);
				break;
			case 5:
				mHolder.actionButton.setVisibility(View.VISIBLE);
				mHolder.actionButton.setEnabled(true);
				mHolder.actionButton.setText(activity
						.getString(R.string.T_notwriten));
				mHolder.actionButton.setTextColor(0xffffffff);
				mHolder.actionButton
						.setBackgroundResource(R.drawable.z_round_rect_pos_agree);
				mHolder.actionButton.setOnClickListener(mWrittenListener);
				break;
			case 7:
				mHolder.actionButton.setVisibility(View.VISIBLE);
				mHolder.actionButton.setEnabled(true);
				mHolder.actionButton.setText(activity
						.getString(R.string.ask_for_update));
				mHolder.actionButton.setTextColor(0xffffffff);
				mHolder.actionButton
						.setBackgroundResource(R.drawable.z_round_rect_pos_agree);
				mHolder.actionButton.setOnClickListener(mExchangeListener);
				mHolder.actionButton.setOnClickListener(mExchangeListener);
				break;
			default:
				break;
			}
		// Runs after the status switch so it overrides it: the current user's own row never shows
		// an action button.
		if (slim.getuId().equals(
				AppGlobals.getUSERPROXY(activity).getUid()))
			mHolder.actionButton.setVisibility(View.GONE);
		// Personal and enterprise members open different contact screens. Both read the same
		// member path under circleId, and the personal screen also receives the circle id and the
		// user id.
		convertView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (!slim.isIsEnterprise())
					ContactLauncher.openContactActivityByGet(activity,
							"circles/MBGetMemberByUIdContactProxy/" + circleId
									+ "/" + slim.getuId(), circleId, false,
							true, slim.getuId());
				else
					ContactLauncher.openComContactActivityByGet(activity,
							"circles/MBGetMemberByUIdContactProxy/" + circleId
									+ "/" + slim.getuId(), true);

			}

		});
		return convertView;
	}

	/**
	 * Asks the server to drop its connection notice for the card id bidres. Success is silent; any
	 * other result code shows the error reason.
	 */
	private void deleteNotifyConnected(String bidres)
	{
		RequestParams param = new RequestParams();
		HttpManager
				.getInstance(activity)
				.post(activity,
						"https://mobile.app.example:9443/mybiz/timelines/MBDeleteNotifyConnected/"
								+ bidres, param, new ResponseHandler(
								ResultBean.class)
						{
							@Override
							public void onSuccess(Object obj)
							{
								super.onSuccess(obj);
								ResultBean mResultBean = (ResultBean) obj;
								if (mResultBean.getCode() == 0)
								{

								} else
								{
									Toast.makeText(
											activity,
											""
													+ mResultBean
															.getErrorreason(),
											1).show();
								}
							}
						});
	}

	/**
	 * Walks allItems rather than visibleItems, so members hidden by the filter are updated too,
	 * and every entry with the given uid is changed. A negative status leaves the status alone,
	 * while cid is copied whenever it differs, including to or from null. Example: status -1 and
	 * cid "c9" on a member whose cId is null changes only the cId and redraws. Nothing redraws
	 * when no field changed.
	 */
	public void resetMemberSlim(String uid, String cid, int status)
	{
		if (uid == null)
			return;
		boolean needrefresh = false;
		for (MemberSlim ms : allItems)
		{
			if (ms == null || TextUtils.isEmpty(ms.getuId())
					|| !ms.getuId().equals(uid))
				continue;
			if (status >= 0
					&& ms.getConnectionStatus() != status)
			{
				ms.setConnectionStatus(status);
				needrefresh = true;
			}
			if ((ms.getcId() == null && cid != null)
					|| (ms.getcId() != null && cid == null))
			{
				needrefresh = true;
				ms.setcId(cid);
			} else if (ms.getcId() != null)
			{
				if (!ms.getcId().equals(cid))
				{
					needrefresh = true;
					ms.setcId(cid);
				}
			}
		}
		if (needrefresh)
			notifyDataSetChanged();
	}

}
