/*
 * Picasso transformation that redraws a bitmap with rounded corners of the given radius. It paints
 * a clamped BitmapShader of the source into a rounded rectangle on a new ARGB_8888 bitmap of the
 * same size. The source is recycled once a new bitmap is returned.
 */
package hybrid.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransform implements Transformation {

    private int radius;

    public RoundedTransform(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);

        if (output != source) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        // The radius is part of the key, so results with different radii are cached as separate
        // entries.
        return "rounded rectangle " + radius;
    }
}
