// Stand-in for the BlurImage library: a small box blur into an ImageView; not the real library.
package com.jackandphantom.blurimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/** Builder: BlurImage.with(ctx).load(bitmap).intensity(f).Async(b).into(imageView). */
public class BlurImage {
    private Bitmap source;
    private float intensity = 10f;
    private boolean async;

    private BlurImage() {}

    public static BlurImage with(Context context) { return new BlurImage(); }

    public BlurImage load(Bitmap bitmap) { source = bitmap; return this; }

    public BlurImage intensity(float intensity) { this.intensity = intensity; return this; }

    public BlurImage Async(boolean async) { this.async = async; return this; }

    /** Blurs a copy of the loaded bitmap (radius = intensity clamped to 1..25) and sets it on the view. */
    public void into(final ImageView view) {
        if (source == null || view == null) return;
        final Bitmap src = source;
        final int radius = Math.max(1, Math.min(25, Math.round(intensity)));
        if (!async) { view.setImageBitmap(blur(src, radius)); return; }
        new Thread(new Runnable() {
            @Override public void run() {
                final Bitmap out = blur(src, radius);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override public void run() { view.setImageBitmap(out); }
                });
            }
        }, "BlurImage").start();
    }

    static Bitmap blur(Bitmap src, int r) {
        int w = src.getWidth(), h = src.getHeight();
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        int[] px = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        pass(px, tmp, w, h, 1, w, r);   // horizontal
        pass(tmp, px, h, w, w, 1, r);   // vertical
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Box blur along lines: n samples per line (step), lines lines (lineStep apart). */
    private static void pass(int[] in, int[] out, int n, int lines, int step, int lineStep, int r) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < n; i++) {
                int lo = Math.max(0, i - r), hi = Math.min(n - 1, i + r), cnt = hi - lo + 1;
                long a = 0, rr = 0, g = 0, b = 0;
                for (int j = lo; j <= hi; j++) {
                    int c = in[base + j * step];
                    a += c >>> 24; rr += (c >> 16) & 255; g += (c >> 8) & 255; b += c & 255;
                }
                out[base + i * step] = (int) ((a / cnt) << 24 | (rr / cnt) << 16 | (g / cnt) << 8 | b / cnt);
            }
        }
    }
}
