/*
 * Edits one contact's nickname or remark in a small dialog-style screen and returns the saved text
 * to the caller. The two static launchers start the activity for a result and put the current
 * text, the contact id and a mode code into the intent extras. The lifecycle hooks then read those
 * extras, prefill the editor and set the title. When the user confirms, downloadApk either closes
 * without a request or sends a JSON PUT for the chosen mode. On success it hands the saved text
 * back under the "result" extra.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseActivity;
import com.zalrotra.bluebean.entity.NickName;
import com.zalrotra.bluebean.entity.Remarks;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;

public class RemarkActivity extends TopBackBaseActivity {

    private ImageView closeButton, confirmButton;
    private EditText editText;
    /**
     * Original text as it appears in the editor after the length filter. The confirm handler
     * compares the typed text with it to decide whether anything changed.
     */
    private String content;
    /**
     * Contact id appended to the request path. It stays null if the "cid" extra is absent.
     */
    private String contactId;
    /**
     * True when the launcher used request code 0x22, which selects the nickname endpoint.
     * Otherwise the remark endpoint is used.
     */
    private boolean nickNameMode = false;
    private TextView titleView;


    /**
     * Does nothing unless the contact has a non-empty id. A null nickname, or an exception while
     * reading it, prefills the editor with an empty string.
     */
    public static void editNickName(Activity ac, NContactProxy c) {
        if (c != null && c.getContactId() != null && !c.getContactId().isEmpty()) {
            String oldnickname = null;
            try {
                oldnickname = c.getNickName();
                if (oldnickname == null)
                    oldnickname = "";
            } catch (Exception e) {
                e.printStackTrace();
                if (oldnickname == null)
                    oldnickname = "";
            }

            Intent ie = new Intent(ac, RemarkActivity.class);
            ie.putExtra("content", oldnickname);
            ie.putExtra("cid", c.getContactId());
            // The same code goes into the extras, so the activity can tell which mode it is in. It
            // is also the request code, so the caller's onActivityResult receives 0x22 for
            // nicknames.
            ie.putExtra("requestcode", 0x22);
            ac.startActivityForResult(ie, 0x22);
        }
    }

    /**
     * Same flow as editNickName but reads the remark from the contact profile and uses 0x10. If
     * getProfile() throws, for example on a null profile, the editor starts empty.
     */
    public static void editRemark(Activity ac, NContactProxy c) {
        if (c != null && c.getContactId() != null && !c.getContactId().isEmpty()) {
            String oldname = null;
            try {
                oldname = c.getProfile().getRemarks();
                if (oldname == null)
                    oldname = "";
            } catch (Exception e) {
                e.printStackTrace();
                if (oldname == null)
                    oldname = "";
            }

            Intent ie = new Intent(ac, RemarkActivity.class);
            ie.putExtra("content", oldname);
            ie.putExtra("cid", c.getContactId());
            ie.putExtra("requestcode", 0x10);
            ac.startActivityForResult(ie, 0x10);
        }
    }

    @Override
    protected void initData() {
        setContentView(R.layout.alpha_remark_dialog);
    }

    @Override
    protected void bindTopBar() {


    }

    @Override
    protected void initBodyViews() {
        closeButton = (ImageView) findViewById(R.id.btn_close);
        confirmButton = (ImageView) findViewById(R.id.btn_confirm);
        editText = (EditText) findViewById(R.id.edit_text);
        titleView = (TextView) findViewById(R.id.title_dialog_text);
    }

    @Override
    protected void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Passes the raw, untrimmed text. Trimming happens inside downloadApk only after
                // the unchanged check.
                downloadApk(editText.getText().toString());
            }
        });
    }

    @Override
    protected void initFragments() {
        // Any code other than 0x22, including a missing extra (default 0), means remark mode.
        nickNameMode = (getIntent().getIntExtra("requestcode", 0) == 0x22);
        // Caps input at 20 characters. The filter is set before afterInit calls setText, so the
        // prefilled text is cut to fit as well.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        // A null extra is turned into an empty string in the finally block, so later comparisons
        // never see null.
        try {
            content = getIntent().getStringExtra("content");
        } catch (Exception e) {
            content = "";
        } finally {
            if (content == null)
                content = "";
        }
        try {
            contactId = getIntent().getStringExtra("cid");
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void afterInit() {
        editText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // setText runs through the 20-character filter, and content is re-read from the editor.
        // Example: a 25-character stored remark shows as its first 20 characters, and content
        // holds those same 20. Confirming without edits then counts as unchanged and closes
        // without a request.
        editText.setText(content);
        content = editText.getText().toString();

        if (nickNameMode) {
            titleView.setText(getString(R.string.remark_name));
        } else {
            titleView.setText(getString(R.string.L_remark_title));
        }
    }

    // Sends the edited nickname or remark to the server, or just closes if nothing changed.
    private void downloadApk(String str) {

        // Text equal to the original closes the screen with no result set, so the caller gets
        // RESULT_CANCELED.
        if (str == null || str.equals(content)) {
            finish();
        } else {
            // Trims the text, then collapses runs of two or more newlines into one. Example: "
            // a\n\n\nb " becomes "a\nb".
            String temp = editText.getText().toString().trim().replaceAll("\n\n+", "\n");
            if (temp == null)
                temp = "";
            // temp is reassigned above, so the anonymous handlers need this final copy to capture
            // it.
            final String tempcopy = temp;
            if (nickNameMode) {
                NickName nick = new NickName(temp);
                HttpManager.getInstance(this).putJson(RemarkActivity.this, "https://mobile.service.example:9443/mybiz/contacts/MBUpdateContactNickName/" + contactId, nick, new ResponseHandler(ResultBean.class) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog(getString(R.string.HSTR_HOLDING), RemarkActivity.this);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        ResultBean rb = (ResultBean) obj;
                        // Code 0 is the only success case. The cleaned text is returned and the
                        // screen closes.
                        if (rb.getCode() == 0) {
                            closeLoadingDialog();
                            Intent result = new Intent();
                            result.putExtra("result", tempcopy);
                            setResult(Activity.RESULT_OK, result);
                            finish();
                        } else {
                            // Appending "" turns the reason into a String, so a null reason shows
                            // as the text "null". The screen stays open so the user can retry.
                            Toast.makeText(getApplicationContext(), rb.getErrorreason() + "", Toast.LENGTH_LONG).show();
                            closeLoadingDialog();
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        super.onFail(obj);
                        // The failure object is cast to AppException, so the HTTP layer must
                        // deliver that type here. The loading dialog is closed on every outcome.
                        handleExpection((AppException) obj);
                        closeLoadingDialog();
                    }

                });
            } else {
                // Remark mode sends a Remarks body built through its setter, while nickname mode
                // passes the text to the NickName constructor. Both use the same response
                // handling.
                Remarks rm = new Remarks();
                rm.setRemarks(temp);
                HttpManager manager = HttpManager.getInstance(this);
                manager.putJson(RemarkActivity.this, "https://mobile.service.example:9443/mybiz/contacts/MBUpdateContactRemarks/" + contactId, rm, new ResponseHandler(ResultBean.class) {


                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog(getString(R.string.HSTR_HOLDING), RemarkActivity.this);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        ResultBean rb = (ResultBean) obj;
                        if (rb.getCode() == 0) {
                            closeLoadingDialog();
                            Intent result = new Intent();
                            result.putExtra("result", tempcopy);
                            setResult(Activity.RESULT_OK, result);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), rb.getErrorreason() + "", Toast.LENGTH_LONG).show();
                            closeLoadingDialog();
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        super.onFail(obj);
                        handleExpection((AppException) obj);
                        closeLoadingDialog();
                    }

                });
            }
        }
    }
}
