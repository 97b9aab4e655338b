/*
 * Renders text as a QR code bitmap by asking ZXing for a module matrix at the target size and
 * painting each cell as one pixel.
 */
package com.velviria.maimai.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtil {

    /**
     * A black on white QR code of the text, w by h pixels; null when the text cannot be encoded.
     */
    public static Bitmap createQrCode(String text, int w, int h) {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        // Declares UTF-8 so non-ASCII text is encoded as UTF-8 bytes inside the code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are stored row by row. With w = 3, the cell at x = 2, y = 1 lands at
                    // index 1 × 3 + 2 = 5, which matches the order createBitmap reads.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
