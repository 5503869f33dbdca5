/*
 * Compresses a video on a background worker and then uploads the compressed file. Callers use the
 * two static starters, which pack source file, target file and an id (plus, on the rich-card path,
 * the card itself) into an intent. onHandleIntent runs compressAndUpload for one intent at a time
 * while the static isProcessing flag is set, and the starters turn away new work with a toast
 * while that flag is true. Compression goes through VideoTranscoder, whose progress is relayed as
 * MessageEnvelope events tagged with the job id. A failed compression or a failed upload start
 * posts a failure envelope with that same id.
 */
package com.zalrotra.bluebean.utils.video;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alexbbb.uploadservice.UploadRequest;
import com.alexbbb.uploadservice.UploadService;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.event.CompressFailedEvent;
import com.zalrotra.bluebean.event.EventBusHelper;
import com.zalrotra.bluebean.event.MessageEnvelope;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.richcard.RichCardProxy;

import java.io.File;
import java.util.UUID;

public class CompressedVideoIntentService extends IntentService {
    private static final String ACTION_ONE = "com.zalrotra.bluebean.utils.video.action.ONE";
    private static final String EXTRA_FILE = "com.zalrotra.bluebean.utils.video.extra.file";
    private static final String EXTRA_AFTER = "com.zalrotra.bluebean.utils.video.extra.after";
    private static final String EXTRA_ID = "com.zalrotra.bluebean.utils.video.extra.id";
    private static final String EXTRA_RICHCARD = "com.zalrotra.bluebean.utils.video.extra.richcard";
    public static boolean isProcessing = false;

    public static void startCompressedservice(final Context context, File file, File after, RichCardProxy mRichcard) {
        Intent intent = new Intent(context, CompressedVideoIntentService.class);
        intent.setAction(ACTION_ONE);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_FILE, file);
        bundle.putSerializable(EXTRA_AFTER, after);

        // Does nothing when mRichcard is null: the extras are attached and the service is started
        // only inside this branch.
        if (mRichcard != null) {
            bundle.putSerializable(EXTRA_ID, mRichcard.getId());
            bundle.putSerializable(EXTRA_RICHCARD, mRichcard);
            intent.putExtras(bundle);

            // A busy worker means the request is dropped, not queued, and the user only sees a
            // retry message. The toast is posted to the main looper because the caller may be on
            // any thread.
            if (isProcessing) {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(context, context.getString(R.string.retry_updatingnow), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Works like the rich-card starter but takes the id directly and never sets EXTRA_RICHCARD, so
     * compressAndUpload later picks the plain upload URL.
     */
    public static void startFieldCompressed(final Context context, File file, File after, String id) {
        Intent intent = new Intent(context, CompressedVideoIntentService.class);
        intent.setAction(ACTION_ONE);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_FILE, file);
        bundle.putSerializable(EXTRA_AFTER, after);
        bundle.putSerializable(EXTRA_ID, id);
        intent.putExtras(bundle);
        if (isProcessing) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(context, context.getString(R.string.retry_updatingnow), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            context.startService(intent);
        }
    }

    public CompressedVideoIntentService() {
        super("CompressedVideoIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here and unregistering in onDestroy ties the event-bus subscription to the
        // service's lifetime.
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Evaluated once when the class loads; renamed outputs go to a BlueBean folder at the root of
     * external storage.
     */
    private static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();
    private static final String outputDir = externalStorageDir + File.separator + "BlueBean" + File.separator;

    /**
     * Called from the transcoding loop on the worker thread. Each report carries the percentage as
     * obj and is keyed by the job id, so listeners can tell jobs apart.
     */
    private VideoTranscoder.ProgressListener progressListener = new VideoTranscoder.ProgressListener() {
        @Override
        public void progress(float percentage, String id) {
            Message message = new Message();
            message.what = 123478123;
            message.obj = percentage;
            EventBusHelper.post(new MessageEnvelope(message, id));
        }
    };

    private void compressAndUpload(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            File file = (File) intent.getSerializableExtra(EXTRA_FILE);
            File after = (File) intent.getSerializableExtra(EXTRA_AFTER);
            RichCardProxy mRichcard = (RichCardProxy) intent.getSerializableExtra(EXTRA_RICHCARD);
            // The id is read as a string although it was stored with putSerializable. A missing or
            // empty value is replaced in finally by a random UUID, so every job has an id for its
            // events and for its upload.
            String id = null;
            try {
                id = intent.getStringExtra(EXTRA_ID);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (TextUtils.isEmpty(id)) {
                    id = UUID.randomUUID().toString();
                }
            }

            // 如果传入的是同一个路径，要创建一个新名字的文件
            if (file.getPath().equals(after.getPath())) {
                // The transcoder reads the input while it writes the output, so the two must
                // differ; a fresh name of the form video<millis>.mp4 under outputDir is used
                // instead.
                after = new File(outputDir + "video" + System.currentTimeMillis() + ".mp4");
            }

            // Only ACTION_ONE is handled; any other action ends the call after the extras are
            // read.
            if (ACTION_ONE.equals(action)) {
                //执行压缩
                try {
                    System.currentTimeMillis();
                    // Blocks this worker until the whole video is transcoded, while progress
                    // arrives through progressListener.
                    VideoTranscoder.compress(file, after, progressListener, id);
                } catch (Exception e) {
                    // The toast and CompressFailedEvent go through the main looper, while the
                    // failure envelope is posted directly from the worker. Returning skips the
                    // upload, so no request is made for a missing or partial output.
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), CompressedVideoIntentService.this.getString(R.string.please_use_record), Toast.LENGTH_LONG).show();
                            EventBusHelper.post(new CompressFailedEvent());
                        }
                    });
                    Message message = new Message();
                    message.what = 12345611;
                    EventBusHelper.post(new MessageEnvelope(message, id));
                    e.printStackTrace();
                    return;
                }
                final String url;
                // The target depends on whether a rich card came with the intent; when one did,
                // its id is sent as the fileId query parameter.
                if (mRichcard == null) {
                    url = "http://video.host.example:9000/mybiz/videos/uploadVideoFile";
                } else {
                    url = "http://video.host.example:9000/videos?fileId=" + mRichcard.getId();
                }
                // upload the compressed video
                UploadRequest request = new UploadRequest(this, id, url);
                // Uploads the compressed output, not the original, as a part named video with file
                // name test and type video/mp4.
                request.addFileToUpload(after.getPath(), "video", "test", "video/mp4");
                // The headers carry the stored token, app version and device id from AppGlobals.
                request.addHeader("token", AppGlobals.getTOKEN(this));
                request.addHeader("version", AppGlobals.getVERSION(this));
                request.addHeader("Device-ID", AppGlobals.getDEVICE_ID(this));
                request.addHeader("Device-Type", "Android");
                request.addHeader("Prod-Code", "MBC");
                // Supplies the icon and the in-progress, success and failure texts for the upload
                // notification.
                request.setNotificationConfig(R.drawable.launcher_icon,
                        getString(R.string.app_name),
                        getString(R.string.video_updating),
                        getString(R.string.video_update_success),
                        getString(R.string.video_update_failed),
                        true);
                try {
                    UploadService.startUpload(request);
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 12345611;
                    EventBusHelper.post(new MessageEnvelope(message, id));
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService handles intents one at a time on a single worker thread, so the flag marks
        // exactly the job in progress. It is static so the static starters can read it.
        isProcessing = true;
        compressAndUpload(intent);
        isProcessing = false;
    }
}
