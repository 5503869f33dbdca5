/*
 * Renders device contacts as list rows with a name, a secondary line, an avatar and one action
 * button, using a ViewHolder kept in each recycled row's tag. Rows whose contact has no user id
 * offer an SMS invitation: the user edits a message, it is posted to the server, and on success
 * the contact's id joins the invitedIds set passed to the constructor, after which the list is
 * redrawn. Rows with a user id open ChangeCardByShareActivity, and their button label follows the
 * contact's status. The resetMember methods change status and contact ids on list entries and
 * redraw only when a status actually changes.
 */
package com.zalrotra.bluebean.activity.tabmain.box;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.ChangeCardByShareActivity;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.tag.ContactTags;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.DeviceContactProxy;
import com.zalrotra.bluebean.entity.DuanBean;
import com.zalrotra.bluebean.entity.JobProxy;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class InviteFriendAdapter extends BaseAdapter {

	private BaseFragmentActivity activity;
	private List<DeviceContactProxy> contacts = null;
	/**
	 * Ids of device contacts already invited; read while binding and added to after a successful
	 * send, so the constructor's caller sees the same additions.
	 */
	private Set<String> invitedIds;

	public InviteFriendAdapter(BaseFragmentActivity a, List<DeviceContactProxy> datas, Set<String> invited) {
		this.activity = a;
		this.contacts = datas;
		this.invitedIds = invited;
	}

	/**
	 * Give valid list.
	 */
	public List<DeviceContactProxy> getList(){
		// Creates the list on demand so callers can add to it directly, and getCount then counts
		// what they add.
		if(contacts==null){
			contacts = new ArrayList<DeviceContactProxy>();
		}
		
		return this.contacts;
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts == null ? null : contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows have no stable ids.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_invite_friend, null);

			mHolder = new ViewHolder();

			mHolder.groupTitle = (TextView) convertView.findViewById(R.id.group_title2);

			mHolder.titlePanel = (LinearLayout) convertView.findViewById(R.id.title_panel);
			mHolder.groupLine = (ImageView) convertView.findViewById(R.id.group_noline);
			mHolder.avatar = (ImageView) convertView.findViewById(R.id.item_photo);
			mHolder.name = (TextView) convertView.findViewById(R.id.item_name);
			mHolder.remark = (TextView) convertView.findViewById(R.id.item_remark);
			mHolder.title = (TextView) convertView.findViewById(R.id.item_title);
			mHolder.actionButton = (Button) convertView.findViewById(R.id.rightbtn);

			// Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final DeviceContactProxy bean = contacts.get(position);

		// name
		String name = "";
		// A NullPointerException while reading the profile or nickname leaves the empty default,
		// which the checks below treat as missing; the literal text "null" also counts as missing.
		try {
			name = Profile.giveName(bean.getProfile());
		} catch (NullPointerException e) {
		}
		String remark = "";
		try {
			remark = bean.getNickName();
		} catch (NullPointerException e) {
		}

		// A nickname takes the main line and pushes the profile name down to the remark line; for
		// example name "Li Wei" with nickname "Boss" shows "Boss" above "Li Wei".
		if(remark != null && !remark.isEmpty() && !remark.equals("null")){
			// Use remark if has.
			String temp = name;
			name = remark;
			remark = temp;
		}

		if(name != null && !name.isEmpty() && !name.equals("null")){
			mHolder.name.setText(name);
		} else {
			mHolder.name.setText(activity.getString(R.string.HSTR_NO_NAME));
		}

		mHolder.remark.setVisibility(View.VISIBLE);

		if (remark != null && !remark.isEmpty() && !remark.equals("null")) {
			mHolder.remark.setText(remark);
		} else {
			// With no remark from the swap, the line falls back to the contact's group tags, then
			// to the job string, and is hidden when all three are empty.
			remark = "";
			try {
				remark = ContactTags.makeTagsString(bean.getGroups());
			} catch (NullPointerException e) {
			}

			if(remark != null && !remark.isEmpty() && !remark.equals("null")){
				// Use tag if has.
				
				mHolder.remark.setText(remark);
			} else {
				remark = "";
				try {
					remark = JobProxy.makeJobString(new JobProxy(bean.getProfile().getJob()));
				} catch (NullPointerException e) {
				}

				if(remark != null && !remark.isEmpty() && !remark.equals("null")){
					// Default with job
					mHolder.remark.setText(remark);
				} else {
					mHolder.remark.setVisibility(View.GONE);
				}
			}
		}

		// Paths starting "/images/" or "images/" get the server host prefixed, and any other form
		// becomes empty. If the thumbnail URL itself is null, startsWith throws, the catch
		// swallows it, and photo stays null for the check below.
		String photo = null;
		try {
			photo = "";
			photo = bean.getProfile().getPhoto().giveBestUrlForThum();

			if (photo.startsWith("/images/")) {
				photo = "https://api.example:9443" + photo;
			} else if (photo.startsWith("images/")){
				photo = "https://api.example:9443" + "/" + photo;
			} else {
				photo = "";
			}
		} catch (Exception e) {
		}

		String picastr = photo;
		if(picastr == null || picastr.isEmpty()){
			// Picasso rejects an empty path, so a fixed non-empty string is passed instead and the
			// placeholder drawable remains in view.
			picastr = "noPicassoUrl";
		}
		Picasso.with(activity)
				.load(picastr)
				.placeholder(R.drawable.create_avatar_trans)
				.resizeDimen(R.dimen.photo_box, R.dimen.photo_box)
				.centerCrop()
				.transform(new CircleTransform())
				.into(mHolder.avatar);

		// Picks the avatar background from the user id, or from the device contact id when the
		// contact has no user id.
		mHolder.avatar.setBackgroundResource(ResourceUtils.resourceId(bean.getUserId()==null ? bean.getId() : bean.getUserId()));

		// Start,Group Title
		boolean showHeader = false;

		// Assumes app users come before plain contacts; for user ids [u1, u2, none, none] headers
		// appear at rows 0 and 2 only. Both branches below set every header view, so a recycled
		// row never keeps a stale header.
		if (position == 0) {
			// First item should always with header
			showHeader = true;
		} else if (contacts.get(position - 1).getUserId() != null && bean.getUserId() == null) {
			// No userId contact must with header.
			showHeader = true;
		}

		if(showHeader){
			mHolder.groupTitle.setVisibility(View.VISIBLE);

			mHolder.titlePanel.setVisibility(View.VISIBLE);
			mHolder.groupLine.setVisibility(View.GONE);
		} else {
			mHolder.groupTitle.setVisibility(View.GONE);

			mHolder.titlePanel.setVisibility(View.GONE);
			mHolder.groupLine.setVisibility(View.VISIBLE);
		}
		// End

		ProfileJob senderJob = bean.getProfile() == null ? null : bean.getProfile().getJob();

		String title = "";
		String organization = "";

		if(senderJob != null){
			// organization
			organization = senderJob.getOrganization();

			if(TextUtils.isEmpty(organization))
				organization = "";

			// title	
			title = senderJob.getTitle();

			if(title == null) { title = ""; }

			// department
			String senderDerpartment = senderJob.getDepartment();

			if (!TextUtils.isEmpty(senderDerpartment)) {
				if(title.equals("")){
					title += senderDerpartment;
				} else {
					title += " | " + senderDerpartment;
				}
			}
		}

		mHolder.title.setText(title);
		// Sets the remark text to the organization, replacing the text chosen above even when the
		// organization is empty; the visibility chosen above is kept.
		mHolder.remark.setText(organization);

		final MobileNumber mn;

		if(bean.getUserId() == null) {
			// Only the first mobile number is used for the invitation.
			mHolder.groupTitle.setText(activity.getString(R.string.contacts));

			MobileNumber mobileNumber = null;
			if(bean.getMobileNumbers()!=null && bean.getMobileNumbers().size()>0){
				mobileNumber = bean.getMobileNumbers().get(0);
			}

			// Final copy so the click listener can read the number.
			mn = mobileNumber;
			if(mobileNumber == null){
				mHolder.actionButton.setEnabled(false);
				mHolder.actionButton.setText("");
			} else if (this.invitedIds.contains(bean.getId())){
				mHolder.actionButton.setVisibility(View.VISIBLE);
				mHolder.actionButton.setEnabled(false);
				mHolder.actionButton.setText(activity.getString(R.string.invited));
			} else {
				if(bean.isCanInvit()){
					mHolder.actionButton.setVisibility(View.VISIBLE);
					mHolder.actionButton.setEnabled(true);
					mHolder.actionButton.setText(activity.getString(R.string.invite));
				} else {
					mHolder.actionButton.setVisibility(View.GONE);
				}
			}

			// Throttled through AppContext.isClickTooFast. When there is no mobile number the
			// listener does nothing, since mn is null.
			mHolder.actionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(AppContext.isClickTooFast()){
						return;
					}

					if(mn!=null){
						final EditText editText = new EditText(activity);
						editText.setText(activity.getString(R.string.invite_message));
						new AlertDialog
								.Builder(activity)
								.setTitle(activity.getString(R.string.enter_invite_message))
								.setView(editText)
								.setPositiveButton(activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// A blank edited message falls back to the default
										// invitation text.
										String resultText = editText.getText().toString().trim();
										if(resultText.isEmpty()){
											resultText = activity.getString(R.string.invite_message);
										}

										DuanBean duanBean = new DuanBean(mn.getAlpha2Code(), mn.getCountryCode(), mn.getMobileNumber(), resultText);
										HttpManager.getInstance(activity).postJson(activity, "https://api.example:9443/sms/sendInvitationSMS", duanBean, new ResponseHandler(ResultBean.class) {
											@Override
											public void onSuccess(Object obj) {
												super.onSuccess(obj);

												ResultBean rb = (ResultBean) obj;
												// Code 0 marks the contact invited, and the redraw
												// then shows the disabled "invited" button; any
												// other code shows the server's error reason in a
												// toast.
												if (rb.getCode() == 0) {
													invitedIds.add(bean.getId());
													notifyDataSetChanged();
												} else {
													Toast.makeText(activity, "" + rb.getErrorreason(), Toast.LENGTH_LONG).show();
												}
											}

											@Override
											public void onFail(Object obj) {
												super.onFail(obj);
												// The failure object is cast to AppException and
												// handed to the activity's handler.
												activity.handleExpection((AppException) obj);
											}
										});
									}

								}).setNegativeButton(activity.getString(R.string.cancel), null).show();
					}
				}
			});

		} else {
			// App-user rows always show the button; its enabled state and label depend on the
			// checks below.
			mHolder.groupTitle.setText(activity.getString(R.string.bluebean_user));

			mHolder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppContext.isClickTooFast()) {
						return;
					}

					Intent intent = new Intent(activity, ChangeCardByShareActivity.class);
					intent.putExtra("uid", bean.getUserId());
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The result returns to the activity with request code 24.
					activity.startActivityForResult(intent, 24);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);

				}
			});

			mHolder.actionButton.setVisibility(View.VISIBLE);

			// The signed-in user's own row gets a disabled, blank button. Otherwise status 0, 1
			// and 2 choose the hey_exchange, agree_to_exchange and T_exchanged labels, and only 2
			// disables the button.
			if(AppGlobals.getUSERPROXY(activity).getUid().equals(bean.getUserId())){
				mHolder.actionButton.setEnabled(false);
				mHolder.actionButton.setText("");
			} else {
				if (bean.getStatus() == 0) {
					mHolder.actionButton.setEnabled(true);
					mHolder.actionButton.setText(activity.getString(R.string.hey_exchange));
				} else if (bean.getStatus() == 1) {
					mHolder.actionButton.setEnabled(true);
					mHolder.actionButton.setText(activity.getString(R.string.agree_to_exchange));
				} else if (bean.getStatus() == 2) {
					mHolder.actionButton.setEnabled(false);
					mHolder.actionButton.setText(activity.getString(R.string.T_exchanged));
				} else {
					// Others contact not show hint.
					mHolder.actionButton.setEnabled(false);
					mHolder.actionButton.setText("");
				}
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AppContext.isClickTooFast()) {
					return;
				}

				// Once resetMember has marked an entry localsetted and given it a contact id, the
				// row opens that saved contact; otherwise it opens the device contact by its id.
				// Both fields are read at click time, so no redraw is needed for the change to
				// take effect.
				if(bean.localsetted && !TextUtils.isEmpty(bean.getContactId())){
					ContactLauncher.openContactActivityByGet(activity,
							"contacts/MBGetContact/" + bean.getContactId(),
							true, bean.getUserId());
				} else {
					ContactLauncher.openContactActivityWithDevice(activity,
							"devicecontacts/MBGetDeviceContactProxyById/" + bean.getId(),
							true, bean.getId());
				}
			}
		});

		return convertView;
	}

	/**
	 * Every entry whose user id equals uid is marked localsetted and given contactId, whatever the
	 * status. The status changes only when status is zero or more and differs, so resetMember(uid,
	 * -1, cid) sets the contact id without touching status and without a redraw.
	 */
	public void resetMember(String uid, int status, String contactId){
		boolean needrefresh = false;

		if(uid == null)
			return;

		for(DeviceContactProxy ms : contacts){
			if(ms != null && !TextUtils.isEmpty(ms.getUserId()) && ms.getUserId().equals(uid)){
				ms.localsetted = true;
				ms.setContactId(contactId);
				
				if(status >= 0 && ms.getStatus() != status){
					needrefresh = true;
					ms.setStatus(status);
				}
			}
		}

		if(needrefresh)
			notifyDataSetChanged();
	}

	/**
	 * Reset contact's status
	 */
	public void resetMember(String uid, int status){
		boolean needrefresh = false;

		if(uid == null)
			return;

		for(DeviceContactProxy ms : contacts){
			if(ms != null && !TextUtils.isEmpty(ms.getUserId()) && ms.getUserId().equals(uid)){
				if(status >= 0 && ms.getStatus() != status){
					needrefresh = true;
					ms.setStatus(status);
				}
			}
		}

		if(needrefresh)
			notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views after inflation so getView can rebind them without further
	 * lookups.
	 */
	private class ViewHolder {

		public TextView groupTitle;

		public LinearLayout titlePanel;
		public ImageView groupLine;
		public ImageView avatar;
		public TextView name;
		public TextView remark;
		public TextView title;
		public Button actionButton;
	}
}
