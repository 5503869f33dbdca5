/*
 * Runs the playback controls drawn over a video: a play/pause button, time labels, a seek bar
 * showing buffer progress, and a bottom bar that slides in and hides itself after five seconds.
 * The constructor finds the views, wires the click and seek listeners, and creates a Handler on
 * the main looper. Message 1, sent by updateUi, copies the time and progress from the MediaPlayer
 * into the views, and message 2 toggles the bottom bar. Callers pass in the buffer percent and the
 * duration, and call finish to cancel the pending hide. The handler ignores every message while
 * the root view is GONE.
 */
package com.zalrotra.bluebean.activity.richcard.video;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrotra.bluebean.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VideoController {

	private TextureView textureView;
	private TextView playTimeView, totalTimeView;
	public boolean paused = false;
	private ImageView playButton;
	private SeekBar seekBar;
	private View bottomLayout;
	private ViewGroup rootView;
	private ImageView fullScreenButton;
	/**
	 * Last buffer percentage given to setCurrentPer. It is kept so a later refresh can set it
	 * again as the seek bar's secondary progress.
	 */
	private int bufferPercent = 0;
	private View shadowView;

	private MediaPlayer player;
	private Handler handler;

	/**
	 * Scheduled 5000 ms after the bar appears or after a drag ends. toggleBottomLayout cancels it
	 * whenever it hides the bar, so in normal use it runs only while the bar is shown.
	 */
	private Runnable hideControlsTask = new Runnable() {
		@Override
		public void run() {
			toggleBottomLayout();
		}
	};
	private View closeButton;
	
	public VideoController(View view, MediaPlayer player) {

		if (view == null) {
			throw new RuntimeException("null view can not set to videocontroller");
		}

		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Applies to both message types, so neither time updates nor bar toggles happen
				// while the controller is hidden.
				if (rootView.getVisibility() == View.GONE) {
					return;
				}

				switch (msg.what) {
				case 1:

					if (VideoController.this.player != null) {
						try {
							// A position of 0 (not started yet, or reset) shows 00:00 and an empty
							// bar.
							if (VideoController.this.player.getCurrentPosition() > 0) {
								playTimeView.setText(formatTime(VideoController.this.player.getCurrentPosition()));
								int duration = -1;
								try {
									duration = VideoController.this.player.getDuration();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Multiplies before dividing so integer math keeps the percentage:
								// position 30000 of 120000 gives 30. A zero duration throws
								// ArithmeticException, which the outer catch prints.
								int progress = VideoController.this.player.getCurrentPosition() * 100 / duration;
								seekBar.setProgress(progress);

								// 当前播放时间接近播放时长时，重置播放状态
								if (VideoController.this.player.getCurrentPosition() > (duration - 100)) {
									playTimeView.setText("00:00");
									seekBar.setProgress(0);
								}
								seekBar.setSecondaryProgress(bufferPercent);

							} else {
								playTimeView.setText("00:00");
								seekBar.setProgress(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					break;

				case 2:
					toggleBottomLayout();
					break;

				default:
					break;
				}

			}
		};

		rootView = (ViewGroup) view.findViewById(R.id.rootvideoview);
		// Falls back to the passed view as the root. If that view is not a ViewGroup, the cast
		// throws, the error is printed, and rootView stays null.
		if(rootView == null) {
			try {
				rootView = (ViewGroup) view;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBottomLayout();
			}
		});
		textureView = (TextureView) rootView.findViewById(R.id.videosurfaceview);
		playTimeView = (TextView) rootView.findViewById(R.id.play_time);
		totalTimeView =  (TextView) rootView.findViewById(R.id.total_time);
		playButton =  (ImageView) rootView.findViewById(R.id.play_btn);
		seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
		bottomLayout = rootView.findViewById(R.id.bottom_layout);
		// The bar starts hidden; the first tap on the root view slides it in.
		bottomLayout.setVisibility(View.GONE);
		fullScreenButton = (ImageView) rootView.findViewById(R.id.full_screen);
		closeButton = (ImageView) rootView.findViewById(R.id.close_btn);
		shadowView = rootView.findViewById(R.id.shadow);

		this.player = player;

		// Starts with the pause image, as if the video were playing.
		setPlayIcon(true);
		
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calling start(false) makes the button a toggle between pause and play.
				VideoController.this.start(false);
			}
		});

		SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Releasing the thumb schedules the auto-hide again for five seconds later.
				handler.postDelayed(hideControlsTask, 5000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				// Dragging cancels the auto-hide so the bar stays visible while the user seeks.
				handler.removeCallbacks(hideControlsTask);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Progress set by the refresh code arrives with fromUser false, so only real drags
				// cause a seek.
				if (fromUser) {
					int time = -1;
					int duration = -1;
					try {
						duration = VideoController.this.player.getDuration();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Example: progress 25 with a duration of 200000 seeks to 50000 ms.
					time = progress * duration / 100;
					player.seekTo(time);
				}

			}
		};
		seekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

	}

	public void reset() {
		seekBar.setProgress(0);
		playTimeView.setText("00:00");
		seekBar.setSecondaryProgress(0);
		totalTimeView.setText("00:00");
		paused = false;
		bottomLayout.setVisibility(View.GONE);
		// paused was just set to false, so this shows the pause image.
		setPlayIcon(!paused);
	}

	public void setCurrentPer(int per) {

		bufferPercent = per;

		// The value is always stored, but it is only drawn while the controller is visible.
		if (rootView.getVisibility() == View.VISIBLE) {
			seekBar.setSecondaryProgress(bufferPercent);
		}

	}

	public void setDuration(int dura) {

		totalTimeView.setText(formatTime(dura));
	}

	public void updateUi() {

		// The work goes through the main-looper handler, so this can be called from any thread.
		handler.sendEmptyMessage(1);
	}

	private void toggleBottomLayout() {

		if (bottomLayout.getVisibility() == View.VISIBLE) {

			// Hiding by tap also cancels any pending auto-hide, so it cannot later show the bar
			// again.
			handler.removeCallbacks(hideControlsTask);

			bottomLayout.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.option_leave_from_bottom);

			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// GONE is set only when the exit animation ends, so the bar stays on screen
					// while it slides out.
					bottomLayout.setVisibility(View.GONE);
				}
			});
			bottomLayout.startAnimation(animation);

		} else {

			bottomLayout.setVisibility(View.VISIBLE);
			bottomLayout.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.option_entry_from_bottom);
			bottomLayout.startAnimation(animation);

			handler.removeCallbacks(hideControlsTask);
			// Removing before posting keeps at most one pending hide, with the timer restarted
			// from now.
			handler.postDelayed(hideControlsTask, 5000);
		}

	}

	public void finish() {
		handler.removeCallbacks(hideControlsTask);
	}

	public TextureView getViewSurface() {
		return textureView;
	}

	public void setSurfaceHolder(TextureView.SurfaceTextureListener callback) {
		textureView.setSurfaceTextureListener(callback);
	}

	public void setVisible(int type) {
		rootView.setVisibility(type);
		// The texture view's visibility is set together with the root's.
		textureView.setVisibility(type);
	}

	public void setFullScreenBtn(View.OnClickListener mOnClickListener) {
		fullScreenButton.setOnClickListener(mOnClickListener);
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatTime(long time) {
		DateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date(time));
	}

	public void setOnCloseListener(View.OnClickListener mListener) {
		closeButton.setOnClickListener(mListener);
	}

	/**
	 * With force true, it always tries to start. With force false, it pauses if the video is
	 * playing and starts it otherwise. If isPlaying throws, the video counts as not playing.
	 */
	public void start(boolean force) {
		if (this.player != null) {
			boolean isplaying = false;
			try {
				isplaying = this.player.isPlaying();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!force && isplaying) {
				this.player.pause();
				this.paused = true;
				playButton.setImageResource(R.drawable.play_btn_video);
			} else {
				try {
					this.player.start();
					playButton.setImageResource(R.drawable.pause_btn_video);
					this.paused = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setShadow(boolean show) {
		if (show) {
			shadowView.setVisibility(View.VISIBLE);
		}else {
			shadowView.setVisibility(View.GONE);
		}
	}
	
	public void setPlayIcon(boolean isplay) {
		if (isplay) {
			playButton.setImageResource(R.drawable.pause_btn_video);
		}else {
			playButton.setImageResource(R.drawable.play_btn_video);
		}
	}
	
}
