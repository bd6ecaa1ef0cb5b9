/*
 * A Picasso transformation that crops the centre square of a bitmap and paints it as a circle on a
 * fresh bitmap; transform hands that result back and frees the source, and key tells Picasso which
 * cached result belongs to this cut.
 */
package de.calbezo.core.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Cuts the centre square of an image into a circle, for avatars. The key names the result in
 * Picasso's cache, so differently cut versions of one image do not mix.
 */
public class CircleTransformation implements Transformation {

    private final String key;

    public CircleTransformation(String key) {
        this.key = key;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap circle = toCircle(source);
        // Picasso expects a transformation that returns a new bitmap to recycle its input itself,
        // and the input must stay untouched when it is returned.
        if (circle != source) {
            source.recycle();
        }
        return circle;
    }

    static Bitmap toCircle(Bitmap source) {
        // For a 300 by 200 image, size is 200, x is 50 and y is 0, so the middle 200 by 200 square
        // is kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(size, size, config);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        if (square != source) {
            square.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return key;
    }
}
