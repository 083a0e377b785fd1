/*
 * Renders text as a barcode bitmap. The string is encoded by the library's multi-format writer
 * into a bit matrix, which is then copied pixel by pixel into an opaque black-and-white ARGB
 * bitmap. A character-set hint is passed only when the text needs one.
 */
package com.ixleria.scorecard.helpers;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeEncoder {
  private static final int WHITE = 0xFFFFFFFF;
  private static final int BLACK = 0xFF000000;

  /**
   * Returns null when contents is null or when the writer rejects the format with
   * IllegalArgumentException, while a WriterException still reaches the caller. The bitmap takes
   * the matrix's own width and height rather than the requested ones.
   */
  public static Bitmap encodeBitmap(String contents, BarcodeFormat format, int width, int height)
      throws WriterException {
    Bitmap bitmap = null;
    if (contents != null) {
      Map<EncodeHintType, Object> hints = null;
      String encoding = charsetHintFor(contents);
      if (encoding != null) {
        hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, encoding);
      }
      MultiFormatWriter writer = new MultiFormatWriter();
      BitMatrix result = null;
      try {
        result = writer.encode(contents, format, width, height, hints);
      } catch (IllegalArgumentException e) {
        // Unsupported format
        return bitmap;
      }
      int resultWidth = result.getWidth();
      int resultHeight = result.getHeight();
      // The buffer is row-major, so pixel (x, y) sits at y * width + x. For example, in a 100-wide
      // matrix (3, 2) is index 203, which matches the stride later passed to setPixels.
      int[] pixels = new int[resultWidth * resultHeight];
      for (int y = 0; y < resultHeight; y++) {
        int offset = y * resultWidth;
        for (int x = 0; x < resultWidth; x++) {
          pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
        }
      }

      bitmap = Bitmap.createBitmap(resultWidth, resultHeight,
          Bitmap.Config.ARGB_8888);
      bitmap.setPixels(pixels, 0, resultWidth, 0, 0, resultWidth, resultHeight);
    }
    return bitmap;
  }

  private static String charsetHintFor(CharSequence contents) {
    String encoding = null;
    for (int i = 0; i < contents.length(); i++) {
      // A single character above 0xFF is enough to request UTF-8. Text made only of characters up
      // to 0xFF gets no hint and is encoded with the writer's default charset.
      if (contents.charAt(i) > 0xFF) {
        encoding = "UTF-8";
        break;
      }
    }
    return encoding;
  }

}
