/*
 * A single shared instance, created by init and fetched by get, wraps the one open Camera. The
 * expected order is openDriver with a surface, then startPreview, then requestPreviewFrame as
 * often as frames are needed, and finally stopPreview and closeDriver. Each request delivers at
 * most one frame, because the one-shot callback clears the stored handler before sending.
 */
package com.velviria.maimai.util.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the back camera for the scan screen: opens it on a surface, runs the preview and hands single
 * preview frames (NV21) to a handler as message (what, width, height, data).
 */
public final class CameraManager {
    /**
     * Set once by init; get returns null until init has run.
     */
    private static CameraManager cameraManager;

    private Camera camera;
    private Point previewSize;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = previewHandler;
            if (handler != null && previewSize != null) {
                // Clearing the handler first makes each request deliver one frame at most; another
                // frame needs another requestPreviewFrame call.
                previewHandler = null;
                handler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
            }
        }
    };

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Only the first call opens the camera and reads its preview size; later calls just
            // attach the new surface.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            // This rotates only the on-screen preview. Frames given to the preview callback keep
            // the sensor's orientation, so the width and height in messages are the unrotated
            // preview size.
            camera.setDisplayOrientation(90);
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewSize = new Point(size.width, size.height);
        }
        camera.setPreviewDisplay(holder);
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Resetting these lets the next openDriver start from a fresh camera, with no preview
            // running and no request pending.
            previewing = false;
            previewHandler = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The one-shot callback is removed before stopping, so no frame is handed out after
            // the preview ends.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        // This is cleared even when no preview runs, so an earlier request never reaches its
        // handler later.
        previewHandler = null;
    }

    /**
     * Asks for one preview frame; it arrives at handler as message what with arg1 width, arg2 height, obj the data.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        // Requests made before startPreview or after stopPreview are dropped silently.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public Point getPreviewSize() {
        return previewSize;
    }
}
