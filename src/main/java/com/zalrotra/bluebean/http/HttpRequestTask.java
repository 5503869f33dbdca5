/*
 * Runs one prepared Commons HttpClient method on a pool thread and reports its lifecycle to a
 * ResponseHandler: start, then either a parsed body or a failure, then end. run wraps
 * executeSafely, which maps network, I/O and null-pointer exceptions to AppException kinds.
 * performRequest executes the method, copies any token header into AppGlobals on a 200, and reads
 * the body, gunzipping it when Content-Encoding names gzip. Any other exception reaches run's own
 * catch.
 */
package com.zalrotra.bluebean.http;

import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.utils.AppException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;

/** Http请求分发任务  */
public class HttpRequestTask implements Runnable {
	
	private final ResponseHandler responseHandler;

	private final HttpMethod httpMethod;
	private final HttpClient httpClient;

	public HttpRequestTask(HttpClient client,HttpMethod mHttpMethod, ResponseHandler responseHandler) {
		this.httpClient = client;
		this.httpMethod = mHttpMethod;
		this.responseHandler = responseHandler;
	}

	@Override
	public void run() {
		try {
			if (responseHandler != null) {
				responseHandler.deliverStart();
			}
			// Failures caught inside executeSafely are delivered before the end event; an
			// exception that escapes it gets end first and then a run failure.
			executeSafely();
			if (responseHandler != null) {
				responseHandler.deliverEnd();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (responseHandler != null) {
				responseHandler.deliverEnd();
				responseHandler.deliverFailure(AppException.run(e));
			}

		}
	}

	private void executeSafely() {
			try {
				performRequest();
			} catch (UnknownHostException e) {
				if (responseHandler != null) {
					responseHandler.deliverFailure(AppException.network(e));
				}
			} catch (SocketException e) {
				if (responseHandler != null) {
					responseHandler.deliverFailure(AppException.network(e));
				}
			} catch (SocketTimeoutException e) {
				if (responseHandler != null) {
					responseHandler.deliverFailure(AppException.network(e));
				}
			} catch (ConnectTimeoutException e) {
				if (responseHandler != null) {
					responseHandler.deliverFailure(AppException.network(e));
				}
			} catch (IOException e) {
				if (responseHandler != null) {
					responseHandler.deliverFailure(AppException.io(e));
				}
			} catch(NullPointerException e){
				if (responseHandler != null) {
					responseHandler.deliverFailure(AppException.run(e));
				}
			}
		
	}

	private void performRequest() throws ConnectTimeoutException, IOException,UnknownHostException, NullPointerException,SocketTimeoutException, SocketException {
		// If the thread is already interrupted, as when its Future is cancelled, the request is
		// skipped and only start and end are delivered.
		if (!Thread.currentThread().isInterrupted()) {
			int statusCode = httpClient.executeMethod(httpMethod);
			if(statusCode == 200){
				Header[] hh = httpMethod.getResponseHeaders();
				// Header names are matched case-sensitively, and if several token headers arrive
				// the last one wins.
				for(int i = 0; i < hh.length; i++){
					Header h = hh[i];
					if(h.getName() != null && h.getName().equals("token")){
						AppGlobals.token = h.getValue();
					}
				}
			}else{
				// A non-200 status is delivered as an http failure carrying that code.
				responseHandler.deliverFailure(AppException.http(statusCode));
			}
			// Only a 200 body is handled; any other status has had its one failure above.
			if (statusCode == 200 && !Thread.currentThread().isInterrupted()) {
				if (responseHandler != null) {
					String body = readResponseBody();
					responseHandler.handleResponse(statusCode, body);
				}
			} 
		}
	}

	private String readResponseBody() throws IOException {
		// 读取响应内容，gzip压缩时先解压
		String s;
		if (isGzipEncoded()) {
			// getResponseBody holds the whole compressed body in memory before it is decompressed.
			byte[] resultstream =httpMethod.getResponseBody();
			resultstream = unGZip(resultstream);
			if (resultstream == null) {
				throw new IOException("gzip body could not be decoded");
			}
			s = new String(resultstream, "UTF-8");
		} else {
			// Non-gzip bodies are decoded by the library using the charset the response declares.
			s = httpMethod.getResponseBodyAsString();
		}
		return s;
	}

	private boolean isGzipEncoded() throws IOException {
		boolean flag;
		// True only when a body is present and Content-Encoding contains gzip in any case; for
		// example, GZIP and x-gzip both match.
		flag = (httpMethod.getResponseBody() != null || httpMethod.getResponseBodyAsStream() != null)
				&& httpMethod.getResponseHeader("Content-Encoding") != null
				&& httpMethod.getResponseHeader("Content-Encoding").getValue().toLowerCase().indexOf("gzip") > -1;
		return flag;
	}

	// unGzip
	public static byte[] unGZip(byte[] bContent) {
		byte[] bs;
		// 解压
		byte[] data = new byte[100000];
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(bContent);  
	        GZIPInputStream pIn = new GZIPInputStream(in);                  
	        DataInputStream objIn = new DataInputStream(pIn);               
	        int len = 0;  
	        while (true) {                                                  
	            // 每次实际读取长度存进len, 为-1表示读取完毕  
	            int count = objIn.read(data, len, Math.max(1, data.length - len));   
	            if (count == -1) {  
	                break;  
	            }else{  
	                len += count;                                           
	            }  
	        }  
	        // unGZip后的数据存进bs  
	        bs = new byte[len]; 
	        System.arraycopy(data, 0, bs, 0, len);
			objIn.close();
			pIn.close();
			in.close();
		} catch (Exception e) {
			// A null input, invalid gzip data or oversize output all return null, which
			// readResponseBody turns into an IOException.
			bs = null;
			e.printStackTrace();
		}
		return bs;
	}
}
