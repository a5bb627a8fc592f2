/*
 * Turns cursor images from the session into Android pointer icons and hands them to the
 * SessionManager. setPointerIcon picks a decoder from the cursor type and depths. 32-bit images go
 * straight to createAlphaCursor. Pairs of 1-bit AND/XOR masks are first expanded by
 * createColorCursor into a buffer of 4 bytes per pixel, then passed to the same method.
 * createAlphaCursor packs the pixels into ARGB ints, scales the bitmap and hotspot by screen
 * density, and registers the result; input that fails the size checks falls back to
 * SessionManager.SetDefaultCursor.
 */
package com.amazon.workspaces.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PointerIconCompat;

import com.amazon.workspaces.session.SessionManager;
import com.drarovex.pcoip.core.client.CursorType;

import java.util.Arrays;
import java.util.BitSet;

public class IconUtil {
    private static final int MIN_DENSITY_FACTOR = 1;
    /**
     * Size of one pixel in the 32-bit image buffers, stored as blue, green, red, alpha, which is
     * the order getAlphaCursorBitmap reads them in.
     */
    private static final int BYTES_PER_PIXEL = 4;
    private static final String TAG = IconUtil.class.getSimpleName();

    /**
     * Create cursor icon.
     */
    public static void setPointerIcon(Context context, SessionManager sessionManager, CursorType iconType,
                                      int hotspot_x, int hotspot_y, int width, int height, int colorDepth,
                                      int andPlaneDepth, byte[] iconImage) {
        // Only BMP_ALPHA and two BMP_COLOR layouts produce a custom icon; every other type or pair
        // of depths restores the default cursor.
        if (iconType == CursorType.BMP_ALPHA) {
            createAlphaCursor(context, sessionManager, hotspot_x, hotspot_y, width, height, iconImage);
        } else if (iconType == CursorType.BMP_COLOR) {
            if (colorDepth == 1 && andPlaneDepth == 1) {
                createColorCursor(context, sessionManager, hotspot_x, hotspot_y, width, height, iconImage);
            } else if (colorDepth == 32) {
                createAlphaCursor(context, sessionManager, hotspot_x, hotspot_y, width, height, iconImage);
            } else {
                sessionManager.SetDefaultCursor();
            }
        } else {
            sessionManager.SetDefaultCursor();
        }
    }

    /**
     * Create alpha cursor. Sets mouse icon on SessionManager.
     */
    public static void createAlphaCursor(Context context, SessionManager sessionManager, int hotspot_x, int hotspot_y,
                                         int width, int height, byte[] bitmapBytes) {
        // Integer division drops a trailing partial pixel, so a 32x32 cursor needs at least 4096
        // bytes, and 4095 bytes fall back to the default cursor.
        if (bitmapBytes == null || !hasPixelData(width, height, bitmapBytes.length / BYTES_PER_PIXEL)) {
            sessionManager.SetDefaultCursor();
            return;
        }
        int[] colors = getAlphaCursorBitmap(bitmapBytes);
        if (colors != null) {
            double density = context.getResources().getDisplayMetrics().density;
            Bitmap cursorShapeData = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
            if (cursorShapeData != null) {
                // Densities above 1 scale the image, so 32x32 at density 2.0 becomes 64x64, and the
                // hotspot with it. Densities at or below 1 leave it unscaled.
                if (density > MIN_DENSITY_FACTOR) {
                    int cursorWidth = (int) (width * density);
                    int cursorheight = (int) (height * density);
                    hotspot_x = (int) (hotspot_x * density);
                    hotspot_y = (int) (hotspot_y * density);
                    // With filtering off, scaling duplicates pixels and keeps the hard edges of
                    // the cursor instead of blurring them.
                    cursorShapeData = Bitmap.createScaledBitmap(cursorShapeData, cursorWidth, cursorheight, false);
                }
            }
            if (cursorShapeData != null) {
                // When scaling ran, the hotspot was multiplied by the same density as the bitmap,
                // so the click point stays on the same image pixel.
                PointerIconCompat pt = PointerIconCompat.create(cursorShapeData, hotspot_x, hotspot_y);
                sessionManager.setPointerIcon(cursorShapeData, pt);
            }
        }
    }

    /**
     * Create color cursor - uses AndPlane and XorPlane data to create a bitmap. Calls createAlphaCursor
     *
     * @see #createAlphaCursor
     */
    public static void createColorCursor(Context context, SessionManager sessionManager, int hotspot_x, int hotspot_y,
                                         int width, int height, byte[] iconImage) {
        // Each half of the buffer is one mask with one bit per pixel, so each half must hold at
        // least width*height bits; a 32x32 cursor needs 1024 bits, or 128 bytes per half.
        if (iconImage == null || !hasPixelData(width, height, (iconImage.length / 2) * 8L)) {
            sessionManager.SetDefaultCursor();
            return;
        }
        byte[] andPlane = Arrays.copyOfRange(iconImage, 0, (iconImage.length / 2));
        // BitSet.valueOf numbers the bits of each byte from the lowest, so reversing each byte
        // makes bit index n follow the pixel order of the masks, most significant bit first.
        revertByteArray(andPlane);
        byte[] xorPlane = Arrays.copyOfRange(iconImage, (iconImage.length / 2), iconImage.length);
        revertByteArray(xorPlane);
        int stride = 0;
        // This many bits are skipped after each row. For example, width 20 skips 12, giving 32
        // bits per row, and width 32 skips none.
        stride = (32 - (width % 32)) % 32;
        BitSet andPlanebs = BitSet.valueOf(andPlane);
        BitSet xorPlanebs = BitSet.valueOf(xorPlane);
        byte[] cursorShapeData = new byte[(width * height) * BYTES_PER_PIXEL]; // RGBA
        int pixel = 0;
        for (int i = 0; i < width * height; i++) {
            int j = i * BYTES_PER_PIXEL;
            int r = j;
            int g = j + 1;
            int b = j + 2;
            int a = j + 3;

            // An AND bit of 1 with an XOR bit of 0 matches no branch and leaves all four bytes
            // zero, which is a fully transparent pixel.
            if (!andPlanebs.get(pixel) && !xorPlanebs.get(pixel)) {
                // black
                cursorShapeData[a] = (byte) 0xff;
            } else if (!andPlanebs.get(pixel) && xorPlanebs.get(pixel)) {
                // white
                cursorShapeData[r] = (byte) 0xff;
                cursorShapeData[g] = (byte) 0xff;
                cursorShapeData[b] = (byte) 0xff;
                cursorShapeData[a] = (byte) 0xff;
            } else if (andPlanebs.get(pixel) && xorPlanebs.get(pixel)) {
                // inverted, drawn as black
                cursorShapeData[a] = (byte) 0xff;
            }
            pixel++;
            // skip the row padding at the end of each row
            if (i % width == (width - 1)) {
                pixel += stride;
            }
        }
        // createAlphaCursor reads this buffer as blue, green, red, alpha; every pixel here has
        // equal color bytes, so the RGBA labelling gives the same colors.
        createAlphaCursor(context, sessionManager, hotspot_x, hotspot_y, width, height, cursorShapeData);
    }

    /**
     * Converts the BGRA byte array into ARGB color values.
     */
    private static int[] getAlphaCursorBitmap(byte[] bitmap) {
        int[] cursorBitmap = new int[bitmap.length / BYTES_PER_PIXEL];
        int alpha = 0;
        int bitmapCounter = 0;
        for (int i = 0; i + BYTES_PER_PIXEL <= bitmap.length; i += BYTES_PER_PIXEL) {
            int blue = ((int) bitmap[i]) & 0x000000ff;
            int green = ((int) bitmap[i + 1]) & 0x000000ff;
            int red = ((int) bitmap[i + 2]) & 0x000000ff;
            alpha = ((int) bitmap[i + 3]) & 0x000000ff;
            // this is inverted
            cursorBitmap[bitmapCounter++] = Color.argb(alpha, red, green, blue);
        }
        return cursorBitmap;
    }

    /**
     * Rejects non-positive sizes, images larger than the supplied pixel count, and sizes whose
     * 4-byte buffer would pass the int limit, which keeps width*height*BYTES_PER_PIXEL in
     * createColorCursor from overflowing; the product is taken in long for the same reason.
     */
    private static boolean hasPixelData(int width, int height, long availablePixels) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        long pixels = (long) width * height;
        return pixels <= availablePixels && pixels * BYTES_PER_PIXEL <= Integer.MAX_VALUE;
    }

    private static void revertByteArray(byte[] bytePlane) {
        for (int i = 0; i < bytePlane.length; i++) {
            bytePlane[i] = revertBits(bytePlane[i]);
        }
    }

    private static byte revertBits(byte b) {
        byte c = 0; // new empty byte
        byte tempbyte = 0;
        // Runs eight times, with m going 0x80, 0x40 and so on down to 0x01; each step shifts c
        // right and sets its top bit from b, so the top bit of b ends in bit 0, and 0xC0 becomes
        // 0x03.
        for (byte m = ((byte) 0x80); ((int) m & 0xFF) > 0; m = (byte) (((int) m & 0xFF) >> 1)) {
            // shift clears MSB, no need to unset
            c = (byte) (((int) c & 0xFF) >> 1);

            tempbyte = (byte) (b & m);
            if (tempbyte != 0) {
                c |= 1 << 7; // set MSB
            }
        }
        return c;
    }
}
