/*
 * Shows a dialog-styled screen where the user types a report about the item whose id arrives as
 * the wid intent extra, then sends it as JSON. The base activity's setup hooks set the layout,
 * look up the buttons, the text field and the title, and attach click handlers. Close finishes the
 * screen and confirm submits. While the request runs a loading dialog is shown, and the screen
 * closes on a zero result code.
 */
package com.zalrotra.bluebean.activity.field;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseActivity;
import com.zalrotra.bluebean.entity.ReportBean;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;

/**
 * 举报 Activity
 */
public class ReportActivity extends TopBackBaseActivity {
	private EditText editText;

	private ImageView closeButton;

	private ImageView confirmButton;

	private TextView titleView;

	/**
	 * Read from the wid extra. It is null when the extra is absent and is sent as it is.
	 */
	private String whatsupId;

	@Override
	protected void initData() {
		setContentView(R.layout.alpha_remark_dialog);
	}

	@Override
	protected void bindTopBar() {
	}

	@Override
	protected void initBodyViews() {
		// These lookups only find views once the layout from initData has been set.
		closeButton = (ImageView) findViewById(R.id.btn_close);
		confirmButton = (ImageView) findViewById(R.id.btn_confirm);
		editText = (EditText) findViewById(R.id.edit_text);
		titleView = (TextView) findViewById(R.id.title_dialog_text);
	}

	@Override
	protected void bindListeners() {
		// bindListeners needs closeButton and confirmButton to be set already by initBodyViews.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitReport();
			}
		});
	}

	@Override
	protected void initFragments() {
		titleView.setText(getResources().getString(R.string.report));
		whatsupId = getIntent().getStringExtra("wid");
		if (whatsupId != null && whatsupId.isEmpty()) {
		    
		}
	}
	@Override
	protected void afterInit() {
		editText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	/**
	 * 提交举报内容
	 */
	private void submitReport() {
		String content = editText.getText().toString();
		// Empty input closes the screen without sending anything.
		if (content == null || content.isEmpty()) {
			finish();
			return;
		}
		String temp = editText.getText().toString();
		if (temp == null) {
			temp = "";
		}
		ReportBean rpb = new ReportBean(temp, whatsupId);

		HttpManager.getInstance(this).postJson(this, "https://mobile.app.example:9443/mybiz/whatsups/MBReportWhatsUp",
				JsonUtils.creatJsonString(rpb), new ResponseHandler(ResultBean.class) {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog(getString(R.string.HSTR_HOLDING), ReportActivity.this);
					}
					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);
						ResultBean rb = (ResultBean) result;
						// Code 0 shows a confirmation and closes the screen. Any other code keeps
						// the screen open and shows the error reason, which prints as null when it
						// is absent.
						if (rb.getCode() == 0) {
							Toast.makeText(ReportActivity.this, "已提交", Toast.LENGTH_LONG).show();
							finish();
						} else {
							Toast.makeText(ReportActivity.this, "" + rb.getErrorreason(), Toast.LENGTH_LONG).show();

						}
					}

					@Override
					public void onFail(Object error) {
						super.onFail(error);
						handleExpection((AppException) error);
					}

					@Override
					public void onEnd() {
						super.onEnd();
						closeLoadingDialog();
					}
				});
	}
}
