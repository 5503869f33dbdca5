/*
 * SwipeBackActivity subclass in which every setup hook (layout, title bar, views, listeners, data,
 * adapter) does nothing.
 */
package com.zalrotra.bluebean.activity.Contact;

import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;

public class ContactFieldActivity extends SwipeBackActivity {

    @Override
    protected void setupLayout() {

    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setupAdapter() {

    }

}
