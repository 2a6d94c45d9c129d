/*
 * Draws one translucent black path over the whole view on every onDraw, built from a full-size
 * rectangle and a centred circle so only the ring outside the circle is filled. The radius, a
 * percentage of the view's smaller side, and the opacity, an alpha value, are the only state. The
 * increase and decrease methods step them through private setters that clamp the value and call
 * invalidate(), so the next onDraw rebuilds the path with the new numbers.
 */
package com.miterix.TelescopeBx72.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the whole view except a clear circle in its centre, like the field of an eyepiece.
 * The +/- buttons of MainActivity change the circle's radius and the mask's opacity one step at
 * a time.
 */
public class MaskView extends View {

    /**
     * Both bounds are percent of the smaller side, so at MAX_RADIUS the circle's diameter equals
     * that side and touches its edges.
     */
    private static final int MIN_RADIUS = 5;
    private static final int MAX_RADIUS = 50;
    /**
     * Alpha units per tap. The full 0..255 range takes 51 taps.
     */
    private static final int OPACITY_STEP = 5;

    /** Radius of the clear circle in percent of the smaller side. */
    private int radius = 40;
    /** Alpha of the mask, 0..255. */
    private int opacity = 200;

    /**
     * The paint and the path are reused on each draw, and onDraw only resets and refills them.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public MaskView(Context c, AttributeSet a) {
        super(c, a);
        // The circle inside the rect is an even crossing, so it stays unpainted.
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        path.reset();
        path.addRect(0, 0, w, h, Path.Direction.CW);
        // Worked numbers for a 1080 x 2400 view at radius 40: min is 1080, the integer product
        // 1080 * 40 = 43200, divided by 100f gives a circle of 432 px radius centred at (540,
        // 1200).
        path.addCircle(w / 2f, h / 2f, Math.min(w, h) * radius / 100f, Path.Direction.CW);
        paint.setColor(Color.argb(opacity, 0, 0, 0));
        canvas.drawPath(path, paint);
    }

    public void increaseRadius() {
        setRadius(radius + 1);
    }

    public void decreaseRadius() {
        setRadius(radius - 1);
    }

    public void increaseOpacity() {
        setOpacity(opacity + OPACITY_STEP);
    }

    public void decreaseOpacity() {
        setOpacity(opacity - OPACITY_STEP);
    }

    private void setRadius(int r) {
        // Clamps to 5..50, so taps past either end leave the radius unchanged but still redraw.
        radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, r));
        invalidate();
    }

    private void setOpacity(int o) {
        // Clamps to the valid alpha range before Color.argb uses it.
        opacity = Math.max(0, Math.min(255, o));
        invalidate();
    }
}
