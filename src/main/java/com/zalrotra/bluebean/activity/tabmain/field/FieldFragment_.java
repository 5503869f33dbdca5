/*
 * Subclass of FieldFragment that binds the annotated views and the click handler once the fragment
 * view exists, then runs setupViews. onCreate registers it as a view-change listener, onCreateView
 * keeps the inflated root, and onViewCreated fires the notifier that calls onViewChanged. The
 * dialog and exception methods are posted to a main-looper handler. Builder creates an instance
 * with fragment arguments.
 */
package com.zalrotra.bluebean.activity.tabmain.field;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.utils.AppException;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FieldFragment_ extends FieldFragment implements HasViews, OnViewChangedListener {
    
    private View contentView;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own during registration and restored
        // afterwards, so the listener is tied only to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through the saved root, so they return null before onCreateView and after
        // onDestroyView.
        return (contentView == null)?null:contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // Falls back to inflating the layout when the superclass supplies no view.
            contentView = inflater.inflate(R.layout.field_all_activity, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        contentView = null;
        super.onDestroyView();
    }

    private void registerListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after the view is created, so onViewChanged can find the views and
        // setupViews sees a non-null viewPager.
        notifier.notifyViewChanged(this);
    }

    public static FieldFragment_.Builder builder() {
        return new FieldFragment_.Builder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = hasViews.findViewById(R.id.titletitle);
        rightTopImage = ((ImageView) hasViews.findViewById(R.id.right_top_imageView2));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.field_viewpager));
        // The click listener is attached only when the layout contains the add image.
        if (rightTopImage!= null) {
            rightTopImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAddClick();
                }

            });
        }
        setupViews();
    }

    @Override
    public void handleExpection(final AppException appEx) {
        // Posted to the main looper, so the call runs on the UI thread later, even when made from
        // the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FieldFragment_.super.handleExpection(appEx);
            }
        });
    }

    @Override
    public void showLoadingDialog(final String message, final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FieldFragment_.super.showLoadingDialog(message, context);
            }
        });
    }

    @Override
    public void closeLoadingDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FieldFragment_.super.closeLoadingDialog();
            }
        });
    }

    public static class Builder
        extends FragmentBuilder<FieldFragment_.Builder, FieldFragment>
    {


        @Override
        public FieldFragment build() {
            FieldFragment_ fragment_ = new FieldFragment_();
            // args comes from the FragmentBuilder base and becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
