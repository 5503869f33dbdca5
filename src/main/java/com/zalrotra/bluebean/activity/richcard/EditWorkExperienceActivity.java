/*
 * Lets a user create or edit one work-experience entry (company, job title, a month range and a
 * remark) and sends it to the server. The static starters launch the subclass with request code
 * 303 or 304. Once the views are ready, initView binds the form, loadIntentData picks the entry,
 * fillForm copies it into the fields and bindListeners wires the month-range dialog and both save
 * buttons. startTime and endTime are shared between that dialog and commitData, and the committing
 * flag blocks a second save while one is pending. save runs the network call off the main thread
 * and finishes with the server's reply as the result.
 */
package com.zalrotra.bluebean.activity.richcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.activity.richcard.UrlClient.WorkExpClient;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.entity.JobProxy;
import com.zalrotra.bluebean.entity.richcard.WorkExperience;
import com.zalrotra.bluebean.utils.DateUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.edit_work_experience)
public class EditWorkExperienceActivity extends BaseFragmentActivity {

    private View titleBar;
    private View sessionView;
    private TextView topTitleView;
    private Button rightTopButton;
    private ImageView backImageView;
    private TextView sessionTitleView;
    /**
     * Row controllers wrap the item views found in initView; durationItem shows its value through
     * setRightText rather than an edit field.
     */
    private ItemModelController companyItem;
    private ItemModelController jobItem;
    private ItemModelController durationItem;
    private ImageView footLineImage;
    private EditText remarkEdit;
    @ViewById(R.id.confirm_button)
    protected Button confirmButton;
    /**
     * Month starts in milliseconds, set from the stored entry in fillForm and from the pickers
     * when the dialog's OK is pressed; endTime is Long.MIN_VALUE when the range runs until now.
     */
    private long startTime, endTime;
    /**
     * Entry being edited: read from the intent for 304, a fresh object for 303, null for any other
     * code; commitData reads only its seqNo.
     */
    private WorkExperience experience;
    // 启动时Intent中传入的requestCode,303为新建,304为更新
    private int requestCode;

    /**
     * True from a save press until validation fails, save throws or the activity finishes; both
     * save buttons check and set it so only one commit runs at a time.
     */
    private boolean committing = false;

    /**
     * Starts the editor for a new entry; 303 is passed both as the extra read by loadIntentData
     * and as the request code the caller's onActivityResult receives, so the two must stay equal.
     * The bundle added here is empty.
     */
    public static void addNewExperience(Activity activity) {
        Intent intent = new Intent(activity, EditWorkExperienceActivity_.class);
        intent.putExtra("requestCode", 303);

        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,
                303);
    }

    /**
     * Starts the editor on an existing entry, serialized under "eduexp", the key loadIntentData
     * reads, with 304 as both extra and request code.
     */
    public static void updateExperience(Activity activity,
                                        WorkExperience eduexp) {
        Intent intent = new Intent(activity, EditWorkExperienceActivity_.class);
        intent.putExtra("requestCode", 304);
        Bundle bundle = new Bundle();
        bundle.putSerializable("eduexp", eduexp);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,
                304);
    }

    /**
     * Called once the content view is set, through the subclass's onViewChanged. Views are bound
     * first, loadIntentData must run before fillForm because fillForm reads experience, and
     * bindListeners comes last.
     */
    @AfterViews
    public void initView() {
        // Later lookups search inside these two containers, so the layout must nest the title and
        // item ids under them.
        titleBar = findViewById(R.id.title);
        sessionView = findViewById(R.id.id_session);

        topTitleView = (TextView) titleBar.findViewById(R.id.top_title_textView1);
        rightTopButton = (Button) titleBar.findViewById(R.id.right_top_imageView1);
        backImageView = (ImageView) titleBar.findViewById(R.id.back_top_imageView1);

        sessionTitleView = (TextView) sessionView.findViewById(R.id.id_session_title_tv);

        View item1 = sessionView.findViewById(R.id.item1);
        View item2 = sessionView.findViewById(R.id.item2);
        View item3 = sessionView.findViewById(R.id.item3);

        // Each row controller is built in its own try, so a failure in one is printed without
        // stopping the others from being built.
        try {
            companyItem = new ItemModelController(item1, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jobItem = new ItemModelController(item2, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.durationItem = new ItemModelController(item3, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        durationItem.setRightTextColor(this);
        footLineImage = (ImageView) item3
                .findViewById(R.id.id_model_line_foot_iv);

        remarkEdit = (EditText) findViewById(R.id.id_edu_discript_et);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        topTitleView.setText(getResources().getText(
                R.string.title_work_exp));
        rightTopButton.setText(getResources().getText(
                R.string.button_save));
        sessionTitleView.setText(getResources().getText(
                R.string.session_title_work_exp));
        companyItem.setTitle(getString(R.string.company_space));
        jobItem.setTitle(getString(R.string.job_space));
        durationItem.setTitle(
                getString(R.string.work_exp_duration));
        footLineImage.setVisibility(View.VISIBLE);

        loadIntentData();
        // fillForm accepts null, so setup still completes when loadIntentData has called finish()
        // or the code was neither 303 nor 304.
        fillForm(experience);
        bindListeners();

    }

    /**
     * 获取intent参数并加以判断是新建还是更新.
     * <p/>
     * 变量experience有可能为空
     */

    private void loadIntentData() {
        // A missing extra gives 0, which matches neither branch and leaves experience null.
        requestCode = getIntent().getIntExtra("requestCode", 0);
        if (requestCode == 304) {
            experience = null;
            try {
                // getExtras() or the cast may throw; either way the finally block sees null and
                // closes the activity. finish() only schedules the close, so initView carries on
                // afterwards.
                experience = (WorkExperience) getIntent().getExtras()
                        .getSerializable("eduexp");
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (experience == null) {
                    finish();
                }
            }

        } else if (requestCode == 303) {
            experience = new WorkExperience();
        }
    }

    /**
     * 编辑新建工作经历的时候进行表单填充的方法.
     * <p/>
     * experience可为空
     */
    private void fillForm(WorkExperience eduexp) {
        if (eduexp != null) {
            if (eduexp.getJob() != null) {
                companyItem.setEditContent(eduexp.getJob()
                        .getOrganization());
                jobItem.setEditContent(eduexp.getJob().getTitle());
            }
            // The range text is shown only when the start is above -7000000000000L and the end is
            // either above it or Long.MIN_VALUE, the until-now marker; otherwise the right text is
            // not set.
            if (eduexp.getStartTime() > -7000000000000L
                    && (eduexp.getEndTime() > -7000000000000L
                    || eduexp.getEndTime() == Long.MIN_VALUE)) {
                durationItem.setRightText(DateUtils.startAndEndYM(
                        eduexp.getStartTime(), eduexp.getEndTime(), this));
            }
            // The stored times are copied even when not shown, so the dialog presets and the
            // duration check in commitData start from them.
            startTime = eduexp.getStartTime();
            endTime = eduexp.getEndTime();
            remarkEdit.setText(eduexp.getRemark());
        }
    }

    /**
     * 确定某些具体的监听器行为.
     */
    private void bindListeners() {

        // Opens a dialog with two month pickers and an until-now toggle, only when
        // AppContext.isClickTooFast() returns false.
        durationItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppContext.isClickTooFast()) {
                    LayoutInflater factory = LayoutInflater
                            .from(EditWorkExperienceActivity.this);
                    final View contentView = factory.inflate(
                            R.layout.double_datepicker, null);
                    final DatePicker startpicker = (DatePicker) contentView
                            .findViewById(R.id.date_picker_start);
                    // the two lines will hide the day field of the datepicker
                    int res = startpicker.getContext().getResources()
                            .getIdentifier("android:id/day", null, null);
                    final View dayleft = startpicker.findViewById(res);
                    dayleft.setVisibility(View.GONE);

                    DatePicker endpicker = (DatePicker) contentView
                            .findViewById(R.id.date_picker_end);
                    int res2 = endpicker.getContext().getResources()
                            .getIdentifier("android:id/day", null, null);
                    View dayright = endpicker.findViewById(res2);
                    dayright.setVisibility(View.GONE);

                    final Button tonow = (Button) contentView
                            .findViewById(R.id.tonow_btn);
                    // The toggle keeps its state in the button's selected flag, which the OK
                    // handler reads.
                    tonow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tonow.setSelected(!tonow.isSelected());

                        }
                    });
                    // Both pickers stop 10000000 ms (a little under three hours) past now, so they
                    // end at the current month unless that margin crosses into the next one.
                    startpicker.setMaxDate(System.currentTimeMillis()
                            + 10000000L);
                    endpicker.setMaxDate(System.currentTimeMillis()
                            + 10000000L);

                    // The start picker is preset only from a start above -7000000000000L;
                    // otherwise it keeps its default date.
                    if (startTime > -7000000000000L) {
                        Date start = new Date(startTime);
                        Calendar calendar1 = new GregorianCalendar();
                        calendar1.setTime(start);

                        startpicker.updateDate(calendar1.get(Calendar.YEAR),
                                calendar1.get(Calendar.MONTH),
                                calendar1.get(Calendar.DAY_OF_MONTH));
                    }

                    // The toggle is reset on every opening and turned on only when the stored end
                    // is Long.MIN_VALUE, so it reflects the saved range, not the last dialog.
                    tonow.setSelected(false);
                    if (endTime > -7000000000000L) {
                        Date end = new Date(endTime);
                        Calendar calendar2 = new GregorianCalendar();
                        calendar2.setTime(end);

                        endpicker.updateDate(calendar2.get(Calendar.YEAR),
                                calendar2.get(Calendar.MONTH),
                                calendar2.get(Calendar.DAY_OF_MONTH));
                    } else if (endTime == Long.MIN_VALUE) {
                        tonow.setSelected(true);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            EditWorkExperienceActivity.this);
                    builder.setTitle(
                            getResources().getString(R.string.choose_date))
                            .setView(contentView)
                            .setPositiveButton(getString(R.string.button_ok),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int i) {
                                            // The picked months overwrite startTime and endTime
                                            // before any check, so a rejected range stays in the
                                            // fields until corrected; commitData checks it again.
                                            startTime = EditWorkExperienceActivity
                                                    .getDateFromDatePicker(startpicker);
                                            if (tonow.isSelected()) {
                                                endTime = Long.MIN_VALUE;
                                            } else {
                                                endTime = EditWorkExperienceActivity
                                                        .getDateFromDatePicker(endpicker);
                                            }
                                            // Long.MIN_VALUE is below every start, so the
                                            // until-now case always lands in this branch and is
                                            // told apart from a real end at or before the start.
                                            if (endTime <= startTime) {
                                                if (endTime == Long.MIN_VALUE) {
                                                    // Months below 10 are zero-padded here: March 2019
                                                    // gives getMonth() 2, 2 + 1 = 3, 3 / 10 = 0 < 1, so
                                                    // the text is "2019/03 -" followed by the until-now
                                                    // string.
                                                    durationItem
                                                            .setRightText(startpicker
                                                                    .getYear()
                                                                    + "/"
                                                                    + (((startpicker
                                                                    .getMonth() + 1) / 10) < 1 ? "0"
                                                                    : "")
                                                                    + (startpicker
                                                                    .getMonth() + 1)
                                                                    + " -"
                                                                    + getResources()
                                                                    .getString(
                                                                            R.string.until_now));
                                                    // true lets the dialog close after this click.
                                                    setDialogShowing(
                                                            dialogInterface,
                                                            true);
                                                } else {
                                                    toast.setText(getString(R.string.wrong_duration));
                                                    toast.show();
                                                    // false keeps the dialog open so the range can be
                                                    // corrected after the toast.
                                                    setDialogShowing(
                                                            dialogInterface,
                                                            false);
                                                }
                                            } else {
                                                // Example: start 2018 with month index 4 and end
                                                // 2020 with month index 0 give "2018/5 - 2020/1".
                                                // The dialog is marked closable only when the start
                                                // is above -7000000000000L.
                                                if (startTime > -7000000000000L) {
                                                    durationItem
                                                            .setRightText(startpicker
                                                                    .getYear()
                                                                    + "/"
                                                                    + (startpicker
                                                                    .getMonth() + 1)
                                                                    + " - "
                                                                    + endpicker
                                                                    .getYear()
                                                                    + "/"
                                                                    + (endpicker
                                                                    .getMonth() + 1));
                                                    setDialogShowing(
                                                            dialogInterface,
                                                            true);
                                                }
                                            }
                                        }
                                    })
                            .setNegativeButton(
                                    getResources()
                                            .getText(R.string.cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel restores the closable state that an earlier
                                            // rejected OK may have cleared, so the dialog can be
                                            // dismissed.
                                            setDialogShowing(dialog, true);

                                        }
                                    }).create().show();
                }
            }

        });

        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both save buttons share this guard: the flag is set before commitData, and each
                // validation failure in commitData clears it again.
                if (!AppContext.isClickTooFast()
                        && !committing) {
                    committing = !committing;
                    commitData();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppContext.isClickTooFast()
                        && !committing) {
                    committing = !committing;
                    commitData();
                }

            }
        });
    }

    /**
     * 通过反射设置dialog的mShowing,以手动控制点击按钮后dialog是否关闭
     */
    private void setDialogShowing(final DialogInterface dialogInterface,
                                  boolean closable) {
        try {
            // mShowing is looked up on the direct superclass of the dialog's runtime class, so
            // this works only when that class declares the field; any failure is printed and the
            // dialog then closes as usual.
            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // With false, the dismiss that follows a button click finds the dialog marked as
            // hidden and does nothing, so it stays on screen; true lets that dismiss go through.
            field.set(dialogInterface, closable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 返回DatePicker所选年月当月1日的毫秒值
     */
    public static long getDateFromDatePicker(DatePicker datePicker) {
        // getMonth() is zero-based like Calendar months, so it is passed unchanged; 2021 with
        // month 0 gives 1 January 2021.
        int month = datePicker.getMonth();
        int year = datePicker.getYear();
        // All fields are cleared before set(), so the result is midnight on the 1st of the chosen
        // month, in the default time zone.
        final Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);

        return calendar.getTimeInMillis();
    }

    /**
     * 提交数据的方法
     */
    public void commitData() {
        // The range is rejected when the end is not after the start, unless the end is the
        // until-now marker Long.MIN_VALUE; a start and end in the same month are equal and fail.
        if (endTime <= startTime && endTime != Long.MIN_VALUE) {
            Toast.makeText(this, getString(R.string.wrong_duration),
                    Toast.LENGTH_LONG).show();
            committing = false;
        } else {
            // 校验公司名和职位名的长度及非空.
            String comStr = companyItem.getEditContent();
            String jobStr = jobItem.getEditContent();
            if (comStr != null && comStr.length() > 50) {
                Toast.makeText(this, getResources()
                        .getString(
                                R.string.input_tip_for_save_new_work_exp),
                        Toast.LENGTH_SHORT).show();
                committing = false;
            } else if (jobStr != null && jobStr.length() > 50) {
                Toast.makeText(this, getResources()
                        .getString(R.string.edit_work_job_input_tip),
                        Toast.LENGTH_SHORT).show();
                committing = false;
            } else if (TextUtils.isEmpty(comStr)) {
                Toast.makeText(this, getString(R.string.edit_work_com_not_null_tip),
                        Toast.LENGTH_SHORT).show();
                committing = false;
            } else if (TextUtils.isEmpty(jobStr)) {
                Toast.makeText(this, getString(R.string.edit_work_job_not_null_tip),
                        Toast.LENGTH_SHORT).show();
                committing = false;
            } else {

                // 提交主要的数据.
                String educationDesStr = remarkEdit.getText().toString().trim();
                // A new object is sent rather than the edited one; only a non-empty seqNo is
                // carried over from experience.
                WorkExperience saveEE = new WorkExperience();
                if (!TextUtils.isEmpty(experience.getSeqNo())) {
                    saveEE.setSeqNo(experience.getSeqNo());
                }
                saveEE.setRemark(educationDesStr);
                saveEE.setEndTime(endTime);
                saveEE.setStartTime(startTime);
                saveEE.setJob(
                        new JobProxy(comStr, jobStr, null));
                // From here committing stays true: save clears it only on failure, and on success
                // the activity finishes.
                save(saveEE);
            }
        }
    }

    @Bean
    RetrofitClientManager urlClient;

    /**
     * Runs on a background thread through the subclass's override, so the blocking client calls
     * stay off the UI thread.
     */
    @Background
    protected void save(WorkExperience ee) {
        try {
            WorkExpClient client = urlClient.executeNormal(WorkExpClient.class);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            // Calls add for 303 and update for 304 and returns the server's reply under "result";
            // for any other code the bundle is empty but RESULT_OK is still set.
            if (requestCode == 303) {
                bundle.putSerializable("result", (Serializable) client.addWorkExp(ee));
            } else if (requestCode == 304) {
                bundle.putSerializable("result", (Serializable) client.updateWorkExp(ee));
            }
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            // On failure the flag is cleared so save can be pressed again; no message is shown.
            committing = false;
            e.printStackTrace();
        }
    }

}
