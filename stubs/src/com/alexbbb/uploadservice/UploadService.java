// Stand-in for android-upload-service (com.alexbbb, not served by any registry): uploads run one
// at a time on a background thread as a multipart/form-data POST over HttpURLConnection. Progress
// (whole percent, when it changes), then completion (any HTTP status, with the response body) or
// the error, is broadcast inside the app (LocalBroadcastManager) to AbstractUploadServiceReceiver.
package com.alexbbb.uploadservice;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class UploadService {

    static final String BROADCAST_ACTION = "com.alexbbb.uploadservice.broadcast.status";
    static final String UPLOAD_ID = "id";
    static final String STATUS = "status";
    static final int STATUS_IN_PROGRESS = 1;
    static final int STATUS_COMPLETED = 2;
    static final int STATUS_ERROR = 3;
    static final String PROGRESS = "progress";
    static final String SERVER_RESPONSE_CODE = "serverResponseCode";
    static final String SERVER_RESPONSE_MESSAGE = "serverResponseMessage";
    static final String ERROR_EXCEPTION = "errorException";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Uploads run on a daemon thread inside this class, unlike the library, whose UploadService is
     * an Android IntentService that startUpload starts with an Intent.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "UploadService");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void startUpload(final UploadRequest request) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    upload(request);
                } catch (Exception e) {
                    Intent status = status(request, STATUS_ERROR);
                    status.putExtra(ERROR_EXCEPTION, e);
                    broadcast(request.context, status);
                }
            }
        });
    }

    private static void upload(UploadRequest request) throws Exception {
        String boundary = "-------UploadService" + System.nanoTime();
        byte[] tail = ("--" + boundary + "--\r\n").getBytes(UTF8);
        byte[][] heads = new byte[request.files.size()][];
        long total = tail.length;
        for (int i = 0; i < heads.length; i++) {
            UploadRequest.FileToUpload file = request.files.get(i);
            heads[i] = ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + file.parameterName + "\"; filename=\""
                    + file.fileName + "\"\r\n"
                    + "Content-Type: " + file.contentType + "\r\n\r\n").getBytes(UTF8);
            total += heads[i].length + new File(file.path).length() + 2;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            OutputStream out = connection.getOutputStream();
            long sent = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            for (int i = 0; i < heads.length; i++) {
                out.write(heads[i]);
                sent += heads[i].length;
                InputStream in = new FileInputStream(request.files.get(i).path);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        sent += n;
                        int percent = (int) (sent * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            Intent status = status(request, STATUS_IN_PROGRESS);
                            status.putExtra(PROGRESS, percent);
                            broadcast(request.context, status);
                        }
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(UTF8));
                sent += 2;
            }
            out.write(tail);
            out.close();

            int code = connection.getResponseCode();
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (body != null) {
                int n;
                while ((n = body.read(buffer)) != -1) {
                    response.write(buffer, 0, n);
                }
                body.close();
            }
            Intent status = status(request, STATUS_COMPLETED);
            status.putExtra(SERVER_RESPONSE_CODE, code);
            status.putExtra(SERVER_RESPONSE_MESSAGE, new String(response.toByteArray(), UTF8));
            broadcast(request.context, status);
        } finally {
            connection.disconnect();
        }
    }

    private static Intent status(UploadRequest request, int status) {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(UPLOAD_ID, request.uploadId);
        intent.putExtra(STATUS, status);
        return intent;
    }

    private static void broadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
