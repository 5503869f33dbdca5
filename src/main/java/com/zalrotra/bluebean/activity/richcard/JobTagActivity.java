/*
 * Lets the user edit a list of RichTag labels, shows them as chips in a FlowLayout, and sends the
 * final list to the server. Tags arrive in the starting Intent, and initView fills tags and
 * tagNames and draws one chip per tag. Each addTag call moves the add and delete controls back to
 * the end. New tags from the add dialog wait in addedTags and addedTagNames until a save button
 * merges them into tags, copies them to sendTags and calls saveTags, which posts the list and
 * returns the server's reply as the activity result. The delete control toggles a delete mode,
 * tracked by clickCount, in which tapping a chip removes its tag.
 */
package com.zalrotra.bluebean.activity.richcard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.richcard.UrlClient.MainThreadRestClient;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RichTagClient;
import com.zalrotra.bluebean.entity.richcard.RichTag;
import com.zalrotra.bluebean.entity.tag.RequestData;
import com.zalrotra.bluebean.utils.DensityUtils;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.apmem.tools.layouts.FlowLayout;

@EActivity(R.layout.activity_job_tag)
public class JobTagActivity extends SwipeBackFragmentActivity {

	static boolean debugFlag = false;
	
	private TextView titleText;
	private Button rightTopButton;
	private ImageView backButton;
	private FlowLayout flowLayout;
	private TextView lineNameText, lineHintText;
	private ImageView lineFootIcon;
	private int clickCount; //点击次数
	/**
	 * deleteTagView and addTagView point to the newest delete and add controls made by
	 * addDeleteOrAddTag. deleteTagView carries its TextView as its view tag, which the FlowLayout
	 * click handler reads.
	 */
	private View titleBar, sessionItem, deleteTagView, addTagView;
	private LayoutInflater inflater;
	private Button confirmButton;
	private List<ImageView> deleteIcons; //标签删除图标
	private List<RichTag> tags; //用户可编辑或删除的标签
	private List<RichTag> addedTags; //新增的标签们
	private List<String> tagNames; //所有标签名称
	private List<String> addedTagNames; //只有新标签名称 
	/**
	 * Copy of tags taken when a save passes the limit check; saveTags reads it on its worker
	 * thread.
	 */
	private List<RichTag> sendTags;
	
	@Bean
	MainThreadRestClient urlClient;
	
	/**
	 * type is both the "type" extra, which saveTags maps to a tag category, and the request code,
	 * so the caller's onActivityResult sees the same number. The list is stored only when non-null
	 * and is cast to Serializable, so it must be a serializable List such as ArrayList. The result
	 * Intent carries the server's list under the same "list" key.
	 */
	public static void startJobTagActivity(Activity activity, List<RichTag> RichTagList, int type){
		Intent intent = new Intent(activity, JobTagActivity_.class);
			intent.putExtra("type", type);
		Bundle bundle = new Bundle();
			if (RichTagList != null){
				bundle.putSerializable("list", (java.io.Serializable) RichTagList);
			}
			intent.putExtras(bundle);
		activity.startActivityForResult(intent, type);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@AfterViews
	public void initView() {
		clickCount = 0;
		titleBar = findViewById(R.id.title);
		sessionItem = findViewById(R.id.id_session_item);
		flowLayout = (FlowLayout) findViewById(R.id.id_job_tag_flowlayout);
		// A tap on empty FlowLayout space while delete mode is on (the delete control shows the
		// give-up text) clicks that control to leave delete mode and makes the add control
		// clickable again.
		flowLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (deleteTagView != null){
					TextView tv = (TextView) deleteTagView.getTag();
					if (tv != null){
						if (tv.getText().toString().equals(getString(R.string.giveup_del))){
							tv.performClick();
							if (addTagView != null)
								addTagView.setClickable(true);
						}
					}
				}
			}
		});
		inflater = LayoutInflater.from(this);
		titleText = (TextView) titleBar.findViewById(R.id.top_title_textView1);
		rightTopButton = (Button) titleBar.findViewById(R.id.right_top_imageView1);
		backButton = (ImageView) titleBar.findViewById(R.id.back_top_imageView1);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		titleText.setText(getResources().getText(R.string.title_job_tag));
		rightTopButton.setText(getResources().getText(R.string.title_save));
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// If existing plus pending tags exceed 10 (say 8 + 3 = 11), only a warning is shown and
		// nothing is merged. Otherwise pending tags move into tags, both pending lists are
		// cleared, and a copy goes to saveTags, which sends it and closes the screen on success.
		rightTopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tags == null || addedTags == null){
					//Nothing to do
				}else{
					if (tags.size() + addedTags.size() > 10){
						Toast.makeText(JobTagActivity.this, getResources().getString(R.string.tag_too_more_tip), Toast.LENGTH_SHORT).show();
					}else{
						tags.addAll(addedTags);
						tagNames.addAll(addedTagNames);
						addedTags.clear();
						addedTagNames.clear();
						sendTags = new ArrayList<RichTag>(tags);
						Toast.makeText(JobTagActivity.this, getResources().getString(R.string.tag_tip_save), Toast.LENGTH_SHORT).show();
						saveTags();
						
					}
					
				}
			}
		});
		
		lineNameText = (TextView) sessionItem.findViewById(R.id.id_model_line_name);
		lineNameText.setText(getResources().getText(R.string.title_job_tag));
		lineNameText.setTextColor(getResources().getColor(R.color.session_title_color));
		lineHintText = (TextView) sessionItem.findViewById(R.id.id_model_line_beforeiv_tx2);
		lineHintText.setVisibility(View.VISIBLE);
		lineHintText.setText(getResources().getText(R.string.job_item_text_hint));
		lineHintText.setTextColor(getResources().getColor(R.color.color_text_tip1));
		lineFootIcon = (ImageView) sessionItem.findViewById(R.id.id_model_line_foot_iv);
		lineFootIcon.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl.setMargins(DensityUtils.dip2px(this, 3.0F), DensityUtils.dip2px(this, 5.0F),DensityUtils.dip2px(this, 3.0F),DensityUtils.dip2px(this, 3.0F));
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lineHintText.setLayoutParams(rl);
		
		addedTags = new ArrayList<RichTag>();
		addedTagNames = new ArrayList<String>();
		deleteIcons = new ArrayList<ImageView>();
		tagNames = new ArrayList<String>();
		// Tags come from the "list" extra. A missing bundle or extra leaves an empty list, so the
		// code below never sees a null tags.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			tags = (List<RichTag>) bundle.getSerializable("list");
		}
		if (tags == null){
			tags = new ArrayList<RichTag>();
		}
		// tagNames mirrors the tag names for the duplicate check in the add dialog; a null tag or
		// a tag with a null name is skipped here.
		for (RichTag richTag : tags) {
			if (richTag != null && richTag.getName() != null){
				tagNames.add(richTag.getName());
			}
		}
		// With existing tags, each addTag call appends a chip and recreates both controls at the
		// end. With none, only the add control is drawn, and the delete control appears once the
		// first tag is added.
		tagCount = tags.size();
		if (tagCount > 0) {
			for (RichTag tag : tags){
				addTag(tag);
			}
		}else {
			addDeleteOrAddTag(getResources().getString(R.string.tag_add_text));
		}
		
		// Same save logic as the title-bar button, so either button commits the pending tags.
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (tags == null || addedTags == null){
					//Nothing to do
				}else{
					if (tags.size() + addedTags.size() > 10){
						Toast.makeText(JobTagActivity.this, getResources().getString(R.string.tag_too_more_tip), Toast.LENGTH_SHORT).show();
					}else{
						tags.addAll(addedTags);
						tagNames.addAll(addedTagNames);
						addedTags.clear();
						addedTagNames.clear();
						sendTags = new ArrayList<RichTag>(tags);
						Toast.makeText(JobTagActivity.this, getResources().getString(R.string.tag_tip_save), Toast.LENGTH_SHORT).show();
						saveTags();
						
					}
					
				}
			}
		});
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The edge size is set to the full screen width, so the swipe-back gesture can start
		// anywhere across the screen, not only near the edge.
		getSwipeBackLayout().setEdgeTrackingEnabled(1);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		getSwipeBackLayout().setEdgeSize(metric.widthPixels);
	}
	
	/**
	 * Inflates a tag_layout chip that serves as a control rather than a tag. The add text gives an
	 * unfilled blue chip that opens the add dialog and is stored in addTagView. The delete text
	 * gives a red chip that toggles delete mode and is stored in deleteTagView, with its TextView
	 * as the view tag. Any other text gets the red toggle chip but is stored in neither field.
	 */
	public View addDeleteOrAddTag(String addOrdeleteText){
		FrameLayout view = (FrameLayout) inflater.inflate(R.layout.tag_layout, null);
		final TextView specialView = (TextView) view.findViewById(R.id.id_tag_text);
		specialView.setText(addOrdeleteText);
		specialView.setTextColor(getResources().getColor(R.color.session_white));
		specialView.setBackgroundResource(R.drawable.tag_shape_red);
		if (addOrdeleteText.equals(getResources().getString(R.string.tag_add_text))){
			specialView.setBackgroundResource(R.drawable.tag_shape_no_background_color);
			specialView.setTextColor(getResources().getColor(R.color.tag_color_blue));
			specialView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickedTagView = (TextView) v;
					clickedTagText = clickedTagView.getText().toString();
					if (clickedTagText != null && clickedTagText.equals(getResources().getString(R.string.tag_add_text))){
						
						// While delete mode is on, the delete control reads the give-up text and
						// the add click returns without opening the dialog.
						if (deleteTagView != null){
							TextView deltv = (TextView) deleteTagView.findViewById(R.id.id_tag_text);
							if (deltv.getText().toString().trim().equals(getString(R.string.giveup_del))){
								return;
							}
						}
						View viewEdit = LayoutInflater.from(JobTagActivity.this).inflate(R.layout.edittext_layout, null);
						tagEditText = (EditText) viewEdit.findViewById(R.id.id_my_et);
						
						
						AlertDialog.Builder builder = new AlertDialog.Builder(JobTagActivity.this);
						builder.setTitle(getString(R.string.add_tag_tip))
						.setView(viewEdit)
						.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dial, int arg1) {
								// Empty input adds nothing and the dialog closes normally.
								String tagtext = tagEditText.getText().toString().trim();
								final RichTag tag = new RichTag(tagtext);
								dialog = dial;
								setDialogShowing(dialog, true);
								if (tagtext == null || tagtext.equals("")){
									//empty
								}else{
									// Names of 13 or more characters are rejected. Clearing the
									// showing flag for this click keeps the dialog open so the
									// text can be shortened, and the flag is set back to true 200
									// ms later so a later click can close it.
									if (tagtext.length() > 12){
										Toast.makeText(JobTagActivity.this, getString(R.string.tags_text_too_long), Toast.LENGTH_SHORT).show();
										setDialogShowing(dialog, false);
										tagEditText.postDelayed(new Runnable() {
											@Override
											public void run() {
												if (dialog != null)
													setDialogShowing(dialog, true);
											}
										}, 200);
									}else{
										// A name already in tags or in the pending list is
										// refused. Otherwise the chip is drawn at once, but the
										// tag stays pending until a save merges it.
										if (addedTagNames.contains(tagtext) || tagNames.contains(tagtext)){
											//已经存在
											Toast.makeText(JobTagActivity.this, getString(R.string.tags_exist), Toast.LENGTH_LONG).show();
										}else{
											addTag(tag);
											addedTags.add(tag);
											addedTagNames.add(tag.getName());
										}
									}
								}
							}
						});
						
						builder.create();
						builder.show();
						// After 200 ms, once the dialog is on screen, the edit field receives a
						// click.
						tagEditText.postDelayed(new Runnable() {
							@Override
							public void run() {
								tagEditText.performClick();
							}
						}, 200);
					}
				}
			});
		}else{
			specialView.setTextColor(getResources().getColor(R.color.white));
			specialView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The parity of clickCount sets the mode. An odd count (first tap, count 1)
					// enters delete mode: every delete icon shows and the add control is disabled.
					// An even count (second tap, count 2) restores the delete text, hides the
					// icons and re-enables adding.
					clickCount++;
					// Any toggle also makes the title-bar save button visible.
					if (!rightTopButton.isShown()){
						rightTopButton.setVisibility(View.VISIBLE);
					}else{
						//already shown
					}
					if (clickCount % 2 == 0){ //重新变成删除
						((TextView)v).setText(getResources().getString(R.string.tag_delete_text));
						for (ImageView iv : deleteIcons){
							iv.setVisibility(View.INVISIBLE);
						}
						if (addTagView != null)
							addTagView.setClickable(true);
					}else{
						((TextView)v).setText(getString(R.string.giveup_del));
						for (ImageView iv : deleteIcons){
							iv.setVisibility(View.VISIBLE);
						}
						if (addTagView != null)
							addTagView.setClickable(false);
					}
				}
			});
		}
		if (addOrdeleteText.equals(getResources().getString(R.string.tag_add_text))) {
			addTagView = view;
		}else if (addOrdeleteText.equals(getResources().getString(R.string.tag_delete_text))){
			deleteTagView = view;
			deleteTagView.setTag(specialView);
		}
		flowLayout.addView(view);
		return view;
	}
	
	private int tagCount;
	EditText tagEditText;
	private String clickedTagText;
	private TextView clickedTagView;
	private DialogInterface dialog;
	/**
	 * Draws one chip for tag and keeps the add and delete controls last: they are removed first
	 * and fresh ones are inflated after the chip. The chip's delete icon joins deleteIcons so the
	 * delete-mode toggle shows or hides it with the others.
	 */
	public void addTag(final RichTag tag){
		String tagText = tag.getName();
		if (deleteTagView != null)
			flowLayout.removeView(deleteTagView);
		if (addTagView != null)
			flowLayout.removeView(addTagView);
		final View view = inflater.inflate(R.layout.tag_layout, null);
		final ImageView deleteImg = (ImageView) view.findViewById(R.id.id_delete_iv);
		TextView tagTv = (TextView) view.findViewById(R.id.id_tag_text);
		tagTv.setText(tagText);
		tagTv.setBackgroundResource(R.drawable.tag_shape);
		tagTv.setTextColor(getResources().getColor(R.color.white));
		tagTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the chip text removes the tag only in delete mode, which is detected by
				// its icon being visible.
				if (deleteImg.getVisibility() == View.VISIBLE){
					// Removes the first name match from tags and tagNames, then from addedTags and
					// addedTagNames, so a tag is dropped whether it was loaded or still pending.
					// Breaking right after each remove stops the for-each loop from going on over
					// the changed list.
					for (final RichTag richTag : tags) {
						if (TextUtils.equals(richTag.getName(), tag.getName())){
							if (tagNames != null && tagNames.contains(richTag.getName())){
								tagNames.remove(richTag.getName());
							}
							tags.remove(richTag);
							break;
						}
					}
					for (final RichTag richTag : addedTags) {
						if (richTag.getName().equals(tag.getName())){
							addedTags.remove(richTag);
							addedTagNames.remove(richTag.getName());
							break;
						}
					}
					flowLayout.removeView(view);
				}
			}
		});
		if (tagText != getResources().getString(R.string.tag_add_text)){
			deleteIcons.add(deleteImg);
		}
		flowLayout.addView(view);
		// The icon removes its tag without checking the mode, using the same lookup as the text
		// click.
		deleteImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				for (final RichTag richTag : tags) {
					if (TextUtils.equals(richTag.getName(), tag.getName())){
						if (tagNames != null && tagNames.contains(richTag.getName())){
							tagNames.remove(richTag.getName());
						}
						if (tags.remove(richTag)){
						}
						break;
					}
				}
				
				for (RichTag richTag : addedTags) {
					if (richTag.getName().equals(tag.getName())){
						addedTags.remove(richTag);
						addedTagNames.remove(richTag.getName());
						break;
					}
				}
				flowLayout.removeView(view);
			}
		});
		
		addDeleteOrAddTag(getResources().getString(R.string.tag_add_text));
		addDeleteOrAddTag(getResources().getString(R.string.tag_delete_text));
	}
	
	@Background
	protected void saveTags(){
		// The request code given at start selects the category string sent to the server. 285 and
		// 125 map to their names; any other value leaves type null.
		int typeint = getIntent().getIntExtra("type", 0);
		String type = null;
		switch (typeint) {
		case 285:
			type = "CAREER";
			break;
		case 125:
			type = "PERSONAL";
			break;
		default:
			break;
		}
		// A copy taken on the main thread is sent so later UI edits to tags do not change the request.
		List<RichTag> send = new ArrayList<RichTag>();
		send.addAll(sendTags);
		try {
			RequestData mData = new RequestData();
			mData.setTags(send);
			
			// Blocking call made on a worker thread. On success, the server's returned list
			// becomes the result under "list" and the activity finishes. Any exception only prints
			// its stack trace, so the screen stays open and the merged tags remain in tags.
			final List<RichTag> result = urlClient.executeNormal(RichTagClient.class).syncTagsByType(type, mData);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			bundle.putSerializable("list", (Serializable) result);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Sets the dialog's internal mShowing flag so a button click can keep it open
	private void setDialogShowing(DialogInterface mdialog, boolean showing) {
		// The field is looked up on the direct superclass of the dialog's runtime class and made
		// accessible. If it is not found there, the exception is printed and the dialog is left
		// unchanged.
		try {
		  Field field = mdialog.getClass().getSuperclass()
		    .getDeclaredField("mShowing");
		  field.setAccessible(true);
		  field.set(mdialog, showing);
		} catch (Exception e) {
		e.printStackTrace();
		}
	}
}
