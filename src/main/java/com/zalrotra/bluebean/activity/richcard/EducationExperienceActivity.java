/*
 * Shows a list of education experiences taken from the "edulist" extra. The user can open an
 * editor to add or change an entry, and can delete an entry after confirming a long press. Each
 * change replaces eduExperiences and is echoed to the caller as the "resultedu" extra with
 * RESULT_OK. A change is either the list the server returns after a delete or the "result" extra
 * the editor sends back under request code 303 or 304. notiChanged then switches between the
 * ListView and the empty-state tip. EduExpAdapter reads the eduExperiences field directly, so
 * replacing the field and notifying the adapter is enough to redraw.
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
import com.zalrotra.bluebean.activity.richcard.UrlClient.EduExpClient;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.entity.richcard.EducationExperience;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.DensityUtils;
import com.zalrotra.bluebean.widget.drawer.TipsView;
import com.zalrotra.bluebean.widget.expandableTextView.ExpandableTextView;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_education_experience)
public class EducationExperienceActivity extends SwipeBackFragmentActivity {
    private TextView titleText;
    private View titleBackButton;
    private ImageView addButton;

    /**
     * Container for the empty-state TipsView; it is made visible only when the list is null or
     * empty.
     */
    LinearLayout tipContainer;
    private ListView listView;
    private TipsView tipView;

    /**
     * Replaced wholesale by the extra, the editor result or the delete response, and may become
     * null; getCount and every emptiness check test for null.
     */
    private List<EducationExperience> eduExperiences = new ArrayList<>();
    private EduExpAdapter adapter;

    /**
     * Assigned by EducationExperienceActivity_ before onCreate runs; used only by deleteEduExp.
     */
    @Bean
    RetrofitClientManager requestExecutor;

    /**
     * Launches the EducationExperienceActivity_ subclass so that bean injection and background
     * dispatch apply. The answer comes back to the caller under request code 405 with the
     * "resultedu" extra.
     */
    public static void startEduExpListActivity(Activity activity, List<EducationExperience> edulist) {
        Intent eduExpI = new Intent(activity, EducationExperienceActivity_.class);
        Bundle bundle = new Bundle();
        // A null list adds no extra, so initViews reads null and shows the tip. The cast requires
        // the list object to be Serializable; an ArrayList is.
        if (edulist != null)
            bundle.putSerializable("edulist", (Serializable) edulist);
        eduExpI.putExtras(bundle);
        activity.startActivityForResult(eduExpI, 405);
    }

    /*
   * 创建条目头
   */
    public View genarateItem(String name, String time) {
        // Inflates item_model with the given name. The time goes in a tag view aligned to the
        // parent's right, with 5dp top and bottom margins, a 6dp right margin and 8dp horizontal
        // padding, all converted to pixels through DensityUtils.dip2px.
        View v1 = LayoutInflater.from(this).inflate(R.layout.item_model, null);
        TextView iitemTv = (TextView) v1.findViewById(R.id.id_model_line_name);
        iitemTv.setText(name);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl.setMargins(0, DensityUtils.dip2px(this, 5), DensityUtils.dip2px(this, 6), DensityUtils.dip2px(this, 5));
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TextView iitemTv2 = (TextView) v1.findViewById(R.id.id_model_line_beforeiv_tx2);
        iitemTv2.setBackgroundResource(R.drawable.tag_shape);
        iitemTv2.setVisibility(View.VISIBLE);
        iitemTv2.setLayoutParams(rl);
        iitemTv2.setText(time);
        iitemTv2.setPadding(DensityUtils.dip2px(this, 8), 0, DensityUtils.dip2px(this, 8), 0);
        return v1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears the per-row state that remark views keep in checkedStates, so rows are redrawn
        // from an empty state when the user comes back to this screen.
        if (adapter != null) {
            adapter.checkedStates.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on a worker through the subclass override. The list returned by the delete call is
     * taken as the complete new list. If the call throws, the trace is printed and both the
     * displayed list and the activity result stay unchanged.
     */
    @Background
    protected void deleteEduExp(String eduseqno) {
        try {
            final List<EducationExperience> list = requestExecutor.executeNormal(EduExpClient.class).delEduExpBySeqNo(eduseqno);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("resultedu", (Serializable) list);
            intent.putExtras(bundle);
            // The result is recorded before the UI update, so finishing straight away still hands
            // the caller the post-delete list.
            setResult(RESULT_OK, intent);
            // the list the adapter reads is replaced on the main thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    eduExperiences = list;
                    adapter.notifyDataSetChanged();
                    // Deleting the last entry, for example, returns an empty list. showTipdialog
                    // rebuilds the tip, then notiChanged hides the list; both are posted to the
                    // main handler and run in that order.
                    if (eduExperiences == null || eduExperiences.size() == 0)
                        showTipdialog();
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
        // The edge size is the full screen width, so on a 1080px-wide display a swipe-back can
        // begin anywhere across the screen.
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        getSwipeBackLayout().setEdgeSize(metric.widthPixels);
        initViews();
    }

    /**
     * Also reached through the subclass's onViewChanged on every setContentView, so it must
     * tolerate repeat calls. Each run looks the views up again, re-reads the "edulist" extra and
     * installs a fresh adapter.
     */
    @AfterViews
    protected void initViews() {
        // The title, back and add views are looked up inside the included title bar, not the whole
        // layout.
        View titlebar = findViewById(R.id.title);
        titleText = (TextView) titlebar.findViewById(R.id.top_title_textView1);
        titleBackButton = titlebar.findViewById(R.id.back_top_imageView1);
        addButton = (ImageView) titlebar.findViewById(R.id.right_top_imageView2);
        addButton.setImageResource(R.drawable.new_box_add);

        tipContainer = (LinearLayout) findViewById(R.id.id_tipdialog_content);

        titleText.setText(getResources().getText(R.string.edu_experience));
        titleBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored whenever AppContext.isClickTooFast() returns true. The editor's
                // answer is handled in onActivityResult.
                if (!AppContext.isClickTooFast()) {
                    BuildNewEducationExperienceActivity.addNewExperience(EducationExperienceActivity.this);
                }
            }

        });

        listView = (ListView) findViewById(R.id.listview);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_color)));
        listView.setDividerHeight(1);
        /*
         * 获取已有的数据
         */
        eduExperiences = (List<EducationExperience>) getIntent().getExtras()
                .getSerializable("edulist");

        // A null or empty list hides the ListView and shows a tip whose button opens the same
        // add-new editor as the title-bar button.
        if (eduExperiences == null || eduExperiences.size() == 0) {
            listView.setVisibility(View.GONE);
            tipContainer.setVisibility(View.VISIBLE);

            tipView = new TipsView(this).setTip(getString(R.string.build_new_edu_experience_tip)).attachTo(tipContainer, false);
            Button btn = tipView.returnInviteBtn();
            btn.setText(getString(R.string.build_new_edu_experience_text));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AppContext.isClickTooFast()) {
                        BuildNewEducationExperienceActivity.addNewExperience(EducationExperienceActivity.this);
                    }
                }
            });
        } else {
            //如果不为空数据的话，显示提示框隐藏，
            if (tipContainer.isActivated()) {
                tipContainer.setVisibility(View.GONE);
                tipView.setBack(false);
            }
            if (!listView.isActivated())
                listView.setVisibility(View.VISIBLE);
        }

        // The adapter holds no copy of the data; it reads eduExperiences on each getCount and
        // getView.
        adapter = new EduExpAdapter();
        listView.setAdapter(adapter);
    }

    @UiThread
    protected void showTipdialog() {
        listView.setVisibility(View.GONE);
        tipContainer.setVisibility(View.VISIBLE);

        tipView = new TipsView(this).setTip(getString(R.string.build_new_edu_experience_tip)).attachTo(tipContainer, false);
        Button btn = tipView.returnInviteBtn();
        btn.setText(getString(R.string.build_new_edu_experience_text));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppContext.isClickTooFast()) {
                    BuildNewEducationExperienceActivity.addNewExperience(EducationExperienceActivity.this);
                }
            }
        });
    }

    @UiThread
    protected void notiChanged() {
        if (eduExperiences == null || eduExperiences.size() == 0) {
            tipContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            adapter.notifyDataSetInvalidated();
        } else {
            tipContainer.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor reports under 303 or 304; with RESULT_OK its data intent is expected to carry
        // a "result" list. That list replaces the shown one and is re-sent to this activity's
        // caller as "resultedu", so the caller stays current after each edit.
        if ((requestCode == 303 || requestCode == 304) && resultCode == RESULT_OK) {
            eduExperiences = (List<EducationExperience>) data.getExtras().getSerializable("result");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("resultedu", (Serializable) eduExperiences);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            notiChanged();
        }
    }


    private class EduExpAdapter extends BaseAdapter {
        /**
         * Per-position state passed to each row's ExpandableTextView; the key is the row index,
         * not the entry.
         */
        private SparseBooleanArray checkedStates = new SparseBooleanArray();
        /**
         * Loaded once per adapter and indexed through reverseDegree.
         */
        String[] degreeNames = getResources().getStringArray(R.array.degree_list);

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public int getCount() {
            return eduExperiences == null ? 0 : eduExperiences.size();
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        /**
         * Maps 0..5 to 5..0, which is the same as 5 - i. Any other input gives 0. getView never
         * passes degree 0, so in use degrees 1..5 read indices 4..0; for example, degree 2 reads
         * degreeNames[3].
         */
        public int reverseDegree(int i) {
            int returnInt = 0;
            switch (i) {
                case 0:
                    returnInt = 5;
                    break;
                case 1:
                    returnInt = 4;
                    break;
                case 2:
                    returnInt = 3;
                    break;
                case 3:
                    returnInt = 2;
                    break;
                case 4:
                    returnInt = 1;
                    break;
                case 5:
                    returnInt = 0;
                    break;

            }
            return returnInt;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            // Declared final so the click and long-click listeners capture this row's entry.
            final EducationExperience eduExp = eduExperiences.get(i);
            ViewHolder mHolder;
            // Recycled rows keep their ViewHolder in the tag, so the lookups happen only when a
            // row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(EducationExperienceActivity.this).inflate(
                        R.layout.education_experience_item_type2, null);
                mHolder = new ViewHolder();
                mHolder.majorText = (TextView) view.findViewById(R.id.id_major_tv);
                mHolder.schoolText = (TextView) view.findViewById(R.id.id_school_name_tv);
                mHolder.timeText = (TextView) view.findViewById(R.id.id_edu_time_tv);
                mHolder.remarkTitleText = (TextView) view.findViewById(R.id.id_descript_title_tv);
                mHolder.remarkText = (ExpandableTextView) view.findViewById(R.id.text_msg);
                mHolder.expandableText = (TextView) view.findViewById(R.id.expandable_text);
                mHolder.expandCollapseText = (TextView) view.findViewById(R.id.expand_collapse);
                mHolder.bottomView = view.findViewById(R.id.id_bottomview);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            // A recycled row may carry another entry's state, so each field is explicitly shown or
            // hidden.
            if (!TextUtils.isEmpty(eduExp.getMajor())) {
                if (mHolder.majorText.getVisibility() != View.VISIBLE)
                    mHolder.majorText.setVisibility(View.VISIBLE);
                // Degree 0 shows the major alone. For degree 1 and major "Physics", the text is
                // degreeNames[4] + " | Physics", so degree_list needs at least five entries.
                if (eduExp.getDegree() != 0 && degreeNames != null) {
                    mHolder.majorText.setText(degreeNames[reverseDegree(eduExp.getDegree())] + " | " + eduExp.getMajor());
                } else
                    mHolder.majorText.setText(eduExp.getMajor());
            } else {
                mHolder.majorText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(eduExp.getSchool())) {
                if (mHolder.schoolText.getVisibility() != View.VISIBLE)
                    mHolder.schoolText.setVisibility(View.VISIBLE);
                mHolder.schoolText.setText(eduExp.getSchool());

                // When only the school line is present, it gets 13dp top and bottom margins.
                if (TextUtils.isEmpty(eduExp.getMajor())) {
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll.setMargins(0, DensityUtils.dip2px(EducationExperienceActivity.this, 13), 0, DensityUtils.dip2px(EducationExperienceActivity.this, 13));
                    mHolder.schoolText.setLayoutParams(ll);
                }

            } else {
                mHolder.schoolText.setVisibility(View.GONE);
            }

            // Likewise, when the school is empty the major line alone gets the 13dp margins.
            if (TextUtils.isEmpty(eduExp.getSchool())) {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setMargins(0, DensityUtils.dip2px(EducationExperienceActivity.this, 13), 0, DensityUtils.dip2px(EducationExperienceActivity.this, 13));
                mHolder.majorText.setLayoutParams(ll);
            }

            mHolder.timeText.setText(DateUtils.startAndEndYM(eduExp.getStartTime(), eduExp.getEndTime(), EducationExperienceActivity.this));

            // The remark text, its title and the bottom view are shown or hidden together.
            if (!TextUtils.isEmpty(eduExp.getRemark())) {
                if (mHolder.remarkText.getVisibility() != View.VISIBLE)
                    mHolder.remarkText.setVisibility(View.VISIBLE);
                if (mHolder.remarkTitleText.getVisibility() != View.VISIBLE)
                    mHolder.remarkTitleText.setVisibility(View.VISIBLE);
                if (mHolder.bottomView.getVisibility() != View.VISIBLE)
                    mHolder.bottomView.setVisibility(View.VISIBLE);
                // The row index is passed so the view can keep its state in the shared
                // checkedStates array, which onRestart clears.
                mHolder.remarkText.setText(
                        eduExp.getRemark(), checkedStates, i);
            } else {
                mHolder.remarkText.setVisibility(View.GONE);
                mHolder.remarkTitleText.setVisibility(View.GONE);
                mHolder.bottomView.setVisibility(View.GONE);
            }

            // Listeners are rebound on every getView because a recycled row may now show a
            // different entry.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!AppContext.isClickTooFast()) {
                        BuildNewEducationExperienceActivity.updateExperience(EducationExperienceActivity.this, eduExp);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The confirmation message adds the entry's giveMessage text under the fixed
                    // prompt.
                    AlertDialog.Builder builder = new AlertDialog.Builder(EducationExperienceActivity.this);
                    builder.setTitle(getString(R.string.delete_experience));
                    builder.setMessage(getString(R.string.commit_to_del_exp) + "\n"
                            + eduExp.giveMessage());
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.setPositiveButton(getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Runs the delete on a worker through the subclass override.
                                    deleteEduExp(eduExp.getSeqNo());
                                }
                            });
                    AlertDialog dialog = builder.show();
                    // Touching outside the dialog dismisses it without deleting.
                    dialog.setCanceledOnTouchOutside(true);
                    // Consumed, so the row's click does not also open the editor.
                    return true;
                }
            });

            return view;
        }

        /**
         * Caches the row's view lookups; it is stored in the row's tag.
         */
        private class ViewHolder {
            private TextView majorText;
            private TextView schoolText;
            private TextView timeText;
            private TextView remarkTitleText;
            private ExpandableTextView remarkText;
            private TextView expandableText;
            private TextView expandCollapseText;
            private View bottomView;
        }
    }
}
