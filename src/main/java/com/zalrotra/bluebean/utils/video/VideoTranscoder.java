/*
 * Wraps JavaCV's FFmpeg bindings to transcode a video into a 320-pixel-high MP4 and to read a
 * video's length. The static block loads the native libraries and registers formats once, when the
 * class is first used. compress opens a grabber on the input, builds a recorder that copies the
 * input's codecs, rates and rotation, and then copies frames across while feeding progress to a
 * ProgressListener.
 */
package com.zalrotra.bluebean.utils.video;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avformat;
import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

public class VideoTranscoder {
    static {
        try {
            // A loading failure is only printed, so the class still initializes and the problem
            // surfaces at the first FFmpeg call.
            tryLoad();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static final double[] standardFrameRates = {
            5, 10, 12, 15, 23.976, 24, 25, 29.97, 30, 50, 59.94, 60
    };

    /**
     * Rounds a rate up to the nearest standard rate: 27 becomes 29.97 and 0 becomes 5. A rate
     * above 60, such as 70, matches nothing and comes back unchanged.
     */
    public static double getValidFps(double suggestedFps) {
        for (int i = 0; i < standardFrameRates.length; i++) {
            if (suggestedFps <= standardFrameRates[i]) {
                suggestedFps = standardFrameRates[i];
                break;
            }
        }
        return suggestedFps;
    }

    public static void tryLoad() {
        Loader.load(avutil.class);
        Loader.load(avcodec.class);
        Loader.load(avformat.class);
        avformat.av_register_all();
    }

    public static String getVideoTime(String path) throws FrameGrabber.Exception, FrameRecorder.Exception {
        String duration_time = null;

        // A null or empty path yields null instead of a duration.
        if (path != null && !TextUtils.isEmpty(path)) {


            FrameGrabber grabber = new FFmpegFrameGrabber(new File(path));

            try {
            grabber.start();

            // The grabber reports microseconds, and integer division gives whole seconds, so
            // 95,500,000 becomes "95".
            duration_time = grabber.getLengthInTime() / 1000000 + "";

            grabber.stop();
            } finally {
            // Runs even if start or the length query throws, so the native context is always
            // freed.
            grabber.release();
            }
        }

        return duration_time;
    }

    public static interface ProgressListener {
        void progress(float percentage, String id);
    }

    public static void compress(File input, File output, ProgressListener onCompress, String id) throws FrameGrabber.Exception, FrameRecorder.Exception {
        FrameGrabber grabber = new FFmpegFrameGrabber(input);
        try {
        grabber.start();
        } catch (FrameGrabber.Exception e) {
            // The outer finally is not yet in effect here, so a grabber that fails to open is
            // released before the exception is rethrown.
            grabber.release();
            throw e;
        }
        String rotate = grabber.getVideoMetadata("rotate");

        // The recorder starts out at the input's size; that size is replaced below, before start,
        // once the scale factor is known.
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(output, grabber.getImageWidth(), grabber.getImageHeight(), grabber.getAudioChannels());
        recorder.setFormat("mp4");
        recorder.setFrameRate(grabber.getFrameRate());
        recorder.setSampleRate(grabber.getSampleRate());
        recorder.setSampleFormat(grabber.getSampleFormat());
        recorder.setVideoBitrate(grabber.getVideoBitrate());
        recorder.setAudioBitrate(grabber.getAudioBitrate());
        recorder.setVideoCodec(grabber.getVideoCodec());
        recorder.setAudioCodec(grabber.getAudioCodec());
        // Encoder settings favour speed: the ultrafast preset, the baseline profile and
        // low-latency tuning.
        recorder.setVideoQuality(20);
        recorder.setVideoOption("preset", "ultrafast");
        recorder.setVideoOption("tune", "film,zerolatency,fastdecode");
        recorder.setVideoOption("profile", "baseline");

        // Copying the rotate tag keeps playback orientation the same, since frames are written as
        // stored.
        if (rotate != null) {
            recorder.setVideoMetadata("rotate", rotate);
        }
        try {
            // Scales height to 320 and width by the same factor: a 1920x1080 input gives a factor
            // of 320/1080 ≈ 0.2963 and a width of 568 after truncation.
            float heightrate = 320 / (float) grabber.getImageHeight();
            recorder.setImageWidth((int) (grabber.getImageWidth() * heightrate));
            recorder.setImageHeight(320);
        } catch (Exception e) {
            e.printStackTrace();
        }


        recorder.start();

        int allFrames = grabber.getLengthInFrames();

        Frame capturedFrame = null;
        long progressTimeCount = 0L;
        float lastpercentage = 1f;
        Log.d(VideoTranscoder.class.getSimpleName(), "Total frames to process " + grabber.getLengthInFrames());
        //Loop through frames
        Log.d(VideoTranscoder.class.getSimpleName(), "Start Frame = " + grabber.getFrameNumber());
        long progressHandleStartTime = 0L;
        progressTimeCount = System.currentTimeMillis();
        try {
        // grabFrame returns null at the end of the stream, which ends the loop.
        while ((capturedFrame = grabber.grabFrame()) != null) {
            progressHandleStartTime = System.currentTimeMillis();
            // frames flagged as 1 are skipped
            if (((avutil.AVFrame) capturedFrame.opaque).flags() != 1) {
                recorder.record(capturedFrame);
            }
            // Progress is frames read over the total reported up front, as a percentage.
            float percentage = (grabber.getFrameNumber() * 100f) / allFrames;
            // Compares the rounded text, so a log line is written only when the whole-number
            // percent changes; for example, 37.2 then 37.4 logs nothing.
            if (!String.format("%.0f%%", percentage).equals(String.format("%.0f%%", lastpercentage))) {
                Log.i(VideoTranscoder.class.getSimpleName(), "Percentage Complete " + String.format("%.0f%%", percentage));
                lastpercentage = percentage;
            }
            // The counter starts at the current clock time, so the first frame always triggers a
            // report and resets it. After that it adds up only the time spent handling each frame,
            // and it sends a report each time that sum reaches 800 ms.
            progressHandleStartTime = System.currentTimeMillis() - progressHandleStartTime;
            progressTimeCount += progressHandleStartTime;
            if (progressTimeCount >= 800) {
                onCompress.progress(percentage, id);
                progressTimeCount = 0;
            }
        }

        // A final 100 is sent because the throttled reports may stop short of it.
        onCompress.progress(100, id);
        // The recorder is stopped before the grabber, and the finally block releases both native
        // objects even when recording throws.
        recorder.stop();
        grabber.stop();
        } finally {
        recorder.release();
        grabber.release();
        }
    }
}
