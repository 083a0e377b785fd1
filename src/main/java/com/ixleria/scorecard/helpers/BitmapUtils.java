/*
 * Two static helpers that are inverses of each other for PNG data.
 */
package com.ixleria.scorecard.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Converts bitmaps to PNG bytes and back, for the profile image cache.
 */
public class BitmapUtils {

    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap decodeBitmap(byte[] data) {
        // Returns null when the bytes cannot be decoded.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
