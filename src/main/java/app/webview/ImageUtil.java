package app.webview;

import android.graphics.Bitmap;

/**
 * Bitmap effects for the receipt images.
 */
public abstract class ImageUtil {

    /** A blurred copy of the bitmap: a box blur of the radius in pixels, across and then down. */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = box(box(pixels, w, h, radius, true), w, h, radius, false);
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /** Each pixel becomes the mean of the pixels within the radius on its row (or column). */
    private static int[] box(int[] src, int w, int h, int radius, boolean across) {
        int[] out = new int[src.length];
        int lines = across ? h : w, length = across ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                long a = 0, r = 0, g = 0, b = 0;
                int from = Math.max(0, i - radius), to = Math.min(length - 1, i + radius), n = to - from + 1;
                for (int k = from; k <= to; k++) {
                    int p = src[across ? line * w + k : k * w + line];
                    a += p >>> 24;
                    r += p >> 16 & 0xff;
                    g += p >> 8 & 0xff;
                    b += p & 0xff;
                }
                out[across ? line * w + i : i * w + line] = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            }
        }
        return out;
    }
}
