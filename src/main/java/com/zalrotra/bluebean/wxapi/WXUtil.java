package com.zalrotra.bluebean.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Holds the app's WeChat api and registers the app id with WeChat.
 */
public class WXUtil {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private static WXUtil instance;

	private IWXAPI api;

	private WXUtil(IWXAPI api) {
		this.api = api;
	}

	/** The shared instance; a new api given here replaces the one held before. */
	public static synchronized WXUtil getInstance(Context context, IWXAPI api) {
		if (instance == null) {
			instance = new WXUtil(api);
		} else if (api != null) {
			instance.api = api;
		}
		return instance;
	}

	public void registerApp() {
		api.registerApp(APP_ID);
	}
}
