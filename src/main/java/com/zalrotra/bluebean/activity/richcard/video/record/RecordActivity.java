package com.zalrotra.bluebean.activity.richcard.video.record;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.config.AppGlobals;

import java.io.File;

/**
 * 录制视频：预览 + 录制/停止按钮，停止后以"path"返回视频文件路径
 */
public class RecordActivity extends Activity implements SurfaceHolder.Callback {

    private SurfaceView preview;
    private Button recordButton;
    private Camera camera;
    private MediaRecorder recorder;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        preview = (SurfaceView) findViewById(R.id.record_preview);
        recordButton = (Button) findViewById(R.id.record_button);
        preview.getHolder().addCallback(this);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    private void startRecording() {
        if (camera == null) {
            return;
        }
        // under AppGlobals.videoPathPrefix: FieldAddActivity uploads such a recording as it is
        videoPath = AppGlobals.videoPathPrefix + System.currentTimeMillis() + ".mp4";
        new File(videoPath).getParentFile().mkdirs();
        try {
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            recorder.setOutputFile(videoPath);
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            recordButton.setText(R.string.record_stop);
        } catch (Exception e) {
            e.printStackTrace();
            release();
            finish();
        }
    }

    private void stopRecording() {
        try {
            recorder.stop();
            Intent data = new Intent();
            data.putExtra("path", videoPath);
            setResult(RESULT_OK, data);
        } catch (RuntimeException e) {
            // 录制时间过短时stop会失败，没有可用的视频
            e.printStackTrace();
        }
        release();
        finish();
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.lock();
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recorder != null) {
            stopRecording();
        } else {
            release();
        }
    }
}
