package de.calbezo.core.ui.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

/**
 * Cuts an image into a circle like CircleTransformation and also finds the image's ambient
 * colour, the average of its opaque pixels, which it reports to the listener on the main thread.
 * An image without opaque pixels reports the default colour.
 */
public class AmbientCircleTransformation extends CircleTransformation {

    public interface ExtractionListener {
        void onHeaderColorChanged(int color);
    }

    private final ExtractionListener listener;
    private final int defaultColor;

    public AmbientCircleTransformation(String key, ExtractionListener listener, int defaultColor) {
        super(key);
        this.listener = listener;
        this.defaultColor = defaultColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        final int color = ambientColor(source);
        new Handler(Looper.getMainLooper()).post(() -> listener.onHeaderColorChanged(color));
        return super.transform(source);
    }

    private int ambientColor(Bitmap bitmap) {
        // every eighth pixel in each direction is enough for an average
        int step = Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8);
        long red = 0, green = 0, blue = 0, count = 0;
        for (int x = 0; x < bitmap.getWidth(); x += step) {
            for (int y = 0; y < bitmap.getHeight(); y += step) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) > 127) {
                    red += Color.red(pixel);
                    green += Color.green(pixel);
                    blue += Color.blue(pixel);
                    count++;
                }
            }
        }
        if (count == 0) {
            return defaultColor;
        }
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }
}
