/*
 * Shows the replies to one WhatsUpProxy post inside ReplyActivity. Each row gets the sender's
 * avatar, name, organization, title with department, send time, and an ExpandableTextView built
 * from clickable spans. Expand or collapse states live in expandedStates, keyed by position.
 * Tapping a row or its message opens the activity's reply panel aimed at that reply's sender.
 * Long-pressing one of the user's own replies asks for confirmation and then calls the fragment's
 * undoReply. The fragment is set only by setFragment, so that call must come before a delete is
 * confirmed.
 */
package com.zalrotra.bluebean.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.activity.field.CommentFieldFragment;
import com.zalrotra.bluebean.activity.field.ReplyActivity;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.expandableTextView.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {
	/**
	 * Public so callers can fill or replace it; getCount counts a null list as empty.
	 */
	public List<ReplyProxy> replies = new ArrayList<ReplyProxy>();
	private ReplyActivity activity;
	private final WhatsUpProxy proxy;
	private String replyTargetId;
	/**
	 * Set to the sender of the reply tapped last, and passed on to openReplyPanel.
	 */
	private String senderUid;
	private CommentFieldFragment fragment;


	public ReplyAdapter(ReplyActivity replyActivity, WhatsUpProxy proxy) {
		this.activity = replyActivity;
		this.proxy = proxy;
		expandedStates = new SparseBooleanArray();
	}

	public void setFragment(CommentFieldFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Keyed by position and handed to the content view on every setText and append, so each row
	 * keeps its own expanded state.
	 */
	private SparseBooleanArray expandedStates ;
	@Override
	public int getCount() {
		int c = 0;
		if (replies == null) {
			c = 0;
		} else {
			c = replies.size();
		}
		// expandedStates is created only when missing, so expand or collapse states passed to
		// the content view survive later count queries.
		if (expandedStates == null) {
			expandedStates = new SparseBooleanArray(c);
		}
		return c;
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever replies are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View currentView, ViewGroup arg2) {
		ViewHolder mViewHolder = null;
		final ReplyProxy replyProxy = replies.get(position);

		if (currentView == null) {
			mViewHolder = new ViewHolder();
			currentView = LayoutInflater.from(activity).inflate(R.layout.item_list_comment_item, null);
			mViewHolder.photo = (ImageView) currentView.findViewById(R.id.my_card_imageView1);
			mViewHolder.organization = (TextView) currentView.findViewById(R.id.field_all_organization);
			mViewHolder.time = (TextView) currentView.findViewById(R.id.reply_time_text);
			mViewHolder.name = (TextView) currentView.findViewById(R.id.my_card_name_textView1);
			mViewHolder.title = (TextView) currentView.findViewById(R.id.field_all_title);
			mViewHolder.content = (ExpandableTextView) currentView.findViewById(R.id.reply_content_text);
			mViewHolder.expandCollapse = (TextView) currentView.findViewById(R.id.expand_collapse);

			currentView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) currentView.getTag();
		}
		mViewHolder.title.setText("");
		mViewHolder.organization.setText("");
		setPhoto(replyProxy, mViewHolder);
		setName(replyProxy, mViewHolder);
		bindReserved(replyProxy, mViewHolder);

		// The job info may be null, and then organization and title are both shown empty.
		ProfileJob temPro = replyProxy.getSenderProfile().getJob();
		String organization = ""; //公司
		String title = "";//部门打职位
		if (temPro!=null) {
			organization = temPro.getOrganization();
				if (TextUtils.isEmpty(organization)) {
					organization = "";
				}
				title  = temPro.getTitle();
				if (title == null) {
					title = "";
				}
				// The department is added after a " | ", or alone when there is no title. For
				// example, title "Manager" and department "Sales" give "Manager | Sales", and an
				// empty title gives "Sales".
				String senderDerpartment = temPro.getDepartment();/*下面的if判断是用来更新 部门信息的*/
				if (!TextUtils.isEmpty(senderDerpartment)) {
					if (title.equals("")) {
						title = title + senderDerpartment;
					}else {
						title = title+" | "+ senderDerpartment;
					}
				}
		}

		mViewHolder.title.setText(title);
		mViewHolder.organization.setText(organization);
		
		
		setTime(replyProxy, mViewHolder);
		setContent(replyProxy, mViewHolder, expandedStates, position);


		currentView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				// Only a reply whose sender uid equals the signed-in user's uid offers deletion.
				// Returning true consumes the long press; false lets other handling see it.
				if (replyProxy.getSenderuId().equals(AppGlobals.getUSERPROXY(activity).getUid())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(activity.getResources().getString(R.string.are_you_sure_to_delete));

					builder.setPositiveButton(activity.getResources().getString(R.string.btn_makesure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragment.undoReply(replyProxy);
						}
					});

					builder.setNegativeButton(activity.getResources().getString(R.string.HSTR_CANCEL_BTN), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.create().show();
					return true;
				}
				return false;
			}
		});

		currentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A row tap targets the post itself and prefills the panel with the reply_text
				// prefix plus the sender's name.
				replyTargetId = proxy.getId();
				senderUid = replyProxy.getSenderuId();
				String username = Profile.giveName(replyProxy.getSenderProfile());
				activity.openReplyPanel(activity.getString(R.string.reply_text) + username, proxy, senderUid);

			}
		});

		return currentView;
	}

	private void bindReserved(ReplyProxy replyProxy, ViewHolder mViewHolder) {
	}

	public void setPhoto(final ReplyProxy replyProxy, ViewHolder mViewHolder) {
		String userpics = null;
	
		
		try {
			// The background resource comes from the reply id. With no id, a random number string
			// is used instead, so the background may differ between binds. Any exception in this
			// chain is swallowed, and userpics then stays null.
			mViewHolder.photo.setBackgroundResource(ResourceUtils.resourceId(replyProxy.getId()==null?Math.random()+"":replyProxy.getId()));
			
			userpics = replyProxy.getSenderProfile().getPhoto().giveBestUrlForThum();
		} catch (Exception e) {
		}
		// The avatar URL is passed through ImageFileUtils.getValidPicassoStr before Picasso loads
		// it with a circle crop.
		Picasso.with(activity).load(ImageFileUtils.getValidPicassoStr(userpics))
		.placeholder(R.drawable.create_avatar_trans).transform(new CircleTransform()).into(mViewHolder.photo);
		mViewHolder.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the sender's contact only when a business id is known; the uid is passed
				// as well.
				if (replyProxy.getSenderbId() != null) {
					ContactLauncher.openContactActivityByGet(activity, "contacts/MBGetContactProxyByBId/" + replyProxy.getSenderbId(),
							replyProxy.getSenderuId());
				}
			}
		});
	}

	public void setTime(ReplyProxy replyProxy, ViewHolder mViewHolder) {
		mViewHolder.time.setText(DateUtils.longDateToString(replyProxy.getSendTime(), activity));
	}

	public void setName(ReplyProxy replyProxy, ViewHolder mViewHolder) {
		String username = Profile.giveName(replyProxy.getSenderProfile());
		mViewHolder.name.setVisibility(View.VISIBLE);
		mViewHolder.name.setText(username);
	}

	/**
	 * currentSelection 1 hides the content and 2 shows it. Any other value leaves visibility as it
	 * was.
	 */
	public void setContent(final ReplyProxy replyProxy,ViewHolder mViewHolder, SparseBooleanArray collapsedStatus, int position) {
		String username = Profile.giveName(replyProxy.getSenderProfile());
		if (activity.currentSelection==1) {//开启  隐藏评论
			mViewHolder.content.setVisibility(View.GONE);
		}else if (activity.currentSelection==2) {
			mViewHolder.content.setVisibility(View.VISIBLE);
		}
		// With no message, the content text is not touched.
		if (replyProxy.getMessage() != null) {
			final ReplyProxy conReplyProxy = replyProxy;
			// Clears the text, then appends three spans: prefix, receiver name and message. With
			// no receiver, the prefix and name are empty and the message stands alone. Otherwise
			// the text reads reply_text + receiver name + ":" + message.
			mViewHolder.content.setText("", collapsedStatus, position);
			String hf_text;
			String reName_text;
			String context_text;
			if (TextUtils.isEmpty(replyProxy.getReceiveruId())) {
				hf_text = "";
				reName_text = "";
				context_text = replyProxy.getMessage().getTextMsg();
			}else {
				hf_text = activity.getString(R.string.reply_text);
				reName_text = Profile.giveName(replyProxy.getReceiverProfile());
				context_text = ":"+replyProxy.getMessage().getTextMsg();
			}
			
			SpannableString reName = new SpannableString(reName_text);
			SpannableString hf = new SpannableString(hf_text);
			SpannableString context = new SpannableString(context_text);
			ClickableSpan hfSpan = new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
					ds.setColor(activity.getResources().getColor(R.color.field_text2));
				}

				// The prefix span only sets color; a tap on it does nothing.
				@Override
				public void onClick(View widget) {
				
				}
			};
			hf.setSpan(hfSpan, 0, hf_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mViewHolder.content.append(hf, collapsedStatus, position);

			ClickableSpan reNameSpan = new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
					ds.setColor(activity.getResources().getColor(R.color.field_text1));
				}

				@Override
				public void onClick(View widget) {
	
					// Opens the receiver's contact only when a receiver business id is known.
					if (conReplyProxy != null && conReplyProxy.getReceiverbId() != null) {
						ContactLauncher.openContactActivityByGet(activity, "contacts/MBGetContactProxyByBId/"
								+ conReplyProxy.getReceiverbId(), conReplyProxy.getReceiveruId());
					}

				}
			};
			reName.setSpan(reNameSpan, 0, reName_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mViewHolder.content.append(reName, collapsedStatus, position);

			ClickableSpan contextSpan = new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
					ds.setColor(activity.getResources().getColor(R.color.field_text2));
				}

				@Override
				public void onClick(View widget) {
					// A tap on the message text replies to this reply's sender, just like a row
					// tap.
					senderUid = conReplyProxy.getSenderuId();
					activity.openReplyPanel(activity.getString(R.string.reply_text) + username, proxy, senderUid);
				}
			};
			context.setSpan(contextSpan, 0, context_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mViewHolder.content.append(context, collapsedStatus, position);

			// A transparent highlight stops a tapped span from flashing a background.
			// LinkMovementMethod is what passes taps on to the ClickableSpans.
			mViewHolder.content.contentText.setHighlightColor(Color.TRANSPARENT);

			mViewHolder.content.contentText.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	static final class ViewHolder {
		ImageView photo;
		TextView organization;
		TextView time;
		TextView name;
		TextView title;
		ExpandableTextView content;
		TextView expandCollapse;
	}
}
