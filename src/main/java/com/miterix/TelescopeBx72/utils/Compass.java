/*
 * Turns raw sensor events into a compass heading and redraws the dial on every change.
 * Accelerometer and magnetometer readings are smoothed separately and kept in two fields. Once
 * both exist, each event from either sensor rebuilds the rotation matrix and the heading, and then
 * update turns the dial, writes the text and, when a location is known, moves the sun and moon
 * icons. The azimuths of the sun and moon are worked out only in setLocation and stay fixed until
 * it is called again, while the heading keeps changing. Every view setter must be called before
 * start or setLocation, since update uses the views without checks.
 */
package com.miterix.TelescopeBx72.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Heading from the accelerometer and the magnetometer. Turns the dial so that its north points
 * north, writes the heading as "123° SE", and once a location is set keeps the sun and the moon on
 * the dial at their azimuths, with their direction lines turned the same way.
 */
public class Compass implements SensorEventListener {

    /** Weight of a new reading in the low-pass filter that steadies both vectors. */
    private static final float ALPHA = 0.25f;

    private final SensorManager sensorManager;
    /**
     * Smoothed gravity vector; null until the first accelerometer event.
     */
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Whole degrees from 0 to 359, the last value worked out; it starts at 0.
     */
    private int heading;

    private ImageView arrowView;
    private TextView azimuthView;
    private View sunView;
    private View moonView;
    private View divSun;
    private View divMoon;

    /**
     * Null until setLocation is called. While it is null, the sun and moon are not placed.
     */
    private Location location;
    /** Degrees from north through east. */
    private double sunAz;
    /**
     * Degrees, in the same convention as sunAz.
     */
    private double moonAz;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        // Both sensors report to this one listener, and onSensorChanged tells them apart by type.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        // Unregisters both sensors at once. The smoothed vectors are kept, so a later start
        // continues from them.
        sensorManager.unregisterListener(this);
    }

    public void setArrowImageView(ImageView view) {
        arrowView = view;
    }

    public void setAzimuthTextView(TextView view) {
        azimuthView = view;
    }

    public void setSunView(View view) {
        sunView = view;
    }

    public void setMoonView(View view) {
        moonView = view;
    }

    public void setSunMoonDiv(View divSun, View divMoon) {
        this.divSun = divSun;
        this.divMoon = divMoon;
    }

    /**
     * Works out where the sun and the moon stand now, seen from the location, and places them.
     */
    public void setLocation(Location location) {
        this.location = location;
        // The time is taken once, so the positions hold only for the moment of this call.
        DateTime now = DateTime.now(DateTimeZone.UTC);
        SunMoonCalculator smc = new SunMoonCalculator(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(),
                now.getHourOfDay(), now.getMinuteOfHour(), now.getSecondOfMinute(),
                Math.toRadians(location.getLongitude()), Math.toRadians(location.getLatitude()));
        smc.calcSunAndMoon();
        sunAz = Math.toDegrees(smc.sunAz);
        // Converted to degrees to match heading.
        moonAz = Math.toDegrees(smc.moonAz);
        update();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = lowPass(event.values, gravity);
        } else {
            geomagnetic = lowPass(event.values, geomagnetic);
        }
        float[] r = new float[9];
        // getRotationMatrix returns false when the readings cannot give a matrix, such as in free
        // fall. The event is then skipped and the heading stays as it was.
        if (gravity == null || geomagnetic == null || !SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        // getOrientation puts the azimuth in orientation[0], in radians. For example, −π/2 becomes
        // −90°, then (−90 + 360) % 360 = 270; 45° gives 405 % 360 = 45.
        SensorManager.getOrientation(r, orientation);
        // The azimuth comes in -180..180 degrees; 0..359 from north through east is kept.
        heading = ((int) Math.round(Math.toDegrees(orientation[0])) + 360) % 360;
        update();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The first reading is taken as it is, later ones move the kept vector a quarter of the way.
     */
    private static float[] lowPass(float[] values, float[] kept) {
        if (kept == null) {
            // Cloned because the platform may reuse the event's array for later events.
            return values.clone();
        }
        for (int i = 0; i < 3; i++) {
            // For example, with a kept value of 0, a reading of 4 gives 0 + 0.25 × 4 = 1, and the
            // next reading of 4 gives 1 + 0.25 × 3 = 1.75.
            kept[i] += ALPHA * (values[i] - kept[i]);
        }
        return kept;
    }

    private void update() {
        // Negative so the dial turns against the device: facing east (90), the dial turns 90°
        // anticlockwise and its north points left, toward real north.
        arrowView.setRotation(-heading);
        azimuthView.setText(heading + "° " + UnitConverter.headingSymbol(heading));
        if (location != null) {
            place(sunView, divSun, sunAz);
            place(moonView, divMoon, moonAz);
        }
    }

    /**
     * Puts the icon on the dial's ring at the azimuth, seen from the heading (clockwise from the
     * top), and turns its direction line about its bottom end to the same angle. The icons sit at
     * the dial's centre in the layout, so the translation is the offset from that centre.
     */
    private void place(View icon, View div, double azimuth) {
        // For example, a sun at 90° with a heading of 0 gives an angle of 90, so sin 1 and cos 0
        // put it one radius to the right. With a heading of 90 the angle is 0, straight up.
        float angle = (float) (azimuth - heading);
        double a = Math.toRadians(angle);
        // Half the dial's measured width. It is 0 before layout, which leaves the icons at the
        // centre.
        float radius = arrowView.getWidth() / 2f;
        icon.setTranslationX((float) (radius * Math.sin(a)));
        icon.setTranslationY((float) (-radius * Math.cos(a)));
        div.setPivotX(div.getWidth() / 2f);
        div.setPivotY(div.getHeight());
        div.setRotation(angle);
    }
}
