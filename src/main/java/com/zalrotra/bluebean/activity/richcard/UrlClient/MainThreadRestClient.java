/*
 * Gives RetrofitClientManager a context supplied by the caller instead of an injected one, and
 * routes its toasts through a main-looper Handler so that error handlers running off the UI thread
 * can still show messages.
 */
package com.zalrotra.bluebean.activity.richcard.UrlClient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * UI线程的restclient
 * 
 * 
 */
public final class MainThreadRestClient extends RetrofitClientManager {

	/**
	 * ui的handler
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 本来的activity的上下文，保留activity的上下文
	 */
	private Context appContext;

	/**
	 * super() builds the adapters first. Their interceptor reads the inherited context only when a
	 * request runs, so setting it right afterwards still takes effect.
	 */
	private MainThreadRestClient(Context context) {
		super();
		this.appContext = context;
		bindContext();
	}

	/**
	 * Builds a new client on each call, not a shared instance.
	 */
	public static MainThreadRestClient getInstance_(Context context) {
		return new MainThreadRestClient(context);
	}

	private void bindContext() {
		this.context = appContext;
	}

	/**
	 * Changes the context that later requests and toasts use, but a Toast the base class has
	 * already built keeps the context it was made with.
	 */
	public void rebind(Context context) {
		this.appContext = context;
		bindContext();
	}

	@Override
	public void toast(final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MainThreadRestClient.super.toast(msg);
			}
		});
	}

}
