// Stand-in for the zxing capture code's CaptureActivityHandler (the camera is a device, not
// available here, so no preview frames arrive by themselves). A frame handed to decodeFrame is
// decoded with zxing core; a decoded result, or one handed to deliverResult, reaches the
// activity's handleDecode on the main thread when the handler is waiting for one (after
// construction and after restartPreviewAndDecode, until the next result or quitSynchronously).
package com.mining.app.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalrotra.bluebean.activity.ScanQrCodeActivity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public class CaptureActivityHandler extends Handler {

    private static final int DECODE_SUCCEEDED = 1;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanQrCodeActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private State state;

    /** decodeFormats and characterSet may be null: all formats, default character set. */
    public CaptureActivityHandler(ScanQrCodeActivity activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        state = State.SUCCESS;
        restartPreviewAndDecode();
    }

    /** Waits for the next result again and redraws the viewfinder; no effect while waiting. */
    public void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            activity.drawViewfinder();
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        removeMessages(DECODE_SUCCEEDED);
    }

    /**
     * Decodes one preview frame (YUV, luminance plane first, width x height). Returns whether a
     * code was found; a found code goes on to the activity like deliverResult.
     */
    public boolean decodeFrame(byte[] yuv, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0,
                width, height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return false;
        } finally {
            reader.reset();
        }
        deliverResult(result);
        return true;
    }

    /** Hands a decoded result to the activity's handleDecode (with no barcode image). */
    public void deliverResult(Result result) {
        obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED && state == State.PREVIEW) {
            state = State.SUCCESS;
            activity.handleDecode((Result) message.obj, null);
        }
    }
}
