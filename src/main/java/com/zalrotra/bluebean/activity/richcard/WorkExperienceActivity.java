/*
 * Shows the user's work experiences in a list and reports each change back to the calling screen.
 * The list arrives in the launching intent under "worklist" and feeds an inner BaseAdapter. That
 * adapter reads the workList field on every call. An empty-state tip panel replaces the list when
 * there are no entries. Adding and editing happen in EditWorkExperienceActivity, whose results
 * come back through onActivityResult, while a long-press deletion goes to the server off the main
 * thread. After either change the new list replaces workList and is set as this screen's result
 * under "resultwork". Then notiChanged switches between the list and the empty panel.
 */
package com.zalrotra.bluebean.activity.richcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.activity.richcard.UrlClient.WorkExpClient;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.entity.richcard.WorkExperience;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.DensityUtils;
import com.zalrotra.bluebean.utils.ThrottledClickListener;
import com.zalrotra.bluebean.widget.drawer.TipsView;
import com.zalrotra.bluebean.widget.expandableTextView.ExpandableTextView;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * Activity that shows the list of work experiences and lets the user add, edit or delete them.
 */
@EActivity(R.layout.activity_education_experience)
public class WorkExperienceActivity extends SwipeBackFragmentActivity {

	/**
	 * Shared by the adapter and both update paths. It is replaced as a whole rather than edited in
	 * place, and the adapter shows a new list only after a notify.
	 */
	private java.util.List<WorkExperience> workList = new ArrayList<WorkExperience>();
	private TextView titleText;
	private View backButton;
	private ImageView addButton;
	LinearLayout emptyLayout;
	private ListView listView;
	private TipsView tipPanel;
	private WorkExperienceAdapter adapter;
	/**
	 * Supplies the WorkExpClient that deleteWorkExp calls; it is assigned during creation, before
	 * any row can be long-pressed.
	 */
	@org.androidannotations.annotations.Bean
	RetrofitClientManager workExpClient;

	/**
	 * Launches this screen for a result with request code 407, under which the caller receives the
	 * "resultwork" list. A null list puts nothing under "worklist", so the screen opens in its
	 * empty state.
	 */
	public static void startWorkExpListActivity(Activity activity,java.util.List<WorkExperience> edulist) {
		Intent intent = new Intent(activity, WorkExperienceActivity_.class);  
		Bundle bundle = new Bundle();
		if (edulist !=null ) {
			// The cast needs a Serializable list implementation such as ArrayList; any other list
			// type throws ClassCastException here.
			bundle.putSerializable("worklist", (java.io.Serializable)edulist);
		}
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 407);
	}

	/**
	 * Builds a standalone item_model row with a title and a right-aligned, tag-styled time label.
	 * Inflating with a null root drops the layout's own root params, so the caller supplies them
	 * when adding the row.
	 */
	public View genarateItem(String name , String time){
		View view = LayoutInflater.from(this).inflate(R.layout.item_model, null);
		TextView titleTv = (TextView) view.findViewById(R.id.id_model_line_name);
		titleTv.setText(name);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Left margin 0; top, right and bottom are 5, 6 and 5 dp, converted to pixels for the
		// current screen density.
		rl.setMargins(0,
				DensityUtils.dip2px(this, 5),
				DensityUtils.dip2px(this, 6),
				DensityUtils.dip2px(this, 5));
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		TextView contentTv = (TextView) view.findViewById(R.id.id_model_line_beforeiv_tx2);
		contentTv.setBackgroundResource(R.drawable.tag_shape);
		contentTv.setVisibility(View.VISIBLE);
		contentTv.setLayoutParams(rl);
		contentTv.setText(time);
		contentTv.setPadding(DensityUtils.dip2px(this, 8),0,DensityUtils.dip2px(this, 8),0);

		return view;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (adapter != null) {
			// Clearing the per-position expansion flags makes every remark show collapsed again
			// when the user comes back to this screen.
			adapter.expandStates.clear();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Views are touched here, so this must run on the main thread. It is called once a delete or
	 * an edit has replaced workList, and the subclass posts it to the main looper.
	 */
	@UiThread
	protected void notiChanged() {
		// A null or empty list swaps in the tip panel; invalidating tells the list its data is
		// gone rather than merely changed.
		if (workList == null || workList.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			adapter.notifyDataSetInvalidated();
		} else {
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs off the main thread. The server's reply replaces workList on the main thread, where the
	 * adapter reads it, and the new list is set as this screen's result under "resultwork" so the
	 * caller sees the deletion. On an exception the list and result stay as they were.
	 */
	@Background
	protected void deleteWorkExp(String seqNo) {
		try {
			// The list the server returns, not a local removal, becomes the new data for the
			// adapter and the result.
			final java.util.List<WorkExperience> list = workExpClient.executeNormal(WorkExpClient.class).delWorkExpBySeqNo(seqNo);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("resultwork",(java.io.Serializable)list);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					workList = list;
					// The direct notify refreshes rows at once, and notiChanged then picks list or
					// tip panel. For example, deleting the only entry returns an empty list, and
					// the tip panel appears.
					adapter.notifyDataSetChanged();
					notiChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education_experience);

		// swipe back from the left edge
		getSwipeBackLayout().setEdgeTrackingEnabled(1);
		// The edge size is set to the full display width in pixels, so the swipe zone spans the
		// whole screen width.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		getSwipeBackLayout().setEdgeSize(metric.widthPixels);

		// initViews also runs through the view-changed listener whenever content is set, so it can
		// run more than once per creation; each run re-reads the intent and builds a fresh
		// adapter.
		initViews();
	}

	@AfterViews
	protected void initViews() {
		View titlebar = findViewById(R.id.title);
		titleText = (TextView) titlebar.findViewById(R.id.top_title_textView1);
		backButton = titlebar.findViewById(R.id.back_top_imageView1);
		addButton = (ImageView) titlebar.findViewById(R.id.right_top_imageView2);
		addButton.setImageResource(R.drawable.new_box_add);

		titleText.setText(getString(R.string.title_work_exp));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//double avoid to click
				if(!AppContext.isClickTooFast()) {
					EditWorkExperienceActivity.addNewExperience(WorkExperienceActivity.this);
				}
			}
		});

		// prepare the list and listview and tip
		emptyLayout = (LinearLayout) findViewById(R.id.id_tipdialog_content);
		listView = (ListView) findViewById(R.id.listview);
		
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_color)));  
		listView.setDividerHeight(1); 

		// A missing "worklist" entry yields null here, which the empty-state branch below handles.
		workList = (java.util.List<WorkExperience>) getIntent().getExtras().getSerializable("worklist");

		// The tip panel sits inside emptyLayout, and its button offers the same add action as the
		// title-bar button.
		tipPanel = new TipsView(this)
				.setTip(getString(R.string.build_new_work_experience_tip))
				.attachTo(emptyLayout, false);
		Button btn = tipPanel.returnInviteBtn();
		btn.setText(getString(R.string.build_new_work_experience_text));
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//double avoid to click
				if(!AppContext.isClickTooFast()) {
					EditWorkExperienceActivity
					.addNewExperience(WorkExperienceActivity.this);
				}
			}
		});

		if (workList == null || workList.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			// With entries present, the empty panel is hidden and the tip is told setBack(false)
			// only when that panel is in the activated state. The list is made visible only when
			// it is not activated.
			if (emptyLayout.isActivated()) {
				emptyLayout.setVisibility(View.GONE);
				tipPanel.setBack(false);
			}
			if (!listView.isActivated()) {
				listView.setVisibility(View.VISIBLE);
			}
		}

		// Created after workList is read. getCount and getView read the field on each call, so a
		// later replacement appears once the adapter is notified.
		adapter = new WorkExperienceAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 303: experience added, 304: experience updated
		if ((requestCode == 303 || requestCode == 304) && resultCode == RESULT_OK) {
			// The editor returns the full updated list under "result". That list replaces the
			// local one and is forwarded to this screen's own caller under "resultwork".
			workList = (java.util.List<WorkExperience>) data.getExtras().getSerializable("result");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("resultwork",(java.io.Serializable)workList);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			notiChanged();
		}
	}

	/**
	 * Binds one WorkExperience per row through a ViewHolder. getItem and getItemId return fixed
	 * placeholders, so rows are identified only by position.
	 */
	private class WorkExperienceAdapter extends BaseAdapter {
		 /**
		  * Expansion flag per list position. It is passed to ExpandableTextView so that a recycled
		  * row shows the state of the position it now holds.
		  */
		 private final SparseBooleanArray expandStates = new SparseBooleanArray();
		public WorkExperienceAdapter() {
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return workList == null ? 0 : workList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A null entry is allowed: each field below checks for it and hides the matching
			// views.
			final WorkExperience workExp = workList.get(position);

			// Child views are inflated and cached only for new rows; recycled rows reuse the
			// holder kept in the tag.
			if (convertView == null) {

				convertView = LayoutInflater.from(WorkExperienceActivity.this).inflate(R.layout.work_experience_item_type2, null);

				viewHolder = new ViewHolder();

				viewHolder.companyNameTv = (TextView) convertView.findViewById(R.id.id_company_name_tv);
				viewHolder.jobNameTv = (TextView) convertView.findViewById(R.id.id_job_name_tv);
				viewHolder.workTimeTv = (TextView) convertView.findViewById(R.id.id_work_time_tv);
				viewHolder.descriptTitleTv = (TextView) convertView.findViewById(R.id.id_descript_title_tv);
				viewHolder.remarkTv = (ExpandableTextView) convertView.findViewById(R.id.text_msg);
				viewHolder.expandableTv = (TextView) convertView.findViewById(R.id.expandable_text);
				viewHolder.expandCollapseTv = (TextView) convertView.findViewById(R.id.expand_collapse);
				viewHolder.bottomView = convertView.findViewById(R.id.id_bottomview);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Visibility is set in both branches because a recycled row may still carry the
			// previous item's state.
			if (workExp == null
					|| workExp.getJob() == null
					|| TextUtils.isEmpty(workExp.getJob().getOrganization())) {
				viewHolder.companyNameTv.setVisibility(View.GONE);
			} else {
				if(viewHolder.companyNameTv.getVisibility() != View.VISIBLE){
					viewHolder.companyNameTv.setVisibility(View.VISIBLE);
				}
				viewHolder.companyNameTv.setText(workExp.getJob().getOrganization());
			}

			//如果没有公司名称，岗位名称需要加大和主督头的间距
			if (workExp == null
					|| workExp.getJob() == null
					|| TextUtils.isEmpty(workExp.getJob().getTitle())) {
				viewHolder.jobNameTv.setVisibility(View.GONE);
			} else {
				if(viewHolder.jobNameTv.getVisibility() != View.VISIBLE){
					viewHolder.jobNameTv.setVisibility(View.VISIBLE);
				}
				viewHolder.jobNameTv.setText(workExp.getJob().getTitle());
				if (TextUtils.isEmpty(workExp.getJob().getOrganization())) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, DensityUtils.dip2px(WorkExperienceActivity.this, 13), 0, DensityUtils.dip2px(WorkExperienceActivity.this, 13));
					viewHolder.jobNameTv.setLayoutParams(params);
				}
			}


			if (workExp != null
					&& workExp.getJob() != null
					&& TextUtils.isEmpty(workExp.getJob().getOrganization())) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, DensityUtils.dip2px(WorkExperienceActivity.this, 13), 0, DensityUtils.dip2px(WorkExperienceActivity.this, 13));
				viewHolder.companyNameTv.setLayoutParams(params);
			}

			if (workExp != null && workExp.getJob() != null) {
				// Formats the start and end times into one period string; it is written only when
				// a job record exists.
				viewHolder.workTimeTv.setText(DateUtils.startAndEndYM(workExp.getStartTime(),
						workExp.getEndTime(), WorkExperienceActivity.this));
			}

			//如果没有备注说明，XXX经历那条线也需要隐藏
			if (workExp == null 
					|| TextUtils.isEmpty(workExp.getRemark())) {
				viewHolder.remarkTv.setVisibility(View.GONE);
				viewHolder.descriptTitleTv.setVisibility(View.GONE);
				viewHolder.bottomView.setVisibility(View.GONE);
			} else {
				if(viewHolder.remarkTv.getVisibility() != View.VISIBLE){
					viewHolder.remarkTv.setVisibility(View.VISIBLE);
				}
				if(viewHolder.descriptTitleTv.getVisibility() != View.VISIBLE){
					viewHolder.descriptTitleTv.setVisibility(View.VISIBLE);
				}
				if(viewHolder.bottomView.getVisibility()!= View.VISIBLE){
					viewHolder.bottomView.setVisibility(View.VISIBLE);
				}
			
				// Passing the shared flags and the position lets the view restore whether this
				// remark was expanded.
				viewHolder.remarkTv.setText(workExp.getRemark(), expandStates,
						position);
			}

			//click to edit, long click to confirm to delete
			convertView.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onActivityOpenClick() {
					// workExp is captured on each bind, so a recycled row's listener opens the
					// record the row currently shows.
					EditWorkExperienceActivity.updateExperience(WorkExperienceActivity.this, workExp);
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// A null entry has nothing to delete.
					if (workExp == null)
						return true;
					AlertDialog.Builder builder = new AlertDialog.Builder(WorkExperienceActivity.this);
					builder.setTitle(WorkExperienceActivity.this.getString(R.string.delete_experience));
					// The message names the record through giveMessage, so the user sees which
					// entry will be deleted.
					builder.setMessage(WorkExperienceActivity.this.getString(R.string.commit_to_del_exp) + "\n" + workExp.giveMessage());
					builder.setNegativeButton(WorkExperienceActivity.this.getString(R.string.cancel), null);
					builder.setPositiveButton(WorkExperienceActivity.this.getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Starts the background deletion, whose result later replaces
									// workList and refreshes the screen.
									deleteWorkExp(workExp.getSeqNo());
								}
							});

					AlertDialog dialog = builder.show();
					// A tap outside the dialog dismisses it without deleting.
					dialog.setCanceledOnTouchOutside(true);
					// Consumed, so the row's click does not also open the editor.
					return true;
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's child views so getView looks each one up only once per inflated row.
		 */
		private class ViewHolder {

			private TextView companyNameTv;//组织名称
			private TextView jobNameTv;//岗位名称
			private TextView workTimeTv;//工作时间
			private TextView descriptTitleTv;//简介
			private ExpandableTextView remarkTv;//简介备注
			private TextView expandableTv;//备注展开
			private TextView expandCollapseTv;//备注收起
			private View bottomView;//底部的线

		}
	}
}
