/*
 * Caches the fragment's root view, runs an OnViewChangedNotifier around creation and view setup,
 * and moves UI updates onto the main thread. setLoading and the two-argument updateVideo call the
 * parent directly when already on the main looper's thread, and otherwise post to mainHandler.
 * updateVideo(VideoProxy) always posts, so even a main-thread call runs on a later turn of the
 * message loop. The nested builder creates this subclass and hands it the builder's arguments.
 */
package com.zalrotra.bluebean.activity.richcard.video;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrotra.bluebean.entity.im.VideoProxy;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GeneratedVideoFragment extends VideoFragment2 implements HasViews {

	private View cachedView;
	
	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// While super.onCreate runs, this fragment's notifier is the active one, so anything
		// registered during creation attaches to it; the previous notifier is put back afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
		injectExtras(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Returns null before onCreateView and after onDestroyView, because cachedView is set only
		// between those two calls.
		return (cachedView == null ? null : cachedView.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cachedView = super.onCreateView(inflater, container, savedInstanceState);
		return cachedView;
	}

	@Override
	public void onDestroyView() {
		// Cleared before super runs, so lookups made during teardown get null rather than views
		// being destroyed.
		cachedView = null;
		super.onDestroyView();
	}

	private void injectExtras(Bundle savedInstanceState) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires only after the parent has set up the view, so registered listeners see a complete
		// view tree.
		notifier.notifyViewChanged(this);
	}

	public static VideoFragmentBuilder builder() {
		return new VideoFragmentBuilder();
	}

	@Override
	public void setLoading(final boolean isloading) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.setLoading(isloading);
        } else {
            mainHandler.post(new Runnable() {
				@Override
				public void run() {
					GeneratedVideoFragment.super.setLoading(isloading);
				}
			});
        }
	}
	
	@Override
	public void updateVideo(final VideoProxy video) {
		// This posts without checking the thread, unlike the other overrides.
		mainHandler.post(new Runnable(){
			@Override
			public void run() {
				GeneratedVideoFragment.super.updateVideo(video);
			}
		});
	}
	
	@Override
	public void updateVideo(final Bitmap bitmap, final String videoUrl) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateVideo(bitmap, videoUrl);
        } else {
            mainHandler.post(new Runnable() {
				@Override
				public void run() {
					GeneratedVideoFragment.super.updateVideo(bitmap, videoUrl);
				}
			});
        }
	}
	

	public static class VideoFragmentBuilder extends FragmentBuilder<VideoFragmentBuilder, VideoFragment2> {

		@Override
		public VideoFragment2 build() {
			GeneratedVideoFragment fragment_ = new GeneratedVideoFragment();
			// args is the bundle collected by the builder; it becomes the fragment's arguments,
			// which VideoFragment2 reads in onCreateView.
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
