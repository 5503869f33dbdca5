/*
 * Shows the members of one chat channel in a grid and lets the user add members through a contact
 * picker, remove a member, or quit the channel. readIntentExtras takes the channel id, type and
 * optional IMContextProxy from the launching intent. Each onResume then calls loadMembers, which
 * fetches members for the channel type and swaps in a new MemberGridAdapter without the signed-in
 * user. Every adapter gets the shared handler, which reacts to message 442 by opening
 * ContactPickerActivity and to message 33 by posting a removal request. Events go through
 * EventBusHelper, which this activity joins in onCreate and leaves in onDestroy.
 */
package com.zalrotra.bluebean.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.contactpicker.ContactPickerActivity;
import com.zalrotra.bluebean.activity.im.network.IMContextRestClient;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.event.GroupQuitEvent;
import com.zalrotra.bluebean.event.GroupMembersChangedEvent;
import com.zalrotra.bluebean.event.EventBusHelper;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.MemberSlim;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.im.IMContextProxy;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.rest.service.RestService;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class ImAddActivity extends SwipeBackActivity {
	/**
	 * Filled by ImAddActivity_ before onCreate runs; quitFromGroup still checks it for null.
	 */
	@Bean(RestService.class)
	public RestService restService;

	private GridView memberGrid;
	/**
	 * Taken from the "chnlid" extra and placed in every member and removal URL; the screen
	 * finishes when it is missing.
	 */
	private String chnlId;
	/**
	 * Only 31 and 32 have behaviour here. A missing extra gives 0, which keeps the title from
	 * initTitle, loads no members and ignores picker requests.
	 */
	private int chnlType;
	/**
	 * Stays null when the "context" extra is missing or is not an IMContextProxy; type-31 picker
	 * requests are then ignored.
	 */
	private IMContextProxy imContext;
	private IMContextRestClient restClient;
	private Button quitButton;
	/**
	 * Replaced on every successful load, so code reads the field at use time instead of holding an
	 * older adapter.
	 */
	private MemberGridAdapter memberAdapter;

	/**
	 * Built on the thread that constructs the activity, so its messages are handled on the main
	 * thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// open the contact picker to add members
			if (msg.what == 442) {
				// Both types send the current uids as olduid and use request code 21, which
				// onActivityResult checks. Type 31 also needs a non-null imContext and sends
				// chnlid; type 32 sends oldcmid from getTheOther instead.
				switch (chnlType) {
				case 31:
					if (imContext != null) {
						Intent intent = new Intent(ImAddActivity.this, ContactPickerActivity.class);
						intent.putExtra("status", chnlType);
						intent.putStringArrayListExtra("olduid", memberAdapter.getUidList());
						intent.putExtra("chnlid", chnlId);
						startActivityForResult(intent, 21);
					}
					break;
				case 32: {
					Intent intent = new Intent(ImAddActivity.this, ContactPickerActivity.class);
					intent.putExtra("status", chnlType);
					intent.putStringArrayListExtra("olduid", memberAdapter.getUidList());
					intent.putExtra("oldcmid", memberAdapter.getTheOther());
					startActivityForResult(intent, 21);
				}
					break;
				default:
					break;
				}
			// remove the member whose uid is in msg.obj
			} else if (msg.what == 33) {
				String uid = null;
				// If msg.obj is not a String, the cast throws, uid stays null and the message is
				// dropped.
				try {
					uid = (String) msg.obj;
				} catch (Exception e) {

				}
				if (uid != null) {
					final String uidstr = uid;
					// Removal is only requested for types other than 32; for type 32 this message
					// does nothing.
					if (chnlType != 32) {
						HttpManager.getInstance(ImAddActivity.this).post(ImAddActivity.this,
								"https://im.example:9443/mybiz/imcontexts/MBRemoveMembers/" + chnlId + "/" + uidstr, new RequestParams(),
								new ResponseHandler(ResultBean.class) {
									public void onSuccess(Object obj) {
										super.onSuccess(obj);
										ResultBean rb = (ResultBean) obj;
										if (rb.getCode() == 0) {
											// Removes the first member with a matching uid and
											// stops there, so the loop never goes on over the list
											// it has just changed.
											for (MemberSlim sc : memberAdapter.getmDatasMember()) {
												if (uidstr.equals(sc.getuId())) {
													memberAdapter.getmDatasMember().remove(sc);
													memberAdapter.notifyDataSetChanged();
													EventBusHelper.post(new GroupMembersChangedEvent());
													break;
												}
											}
										} else
											Toast.makeText(ImAddActivity.this, "" + rb.getErrorreason(), Toast.LENGTH_LONG).show();

									};

									public void onFail(Object obj) {
										super.onFail(obj);
										handleExpection((AppException) obj);
									};
								});

					}
				}
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusHelper.register(this);

		getSwipeBackLayout().setEdgeTrackingEnabled(1);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		// An edge as wide as the screen lets a swipe that starts anywhere go back; a 1080 px wide
		// display gives a 1080 px edge.
		getSwipeBackLayout().setEdgeSize(metric.widthPixels);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 21 with RESULT_OK on a type-32 channel acts, and data must carry
		// extras in that case.
		if (requestCode == 21 && resultCode == RESULT_OK) {
			switch (chnlType) {
			case 32:// from chat to group
			{
				// Passes the picker's chnlid and childtype (-1 if absent) to TabMainActivity_ with
				// TOFRAGMENT 2. CLEAR_TOP drops activities above an existing instance of it, and
				// finish closes this screen.
				Intent opintent = new Intent(this, TabMainActivity_.class);
				opintent.putExtra("childwait", data.getExtras().getString("chnlid"));
				opintent.putExtra("childtype", data.getExtras().getInt("childtype", -1));
				opintent.putExtra("TOFRAGMENT", 2);
				opintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(opintent);
				finish();
			}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.im_add);
	}

	@Override
	protected void initTitle() {
		titleText.setText(getResources().getString(R.string.build_talk_group));
	}

	@Override
	protected void initViews() {
		memberGrid = (GridView) findViewById(R.id.slimgridview);
		quitButton = (Button) findViewById(R.id.btn_quit);
	}

	@Override
	protected void bindListeners() {
		quitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitFromGroup();
			}
		});

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImAddActivity.this.finish();
				ImAddActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		// Done only closes the screen; nothing is sent to the server.
		rightButton.setText(getString(R.string.done));
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	};

	/**
	 * Runs off the main thread. restClient is created once and reused. quitSuccess runs only once
	 * the server has taken the exit; a failing server call, or a null imContext, only prints the
	 * stack trace and the screen stays. If restService is null, nothing happens.
	 */
	@Background
	public void quitFromGroup() {
		if (restService != null) {
			if (restClient == null)
				restClient = restService.iMContextRestClient();
			try {
				restClient.mBExitImContext(imContext.getChnlId());
				quitSuccess();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread after the server has accepted the exit. It clears
	 * MessageFragment.pendingChnlId and posts both events before closing.
	 */
	@UiThread
	public void quitSuccess() {
		MessageFragment.pendingChnlId = "";
		EventBusHelper.post(new GroupQuitEvent());
		EventBusHelper.post(new GroupMembersChangedEvent());
		Toast.makeText(this, getResources().getString(R.string.quit_group_success), Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	protected void initAdapter() {
		// Starts with an empty list so the grid has an adapter before loadMembers replaces it.
		memberAdapter = new MemberGridAdapter(this, new ArrayList<MemberSlim>(), handler, IMContextProxy.isOrger(imContext, this));
		memberGrid.setAdapter(memberAdapter);
	}

	@Override
	protected void readIntentExtras() {
		chnlId = getIntent().getStringExtra("chnlid");
		chnlType = getIntent().getIntExtra("chnltype", 0);
		try {
			imContext = (IMContextProxy) getIntent().getSerializableExtra("context");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Type 32 gets the build-group title and type 31 the manage-member title; other types keep
		// the title set by initTitle.
		if (chnlType == 32)
			titleText.setText(getResources().getString(R.string.build_talk_group));
		else if (chnlType == 31)
			titleText.setText(getResources().getString(R.string.manage_member));

		// Without a channel id nothing can be loaded, so the screen closes.
		if (chnlId == null)
			finish();
	}

	/**
	 * Type 31 asks MBGetMembers for up to 1000 members from start time 0. Type 32 asks
	 * MBGetP2PMembers and shows only the first other party, turned into a MemberSlim. Both show a
	 * loading dialog between onStart and onEnd, and toast errorreason when the code is not 0. Any
	 * other type sends no request.
	 */
	private void loadMembers() {
		int stime = 0;
		int count = 1000;
		String s = "https://im.example:9443/mybiz/imcontexts/MBGetMembers/" + chnlId + "/" + stime + "/" + count;
		String url;
		switch (chnlType) {
		case 31:
			url = "https://im.example:9443/mybiz/imcontexts/MBGetMembers/" + chnlId + "/" + stime + "/" + count;
			HttpManager.getInstance(ImAddActivity.this).get(ImAddActivity.this, url, new RequestParams(), new ResponseHandler(ResultBean.class) {
				@Override
				public void onStart() {
					super.onStart();
					showLoadingDialog(getString(R.string.HSTR_HOLDING), ImAddActivity.this);
				}

				@Override
				public void onSuccess(Object obj) {
					super.onSuccess(obj);
					ResultBean resultBean = (ResultBean) obj;

					if (resultBean.getCode() == 0) {

						List<MemberSlim> result = JsonUtils.getListBean(resultBean.getResult(), MemberSlim.class);
						List<MemberSlim> toDel = new ArrayList<MemberSlim>();
						for (MemberSlim tm : result) {
							// Only the first entry with the signed-in uid is dropped; the break
							// stops the search after it.
							if (AppGlobals.getUSERPROXY(ImAddActivity.this).getUid().equals(tm.getuId())) {
								toDel.add(tm);
								break;
							}
						}
						result.removeAll(toDel);
						if (result != null) {
							memberAdapter = new MemberGridAdapter(ImAddActivity.this, result, handler, IMContextProxy.isOrger(
									imContext, ImAddActivity.this));
							memberGrid.setAdapter(memberAdapter);
						}
					} else {
						Toast.makeText(ImAddActivity.this, "" + resultBean.getErrorreason(), Toast.LENGTH_LONG).show();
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
			break;
		case 32:
			url = "https://im.example:9443/mybiz/imcontexts/MBGetP2PMembers/" + chnlId;
			HttpManager.getInstance(ImAddActivity.this).get(ImAddActivity.this, url, new RequestParams(), new ResponseHandler(ResultBean.class) {
				@Override
				public void onStart() {
					super.onStart();
					showLoadingDialog(getString(R.string.HSTR_HOLDING), ImAddActivity.this);
				}

				@Override
				public void onSuccess(Object obj) {
					super.onSuccess(obj);
					ResultBean resultBean = (ResultBean) obj;

					if (resultBean.getCode() == 0) {
						List<ContactSlim> result = JsonUtils.getListBean(resultBean.getResult(), ContactSlim.class);
						List<ContactSlim> toDel = new ArrayList<ContactSlim>();
						for (ContactSlim tm : result) {
							if (AppGlobals.getUSERPROXY(ImAddActivity.this).getUid().equals(tm.getuId())) {
								toDel.add(tm);
								break;
							}
						}
						result.removeAll(toDel);
						// An empty list after removing the user returns early and leaves the
						// current adapter in place.
						if (result == null || result.size() <= 0)
							return;
						ContactSlim sc = result.get(0);
						if (result != null) {
							List<MemberSlim> temp = new ArrayList<MemberSlim>();
							// Copies the contact's fields into a MemberSlim. cId fills two
							// positions, while the two false flags and the 0 are fixed values, not
							// read from the contact.
							MemberSlim other = new MemberSlim(sc.getcId(), false, sc.getGroups(), sc.getJob(), sc.getRemarks(), sc.getAvator(),
									sc.getcId(), sc.getuId(), sc.getTimeConnected(), sc.getTimeLastUpdate(), false, sc.getName(), 0, sc
											.getNickName());
							temp.add(other);
							memberAdapter = new MemberGridAdapter(ImAddActivity.this, temp, handler, IMContextProxy.isOrger(imContext,
									ImAddActivity.this));
							memberGrid.setAdapter(memberAdapter);
						}
					} else {
						Toast.makeText(ImAddActivity.this, "" + resultBean.getErrorreason(), Toast.LENGTH_LONG).show();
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
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume refreshes the grid when the user comes back, for example after
		// the contact picker closes.
		loadMembers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the bus stops delivering to a destroyed
		// activity.
		EventBusHelper.unregister(this);
	}

}
