/*
 * Paints a repeating strip of one drawable whose start is offset by an accumulated shift, so
 * moving the offset makes the pattern look like it turns. Callers pick the drawable (a default is
 * loaded in the constructor) and the axis, then feed movement through setStep. onDraw lays copies
 * one tile length apart from just before the shifted start to the far end of the view. setStep and
 * setVertical only change fields and do not redraw by themselves.
 */
package com.miterix.TelescopeBx72.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.miterix.TelescopeBx72.R;

/**
 * A roller that seems to turn under the finger: its drawable is repeated along its axis,
 * stretched across it, and shifted by the sum of the steps it was given.
 */
public class RollerView extends View {

    private boolean vertical;
    /**
     * Drawable drawn at every tile position. Its intrinsic size along the axis is the tile length.
     */
    private Drawable tile;
    /** Sum of the steps, kept within one tile length. */
    private float shift;

    public RollerView(Context c, AttributeSet a) {
        super(c, a);
        // Loads a default tile so length() and onDraw have a drawable before any caller sets one.
        setBackgroundRes(R.drawable.picker_layer2);
    }

    /** Lays the tiles top to bottom instead of left to right. */
    public void setVertical() {
        vertical = true;
    }

    public void setBackgroundRes(int res) {
        tile = ContextCompat.getDrawable(getContext(), res);
    }

    /** Turns the roller by delta pixels along its axis. */
    public void setStep(float delta) {
        // Float % keeps the sign of the left side. With a 100 px tile, a shift of 80 plus 50
        // becomes 30, and 0 minus 130 becomes -30, so the value stays strictly between -len and
        // len.
        shift = (shift + delta) % length();
    }

    private int length() {
        // Height for a vertical roller, width otherwise, so tiles keep their natural size along
        // the axis and stretch across it.
        return vertical ? tile.getIntrinsicHeight() : tile.getIntrinsicWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int len = length();
        int size = vertical ? getHeight() : getWidth();
        // shift lies in (-len, len), so starting one tile before it covers the start of the view.
        for (int p = (int) shift - len; p < size; p += len) {
            if (vertical) {
                tile.setBounds(0, p, getWidth(), p + len);
            } else {
                tile.setBounds(p, 0, p + len, getHeight());
            }
            tile.draw(canvas);
        }
    }
}
