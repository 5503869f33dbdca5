/*
 * Shows one form for adding or editing an education entry (school, major, start and end month,
 * degree and remark) and sends it to a server client. The static launchers put request code 303
 * (add), or 304 (update, with the entry under "eduexp"), into the intent. initView builds the item
 * controllers, then readRequestArgs loads the entry, fillForm shows it and bindListeners wires the
 * dialogs and buttons. The time and degree dialogs write into the startTime, endTime and degree
 * fields. commitData checks those fields together with the text inputs before handing a new entity
 * to save, which runs off the main thread and finishes the activity with the server's result.
 */
package com.zalrotra.bluebean.activity.richcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.richcard.UrlClient.EduExpClient;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.entity.richcard.EducationExperience;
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

/**
 * 创建或修改教育经历页面
 * 传入参数:requestCode(int) eduexp(EducationExperience)
 */
@EActivity(R.layout.activity_build_new_education_experience)
public class BuildNewEducationExperienceActivity extends BaseFragmentActivity {
    private View titleView;
    private View sessionView;
    private TextView titleTextView;
    private Button saveButton;
    private ImageView backView;
    private TextView sessionTitleView;

    private EditText descriptionEdit;
    private Button confirmButton;



    private RelativeLayout degreeLayout;  //学位选择栏
    private String[] degreeNames;


    private ItemModelController schoolItem;   //ItemModelController为自定义的一个控件。这它的基础上，控制学校名称、专业的等的编辑，（内有内容输入）

    private ItemModelController majorItem;
    private ItemModelController timeItem; //控制显示 开学=< 在校时间 <=毕业
    private ItemModelController degreeItem;
    private TextView inSchoolTimeText;   //学业时间
    private ImageView footIcon;
    private int requestCode;
    private EducationExperience experience;//教育实体_实体类

    private long startTime;// 开学时间 开学 毕业 在校，以时间MS的形式显示，然后再MS，经过方法立马转化为 年/月的形式作为字符串显示
    private long endTime;  //结束时间
    private int degree = 0; //学位，0-5这个范围
    private AlertDialog degreeDialog = null;//学位弹出框

    /**
     * Also overwritten by reverseDegree each time it maps a degree, not only by a tap in the
     * degree dialog.
     */
    int selectedDegreeIndex;//所选的学位的索引
    /**
     * Set to true by either save button before commitData runs. Each failed check, and save's
     * catch block, set it back to false, so only a successful save leaves it true before the
     * activity finishes.
     */
    private boolean saving = false;

    /**
     * Filled by the subclass's onCreate before any view is built; save uses it to obtain the
     * EduExpClient.
     */
    @Bean
    RetrofitClientManager urlExecutor;

    /**
     * 增加
     *
     * @param activity
     */
    public static void addNewExperience(Activity activity) {
        // Targets the subclass, which injects urlExecutor and calls initView. The bundle is empty,
        // so readRequestArgs creates a blank entity for code 303.
        Intent intent = new Intent(activity, BuildNewEducationExperienceActivity_.class);
        intent.putExtra("requestCode", 303);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 303);
    }

    /**
     * 更改
     *
     * @param activity
     * @param eduexp   需要修改的教育经历
     */
    public static void updateExperience(Activity activity, EducationExperience eduexp) {
        // The entry travels as a Serializable under "eduexp". Code 304 makes readRequestArgs read
        // it back and makes save call updateEduExp.
        Intent intent = new Intent(activity, BuildNewEducationExperienceActivity_.class);
        intent.putExtra("requestCode", 304);
        Bundle bundle = new Bundle();
        bundle.putSerializable("eduexp", eduexp);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 304);
    }

    /**
     * Runs once the content view is set. The controllers and text views must exist before
     * readRequestArgs and fillForm use them, and bindListeners needs all of them. A constructor
     * exception is only printed, leaving that controller field null.
     */
    @AfterViews
    public void initView() {

        titleView = findViewById(R.id.title);
        sessionView = findViewById(R.id.id_session);
        titleTextView = (TextView) titleView.findViewById(R.id.top_title_textView1);
        saveButton = (Button) titleView.findViewById(R.id.right_top_imageView1);
        backView = (ImageView) titleView.findViewById(R.id.back_top_imageView1);
        sessionTitleView = (TextView) sessionView.findViewById(R.id.id_session_title_tv);
        final View schoolNameItem = sessionView.findViewById(R.id.item1); //学校名称
        final View majorItem = sessionView.findViewById(R.id.item2); // 专业
        final View inSchoolTime = sessionView.findViewById(R.id.item3);// 开学 在校时间 毕业
        final View chooseDegree = sessionView.findViewById(R.id.degree_item);//学位
        // Same view as chooseDegree, cast so that it can be made visible explicitly here.
        degreeLayout = (RelativeLayout) sessionView.findViewById(R.id.degree_item);//学位View
        degreeLayout.setVisibility(View.VISIBLE);
        // The list order runs opposite to the degree code: index 0 is degree 5 and index 5 is
        // degree 0, as reverseDegree and transToDegree map them.
        degreeNames = getResources().getStringArray(R.array.degree_list);
        try {
            schoolItem = new ItemModelController(schoolNameItem, 10);
            schoolItem.getEditText();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            this.majorItem = new ItemModelController(majorItem, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            timeItem = new ItemModelController(inSchoolTime, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            degreeItem = new ItemModelController(chooseDegree, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //美化条目，给在校时间添加一个图标
        inSchoolTimeText = (TextView) inSchoolTime.findViewById(R.id.id_model_line_beforeiv_tx2);
        footIcon = (ImageView) inSchoolTime.findViewById(R.id.id_model_line_foot_iv);

        descriptionEdit = (EditText) findViewById(R.id.id_edu_discript_et);
        confirmButton = (Button) findViewById(R.id.confirm_button);

        titleTextView.setText(getResources().getText(R.string.build_new_edu_exp_title));
        saveButton.setText(getResources().getText(R.string.button_save));
        sessionTitleView.setText(getResources().getText(R.string.build_new_edu_exp_session_title));


        schoolItem.setTitle(getResources().getString(R.string.build_new_edu_exp_school_name));
        this.majorItem.setTitle(getResources().getString(R.string.build_new_edu_exp_master_name));
        timeItem.setTitle(getResources().getString(R.string.build_new_edu_exp_school_time));
        degreeItem.setTitle(getResources().getString(R.string.build_new_edu_exp_degree));
        footIcon.setVisibility(View.VISIBLE);
        timeItem.setRightTextColor(this);
        degreeItem.setRightTextColor(this);
        /**
         * 读取传入的参数
         */
        readRequestArgs();
        // For code 304 with no usable entry, finish() has already been called and experience is
        // null, so fillForm does nothing. Any request code other than 303 or 304 also leaves
        // experience null.
        fillForm(experience);
        bindListeners();
    }

    private void readRequestArgs() {

        // Defaults to 0 when absent, which matches neither branch.
        requestCode = getIntent().getIntExtra("requestCode", 0);
        if (requestCode == 304) {
            //修改

            experience = null;
            try {
                // getExtras() or the cast can throw. Either way the finally block still sees
                // experience as null, shows a toast and finishes.
                Serializable bean = getIntent().getExtras().getSerializable("eduexp");
                experience = (EducationExperience) bean;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (experience == null) {
                    Toast.makeText(this, "debug:empty", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

        } else if (requestCode == 303) {
            //新建
            experience = new EducationExperience();
        }
    }

    /**
     * 用将实体类中的信息 填入页面的教育经历表
     *
     * @param e2 带需要填充的实体类
     */

    private void fillForm(EducationExperience e2) {
        // A null entry leaves the form and the time and degree fields unchanged.
        if (e2 != null) {
            schoolItem.setEditContent(e2.getSchool());  //重点---填入学校名称
            majorItem.setEditContent(e2.getMajor());    //专业
            // Times at or below -7000000000000 count as unset, and an end of Long.MIN_VALUE means
            // "until now". The range text is shown only when the start is set and the end is
            // either set or open.
            if (e2.getStartTime() > -7000000000000l && (e2.getEndTime() > -7000000000000l || e2.getEndTime() == Long.MIN_VALUE)) {
                //重点---时间格式的转化，从MS到 年- 月- /年- 月
                timeItem.setRightText(DateUtils.startAndEndYM(e2.getStartTime(), e2.getEndTime(), BuildNewEducationExperienceActivity.this));
            }
            // reverseDegree also stores the index in selectedDegreeIndex; a degree outside 0..5
            // falls back to index 0.
            degreeItem.setRightText(degreeNames[reverseDegree(e2.getDegree())]);

            // The dialogs change these fields, not the entity, and commitData saves these fields.
            startTime = e2.getStartTime();
            endTime = e2.getEndTime();
            degree = e2.getDegree();
            descriptionEdit.setText(e2.getRemark());
        }
    }

    /**
     * 给各个项目绑定回调函数
     */
    private void bindListeners() {
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns once the text passes 200 characters. The text is not cut; commitData
                // later rejects a trimmed remark longer than 200.
                if (s.toString().length() > 200) {
                    Toast.makeText(BuildNewEducationExperienceActivity.this, getResources().getText(R.string.edit_edu_decript_tip), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //时间选择的监听和控制
        timeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that AppContext.isClickTooFast reports as too quick are ignored, here and
                // on the other buttons.
                if (!AppContext.isClickTooFast()) {
                    View contentView = LayoutInflater.from(BuildNewEducationExperienceActivity.this).inflate(R.layout.double_datepicker, null);
                    final DatePicker startpicker = (DatePicker) contentView.findViewById(R.id.date_picker_start);
                    //获取datePicker中的DayOfMonth，并设置为不可见
                    int dayIdLeft = startpicker.getContext().getResources().getIdentifier("android:id/day", null, null);
                    View dayleft = startpicker.findViewById(dayIdLeft);
                    dayleft.setVisibility(View.GONE);

                    final DatePicker endpicker = (DatePicker) contentView.findViewById(R.id.date_picker_end);
                    //获取datePicker中的DayOfMonth，并设置为不可见
                    int dayIdRight = endpicker.getContext().getResources().getIdentifier("android:id/day", null, null);
                    View dayright = endpicker.findViewById(dayIdRight);
                    dayright.setVisibility(View.GONE);
                    final Button tonow = (Button) contentView.findViewById(R.id.tonow_btn);
                    tonow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The selected state of this button is the "until now" flag read when
                            // OK is pressed.
                            tonow.setSelected(!tonow.isSelected());
                        }
                    });
                    // The limit is 10,000,000 ms (about 2.8 hours) past now, so the current month
                    // stays selectable.
                    startpicker.setMaxDate(System.currentTimeMillis() + 10000000l);
                    endpicker.setMaxDate(System.currentTimeMillis() + 10000000l);
                    // The picker moves only when a start time is set; otherwise it keeps its
                    // default date.
                    if (startTime > -7000000000000l) {
                        Date begin = new Date(startTime);
                        Calendar beginCal = new GregorianCalendar();
                        beginCal.setTime(begin);
                        startpicker.updateDate(beginCal.get(Calendar.YEAR), beginCal.get(Calendar.MONTH), beginCal.get(Calendar.DATE));
                    }

                    // Reset each time the dialog opens, then selected again below if the stored
                    // end is Long.MIN_VALUE.
                    tonow.setSelected(false);

                    if (BuildNewEducationExperienceActivity.this.endTime > -7000000000000l) {

                        Date end = new Date(BuildNewEducationExperienceActivity.this.endTime);
                        Calendar endCal = new GregorianCalendar();
                        endCal.setTime(end);
                        endpicker.updateDate(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DATE));
                    } else if (BuildNewEducationExperienceActivity.this.endTime == Long.MIN_VALUE) {
                        tonow.setSelected(true);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(BuildNewEducationExperienceActivity.this);
                    builder.setTitle(getString(R.string.choose_date)).setView(contentView).setPositiveButton(getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                // Writes the chosen months into startTime and endTime before any
                                // check, so a rejected range stays in the fields; commitData
                                // checks the pair again.
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //通过selected属性判断是否使用当前时间
                                    startTime = getDateFromDatePicker(startpicker);
                                    if (tonow.isSelected()) {
                                        endTime = Long.MIN_VALUE;
                                    } else {
                                        endTime = getDateFromDatePicker(endpicker);
                                    }
                                    // Long.MIN_VALUE is below any start, so the open-ended case
                                    // also enters this branch and is split out first. Example:
                                    // start and end both in March of one year give equal values
                                    // and take the error path.
                                    if (endTime <= startTime) {
                                        // The open-ended label zero-pads months below 10, so month
                                        // index 2 shows as "03".
                                        if (endTime == Long.MIN_VALUE) {
                                            //如果现在毕业，则到现在在校时间。结束是当前系统时间
                                            timeItem.setRightText(startpicker.getYear() + "/" + ((startpicker.getMonth() + 1) / 10 < 1 ? "0" : "") + (startpicker.getMonth() + 1) + " -" + getResources().getString(R.string.until_now));
                                            setDialogShowing(dialogInterface, true);
                                        } else {
                                            //在校时间错误
                                            toast.setText(getString(R.string.wrong_duration));
                                            toast.show();
                                            setDialogShowing(dialogInterface, false);
                                        }
                                    } else if (startTime > -7000000000000l) {

                                        // Months here are shown without padding, for example
                                        // "2015/9 - 2019/6". When the start is unset, neither
                                        // branch updates the label.
                                        timeItem.setRightText(startpicker.getYear() + "/" + (startpicker.getMonth() + 1) + " - " + endpicker.getYear() + "/" + (endpicker.getMonth() + 1));
                                        setDialogShowing(dialogInterface, true);
                                    }

                                }
                            }).setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //通过setDialogShowing方法来控制dialogue的关闭
                                    setDialogShowing(dialog, true);
                                }
                            }
                    );
                    builder.create().show();
                }
            }
        });
        degreeItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppContext.isClickTooFast()) {
                    // Preselects the row for the current degree; reverseDegree also stores that
                    // row in selectedDegreeIndex.
                    AlertDialog.Builder builder = new AlertDialog.Builder(BuildNewEducationExperienceActivity.this);
                    builder.setTitle(getString(R.string.choose_degree))
                            .setSingleChoiceItems(degreeNames, reverseDegree(degree),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // A tap saves the choice at once and closes the
                                            // dialog, since there is no OK button. degreeDialog is
                                            // assigned before show(), so it is set before any tap.
                                            selectedDegreeIndex = which;
                                            degree = transToDegree(selectedDegreeIndex);
                                            degreeItem.setRightText(degreeNames[selectedDegreeIndex]);
                                            if (degreeDialog.isShowing()) {
                                                degreeDialog.dismiss();
                                            }
                                        }
                                    }
                            );
                    degreeDialog = builder.create();
                    degreeDialog.setCanceledOnTouchOutside(true);
                    degreeDialog.show();
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BuildNewEducationExperienceActivity.this.finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppContext.isClickTooFast()) {
                    if (!saving) {
                        // Flips to true before commitData, so a second tap is ignored until a
                        // check or the request fails and clears the flag.
                        saving = !saving;
                        commitData();
                    }
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppContext.isClickTooFast()) {
                    if (!saving) {
                        // Same guard as the title save button; both buttons share the saving flag.
                        saving = !saving;
                        commitData();
                    }
                }
            }
        });
    }

    /**
     * Sets the field mShowing, declared on the dialog's superclass, through reflection. Any
     * failure in the lookup or the write is printed and ignored.
     */
    private void setDialogShowing(DialogInterface dialog, boolean showing) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            // 通过mShowing变量控制点击按钮后对话框是否关闭
            field.set(dialog, showing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The day is always 1 and the month is zero-based, and all other fields are cleared, so the
     * result is midnight on the 1st. Two pickers on the same year and month therefore return equal
     * values, which callers treat as an invalid range.
     */
    public static long getDateFromDatePicker(DatePicker datePicker) {
        int day = 1;
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    //保存输入信息
    public void commitData() {

        // An end at or before the start is refused unless it is Long.MIN_VALUE ("until now"). Two
        // equal times that were never set fail this check as well.
        if (this.endTime <= this.startTime && this.endTime != Long.MIN_VALUE) {
            Toast.makeText(this, getString(R.string.wrong_duration), Toast.LENGTH_LONG).show();
            saving = false;
        } else {
            String school = schoolItem.getEditContent();
            String major = majorItem.getEditContent();
            // Length limits are checked before emptiness, so a 51-character school is reported as
            // too long. A null value passes the length check and is then caught as empty.
            if (null != school && (school.length() > 50)) {
                Toast.makeText(this, getResources().getString(R.string.input_tip), Toast.LENGTH_SHORT).show();
                saving = false;
            } else if (null != major && (major.length() > 50)) {   //添加专业进行数据校验
                Toast.makeText(this, getResources().getString(R.string.input_tip), Toast.LENGTH_SHORT).show();
                saving = false;
            } else if (TextUtils.isEmpty(school)) {
                Toast.makeText(this, getString(R.string.no_empty_eduexp), Toast.LENGTH_SHORT).show();
                saving = false;
            } else if (TextUtils.isEmpty(major)) {
                Toast.makeText(this, getString(R.string.no_empty_major), Toast.LENGTH_SHORT).show();
                saving = false;
            } else {
                // The remark is trimmed before its 200-character limit is checked, so surrounding
                // spaces do not count.
                String discription = descriptionEdit.getText().toString().trim();
                if (discription != null && discription.length() > 200) {
                    Toast.makeText(this, getString(R.string.edit_edu_decript_tip), Toast.LENGTH_SHORT).show();
                    saving = false;
                } else {
                    // A fresh entity is built rather than changing experience, so a failed request
                    // leaves the loaded entry as it was. Only seqNo is carried over, and only when
                    // it is non-empty.
                    EducationExperience saveEE = new EducationExperience();
                    if (!TextUtils.isEmpty(experience.getSeqNo())) {
                        saveEE.setSeqNo(experience.getSeqNo());
                    }
                    saveEE.setDegree(degree);
                    saveEE.setRemark(discription);
                    saveEE.setEndTime(endTime);
                    saveEE.setStartTime(startTime);
                    saveEE.setMajor(major);
                    saveEE.setSchool(school);

                    // save returns at once, and saving stays true while the request runs.
                    save(saveEE);
                }
            }
        }
    }

    /**
     * 保存，实际操作在后台线程上进行
     *
     * @param ee
     */
    @Background
    protected void save(EducationExperience ee) {
        // Runs off the main thread. The server's returned object is cast to Serializable and sent
        // back under "result" with RESULT_OK; for any other request code the bundle is empty. Any
        // exception, including a failed cast, clears saving and leaves the activity open for
        // another try.
        try {
            EduExpClient eduExpClient = urlExecutor.executeNormal(EduExpClient.class);
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            if (requestCode == 303) {
                bundle.putSerializable("result", (Serializable) eduExpClient.addEduExp(ee));
            } else if (requestCode == 304) {
                bundle.putSerializable("result", (Serializable) eduExpClient.updateEduExp(ee));
            }
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            saving = false;
            e.printStackTrace();
        }
    }

    /**
     * Maps a degree code 0..5 to list index 5 - degree, so degree 1 gives index 4; any other value
     * gives 0. It also stores the result in selectedDegreeIndex.
     */
    public int reverseDegree(int degree) {
        int pos = 0;
        switch (degree) {
            case 5:
                pos = 0;
                break;
            case 4:
                pos = 1;
                break;
            case 3:
                pos = 2;
                break;
            case 2:
                pos = 3;
                break;
            case 1:
                pos = 4;
                break;
            case 0:
                pos = 5;
                break;

            default:
                break;
        }
        selectedDegreeIndex = pos;
        return pos;
    }

    /**
     * Inverse of reverseDegree: index 2 gives degree 3, and an index outside 0..5 gives degree 0.
     */
    public int transToDegree(int pos) {
        int degree = 0;
        switch (pos) {
            case 0:
                degree = 5;
                break;
            case 1:
                degree = 4;
                break;
            case 2:
                degree = 3;
                break;
            case 3:
                degree = 2;
                break;
            case 4:
                degree = 1;
                break;
            case 5:
                degree = 0;
                break;

            default:
                break;
        }
        return degree;
    }

}
