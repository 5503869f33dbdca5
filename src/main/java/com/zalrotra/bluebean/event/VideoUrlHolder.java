/*
 * Holds one video URL string; the field is public, so the accessors are optional.
 */
package com.zalrotra.bluebean.event;

public class VideoUrlHolder {


	public  String videoUrlStr;

	public String getVideoUrlStr() {
		return videoUrlStr;
	}

	public void setVideoUrlStr(String videoUrlStr) {
		this.videoUrlStr = videoUrlStr;
	}
}
