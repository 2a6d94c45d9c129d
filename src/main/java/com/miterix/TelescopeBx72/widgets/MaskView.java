/* SKELETON */
package com.miterix.TelescopeBx72.widgets;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
public class MaskView extends View {
    public MaskView(Context c, AttributeSet a) { super(c, a); }
    public void increaseRadius() {}
    public void decreaseRadius() {}
    public void increaseOpacity() {}
    public void decreaseOpacity() {}
}
