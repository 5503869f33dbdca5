/*
 * Shows a titled screen that hosts a BoxCompanyFragment in fragment_container, and the back button
 * finishes it. setupViews runs once the views are bound: it sets the title, then adds the fragment
 * only when the container is still empty, so a fragment restored with the activity is not added a
 * second time.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.tabmain.box.BoxCompanyFragment;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_business)
public class BusinessActivity extends SwipeBackFragmentActivity {

    @ViewById(R.id.top_title_textView1)
    protected TextView titleView;
    @ViewById(R.id.back_top_imageView1)
    protected View backButton;

    @AfterViews
    protected void setupViews() {
        titleView.setText(getString(R.string.hbox_nooice));
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, BoxCompanyFragment
                .newInstance());
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of it not being part of that saved state.
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Click(R.id.back_top_imageView1)
    protected void onBackClicked() {
        finish();
    }

}
