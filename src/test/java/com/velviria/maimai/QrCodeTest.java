/*
 * Drives the scanner's two inputs, a synthetic camera preview frame and a gallery pick, using a
 * real QR image rendered by the order-QR screen. Native graphics mode is needed so bitmaps hold
 * real pixels for getPixel and PNG compression. In normal mode a decoded order number opens the
 * order screen; in product mode the scanner finishes with the code as its result; undecodable or
 * unreadable input ends in a failure toast with the loading dialog closed.
 */
package com.velviria.maimai;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.velviria.maimai.activity.OrderActivity;
import com.velviria.maimai.activity.QrCodeActivity;
import com.velviria.maimai.admin.OrderQrcodeActivity;
import com.velviria.maimai.model.UnifiedOrder;
import com.velviria.maimai.util.zxing.camera.CameraManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest extends AppTestBase {

    /**
     * Renders the QR exactly as the app shows it for an order, so decoding is tested against the
     * app's own encoding; only the order number is set on the model.
     */
    private static Bitmap orderQr(String no) {
        UnifiedOrder order = new UnifiedOrder();
        order.setUnified_order_no(no);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderQrcodeActivity.class).putExtra("order", order);
        ImageView iv = start(OrderQrcodeActivity.class, intent).findViewById(R.id.order_qrcode_iv);
        return ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    private static QrCodeActivity scanner(boolean productMode) {
        // Robolectric's media player shadow needs media info for a data source before it can
        // prepare; this provider answers every source with a default entry so any sound setup in
        // the scanner doesn't fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return start(QrCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class)
                .putExtra("productMode", productMode));
    }

    /**
     * Encodes as lossless PNG at quality 100 so the gallery file decodes back to the same black
     * and white modules.
     */
    private static void pick(Activity scan, Bitmap image) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        pick(scan, png.toByteArray());
    }

    private static void pick(Activity scan, byte[] file) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "qr.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting through MediaStore gives a content Uri the scanner can open through the same
        // content resolver, as it would for a real gallery item.
        Uri uri = scan.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = scan.getContentResolver().openOutputStream(uri)) {
            out.write(file);
        }
        pick(scan, uri);
    }

    private static void pick(Activity scan, Uri uri) {
        click(scan, R.id.qrcode_btn);
        // The scan button must start an ACTION_PICK; both Robolectric queues, plain starts and
        // starts-for-result, are popped so later waits only see activities started afterwards.
        assertEquals(Intent.ACTION_PICK, shadowOf(scan).getNextStartedActivity().getAction());
        ShadowActivity.IntentForResult picker = shadowOf(scan).getNextStartedActivityForResult();
        // The scanner must ask for request code 100; receiveResult routes the reply back by
        // matching that intent.
        assertEquals(100, picker.requestCode);
        // The reply carries the picked Uri as its data, as a gallery picker does.
        shadowOf(scan).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void cameraFrameWithOrderQrOpensOrder() {
        String no = uniqueCode("UO");
        Bitmap qr = orderQr(no);
        QrCodeActivity scan = scanner(false);
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        // Robolectric never creates real surfaces, so each registered callback is fired by hand;
        // this is what gets the scanner's camera opened and previewing.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Point size = CameraManager.get().getPreviewSize();
        // Sized for NV21: a full luminance plane plus half as many bytes of interleaved chroma, so
        // a 640x480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        // Filling with 255 makes the luminance plane white, giving the code a quiet zone on every
        // side.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Only the luminance plane is written: pixel (x, y) lands at row y + 100, column x
                // + 150, so the preview must exceed the QR size plus those offsets; black modules
                // become 0 and all else stays white.
                frame[(y + 100) * size.x + x + 150] = (byte) (qr.getPixel(x, y) == Color.BLACK ? 0 : 255);
            }
        }
        // The camera is a private field of the manager, read by reflection so its shadow can push
        // a frame.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        // invokePreviewCallback hands the buffer to whatever preview callback the scanner
        // registered, as if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(no, waitForStarted(scan, OrderActivity.class).getStringExtra("order_id"));
    }

    @Test
    public void galleryImageWithOrderQrOpensOrderOrReturnsCode() throws Exception {
        String no = uniqueCode("UO");
        Bitmap qr = orderQr(no);
        QrCodeActivity scan = scanner(false);
        pick(scan, qr);
        assertEquals(no, waitForStarted(scan, OrderActivity.class).getStringExtra("order_id"));

        // The same image in product mode must not open an order; the scanner instead finishes with
        // RESULT_OK and the text under the code extra.
        QrCodeActivity product = scanner(true);
        pick(product, qr);
        // Waiting rather than asserting at once, since the scanner finishes only once the picked
        // image has been decoded.
        waitFor(product::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(product).getResultCode());
        assertEquals(no, shadowOf(product).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void galleryImageWithoutCodeShowsScanFailedAndClosesLoading() throws Exception {
        QrCodeActivity scan = scanner(false);
        // A new ARGB_8888 bitmap holds no code, so the decode finds nothing.
        pick(scan, Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        waitForToast("Scan failed!");
        // The loading dialog shown during decoding must be dismissed on failure as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unreadableOrUnfoundGalleryPickShowsScanFailed() throws Exception {
        QrCodeActivity scan = scanner(false);
        // Bytes that are not an image at all, so decoding the file fails rather than finding no
        // code.
        pick(scan, "not an image".getBytes(StandardCharsets.UTF_8));
        waitForToast("Scan failed!");
        // Clears recorded toasts so the next wait can't be satisfied by the first failure's toast.
        ShadowToast.reset();
        // A unique authority has no provider behind it, so opening the Uri itself fails, a
        // separate failure path from unreadable bytes.
        pick(scan, Uri.parse("content://" + uniqueCode("gone") + "/images/1"));
        waitForToast("Scan failed!");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
