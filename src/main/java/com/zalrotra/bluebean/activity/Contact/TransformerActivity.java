package com.zalrotra.bluebean.activity.Contact;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.cache.document.ContactCache;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.clash.ComContactProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.rest.service.CustomContactRestClient;
import com.zalrotra.bluebean.rest.service.RestService;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;

import java.io.Serializable;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * Shows a company contact: photo, name, job and company on top, and below them the phone, email,
 * remark and profile rows of ContactInfoAdapter, whose phone and email rows call, text and mail.
 * ContactLauncher starts it with "url" (plus "post" and "bean" for a POST), or with a
 * ComContactProxy under "contactproxy". With a url, the contact cached under that url is shown at
 * once and then refreshed from the server; a passed contact is only shown.
 */
@EActivity
public class TransformerActivity extends BaseFragmentActivity {

    @Bean(RestService.class)
    RestService restService;

    private String contactUrl;
    private boolean isPost;
    private Serializable beanData;
    /**
     * The shown contact. ComContactProxy input is turned into this type, which is what the adapter
     * and the contact REST client use.
     */
    private NContactProxy contact;

    private ImageView photoView;
    private TextView nameText;
    private TextView jobText;
    private TextView companyText;
    private ContactInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transformer);
        ImageView backBtn = (ImageView) findViewById(R.id.title_option_btn);
        backBtn.setImageResource(R.drawable.new_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titletext)).setText(getString(R.string.contact_detail));
        photoView = (ImageView) findViewById(R.id.biz_photo);
        nameText = (TextView) findViewById(R.id.nametext);
        jobText = (TextView) findViewById(R.id.jobtext);
        companyText = (TextView) findViewById(R.id.companytext);
        adapter = new ContactInfoAdapter(this);
        ((ListView) findViewById(R.id.detaillist)).setAdapter(adapter);

        ComContactProxy comContact = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            contactUrl = extras.getString("url");
            isPost = extras.getBoolean("post", false);
            beanData = extras.getSerializable("bean");
            comContact = (ComContactProxy) extras.getSerializable("contactproxy");
        }
        if (contactUrl != null) {
            // Callers such as TimelineAdapter cache the contact under the url before opening this.
            comContact = ContactCache.getComContactProxy(getDatabase(), contactUrl);
        }
        if (comContact != null) {
            contact = NContactProxy.ChangeComCom(comContact);
        }
        if (contactUrl != null) {
            setComData(false);
            updateComContactProxy(contactUrl);
        } else {
            setComData(true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push2_right_out);
    }

    @UiThread
    public void isLoading() {
        showLoadingDialog(getString(R.string.HSTR_HOLDING), this);
    }

    @UiThread
    public void stopLoading(boolean nonet) {
        closeLoadingDialog();
        if (nonet) {
            Toast.makeText(this, getString(R.string.please_retry), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the current contact. With no contact, finish true closes the screen (nothing left to
     * wait for) and false keeps it open for the running fetch.
     */
    @UiThread
    public void setComData(boolean finish) {
        if (contact == null) {
            if (finish) {
                finish();
            }
            return;
        }
        adapter.initData(contact);
        Profile profile = contact.getProfile();
        nameText.setText(Profile.giveName(profile));
        jobText.setText(Profile.giveJobLine(profile));
        companyText.setText(Profile.giveOrgLine(profile));
        String photoUrl = null;
        try {
            photoUrl = profile.getPhoto().giveBestUrlForOrigin();
        } catch (Exception e) {
            // no profile or no photo: the default background stays
        }
        photoView.setBackgroundResource(ResourceUtils.resourceId(contact.getuId()));
        Picasso.with(this).load(ImageFileUtils.getValidPicassoStr(photoUrl)).placeholder(R.drawable.create_avatar_trans)
                .resizeDimen(R.dimen.photo_cardfrag, R.dimen.photo_cardfrag).centerCrop().transform(new CircleTransform()).into(photoView);
    }

    /**
     * Fetches the contact by the path it was opened with, e.g. "contacts/MBGetContactProxyByBId/{bid}"
     * or "contacts/MBGetContact/{cid}", by POST with the "bean" extra when "post" was set. The
     * fresh contact is cached under that path, as SuperRichcardActivity does.
     */
    @Background
    public void updateComContactProxy(String url) {
        isLoading();
        NContactProxy fresh;
        try {
            CustomContactRestClient client = restService.customContactRestClient();
            if (isPost) {
                fresh = client.getContactByPost(url, beanData);
            } else {
                fresh = client.getContact(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopLoading(true);
            setComData(true);
            return;
        }
        if (fresh != null) {
            fresh.setCbSearchId(url);
            try {
                ContactCache.updateContactProxy(getDatabase(), fresh);
            } catch (Exception e) {
                e.printStackTrace();
            }
            contact = fresh;
        }
        stopLoading(false);
        setComData(true);
    }
}
