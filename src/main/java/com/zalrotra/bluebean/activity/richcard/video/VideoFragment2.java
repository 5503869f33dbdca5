/*
 * Shows a video card: a cover image, a play or edit prompt, and a loading overlay with a progress
 * bar for compressing or uploading. Its state (cover URL, video URL, edit mode, and the land flag)
 * comes from the arguments built by newInstance, and updateVideo can replace it later. Clicks go
 * to a VideoFragmentListener found in onAttach: the parent fragment first, then the activity, and
 * otherwise a listener that does nothing. newInstance creates the generated subclass, which moves
 * the @UiThread methods onto the main thread.
 */
package com.zalrotra.bluebean.activity.richcard.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.entity.im.VideoProxy;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.ThrottledClickListener;
import com.zalrotra.bluebean.widget.hsloadmore.BeanLoadingDrawable;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class VideoFragment2 extends Fragment {

	private String coverUrl, videoUrl;
	private boolean editMode = true;
	private ProgressBar loadingProgress, progressingBar;
	private TextView tipText, tipsView, playText;
	private View loadingLayout, contentView, playingLayout, rootView;
	private ImageView previewImage, playIcon;
	private boolean landscape = false;
	/**
	 * Set in onAttach and cleared in onDetach.
	 */
	private VideoFragmentListener controller;

	/**
	 * True when videoUrl is null or an empty string.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(videoUrl);
	}

	public static GeneratedVideoFragment newInstance(VideoProxy mVideo, boolean edit) {

		GeneratedVideoFragment fragment = new GeneratedVideoFragment();
		Bundle bundle = new Bundle();
		// With a null video, the bundle holds only "edit", so onCreateView reads null URLs and
		// shows the tip view.
		if (mVideo != null) {
			bundle.putString("imgurl", mVideo.getCoverIcon().giveBestOrigin());
			bundle.putString("vidurl", "http://video.videoapp.example" + mVideo.getUrlOrigin());
			// True when height exceeds width: width 720 with height 1280 stores true.
			bundle.putBoolean("land", mVideo.getHeight() > mVideo.getWidth());
		}
		bundle.putBoolean("edit", edit);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A parent that does not implement the interface throws ClassCastException, which is
			// caught. A missing parent gives null. Both cases fall through to the activity check.
			controller = (VideoFragmentListener) getParentFragment();
			if (controller != null)
				return;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (activity instanceof VideoFragmentListener) {
			controller = (VideoFragmentListener) activity;
		} else {
			// A listener that does nothing, so the click handlers can call controller without a
			// null check while attached.
			controller = new VideoFragmentListener() {
				@Override
				public void onStartVideo(String url, boolean landscape) {

				}

				@Override
				public void onEditVideo() {
				}
			};
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		controller = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with no parent, so the root's layout parameters are not resolved against
		// container.
		rootView = inflater.inflate(R.layout.fragent_video, null);
		rootView.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onActivityOpenClick() {
				controller.onStartVideo(videoUrl, landscape);
			}
		});

		// Without arguments, the fragment behaves as edit mode with no video.
		if (getArguments() == null) {
			coverUrl = null;
			videoUrl = null;
			editMode = true;
			landscape = false;
		} else {
			coverUrl = getArguments().getString("imgurl");
			videoUrl = getArguments().getString("vidurl");
			editMode = getArguments().getBoolean("edit");
			landscape = getArguments().getBoolean("land", false);
		}

		playIcon = (ImageView) rootView.findViewById(R.id.play_ic);
		playText = (TextView) rootView.findViewById(R.id.play_text);
		loadingLayout = rootView.findViewById(R.id.loading_bar);
		tipText = (TextView) rootView.findViewById(R.id.tip_text);
		previewImage = (ImageView) rootView.findViewById(R.id.video_preview);
		playingLayout = rootView.findViewById(R.id.playing_layout);
		contentView = rootView.findViewById(R.id.content);
		tipsView = (TextView) rootView.findViewById(R.id.tips);

		if (!editMode) {
			playIcon.setBackgroundResource(R.drawable.play_btn);
			playText.setText(getString(R.string.click_to_play));
			tipsView.setBackgroundResource(R.drawable.ic_has_no_video);
		} else {
			playIcon.setBackgroundResource(R.drawable.edit_video_btn);
			playText.setText(getString(R.string.click_to_edit));
			tipsView.setBackgroundResource(R.drawable.ic_add_video_tip);
			// Inside TabMainActivity_, edit mode still shows the play prompt, while a tap on
			// tipsView still opens editing.
			if(getActivity() instanceof TabMainActivity_){
				playIcon.setBackgroundResource(R.drawable.play_btn);
				playText.setText(getString(R.string.click_to_play));
			}
			tipsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isAdded()) {
						controller.onEditVideo();
					}
				}
			});
		}

		loadingProgress = (ProgressBar) rootView.findViewById(R.id.loading_progress);
		progressingBar = (ProgressBar) rootView.findViewById(R.id.progessing_bar);

		// The new drawable is given the bounds of the one it replaces.
		Rect bounds = loadingProgress.getIndeterminateDrawable().getBounds();
		loadingProgress.setIndeterminateDrawable(new BeanLoadingDrawable.Builder(getActivity()).text(getActivity().getResources().getString(R.string.wait_please)).build());
		loadingProgress.getIndeterminateDrawable().setBounds(bounds);
		loadingLayout.setVisibility(View.GONE);

		// Both URLs are needed for the play layout; if either is null, the add/empty tip shows
		// instead.
		if (coverUrl != null && videoUrl != null) {
			tipsView.setVisibility(View.GONE);
			playingLayout.setVisibility(View.VISIBLE);
		} else {
			tipsView.setVisibility(View.VISIBLE);
			playingLayout.setVisibility(View.GONE);
		}

		Picasso.with(getActivity()).load(ImageFileUtils.getValidPicassoStr(coverUrl)).into(previewImage);

		return rootView;
	}

	public void updateProgress(int progress) {
		// setLoading(true) sets the compressing text and a zero progress; the lines below then
		// replace both.
		setLoading(true);
		tipText.setText(getString(R.string.video_updating));
		progressingBar.setProgress(progress);
	}

	/**
	 * type is not read; only the text differs from the one-argument version.
	 */
	public void updateProgress(int progress, int type) {
		setLoading(true);
		tipText.setText(getString(R.string.video_compressing));
		progressingBar.setProgress(progress);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void setLoading(boolean isloading) {
		// Calls made while the fragment is not added are ignored.
		if (this.isAdded()) {
			if (isloading) {
				loadingLayout.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.GONE);
				// Both views stop taking clicks while the overlay is shown, so a video cannot be
				// opened or edited mid-operation.
				rootView.setClickable(false);
				tipsView.setClickable(false);
				tipText.setText(getString(R.string.video_compressing));
				progressingBar.setProgress(0);
			} else {
				loadingLayout.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				rootView.setClickable(true);
				tipsView.setClickable(true);
				// When loading ends with no video set, the tip view comes back in place of the
				// play layout.
				if(videoUrl==null){
					tipsView.setVisibility(View.VISIBLE);
					playingLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void updateVideo(Bitmap bitmap, String videoUrl) {

		if (this.isAdded()) {
			previewImage.setImageBitmap(bitmap);
			// Only the video URL changes here; coverUrl and landscape keep their earlier values.
			this.videoUrl = videoUrl;

			if (this.videoUrl == null) {
				tipsView.setVisibility(View.VISIBLE);
				playingLayout.setVisibility(View.GONE);
			} else {
				tipsView.setVisibility(View.GONE);
				playingLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@UiThread
	public void updateVideo(VideoProxy video) {

		if (this.isAdded()) {
			if (video == null) {
				coverUrl = null;
				videoUrl = null;
				landscape = false;
			} else {
				// Uses the same rules as newInstance, so a fragment updated in place matches one
				// created from arguments.
				landscape = video.getHeight() > video.getWidth();
				coverUrl = video.getCoverIcon().giveBestOrigin();
				videoUrl = "http://video.videoapp.example" + video.getUrlOrigin();
			}
			
			Picasso.with(getActivity()).load(ImageFileUtils.getValidPicassoStr(coverUrl)).into(previewImage);
			
			if (videoUrl == null) {
				tipsView.setVisibility(View.VISIBLE);
				playingLayout.setVisibility(View.GONE);
			} else {
				tipsView.setVisibility(View.GONE);
				playingLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	public interface VideoFragmentListener {
		void onEditVideo();

		void onStartVideo(String mVideoUrl, boolean landscape);
	}

}
