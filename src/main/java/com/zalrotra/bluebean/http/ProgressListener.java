package com.zalrotra.bluebean.http;

/**文件下载进度监听*/
public interface ProgressListener {
	/**更新进度*/
	public void updatePercent(Integer percent);

}
