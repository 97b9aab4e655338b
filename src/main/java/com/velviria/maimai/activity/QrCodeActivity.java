/*
 * Scans a QR code either from the live camera preview or from an image picked in the gallery, then
 * acts on the decoded text. The camera path opens the camera through CameraManager once the
 * preview surface exists and creates a CaptureActivityHandler; handleDecode is the public entry
 * for a camera result. The gallery path turns the picked image into a file path, decodes it with
 * QRCodeReader on a worker thread and posts the outcome to messageHandler on the main thread. Both
 * paths end in handleResult, which either returns the text to the caller (productMode) or opens
 * the order screen, and closes this screen. onResume and onPause open and release the camera each
 * time, and hasSurface decides whether the camera starts at once or waits for surfaceCreated.
 */
package com.velviria.maimai.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.king.base.util.ToastUtils;
import com.velviria.maimai.R;
import com.velviria.maimai.base.PureActivity;
import com.velviria.maimai.util.zxing.camera.CameraManager;
import com.velviria.maimai.util.zxing.decoding.CaptureActivityHandler;
import com.velviria.maimai.util.zxing.decoding.InactivityTimer;
import com.velviria.maimai.util.zxing.decoding.BitmapLuminanceSource;
import com.velviria.maimai.util.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class QrCodeActivity extends PureActivity implements SurfaceHolder.Callback {

    /**
     * Returned by getViewfinderView and redrawn by drawViewfinder.
     */
    private ViewfinderView viewfinderView;

    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to open the camera at
     * once instead of waiting for the surface callback.
     */
    private boolean hasSurface;

    /**
     * Reset to null on each onResume and passed as is to the CaptureActivityHandler constructor,
     * as is characterSet.
     */
    private Vector<BarcodeFormat> decodeFormats;

    private String characterSet;

    /**
     * Created in initData, told of each camera decode in handleDecode and shut down in onDestroy.
     */
    private InactivityTimer inactivityTimer;

    /**
     * Prepared once by initBeepSound and reused for every scan; set back to null if loading the
     * sound fails, which makes playBeepAndVibrate skip the beep.
     */
    private MediaPlayer beepPlayer = null;

    private MediaPlayer soundPlayer = null;

    /**
     * Recomputed on each onResume: true only while the ringer is in normal mode.
     */
    private boolean playBeep;

    private boolean vibrate;

    /**
     * Exists only while the camera is open: created in initCamera, quit and cleared in onPause, so
     * getHandler returns null while paused.
     */
    private CaptureActivityHandler captureHandler;

    /**
     * Written by decodeQrCode on the worker thread and read by messageHandler on the main thread
     * when it forwards a gallery result.
     */
    private Bitmap scannedBitmap = null;

    private static final long VIBRATE_DURATION = 200L;

    private static final float BEEP_VOLUME = 1.00f;

    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 100;

    /**
     * Message codes that the decode thread sends to messageHandler; MSG_DECODE_FAILED carries the
     * toast text in msg.obj.
     */
    private static final int MSG_DECODE_SUCCEEDED = 300;

    private static final int MSG_DECODE_FAILED = 303;

    private ImageView backImageView;

    private Button qrcodeButton;

    private Button inputButton;

    private LinearLayout qrcodeLayout;

    private LinearLayout inputLayout;

    /**
     * Read from the "productMode" extra; when true the result goes back to the caller through
     * setResult and the gallery and manual-input controls are hidden.
     */
    private boolean productMode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    public void initViews() {
        backImageView = (ImageView) findView(R.id.back_iv);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        qrcodeButton = (Button) findView(R.id.qrcode_btn);
        inputButton = (Button) findView(R.id.input_btn);
        qrcodeLayout = (LinearLayout) findView(R.id.qrcode_ly);
        inputLayout = (LinearLayout) findView(R.id.input_ly);
    }

    @Override
    public void initData() {
        // Defaults to false when the extra is absent, which gives the order-screen behaviour.
        productMode = getIntent().getBooleanExtra("productMode", false);
        // CameraManager is set up here; onResume, onPause and initCamera then reach it through
        // CameraManager.get().
        CameraManager.init(getApplication());
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        if (productMode) {
            // INVISIBLE rather than GONE, so the two rows keep their space in the layout.
            qrcodeLayout.setVisibility(View.INVISIBLE);
            inputLayout.setVisibility(View.INVISIBLE);
        } else {
            qrcodeLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListeners() {
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity2(InputOrderActivity.class);
            }
        });
        qrcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system image picker; the chosen image comes back in onActivityResult
                // under REQUEST_PICK_IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
            }
        });
    }

    /**
     * Created with the activity, so it handles messages on the main thread where UI calls are
     * allowed. A success forwards the text and scannedBitmap to handleResult; a failure closes the
     * loading dialog and shows msg.obj as a toast.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DECODE_SUCCEEDED:
                    handleResult((String) msg.obj, scannedBitmap);
                    break;
                case MSG_DECODE_FAILED:
                    dismissLoadingDialog();
                    ToastUtils.showToast(context, (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here, before data, which may then be null, is read.
        if (Activity.RESULT_OK != resultCode)
            return;
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                ContentResolver resolver = getContentResolver();
                // 相片的原始资源地址
                Uri originalUri = data.getData();
                // Turns the content Uri into a file path through the DATA column, because
                // decodeQrCode reads from a path. Without that column the path stays null, a failed scan.
                Cursor cursor = resolver.query(originalUri, null, null, null, null);
                // Reset before the query so a path from an earlier pick is never decoded again
                // when the lookup finds nothing.
                imagePath = null;
                if (cursor != null) {
                    int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // moveToFirst is false on an empty cursor, and a missing column gives -1;
                    // either way the path stays null.
                    if (dataColumn >= 0 && cursor.moveToFirst()) {
                        imagePath = cursor.getString(dataColumn);
                    }
                    cursor.close();
                }
                // Decoding reads and scales a whole image file, so it runs on its own thread while
                // the loading dialog is shown; the outcome returns as a Message.
                showLoadingDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Result result = decodeQrCode(imagePath);
                        if (result != null) {
                            Message m = messageHandler.obtainMessage();
                            m.what = MSG_DECODE_SUCCEEDED;
                            m.obj = result.getText();
                            messageHandler.sendMessage(m);
                        } else {
                            Message m = messageHandler.obtainMessage();
                            m.what = MSG_DECODE_FAILED;
                            m.obj = "Scan failed!";
                            messageHandler.sendMessage(m);
                        }
                    }
                }).start();

                break;
        }
    }

    /**
     * Kept in a field so the decode thread's Runnable can read the path set on the main thread
     * just before the thread starts.
     */
    private String imagePath = null;

    /**
     * Returns null on an empty path, an unreadable image or when any of the three caught reader
     * exceptions is thrown.
     * The caller reports null as a failed scan.
     */
    public Result decodeQrCode(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // Hint to the reader to interpret the QR payload bytes as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
        // pixels, so the real decode below can pick a sample size.
        options.inJustDecodeBounds = true;
        scannedBitmap = BitmapFactory.decodeFile(filepath, options);
        options.inJustDecodeBounds = false;
        // Scales the image down to roughly 200 rows: a 1000-pixel-tall image gives 5, and
        // BitmapFactory rounds this down to a power of two, so 4. Images under 200 pixels give 0,
        // which is raised to 1 (no scaling).
        int sampleSize = (int) (options.outHeight / (float) 200);
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        scannedBitmap = BitmapFactory.decodeFile(filepath, options);
        // Null when the file is missing or cannot be decoded as an image.
        if (scannedBitmap == null) {
            return null;
        }
        // The bitmap's luminance goes through HybridBinarizer to black and white before the QR
        // reader searches it.
        BitmapLuminanceSource source = new BitmapLuminanceSource(scannedBitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(
                new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            return reader.decode(binaryBitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // After a pause the surface usually still exists, so the camera reopens here; on first
        // start it waits for surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate modes turn the beep off for this session; vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            // The capture handler is stopped and dropped before the camera is closed, and
            // initCamera builds a new one on the next resume.
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the timer and the media player, which are created at most once per activity.
        inactivityTimer.shutdown();
        if (beepPlayer != null) {
            beepPlayer.release();
        }
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Camera-path entry: records activity on the timer, gives beep and vibration feedback, then
     * routes the decoded text like a gallery result.
     */
    public void handleDecode(Result obj, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        handleResult(obj.getText(), barcode);
    }

    private void handleResult(String result, Bitmap barcode) {
        // Empty text shows the invalid-code toast and closes the screen without a result.
        if (TextUtils.isEmpty(result)) {
            ToastUtils.showToast(context, getString(R.string.invalid_qrcode));
            finish();
            return;
        }
        try {
            // Every branch, including the exception path, finishes this screen. In productMode the
            // text goes back as the "code" extra with RESULT_OK; otherwise it opens OrderActivity
            // as "order_id".
            if (productMode) {
                Intent intent = new Intent();
                intent.putExtra("code", result);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(this, OrderActivity.class);
                intent.putExtra("order_id", result);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If the camera cannot be opened, the method returns without creating a handler, so
            // the preview stays idle and nothing is scanned.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Guards against a second handler when both onResume and surfaceCreated reach this method.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation opens the camera; hasSurface also tells onResume the surface is
        // ready.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for surfaceCreated before opening the camera.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    private void initBeepSound() {
        // Runs on every onResume but builds the player only once, and only when playBeep is on.
        // The sound plays on the music stream, which the volume keys then control.
        if (playBeep && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.ding);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor is closed once setDataSource has taken it; prepare then makes the
                // player ready for an immediate start().
                file.close();
                beepPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                beepPlayer.prepare();
            } catch (IOException e) {
                // A failed load leaves no player, so later scans skip the beep.
                beepPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            // Vibrates for VIBRATE_DURATION, 200 ms, on each camera decode.
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

}
