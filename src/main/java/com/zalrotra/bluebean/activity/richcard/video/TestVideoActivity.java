/*
 * Plays one fixed video URL on two stacked SurfaceViews. onCreate registers a callback on each
 * surface and then creates and starts a MediaPlayer. Whichever surface is created gives itself to
 * the player as its display and hides the other surface. doStartStop and doSwitchSurface are click
 * handlers, orientation changes show or hide the second surface, and onDestroy releases the
 * player.
 */
package com.zalrotra.bluebean.activity.richcard.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;

public class TestVideoActivity extends BaseFragmentActivity {
	
	private SurfaceView firstSurfaceView,secondSurfaceView;
	private SurfaceHolder videoHolder,currentHolder;
	private MediaPlayer mediaPlayer;
	private String videoUrl = "http://mobile2.videoapp.example/videos/video-2.mp4";
	/**
	 * True after doSwitchSurface has hidden the second surface; the next call shows it again and
	 * clears the flag.
	 */
	boolean switched = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_video);
		
		firstSurfaceView = ((SurfaceView) findViewById(R.id.firstSurface));
		firstSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int i, int j, int k) {
                
            }

            @Override
            public void surfaceCreated(SurfaceHolder arg0) {
                // Null when MediaPlayer.create failed or threw in onCreate; in that case the
                // callback only hides the other surface.
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(arg0);
                }
                // Hiding the other surface keeps only one of the two visible, matching the surface
                // that now holds the display.
                secondSurfaceView.setVisibility(View.GONE);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                
            }
        });
		
		secondSurfaceView = ((SurfaceView) findViewById(R.id.secondSurface));
		secondSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int i, int j, int k) {
				
			}

			@Override
			public void surfaceCreated(SurfaceHolder arg0) {
				if (mediaPlayer != null) {
					mediaPlayer.setDisplay(arg0);
				}
				firstSurfaceView.setVisibility(View.GONE);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Showing the first surface again lets its own surfaceCreated callback take back
				// the player's display.
				firstSurfaceView.setVisibility(View.VISIBLE);
			}
		});
		
		// The display surface is attached afterwards by whichever surfaceCreated callback fires.
		// MediaPlayer.create returns null on failure, and the start call on null then throws; the
		// catch prints that error.
		try {
			if (videoUrl != null) {
				mediaPlayer= MediaPlayer.create(getApplicationContext(), Uri.parse(videoUrl),videoHolder);
				currentHolder = videoHolder;
				mediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because creation may have failed. Setting the field to null afterwards stops
		// later calls from touching a released player.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		
	}
	
	public void doStartStop(View v){
		// Works as a toggle: a playing player pauses, and any other state calls start, which
		// resumes from the paused position.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
	}
	
	public void doSwitchSurface(View v){
		if (switched) {
			secondSurfaceView.setVisibility(View.VISIBLE);
			switched = false;
		}else {
			secondSurfaceView.setVisibility(View.GONE);
			switched = true;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration conf) {
		// Reads the orientation from the current resources rather than from conf. Landscape shows
		// the second surface, portrait hides it, and any other value leaves it as it was.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	        secondSurfaceView.setVisibility(View.VISIBLE);
	    }
	    else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	        secondSurfaceView.setVisibility(View.GONE);
	    }
		
		super.onConfigurationChanged(conf);
	}

}
