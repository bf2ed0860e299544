// Stand-in for NativeStackBlur (not served here): a small box blur in Java, a horizontal then a
// vertical pass over each channel, averaging the pixels within the radius. It returns a new bitmap.
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public class NativeStackBlur {
    public static Bitmap process(Bitmap original, int radius) {
        int w = original.getWidth();
        int h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = pass(pass(pixels, w, h, 1, w, radius), h, w, w, 1, radius);
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    // Averages along lines of the given length; step goes along a line, next from one line to the next.
    private static int[] pass(int[] in, int length, int lines, int step, int next, int radius) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int[] sum = new int[4];
                int count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[line * next + k * step];
                    for (int c = 0; c < 4; c++) {
                        sum[c] += (p >>> (c * 8)) & 0xFF;
                    }
                    count++;
                }
                int p = 0;
                for (int c = 0; c < 4; c++) {
                    p |= (sum[c] / count) << (c * 8);
                }
                out[line * next + i * step] = p;
            }
        }
        return out;
    }
}
