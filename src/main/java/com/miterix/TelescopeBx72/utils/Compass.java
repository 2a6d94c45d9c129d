/* SKELETON */
package com.miterix.TelescopeBx72.utils;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
public class Compass {
    public Compass(Context c) {}
    public void start() {}
    public void stop() {}
    public void setArrowImageView(ImageView v) {}
    public void setAzimuthTextView(TextView v) {}
    public void setSunView(View v) {}
    public void setMoonView(View v) {}
    public void setSunMoonDiv(View s, View m) {}
    public void setLocation(Location l) {}
}
