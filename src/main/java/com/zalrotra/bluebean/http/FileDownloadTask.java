/*
 * Downloads the resource named by the first execute argument into the file at cachePath on an
 * AsyncTask worker thread, reporting percentages to a ProgressListener and the outcome to a
 * Handler. doInBackground first opens a plain URLConnection only to read the content length. It
 * then fetches the body again with a separate HttpClient GET and streams it to disk, publishing a
 * percentage after each buffer when the length is known. onProgressUpdate forwards each percentage
 * to the listener, and onPostExecute passes the Boolean result to notifyResult; AsyncTask runs
 * both on the UI thread.
 */
package com.zalrotra.bluebean.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.utils.NetworkStateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**下载文件，并回调下载进度*/
public class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {
	
	private Context context;
	private String cachePath;
	private ProgressListener listener;
	private Handler handler;
	/**
	 * Second read handle on the file being written. It is opened after the first write, used only
	 * to measure how much has reached the disk, and closed in the finally block.
	 */
	private FileInputStream downloadStream;;
	/**
	 * Expected body size from the length probe; it stays 0 or becomes -1 when unknown, and then no
	 * progress is published.
	 */
	private int totalLength=0;

	/**
	 * handler must be non-null by the time the task finishes, because notifyResult sends to it
	 * without a check; listener may be null.
	 */
	public FileDownloadTask(Context context,String cacheFilePath,ProgressListener updateShow, Handler handler) {
		super();
		this.context = context;
		this.cachePath = cacheFilePath;
		this.listener = updateShow;
		this.handler = handler;
	}
	
	protected Boolean doInBackground(String... params) {
		URL url;
		try {
			url = new URL(params[0]);
			URLConnection conn = url.openConnection();
			// Asking for the identity encoding keeps the server from compressing the body, so the
			// reported length counts uncompressed bytes.
			conn.setRequestProperty("Accept-Encoding", "identity");
			// getContentLength connects and returns -1 when the server sends no length; this
			// connection is dropped, so the probe costs a round trip of its own before the real
			// download.
			totalLength = conn.getContentLength();
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}catch (MalformedURLException e) {
			e.printStackTrace();
			// A malformed URL or a failed probe ends the task as a failure before any file is
			// created.
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		boolean isSuccess = false;
		HttpClient client = null;
		FileOutputStream fileOutput = null;
		InputStream in = null;
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established. 
			int timeoutConnection = 2000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) in milliseconds which
			// is the timeout for waiting for data.
			int timeoutSocket = 2000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			client = new DefaultHttpClient(httpParameters);// defaultHttpClient
			HttpGet get = new HttpGet(params[0]);
			HttpResponse response = executeGet(client, get);
			int status = response.getStatusLine().getStatusCode();
			// Any status outside 2xx is raised as an IOException, so the catch below turns it into
			// a false result.
			if (status < 200 || status >= 300) {
				throw new IOException("unexpected status: " + status);
			}
			File file = new File(cachePath);
			// createNewFile does nothing if the file already exists; the FileOutputStream below
			// truncates it either way.
			file.createNewFile();
			fileOutput = new FileOutputStream(file);
			long curDownloadL = 0;
			in = openEntityStream(response);
			byte[] buffer = new byte[4096];
			while (true) {
				int read = in.read(buffer);
				if (read == -1) {
					break;
				}
				fileOutput.write(buffer, 0, read);
				if(downloadStream==null){
					downloadStream = new FileInputStream(file);
				}
				// available() on the never-read second stream is taken as the count of bytes now
				// in the file.
				curDownloadL = downloadStream.available();
				if (totalLength > 0) {
					// Multiplies in long before dividing, so large files do not overflow int; for
					// example, 50000 bytes of a 200000-byte body gives 50000*100/200000 = 25.
					int temp = (int)(curDownloadL * 100 / totalLength);
					publishProgress(temp);
				}
				
			}
			isSuccess = true;
		} catch (Exception e) {
			// Every failure, including the status check, lands here and leaves isSuccess false.
			e.printStackTrace();
		}finally{
			if (client != null) {
				// Each task builds its own client, and shutting down its connection manager
				// releases that client's connections.
				client.getConnectionManager().shutdown();
			}
			try {
				if (downloadStream != null) {
					downloadStream.close();
				}
				if (fileOutput != null) {
					fileOutput.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				
			}
		}
		return isSuccess;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		notifyResult(result);
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
		super.onProgressUpdate(values);
	}
	
	protected void updateProgress(Integer... percent) {
		if(listener!=null){
			listener.updatePercent(percent[0]);
		}
	}

	protected void notifyResult(Boolean result) {
		if (result) {
			// what 0 signals success and 1 signals failure to the owner of handler.
			handler.sendEmptyMessage(0);
		}else{
			handler.sendEmptyMessage(1);
			// On failure, a long toast with the network error string is shown only when
			// getNetState returns 0.
			boolean network = NetworkStateUtils.getNetState(context)!=0? true: false;
			if (!network) {
				Toast.makeText(context, AppContext.resources.getString(R.string.HSTR_WEBERROR), Toast.LENGTH_LONG).show();
			}
		}
	}

	private InputStream openEntityStream(HttpResponse response) throws IOException {
		InputStream in = null;
		try {
			in = response.getEntity().getContent();
		} catch (IOException e) {
			// Rethrows with a prefixed message that keeps only the original's toString.
			throw new IOException("while getting entity: " + e.toString());
		}
		return in;
	}

	private HttpResponse executeGet(HttpClient client, HttpGet get) throws IOException, IllegalArgumentException {
		HttpResponse response = null;
		try {
			response = client.execute(get);
		} catch (IllegalArgumentException e) {
			// Both wrappers rethrow the same exception type, with the original's toString in a
			// prefixed message.
			throw new IllegalArgumentException("while trying to execute request: " + e.toString());
		} catch (IOException e) {
			throw new IOException("while trying to execute request: " + e.toString());
		}
		return response;
	}

}
