/*
 * Builds three Retrofit adapters that share one request interceptor and one JSON converter, and
 * hands out proxies for client interfaces through executeNormal, executeImage and executeVideo.
 * The interceptor reads the context field at request time to fill in token, version and device
 * headers, so context must be set before any request is sent. Only the normal adapter has an error
 * handler. It toasts network failures and server error messages, and it removes the synced account
 * when token conversion fails; the image and video adapters keep Retrofit's default error
 * handling.
 */
package com.zalrotra.bluebean.activity.richcard.UrlClient;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.account.AccountHelper;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.config.PreferenceStore;
import com.zalrotra.bluebean.rest.converter.AuthTokenConversionException;
import com.zalrotra.bluebean.rest.converter.ErrorCodeConversionException;
import com.zalrotra.bluebean.rest.converter.JsonResponseConverter;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.ConversionException;

/**
 * 改造的Retrofit减少翻译的类的添加，包括normal，非系统参数，image，video,过程处理
 * 
 *
 */
@EBean
public class RetrofitClientManager {

	@RootContext
	protected Context context;

	/**
	 * 非正常处理
	 */
	private Toast toastView;

	/**
	 * Builds one Toast on first use and then reuses it, so a new message replaces the text of the
	 * one already showing. A null message shows nothing but still creates the Toast.
	 */
	@UiThread
	protected void toast(String msg) {
		if (toastView == null) {
			toastView = Toast.makeText(context, "", Toast.LENGTH_LONG);
		}
		if (msg != null) {
			toastView.setText(msg);
			toastView.show();
		}
	}

	/**
	 * 账户登陆过期等共同参数等
	 */
	private RequestInterceptor requestInterceptor;
	
	/*
	 * 以下重新构建适配gson
	 */
	private RestAdapter normalAdapter;
	private Gson gson;

	private RestAdapter imageAdapter;// 图片的内容

	private RestAdapter videoAdapter;// 视频的内容

	/**
	 * Any exception while building is printed and swallowed, so any adapter after the step that
	 * failed stays null.
	 */
	public RetrofitClientManager() {
		try {

			// 增加请求含有head信息
			requestInterceptor = new RequestInterceptor() {
				@Override
				public void intercept(RequestFacade request) {
					// Runs for every request, so each header holds the value AppGlobals returns
					// for the context at send time.
					request.addHeader("token", AppGlobals.getTOKEN(context));
					request.addHeader("version", AppGlobals.getVERSION(context));
					request.addHeader("Device-ID", AppGlobals.getDEVICE_ID(context));
					request.addHeader("Device-Type", "Android");
					request.addHeader("Prod-Code", "MBC");
				}
			};

			gson = new GsonBuilder().create();
			
			// Image calls resolve against the bare host, while normal calls add a path prefix, so
			// the same relative path reaches different URLs depending on the adapter.
			imageAdapter = new RestAdapter.Builder().setEndpoint("https://mobile.service.example:9443").setRequestInterceptor(requestInterceptor).setConverter(new JsonResponseConverter(gson)).build();

			normalAdapter = new RestAdapter.Builder()
					.setEndpoint("https://mobile.service.example:9443/mybiz")
					.setRequestInterceptor(requestInterceptor)
					.setErrorHandler(new ErrorHandler() {
						@Override
						public Throwable handleError(RetrofitError cause) {
							// 超时或者网络问题
							if (cause.getKind() == RetrofitError.Kind.NETWORK) {
								toast(context
										.getString(R.string.networkpoweroff));
							} else {
								// 解析出来的异常
								if (cause.getKind() == RetrofitError.Kind.CONVERSION) {
									ConversionException e = (ConversionException) cause
											.getCause();
									if (e != null) {
										// An auth-token failure removes the synced account without
										// a toast. An error-code failure shows the server's
										// message, and nothing appears if that message is null.
										// Any other conversion failure shows the weak-connection
										// string.
										if (cause.getCause() instanceof AuthTokenConversionException) {
											AccountHelper.removeSyncAccount(
													context,
													PreferenceStore.getSystemConfigSetInstance(context));
										} else {
											// 根据返回的message信息，由消息类型返回的异常
											if (cause.getCause() instanceof ErrorCodeConversionException) {
												toast(cause.getCause()
														.getMessage());
											} else {
												// 未知异常,请求异常
												toast(context
														.getString(R.string.weak_net_connect));
											}
										}
									}
								}
							}
							// Returning the original RetrofitError means the interface method that
							// was called still throws it after the toast.
							return cause;
						}
					}).setConverter(new JsonResponseConverter(gson)).build();

			videoAdapter = new RestAdapter.Builder().setEndpoint("https://video.service.example").setRequestInterceptor(requestInterceptor).setConverter(new JsonResponseConverter(gson)).build();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call creates a new proxy for the interface, whose paths resolve against this adapter's
	 * endpoint.
	 */
	public <T> T executeNormal(Class<T> client) {
		return normalAdapter.create(client);
	}

	public <T> T executeImage(Class<T> client) {
		return imageAdapter.create(client);
	}
	
	public <T> T executeVideo(Class<T> client) {
		return videoAdapter.create(client);
	}

}
