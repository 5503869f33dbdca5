/*
 * Extends MediaPlayer with a paused flag: pause sets it, stop clears it, and every read or write
 * of it clears it again while the player reports playing.
 */
package com.zalrotra.bluebean.activity.field.media;

import android.media.MediaPlayer;

public class PausableMediaPlayer extends MediaPlayer{
	private boolean paused;
	
	@Override
	public void pause() throws IllegalStateException {
		super.pause();
		paused = true;
	}
	
	@Override
	public void stop() throws IllegalStateException {
		super.stop();
		paused = false;
	}
	
	public void checkPause(){
		if(this.isPlaying()) paused = false;
	}
	
	public boolean isPause(){
		checkPause();
		return paused;
	}

	public void setPause(boolean ispause) {
		paused = ispause;
		checkPause();
	}
	
	@Override
	public boolean isPlaying() {
		boolean isPlaying = false;
		try {
		isPlaying = super.isPlaying();
		} catch (Exception ex) {
			ex.printStackTrace();
			// After a failed query the player is reset and false is returned.
			reset();
		}
		return isPlaying;
	}
	@Override
	public int getDuration() {
		// Stays -1 when the query throws.
		int duration = -1;
		try {
		duration = super.getDuration();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return duration;
	}
}
