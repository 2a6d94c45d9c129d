/*
 * Shared setup for the Robolectric tests. phone resets the app's static singletons and its
 * visible-activity count, then registers two cameras, the flash feature, two sensors and the
 * permissions on the test application. start, which must come after phone, builds MainActivity
 * through its full setup and drains the main looper. field and setStatic reach private members by
 * reflection through find, which searches up the class chain.
 */
package com.miterix.TelescopeBx72;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.miterix.TelescopeBx72.utils.AppManager;
import com.miterix.TelescopeBx72.utils.FileManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * A phone for the tests: two cameras (the back one with a flash), an accelerometer and a
 * magnetometer, and the app's permissions granted unless a test revokes them.
 */
public class TestDevice {

    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    public static Application phone() {
        Application app = RuntimeEnvironment.getApplication();
        // Passing null as the owner to Field.set only works for static fields; clearing them keeps
        // an instance from one test out of the next in the same sandbox.
        setStatic(AppManager.class, "instance", null);
        setStatic(FileManager.class, "instance", null);
        // The 0 is boxed to Integer; Field.set unboxes it into an int field.
        setStatic(NVApplication.class, "visibleActivities", 0);
        // Old entries are cleared first, so repeated calls leave exactly two cameras, with ids 0
        // and 1.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // 90 for the back camera and 270 for the front are the usual sensor mountings relative to
        // a phone's portrait orientation.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        SensorManager sm = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(app).grantPermissions(PERMISSIONS);
        return app;
    }

    public static ActivityController<MainActivity> start() {
        // setup drives the activity through create, start and resume and makes it visible; idle
        // then runs what those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        // Runs only tasks already due on the main looper. Delayed tasks stay queued, which is why
        // WidgetJobsTest moves the clock with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // The search starts at the runtime class, so a private field declared in a superclass
            // is found too.
            Field f = find(owner.getClass(), name);
            // The cast is unchecked, so a wrong T shows up at the caller as a ClassCastException,
            // for example when an int field is read as Float.
            return (T) f.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setStatic(Class<?> owner, String name, Object value) {
        try {
            find(owner, name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field find(Class<?> type, String name) {
        // Walks up to Object, and the first declaration found wins, so a subclass field hides a
        // same-named one above it.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Without this, get and set on a private field throw IllegalAccessException.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Reached when no class in the chain declares the name; the message is just that name.
        throw new IllegalArgumentException(name);
    }
}
