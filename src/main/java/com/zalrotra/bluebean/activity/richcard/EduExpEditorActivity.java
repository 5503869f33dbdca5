/*
 * Activity form for one education entry: school, major, a month range and a remark. Two static
 * starters launch the subclass with request code 24 for a new entry or 48 for an existing entry
 * passed under "eduexp". onCreate binds the views, reads the intent, fills the form and wires the
 * range dialog, in that order. The dialog writes the chosen months into the time row as text.
 */
package com.zalrotra.bluebean.activity.richcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.zalrotra.bluebean.entity.richcard.EducationExperience;
import com.zalrotra.bluebean.utils.DateUtils;

import java.io.Serializable;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;

/**
 * 用于新建和编辑教育经历
 *
 */
@Deprecated
@EActivity(R.layout.activity_build_new_education_experience)
public class EduExpEditorActivity extends BaseFragmentActivity implements View.OnClickListener
{
	/**
	 * 24 for a new entry, 48 for an edit, 0 when the extra is missing.
	 */
	private int requestCode;
	private View titleBar;
	private View sessionView;
	private TextView topTitleView;
	private Button rightTopButton;
	private ImageView backImageView;
	private TextView sessionTitleView;
	private ItemModelController schoolItem;
	private ItemModelController majorItem;
	private ItemModelController timeItem;
	private ImageView footLineImage;
	private EditText remarkEdit;
	private Button confirmButton;
	private EducationExperience experience;

	public static void startActivityForAddNewEduExp(Activity activity)
	{
		Intent intent = new Intent(activity, EduExpEditorActivity_.class);
		// The extra and the request code must match, because loadIntentData reads the extra to
		// pick the mode.
		intent.putExtra("requestCode", 24);
		// With SINGLE_TOP, an instance already on top of the task receives the intent through
		// onNewIntent instead of a new one starting.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivityForResult(intent, 24);
	}

	public static void startActivityForEditEduExp(Activity activity, EducationExperience eduexp)
	{
		// A null entry only raises a toast here; the activity is still started and closes itself
		// in loadIntentData.
		if (eduexp == null)
		{
			Toast.makeText(activity, "debug:empty", Toast.LENGTH_LONG).show();
		}
		Intent intent = new Intent(activity, EduExpEditorActivity_.class);
		intent.putExtra("requestCode", 48);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();
		bundle.putSerializable("eduexp", eduexp);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 48);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// fillForm needs both the bound rows from initView and the entry from loadIntentData, so
		// this order must stay.
		initView();
		loadIntentData();
		fillForm(experience);
		bindListeners();

	}

	/**
	 * 获取intent参数并加以判断是新建还是更新.
	 * <p/>
	 * 变量experience有可能为空
	 */

	private void loadIntentData()
	{
		requestCode = getIntent().getIntExtra("requestCode", 0);
		if (requestCode == 48)
		{
			experience = null;
			try
			{
				experience = (EducationExperience) (getIntent().getExtras().getSerializable("eduexp"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// A missing or wrong-typed entry closes the activity; finish() does not stop
				// onCreate, so fillForm then gets null and fills nothing.
				if (experience == null)
				{
					Toast.makeText(this, "debug:empty", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}
		else if (requestCode == 24)
		{
			// A new entry keeps experience null, so fillForm fills nothing.
			experience = null;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			default:
				break;
		}
	}

	// 初始化绑定控件
	public void initView()
	{

		titleBar = findViewById(R.id.title);
		sessionView = findViewById(R.id.id_session);

		topTitleView = (TextView) titleBar.findViewById(R.id.top_title_textView1);
		rightTopButton = (Button) titleBar.findViewById(R.id.right_top_imageView1);
		backImageView = (ImageView) titleBar.findViewById(R.id.back_top_imageView1);

		sessionTitleView = (TextView) sessionView.findViewById(R.id.id_session_title_tv);

		View item1 = sessionView.findViewById(R.id.item1);
		View item2 = sessionView.findViewById(R.id.item2);
		View item3 = sessionView.findViewById(R.id.item3);

		try
		{
			schoolItem = new ItemModelController(item1, 10);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			this.majorItem = new ItemModelController(item2, 10);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// Each row controller is built in its own try, so one failure is printed without
			// stopping the other rows.
			this.timeItem = new ItemModelController(item3, 20);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		footLineImage = (ImageView) item3.findViewById(R.id.id_model_line_foot_iv);

		remarkEdit = (EditText) findViewById(R.id.id_edu_discript_et);
		confirmButton = (Button) findViewById(R.id.confirm_button);

		topTitleView.setText(getResources().getText(R.string.build_new_edu_exp_title));
		rightTopButton.setText(getResources().getText(R.string.button_save));
		sessionTitleView.setText(getResources().getText(R.string.build_new_edu_exp_session_title));
		schoolItem.setTitle(getResources().getString(R.string.build_new_edu_exp_school_name));
		majorItem.setTitle(getResources().getString(R.string.build_new_edu_exp_master_name));
		timeItem.setTitle(getResources().getString(R.string.build_new_edu_exp_school_time));
		footLineImage.setVisibility(View.VISIBLE);

	}

	/**
	 * 编辑新建教育经历的时候进行表单填充的方法.
	 * <p/>
	 * experience可为空
	 */
	private void fillForm(EducationExperience eduexp)
	{
		if (eduexp != null)
		{
			schoolItem.setEditContent(eduexp.getSchool());
			majorItem.setEditContent(eduexp.getMajor());
			// DateUtils renders the stored times into the time row's edit field, the same field
			// the dialog later overwrites.
			timeItem.setEditContent(DateUtils.startAndEndDateToStr(eduexp.getStartTime(), eduexp.getEndTime(), this));
			remarkEdit.setText(eduexp.getRemark());
		}
	}

	/**
	 * 确定某些具体的监听器行为.
	 */
	private void bindListeners()
	{

		// The dialog reuses the double_datepicker layout; only its OK button acts, and Cancel just
		// closes it.
		timeItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LayoutInflater factory = LayoutInflater.from(EduExpEditorActivity.this);
				View v2 = factory.inflate(R.layout.double_datepicker, null);
				final DatePicker startpicker = (DatePicker) v2.findViewById(R.id.date_picker_start);
				// the two lines will hide the day field of the datepicker
				int res = startpicker.getContext().getResources().getIdentifier("android:id/day", null, null);
				final View dayleft = startpicker.findViewById(res);
				dayleft.setVisibility(View.GONE);

				DatePicker endpicker = (DatePicker) v2.findViewById(R.id.date_picker_end);
				int res2 = startpicker.getContext().getResources().getIdentifier("android:id/day", null, null);
				View dayright = endpicker.findViewById(res2);
				dayright.setVisibility(View.GONE);

				AlertDialog.Builder builder = new AlertDialog.Builder(EduExpEditorActivity.this);
				builder.setTitle(getString(R.string.choose_date)).setView(v2)
						.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								// The chosen range is written to the item's edit content, e.g.
								// "2019/3~2020/11". Start and end are not compared, and no times
								// are stored.
								timeItem.setEditContent(startpicker.getYear() + "/" + (startpicker.getMonth() + 1) + "~"
										+ endpicker.getYear() + "/" + (endpicker.getMonth() + 1));
							}
						}).setNegativeButton(getString(R.string.cancel), null).create().show();

			}
		});
	}

	@Background(id = "update")
	public void updateEduExp()
	{
	}

	@Background(id = "add")
	public void addEduExp()
	{

	}

}
