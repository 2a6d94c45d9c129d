/*
 * Starts the app once as a user would and saves a PNG of each screen it shows. main runs the
 * single JUnit test under Robolectric and exits with its result. The test launches MainActivity
 * from the manifest's launcher intent with the camera denied, then builds the PermissionsActivity
 * that MainActivity asked for. Next it answers the permission request with a grant and builds the
 * MainActivity that the permissions screen starts. The looper is idled after each step, and
 * screenshot() draws the current decor view into a bitmap.
 */
package com.miterix.TelescopeBx72;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, a Robolectric sandbox on a phone-sized device, from the
 * manifest's launcher activity. The camera permission dialog is answered "allow" as a user would,
 * and each screen that shows is saved as a PNG under target/.
 * Run: mvn -q test-compile exec:java   (the name does not match Surefire's test patterns)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        // JUnitCore runs the test class in-process, so the RobolectricTestRunner annotation still
        // sets up the sandbox without Surefire.
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(r.wasSuccessful() ? "app started and stopped cleanly" : "app failed");
        // Robolectric leaves non-daemon threads behind; exec:java would wait for them forever
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws IOException {
        // Called before any activity is built, matching the other tests' order.
        TestDevice.phone();
        // A fresh install: no permission has been granted yet.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(TestDevice.PERMISSIONS);

        // Resolves the activity the manifest marks as launcher, so the run starts where a
        // home-screen tap would.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume. The Activity is kept so its
        // started intents can be read.
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        TestDevice.idle();

        // Robolectric only records startActivity calls, so the permissions screen is built by hand
        // from the intent MainActivity recorded.
        Activity permissions = Robolectric.buildActivity(PermissionsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestDevice.idle();
        screenshot(permissions, "1-permissions.png");

        // The user taps "allow" in the system's camera dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Uses the request code the activity itself recorded, so the result reaches the branch
        // that made the request.
        int requestCode = shadowOf(permissions).getLastRequestedPermission().requestCode;
        // The grant comes first, so any permission check the activity makes while handling the
        // result sees CAMERA as allowed.
        permissions.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        TestDevice.idle();

        // The next MainActivity is built from the intent the permissions screen started after the
        // grant.
        Activity camera = Robolectric.buildActivity(MainActivity.class,
                shadowOf(permissions).getNextStartedActivity()).setup().get();
        TestDevice.idle();
        screenshot(camera, "2-camera.png");
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, and NATIVE graphics mode makes draw()
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative target directory, resolved against the working directory that the Maven build
        // uses for its output.
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " screenshot: " + file);
    }
}
