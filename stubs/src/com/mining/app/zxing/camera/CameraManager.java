// Stand-in for the zxing capture code's CameraManager (the camera is a device, not available
// here): opening the driver opens no camera and yields no preview frames; frames are handed to
// CaptureActivityHandler.decodeFrame instead.
package com.mining.app.zxing.camera;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {

    private static CameraManager cameraManager;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    /** The manager made by init, or null before init. */
    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
    }

    public void closeDriver() {
    }
}
