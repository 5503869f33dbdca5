/*
 * Carries one request's outcome from a worker thread to caller code as start, success, fail and
 * end callbacks. Events travel as Messages with what 0 for success, 1 for failure, 2 for start and
 * 3 for end. When the handler was built on a thread with a Looper, they are posted to that thread;
 * otherwise they are dispatched at once on the sending thread. handleResponse screens a body's
 * JSON code field before deliverSuccess converts the body to responseClass.
 */
package com.zalrotra.bluebean.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 处理Http Response */
public class ResponseHandler {
	private Class<?> responseClass;
	private Handler handler;
	private long startTime;
	private long endTime;

	public ResponseHandler(Class<?> responseClass) {
		this.responseClass = responseClass;
		if (Looper.myLooper() != null) {
			// The no-argument Handler binds to the constructing thread's Looper, so every callback
			// runs on that thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					ResponseHandler.this.dispatchMessage(msg);
				}
			};
		}
	}

	protected void dispatchMessage(Message msg) {
		Object response;
		switch (msg.what) {
		case 0:
			response = msg.obj;
			onSuccess(response);
			break;
		case 1:
			response = msg.obj;
			onFail(response);
			break;
		case 2:
			onStart();
			break;
		case 3:
			onEnd();
			break;
		}
	}

	public void onStart() {
		this.startTime=System.currentTimeMillis();
	}

	public void onEnd() {
		
	}

	public void onSuccess(Object obj) {
		this.endTime=System.currentTimeMillis();
	}

	public void onFail(Object obj) {
		this.endTime=System.currentTimeMillis();
	}

	protected void deliverSuccess(int statusCode, String responseBody) {
		Object response=null;
		// String.class passes the body through unchanged; any other class goes to
		// JsonUtils.getBean.
		if(responseClass==String.class){
			response=responseBody;
		}else{
			response=(Object) JsonUtils.getBean(responseBody,responseClass);
		}
		sendMessage(createMessage(0,response));
	}
	protected void deliverFailure(Object exception) {
		sendMessage(createMessage(1, exception));
	}
	protected void deliverStart() {
		sendMessage(createMessage(2, null));
	}
	protected void deliverEnd() {
		sendMessage(createMessage(3, null));
	}
	protected Message createMessage(int responseMessage, Object response) {
		Message msg = null;
		if (handler != null) {
			msg = this.handler.obtainMessage(responseMessage, response);
		} else {
			msg = Message.obtain();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

	protected void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			dispatchMessage(msg);
		}
	}

	void handleResponse(final int code,final String response) {
		int statusCode=code;
		// A body without the text code anywhere in it delivers neither success nor failure.
		if (response.contains("code")) {
			if (statusCode != 200) {
				deliverFailure(AppException.http(statusCode));
			} else if (statusCode == 200) {
				try {
					JSONObject jobj = new JSONObject(response);
					// getInt throws JSONException when there is no top-level code key, for example
					// when code appears only inside a string value; that becomes a json failure.
					int coderes = jobj.getInt("code");
					// Codes -300, -301 and -302 are delivered as a user failure that carries the
					// HTTP status, not the body's code.
					if (coderes == -300|| coderes == -301|| coderes == -302) {
						deliverFailure(AppException.userfaild(statusCode));
					} else {
						String res="";
						if(response.contains(",\"result\":\"\"")){
							// Removes an empty result field wherever it sits. For
							// {"code":0,"result":""} this gives {"code":0}, and any fields
							// after the result are kept.
							res = response.replace(",\"result\":\"\"", "");
						}else{
							res=response;
						}
						deliverSuccess(statusCode, res);
					}
				} catch (JSONException e) {
					deliverFailure(AppException.json(e));
				}
			}
		}
	}

}
