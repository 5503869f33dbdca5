/*
 * Builds Commons HttpClient GET, POST and PUT methods with the app's common headers and runs each
 * one on a cached thread pool as an HttpRequestTask, which reports back through the caller's
 * ResponseHandler. Every public request method follows the same path: a create*Method helper calls
 * applyHeaders, the query or body is attached, and executeRequest submits the task and files its
 * Future under the calling Context. getInstance builds a fresh manager on each call, so each
 * instance has its own client, pool and Future map, and the static field holds only the latest
 * one.
 */
package com.zalrotra.bluebean.http;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;

/** http请求管理类   */
public class HttpManager { 
	
	/**
	 * Cached pool: a new thread is created whenever none is idle, so concurrent requests do not
	 * queue behind each other.
	 */
	private ThreadPoolExecutor executor;
	private static HttpManager instance=null;
	/**
	 * Keyed weakly by Context, so a Context's entry drops out once that Context is
	 * garbage-collected; the Futures are also held only through weak references.
	 */
	private final Map<Context, List<WeakReference<Future<?>>>> requestsByContext;
	private HttpClient httpClient = null;
	private Context context;
	/**私有构造方法*/
	private HttpManager(Context mContext){
		httpClient = createHttpClient();
		executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		requestsByContext = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
	}
	/** 初始化HttpClient */
	private HttpClient createHttpClient() {
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);// 设置COOKIE策略
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());// 设置默认重试机制
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(20 * 1000);// 设置连接管理器连接超时时间
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(20 * 1000);// 设置连接管理器的读取超时事件
		httpClient.getParams().setContentCharset("UTF-8");// 设置url编码集
		return httpClient;
		}
	/** 设置公共请求头 */
	private void applyHeaders(Context context,HttpMethodBase httpMethod, String cookie, String userAgent) {
			// Per-method read timeout of 20 seconds, the same value the client sets as its
			// default.
			httpMethod.getParams().setSoTimeout(20 * 1000);
			httpMethod.setRequestHeader("Connection", "Keep-Alive");
			// Every caller here passes null for both cookie and userAgent.
			httpMethod.setRequestHeader("Cookie", cookie);
			httpMethod.setRequestHeader("User-Agent", userAgent);
			// Token, version and device ID are read from AppGlobals each time a method is built,
			// not once per manager.
			httpMethod.setRequestHeader("token", AppGlobals.getTOKEN(context));
			httpMethod.setRequestHeader("version", AppGlobals.getVERSION(context));
			httpMethod.setRequestHeader("Device-ID", AppGlobals.getDEVICE_ID(context));
			httpMethod.setRequestHeader("Device-Type", "Android");
			httpMethod.setRequestHeader("Prod-Code", "MBC");
	}
	/** 创建GetMethod */
	private GetMethod createGetMethod(Context context, String url, String cookie, String userAgent) {
		GetMethod httpGet = new GetMethod(url);
		applyHeaders(context, httpGet, cookie, userAgent);
		return httpGet;
		}
	/** 创建PostMethod */
	private PostMethod createPostMethod(Context context, String url, String cookie, String userAgent) {
		PostMethod httpPost = new PostMethod(url);
		applyHeaders(context, httpPost, cookie, userAgent);
		return httpPost;
		}
	/** 创建带设备信息请求头的PostMethod */
	private PostMethod createPostMethodWithDeviceData(Context context, String url, String cookie, String userAgent) {
		PostMethod httpPost = new PostMethod(url);
		applyHeaders(context, httpPost, cookie, userAgent);
		String BOARD = Build.BOARD;
		String BOOTLOADER = android.os.Build.BOOTLOADER;
		String BRAND = android.os.Build.BRAND;
		String DEVICE = android.os.Build.DEVICE;
		String HARDWARE = android.os.Build.HARDWARE;
		String MODEL = android.os.Build.MODEL;
		String PRODUCT = android.os.Build.PRODUCT;
		// The os.version property gives the kernel version, not the Android release.
		String version = System.getProperty("os.version");
		TelephonyManager telephonyManager = (TelephonyManager) context .getSystemService(Context.TELEPHONY_SERVICE);
		// getSubscriberId needs the phone-state permission; a null or empty result is sent as the
		// literal text empty, so the imsi header always has a value.
		String imsi_ids = telephonyManager.getSubscriberId();
		if(TextUtils.isEmpty(imsi_ids)){
			imsi_ids="empty";
		}
		httpPost.setRequestHeader("borad", BOARD);
		httpPost.setRequestHeader("bootloader", BOOTLOADER);
		httpPost.setRequestHeader("brand", BRAND);
		httpPost.setRequestHeader("device", DEVICE);
		httpPost.setRequestHeader("hardware", HARDWARE);
		httpPost.setRequestHeader("model", MODEL);
		httpPost.setRequestHeader("product", PRODUCT);
		
		httpPost.setRequestHeader("imsi", imsi_ids);
		httpPost.setRequestHeader("osversion", version);
		return httpPost;
		}
	/** 创建PutMethod */
	private PutMethod createPutMethod(Context context, String url, String cookie, String userAgent) {
		PutMethod httpput = new PutMethod(url);
		applyHeaders(context, httpput, cookie, userAgent);
		return httpput;
		}
	/**每次调用都创建新的实例*/
	public static synchronized  HttpManager getInstance(Context mContext) {
		// synchronized guards only this assignment; each call builds a new manager, so callers
		// that want to share one client and pool must keep the returned instance.
		instance = new HttpManager(mContext);
		return instance;
	}	
	
	/**GET方式请求*/
	public void get(Context context, String url, RequestParams params, ResponseHandler responseHandler) {
		// The query is joined by plain concatenation, with nothing inserted between url and
		// params.toString(), so any separator must come from one of them.
		GetMethod mGetMethod = createGetMethod(context, (url + params.toString()), null, null);
		executeRequest(httpClient, mGetMethod, responseHandler,context);
	}
	
	/**POST方式请求*/
	public void post(Context context, String url, RequestParams params, ResponseHandler responseHandler) {
		PostMethod mPostMethod = createPostMethod(context, url, null, null);
		// Wraps the parts from params.getEntity() in a multipart body built with this method's own
		// params.
		MultipartRequestEntity multipartEntity = new MultipartRequestEntity(params.getEntity(), mPostMethod.getParams());
		mPostMethod.setRequestEntity(multipartEntity);
		executeRequest(httpClient, mPostMethod, responseHandler,context);
	}
	
	/**PUT方式请求*/
	public void put(Context context, String url, RequestParams params, ResponseHandler responseHandler) {
		PutMethod mPutMethod = createPutMethod(context, url, null, null);
		mPutMethod.setRequestEntity(new MultipartRequestEntity(params.getEntity(),mPutMethod.getParams()));
		executeRequest(httpClient, mPutMethod, responseHandler,context);
	}
	
	/**POST-JSON方式请求*/
	public void postJson(Context context, String url, Object obj, ResponseHandler responseHandler) {
		PostMethod mPostMethod = createPostMethod(context, url, null, null);
		mPostMethod.setRequestHeader("Content-Type", "application/json");
		// Serialized with fastjson; the String overload below sends its text unchanged, and
		// putJson serializes with JsonUtils instead.
		String json = JSON.toJSONString(obj);
		mPostMethod.setRequestBody(json);
		executeRequest(httpClient, mPostMethod, responseHandler,context);
	}
	
	/**POST-JSON方式请求*/
	public void postJsonWithDeviceData(Context context,String url, Object obj, ResponseHandler responseHandler) {
		// Same flow as postJson, but the method also carries the Build, kernel version and
		// subscriber headers.
		PostMethod mPostMethod = createPostMethodWithDeviceData(context,url,null,null); 
		mPostMethod.setRequestHeader("Content-Type", "application/json");
		String json = JSON.toJSONString(obj);
		mPostMethod.setRequestBody(json);
		executeRequest(httpClient, mPostMethod, responseHandler,context);
	}
	
	
	/**POST-JSON方式请求*/
	public void postJson(Context context,String url, String json, ResponseHandler responseHandler) {
		PostMethod mPostMethod = createPostMethod(context,url,null,null);
		mPostMethod.setRequestHeader("Content-Type", "application/json");
		mPostMethod.setRequestBody(json);
		executeRequest(httpClient, mPostMethod, responseHandler,context);
	}
	public void putJson(Context context, String url, Object obj, ResponseHandler responseHandler) {
		PutMethod mPutMethod = createPutMethod(context, url, null, null);
		mPutMethod.setRequestHeader("Content-Type", "application/json");
		String jsonstr = JsonUtils.creatJsonString(obj);
		mPutMethod.setRequestBody(jsonstr);
		executeRequest(httpClient, mPutMethod, responseHandler,context);
	}
	
	protected void executeRequest(HttpClient client,HttpMethod mHttpMethod, ResponseHandler responseHandler,Context context) {
		// The task runs on a pool thread, and the returned Future is the only handle on it.
		Future<?> request = executor.submit(new HttpRequestTask(client,mHttpMethod, responseHandler));
		// A null context still runs the request, only without tracking.
		if (context != null) {
			List<WeakReference<Future<?>>> requestList = requestsByContext.get(context);
			if (requestList == null) {
				requestList = new LinkedList<WeakReference<Future<?>>>();
				requestsByContext.put(context, requestList);
			}
			// Each request appends to its Context's list in submission order.
			requestList.add(new WeakReference<Future<?>>(request));
		}
	}
}
