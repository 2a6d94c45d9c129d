/*
 * Robolectric tests of the sky features of a freshly started MainActivity: the compass overlay,
 * the sun and moon overlay, the path from disabled location to a fix, and SunMoonCalculator
 * against known skies. Each activity test calls TestDevice.phone first, to reset static app state
 * and register sensors, cameras and permissions, and then TestDevice.start. The compass overlay is
 * toggled by its button and turned by fake accelerometer and magnetometer events. The main looper
 * is idled after each action so that posted work has run before anything is asserted. location,
 * assertCoordinates and assertAngle are shared by the tests.
 */
package com.miterix.TelescopeBx72;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.miterix.TelescopeBx72.utils.SunMoonCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkyJobsTest {

    /** The button hides and shows the compass; the field's direction gives the heading. */
    @Test
    public void compassShowsHeading() {
        Application app = TestDevice.phone();
        // phone has to run before start, so the sensors, cameras and permissions exist before the
        // activity goes through its setup.
        MainActivity a = TestDevice.start().get();
        View dial = a.findViewById(R.id.imgCompass);
        TextView heading = a.findViewById(R.id.txtHeading);
        View button = a.findViewById(R.id.btnCompass);
        View overlay = a.findViewById(R.id.layCompass);
        // The first click hides the overlay, which shows it starts visible; the second click shows
        // it again and leaves the button selected.
        button.performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        button.performClick();
        assertTrue(button.isSelected());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Flat, face up; the field points north and down: north to the top, the right, the bottom left.
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Only the x and y parts set the heading; the negative z is the field's downward dip. With
        // north along +x, the top of the phone points west, so the second case reads 270°.
        float[][] fields = {{0, 20, -40}, {20, 0, -40}, {-20, -20, -40}};
        String[] texts = {"0° N", "270° W", "135° SE"};
        for (int i = 0; i < 3; i++) {
            // Forty pairs go out before the text is read, and the exact value is expected after
            // all of them, not after the first pair.
            for (int k = 0; k < 40; k++) {
                // Gravity is resent with every field reading so both vectors are fresh for each
                // heading.
                send(sm, Sensor.TYPE_ACCELEROMETER, new float[]{0, 0, 9.81f});
                send(sm, Sensor.TYPE_MAGNETIC_FIELD, fields[i]);
            }
            assertEquals(texts[i], heading.getText().toString());
            // The dial turns against the heading: "135° SE" split at the degree sign gives 135, so
            // the dial must sit at exactly -135.
            assertEquals(-Integer.parseInt(texts[i].split("°")[0]), dial.getRotation(), 0);
        }
    }

    /** With a known location the sun and moon overlay shows it and places both bodies. */
    @Test
    public void sunMoonFromLastLocation() {
        LocationManager lm = (LocationManager) TestDevice.phone().getSystemService(Context.LOCATION_SERVICE);
        // The fix is stored before the activity starts, so it is already the last known one when
        // the overlay opens.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location());
        MainActivity a = TestDevice.start().get();
        a.findViewById(R.id.btnSunMoon).performClick();
        // Runs whatever the click posted to the main looper before the overlay is checked.
        TestDevice.idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.laySunMoon).getVisibility());
        assertCoordinates(a);
        // Half the dial's width is the radius of the circle both icons must sit on; it is positive
        // only once layout has run.
        float radius = a.findViewById(R.id.imgCompass).getWidth() / 2f;
        assertTrue(radius > 0);
        for (int[] ids : new int[][]{{R.id.icSun, R.id.divSun}, {R.id.icMoon, R.id.divMoon}}) {
            View icon = a.findViewById(ids[0]);
            View div = a.findViewById(ids[1]);
            // The length of each icon's offset from the centre must equal the radius, within half
            // a pixel.
            assertEquals(radius, Math.hypot(icon.getTranslationX(), icon.getTranslationY()), 0.5);
            // atan2(x, -y) is the clockwise angle from straight up, since screen y grows downward.
            // An icon at (r, 0) gives 90° and one at (0, r) gives 180°. The divider's rotation, in
            // degrees, must match it within 0.1°.
            assertAngle(div.getRotation(), Math.atan2(icon.getTranslationX(), -icon.getTranslationY()), 0.1);
            // With the pivot at the bottom edge, the divider rotates about its lower end rather
            // than its middle.
            assertEquals(div.getHeight(), div.getPivotY(), 0);
        }
    }

    /** With location off: the button offers the settings, and a fix follows once it is on. */
    @Test
    public void enableLocationThenFix() {
        LocationManager lm = (LocationManager) TestDevice.phone().getSystemService(Context.LOCATION_SERVICE);
        // GPS is off before start, so the activity comes up showing the enable button with its
        // enable text.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MainActivity> c = TestDevice.start();
        MainActivity a = c.get();
        TextView button = a.findViewById(R.id.btnEnableLocationServicesOrbit);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(a.getString(R.string.location_service_enable), button.getText().toString());

        button.performClick();
        TestDevice.idle();
        // Robolectric records the settings intent instead of opening anything; its result is
        // handed back by hand below.
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is switched on before the result arrives, the same order as a user enabling
        // location and returning.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        TestDevice.idle();
        assertEquals(a.getString(R.string.waiting_location), button.getText().toString());
        // No updates while paused; resuming asks again.
        c.pause();
        shadowOf(lm).simulateLocation(location());
        TestDevice.idle();
        // A fix sent while paused changes nothing: the button is still shown.
        assertEquals(View.VISIBLE, button.getVisibility());
        c.resume();
        // Only this second fix, sent after resume, fills the coordinates and hides the button.
        shadowOf(lm).simulateLocation(location());
        TestDevice.idle();
        assertCoordinates(a);
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    /**
     * Sun at local noon of the June solstice stands 90° - latitude + 23.44° high, due south north
     * of the tropics and due north south of them; in the lunar eclipse of 2022-11-08 10:59 UTC the
     * moon stands opposite the sun.
     */
    @Test
    public void calculatorMatchesKnownSkies() {
        // At longitude 0, 12:02 UTC is taken as solar noon. The sun must be due south within 0.5°
        // and stand at 90 - 51.5 + 23.44 = 61.94° within 0.05°.
        SunMoonCalculator london = calc(2024, 6, 21, 12, 2, 0, 51.5);
        assertAngle(180, london.sunAz, 0.5);
        assertAngle(90 - 51.5 + 23.44, london.sunEl, 0.05);
        // Longitude -58.4° is 58.4 / 15 = 3.893 h, about 3 h 54 min, behind Greenwich, so the same
        // noon falls near 15:56 UTC. There the sun is due north at 90 - 34.6 - 23.44 = 31.96°.
        SunMoonCalculator buenosAires = calc(2024, 6, 21, 15, 56, -58.4, -34.6);
        assertAngle(0, buenosAires.sunAz, 0.5);
        assertAngle(90 - 34.6 - 23.44, buenosAires.sunEl, 0.05);

        SunMoonCalculator eclipse = calc(2022, 11, 8, 10, 59, -100, 40);
        // At opposition the azimuths differ by 180°, and the elevations are equal and opposite, so
        // they sum to 0; each is checked within 1.5°.
        assertAngle(180, eclipse.moonAz - eclipse.sunAz, 1.5);
        assertAngle(0, eclipse.moonEl + eclipse.sunEl, 1.5);
    }

    private static SunMoonCalculator calc(int y, int mo, int d, int h, int mi, double lon, double lat) {
        // Seconds are always 0, and longitude comes before latitude. Both go in as radians, and
        // the results are read back in radians by assertAngle.
        SunMoonCalculator c = new SunMoonCalculator(y, mo, d, h, mi, 0, Math.toRadians(lon), Math.toRadians(lat));
        c.calcSunAndMoon();
        return c;
    }

    private static void assertAngle(double degrees, double radians, double delta) {
        // IEEEremainder maps the difference into [-180, 180], so 359.8° against 0° counts as -0.2°
        // and the wrap at 360 never fails the check.
        assertEquals(0, Math.IEEEremainder(Math.toDegrees(radians) - degrees, 360), delta);
    }

    private static Location location() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(40.7128);
        l.setLongitude(-73.9857);
        // FusedLocationProviderClient.getLastLocation compares this time when it picks the newest
        // last-known fix.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static void assertCoordinates(MainActivity a) {
        // 0.7128° is 42.768', and 0.768' is 46.08'', giving 40°42'46''. 0.9857° is 59.142', and
        // 0.142' is 8.52'', shown as 8, so seconds are truncated.
        assertEquals("LAT 40°42'46'' N", ((TextView) a.findViewById(R.id.txtLat)).getText().toString());
        assertEquals("LON 73°59'8'' W", ((TextView) a.findViewById(R.id.txtLong)).getText().toString());
    }

    private static void send(SensorManager sm, int type, float[] values) {
        // Delivers to every listener registered on the shadow manager, for the sensor of that type
        // that TestDevice.phone added.
        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(type)).setValues(values).build());
    }
}
