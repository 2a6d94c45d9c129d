/*
 * Exercises MainActivity's persistence, visibility tracking, clocks, permission panel and rate
 * prompt, each test starting from the device that setUp prepares. The restart test changes state,
 * tears the activity down fully and starts a new one to compare. The others drive the activity or
 * helper methods directly and inspect the views, dialogs, started intents or preferences
 * afterward. The rate prompt test edits the "com.miterix.TelescopeBx72" preferences between
 * launches to move the launch count and first-launch time past the prompt's thresholds.
 */
package com.miterix.TelescopeBx72;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.miterix.TelescopeBx72.utils.AppManager;
import com.miterix.TelescopeBx72.utils.RateAppHelper;
import com.miterix.TelescopeBx72.utils.UserDefaults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs that run on the app's core and the first commit's own code. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private android.app.Application app;

    @Before
    public void setUp() {
        // The application from phone() is kept so tests can write preferences and UserDefaults
        // against it.
        app = TestDevice.phone();
    }

    @Test
    public void settingsSurviveARestart() {
        ActivityController<MainActivity> first = TestDevice.start();
        MainActivity a = first.get();
        // A 250 px zoom step gives 1 + 250/100 = 3.5x, the same 100 px per 1x that the roller drag
        // tests show.
        a.zoomIn(250);
        a.findViewById(R.id.btnFocus).performClick();
        a.findViewById(R.id.btnTarget).performClick();
        a.findViewById(R.id.btnCompass).performClick();
        // A full teardown, so the new activity reads only what was persisted.
        first.pause().stop().destroy();

        MainActivity b = TestDevice.start().get();
        assertEquals(3.5f, (float) TestDevice.field(b, "currentZoom"), 0.001f);
        // The label shows two decimals followed by " X ZOOM".
        assertEquals("3.50 X ZOOM", ((TextView) b.findViewById(R.id.txtZoom)).getText().toString());
        // The three toggles were switched on before the restart, yet come back unselected, while
        // zoom comes back restored.
        assertFalse(b.findViewById(R.id.btnFocus).isSelected());
        assertFalse(b.findViewById(R.id.btnTarget).isSelected());
        assertFalse(b.findViewById(R.id.btnCompass).isSelected());
    }

    @Test
    public void visibilityFollowsTheActivityAndRewardedRemovalExpires() {
        ActivityController<MainActivity> c = TestDevice.start();
        assertTrue(NVApplication.isAnyActivityVisible());
        c.pause().stop();
        // Stopping the only activity clears the app-wide visibility flag.
        assertFalse(NVApplication.isAnyActivityVisible());

        AppManager.getInstance().startRewardedRemoval();
        assertTrue(AppManager.getInstance().isAdsRemovedWithRewardedVideo());
        // Moving the stored expiry 1 ms into the past ends the rewarded removal without waiting.
        UserDefaults.putLong(app, "adsRemovedUntil", System.currentTimeMillis() - 1);
        assertFalse(AppManager.getInstance().isAdsRemovedWithRewardedVideo());
    }

    @Test
    public void clocksTick() throws InterruptedException {
        MainActivity a = TestDevice.start().get();
        TextView loc = a.findViewById(R.id.txtLocDate);
        TextView gmt = a.findViewById(R.id.txtGmtDate);
        String before = loc.getText().toString();
        assertTrue(before.matches("LOC TIME \\d\\d:\\d\\d:\\d\\d [AP]M"));
        assertTrue(gmt.getText().toString().startsWith("GMT TIME "));
        // The real sleep moves the wall clock that the label shows. idleFor then runs the tick
        // posted on the paused main looper, so the text changes.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(before, loc.getText().toString());
    }

    @Test
    public void permissionPanel() {
        MainActivity a = TestDevice.start().get();
        View panel = a.findViewById(R.id.layInfo);
        // Request code 100 with storage denied makes MainActivity show the info panel with the
        // capture explanation.
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(a.getString(R.string.capture_permission), ((TextView) a.findViewById(R.id.txtInfo)).getText().toString());

        // The first back only hides the panel; the second, with no panel, finishes the activity.
        a.onBackPressed();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // A tap opens this app's system details page so the user can grant the permission there.
        a.findViewById(R.id.btnTurnOn).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());

        // A long tap instead opens a dialog.
        a.findViewById(R.id.btnTurnOn).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratePrompt() {
        SharedPreferences prefs = app.getSharedPreferences("com.miterix.TelescopeBx72", 0);
        // Three launches within the first days must not prompt yet.
        TestDevice.start();
        TestDevice.start();
        TestDevice.start();
        assertNull("too soon", ShadowAlertDialog.getLatestAlertDialog());

        // The first launch is dated 3 days plus 1 ms ago, so the fourth launch passes the time
        // threshold and prompts.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - Duration.ofDays(3).toMillis() - 1).commit();
        MainActivity a = TestDevice.start().get();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestDevice.idle();
        // Rating opens the store page of this package through a market: URI.
        assertEquals("market://details?id=com.miterix.TelescopeBx72",
                shadowOf(a).getNextStartedActivity().getDataString());

        // Clearing first removes any earlier choice. Five launches with a first launch at time 1
        // meet both thresholds when appLaunched runs directly.
        prefs.edit().clear().putLong("launch_count", 5).putLong("date_firstlaunch", 1).commit();
        RateAppHelper.appLaunched(a);
        // Declining stores dontshowagain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestDevice.idle();
        assertTrue(prefs.getBoolean("dontshowagain", false));
        // Resetting the shadow means a null afterward proves that no new dialog appeared.
        ShadowAlertDialog.reset();
        RateAppHelper.appLaunched(a);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
