/* SKELETON */
package com.miterix.TelescopeBx72.widgets;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
public class RollerView extends View {
    public RollerView(Context c, AttributeSet a) { super(c, a); }
    public void setVertical() {}
    public void setBackgroundRes(int res) {}
    public void setStep(float delta) {}
}
