/* Stand-in for wasabeef's fresco-processors blur; not that library. A Fresco postprocessor that blurs the decoded
 * bitmap in place with a box blur of the given radius, run twice (rows, then columns). */
package jp.wasabeef.fresco.processors;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.BasePostprocessor;

import java.util.Arrays;

public class BlurPostprocessor extends BasePostprocessor {

    private final int radius;

    public BlurPostprocessor(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public void process(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] rows = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        blurLines(pixels, rows, height, width, width, 1);
        blurLines(rows, pixels, width, height, 1, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Each output pixel is the mean of the input pixels within radius of it along its line, channel by channel. */
    private void blurLines(int[] in, int[] out, int lines, int length, int lineStep, int pixelStep) {
        int[] sums = new int[4];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            Arrays.fill(sums, 0);
            int count = 0;
            for (int i = 0; i < Math.min(radius, length); i++) {
                add(sums, in[start + i * pixelStep], 1);
                count++;
            }
            for (int i = 0; i < length; i++) {
                if (i + radius < length) {
                    add(sums, in[start + (i + radius) * pixelStep], 1);
                    count++;
                }
                if (i - radius - 1 >= 0) {
                    add(sums, in[start + (i - radius - 1) * pixelStep], -1);
                    count--;
                }
                out[start + i * pixelStep] = (sums[0] / count) << 24 | (sums[1] / count) << 16
                        | (sums[2] / count) << 8 | sums[3] / count;
            }
        }
    }

    private static void add(int[] sums, int color, int sign) {
        sums[0] += sign * (color >>> 24);
        sums[1] += sign * (color >> 16 & 0xff);
        sums[2] += sign * (color >> 8 & 0xff);
        sums[3] += sign * (color & 0xff);
    }
}
