/*
 * Drives a scan loop across two threads. This handler runs on the main thread, while a private
 * HandlerThread runs decodeHandler, which receives camera frames and decodes them with one shared
 * reader. Each frame's outcome comes back here: a failure requests the next frame, and a success
 * stops the loop and hands the result to the activity. The running flag gates everything, so
 * messages arriving after a success or after quitSynchronously are dropped.
 */
package com.velviria.maimai.util.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velviria.maimai.activity.QrCodeActivity;
import com.velviria.maimai.util.zxing.camera.CameraManager;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the live scan: asks the camera for preview frames, decodes each on a worker thread and hands the
 * first code found to the activity.
 */
public final class CaptureActivityHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final QrCodeActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running;

    public CaptureActivityHandler(QrCodeActivity activity, Vector<BarcodeFormat> formats, String charset) {
        // Bound to the main looper, so handleMessage and the calls into the activity run on the UI
        // thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.POSSIBLE_FORMATS,
                formats == null || formats.isEmpty() ? EnumSet.of(BarcodeFormat.QR_CODE) : formats);
        if (charset != null) {
            hints.put(DecodeHintType.CHARACTER_SET, charset);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    // The camera message carries the frame in obj and its width and height in arg1
                    // and arg2, so decoding runs on the worker thread rather than the UI thread.
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        running = true;
        CameraManager.get().startPreview();
        // Frames go straight to decodeHandler, not to this handler. CameraManager must already
        // have a camera open, or the request is dropped and no scan starts.
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole frame is read as its Y plane, the first width × height bytes of the NV21
            // data, with no cropping or mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // Reset after every attempt, found or not, so no state from one frame carries into the
            // next.
            reader.reset();
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            // Any failure, including a malformed frame, is reported the same way and leads to
            // another frame request.
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Once stopped, late results are ignored, so handleDecode runs at most once per handler.
        if (!running) {
            return;
        }
        if (msg.what == DECODE_SUCCEEDED) {
            running = false;
            activity.handleDecode((Result) msg.obj, null);
        } else if (msg.what == DECODE_FAILED) {
            // The loop advances one frame at a time: the next frame is asked for only after the
            // previous one failed.
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    public void quitSynchronously() {
        running = false;
        // Stopping the preview also clears any pending frame request, so no new frame reaches the
        // worker.
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the worker to end; an interrupt is passed on by restoring
            // the flag.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Results the worker posted before quitting are removed. The worker thread is never
        // restarted, so scanning again needs a new handler.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
