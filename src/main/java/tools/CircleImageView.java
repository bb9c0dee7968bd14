/*
 * Draws the image scaled to cover the padded content area, centred, and clipped to the largest
 * circle inside it. It does this by painting a circle with a bitmap shader whose local matrix does
 * the scaling and centring. A drawable that is not a BitmapDrawable is rendered once into a
 * bitmap, which is remembered together with that drawable so later draws reuse it.
 */
package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片按居中裁剪缩放后只画在视图内切圆中。
 */
public class CircleImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private Drawable drawn;
    private Bitmap drawnBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || w <= 0 || h <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(d, w, h);
        if (bitmap == null) {
            return;
        }
        // Taking the larger ratio makes the bitmap cover both sides, for example a 200x100 area
        // with a 100x100 bitmap gives scale 2, a 200x200 image shifted up by (100-200)/2 = -50, so
        // the top and bottom are cut off.
        float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2,
                getPaddingTop() + (h - bitmap.getHeight() * scale) / 2);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // The radius is half the shorter side, so on a non-square area the circle touches only the
        // shorter sides.
        canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, paint);
    }

    private Bitmap toBitmap(Drawable d, int w, int h) {
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // The cache is matched by object identity, so only the same drawable instance reuses the
        // bitmap rendered earlier.
        if (d == drawn) {
            return drawnBitmap;
        }
        // Drawables without an intrinsic size report zero or less and are rendered at the content
        // size instead.
        int bw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w;
        int bh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h;
        Bitmap b = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, bw, bh);
        d.draw(c);
        drawn = d;
        drawnBitmap = b;
        return b;
    }
}
