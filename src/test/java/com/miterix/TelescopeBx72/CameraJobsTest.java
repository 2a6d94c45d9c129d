/*
 * Drives MainActivity's camera features against Robolectric's shadow camera and sensors, then
 * checks the result through private fields. The helpers share the activity field `a`, which
 * start() sets, so start() must run before any other helper. camera(), scale() and filterValue()
 * read the live camera and the GPU filter values by field name, drag() feeds a down-move-up
 * gesture to a roller, and pictures() lists the capture folder. Some tests set camera parameters
 * or system features before starting, so the activity reads them when it opens the camera.
 */
package com.miterix.TelescopeBx72;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miterix.TelescopeBx72.utils.CameraLoader;
import com.miterix.TelescopeBx72.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    private Application app;
    private MainActivity a;

    @Before
    public void phone() {
        app = TestDevice.phone();
    }

    /**
     * Assigns and returns the activity so helpers and tests share it.
     */
    private MainActivity start() {
        return a = TestDevice.start().get();
    }

    private Camera camera() {
        // Each call asks the loader again, so after a switch it returns the newly opened camera.
        return ((CameraLoader) TestDevice.field(a, "cameraLoader")).getCamera();
    }

    private float scale() {
        // The first entry of scaleFilter's transform3D array, which the tests compare with the
        // digital zoom factor.
        return this.<float[]>filterValue("scaleFilter", "transform3D")[0];
    }

    private <T> T filterValue(String filter, String name) {
        // Two reflective reads: the filter from the activity, then the named value from the
        // filter.
        return TestDevice.field(TestDevice.field(a, filter), name);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void drag(int id, float x0, float y0, float x1, float y1) {
        View v = a.findViewById(id);
        // All three events share one timestamp, and the single move carries the whole offset, so
        // the roller gets one step of x1 - x0 or y1 - y0.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        TestDevice.idle();
    }

    private File[] pictures() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), a.getString(R.string.folder_name));
        File[] files = dir.listFiles();
        // listFiles gives null when the folder does not exist yet, which counts as no captures.
        return files == null ? new File[0] : files;
    }

    @Test
    public void startOpensCameraOnGpuView() {
        start();
        assertTrue(ImageLoader.getInstance().isInited());
        // The GPU view is inserted as the first child of layRoot.
        assertTrue(((ViewGroup) a.findViewById(R.id.layRoot)).getChildAt(0) instanceof GPUImageView);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(90, shadowOf(camera()).getDisplayOrientation());
    }

    @Test
    public void zoomDragSplitsHardwareAndDigital() {
        // Parameters are set on a camera that is opened and released before start, and the test
        // relies on the app's later open of camera 0 seeing them. Index 3 is the top of four zoom
        // ratios.
        Camera c = Camera.open(0);
        Camera.Parameters p = c.getParameters();
        p.set("zoom-supported", "true");
        p.set("max-zoom", "3");
        p.set("zoom-ratios", "100,150,200,300");
        c.release();
        start();
        // A 150 px drag gives 2.5x, which stays within the hardware ratios: index 2 is used and
        // the digital scale stays 1.
        drag(R.id.zoomRoller, 0, 0, 150, 0);
        assertEquals(2.5f, (float) TestDevice.field(a, "currentZoom"), 1e-4);
        assertEquals(2, camera().getParameters().getZoom());
        assertEquals(1f, scale(), 1e-4);
        assertEquals("2.50 X ZOOM", text(R.id.txtZoom));
        // 550 px more gives 2.5 + 5.5 = 8x. The hardware stops at index 3 (ratio 300, 3x), and the
        // rest, 8/3, goes to the digital scale.
        drag(R.id.zoomRoller, 0, 0, 550, 0);
        assertEquals(3, camera().getParameters().getZoom());
        assertEquals(8f / 3, scale(), 1e-4);
        assertEquals("8.00 X ZOOM", text(R.id.txtZoom));
    }

    @Test
    public void rollersClampAndReset() {
        start();
        // No hardware zoom: the whole zoom is digital, within 1..45.
        drag(R.id.zoomRoller, 0, 0, 9000, 0);
        assertEquals("45.00 X ZOOM", text(R.id.txtZoom));
        assertEquals(45f, scale(), 1e-4);
        drag(R.id.zoomRoller, 9000, 0, 0, 0);
        assertEquals("1.00 X ZOOM", text(R.id.txtZoom));
        // The colour and light rollers are vertical, so an upward drag (negative y) raises the
        // value. 100 px up gives saturation 1.38 and exposure 1.05, and large drags clamp to 2 and
        // -2.
        drag(R.id.colorRoller, 0, 0, 0, -100);
        assertEquals(1.38f, (float) filterValue("saturationFilter", "saturation"), 1e-4);
        drag(R.id.colorRoller, 0, 0, 0, -1000);
        assertEquals(2f, (float) filterValue("saturationFilter", "saturation"), 1e-4);
        drag(R.id.lightRoller, 0, 0, 0, -100);
        assertEquals(1.05f, (float) filterValue("exposureFilter", "exposure"), 1e-4);
        drag(R.id.lightRoller, 0, 0, 0, 2000);
        assertEquals(-2f, (float) filterValue("exposureFilter", "exposure"), 1e-4);

        drag(R.id.zoomRoller, 0, 0, 300, 0);
        // Reset restores zoom 1, scale 1, saturation 1 and exposure 0 together.
        click(R.id.btnReset);
        assertEquals("1.00 X ZOOM", text(R.id.txtZoom));
        assertEquals(1f, scale(), 1e-4);
        assertEquals(1f, (float) filterValue("saturationFilter", "saturation"), 1e-4);
        assertEquals(0f, (float) filterValue("exposureFilter", "exposure"), 1e-4);
    }

    @Test
    public void colourFiltersCycle() {
        start();
        // Each of the first three taps turns the monochrome filter fully on with the next colour.
        float[][] colours = {{0, 1, 0, 1}, {1, 0, 0, 1}, {1, 0.8235294f, 0, 1}};
        for (float[] colour : colours) {
            click(R.id.btnColorFilters);
            assertEquals(1f, (float) filterValue("monochromeFilter", "intensity"), 0);
            assertArrayEquals(colour, filterValue("monochromeFilter", "color"), 1e-6f);
        }
        // The fourth tap turns the filter off by setting its intensity to 0.
        click(R.id.btnColorFilters);
        assertEquals(0f, (float) filterValue("monochromeFilter", "intensity"), 0);
    }

    @Test
    public void photoAfterAutofocus() {
        start();
        // Capture waits for autofocus, so no file exists until the callback fires.
        click(R.id.btnCapture);
        assertEquals(0, pictures().length);
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        TestDevice.idle();
        File[] files = pictures();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        // The new photo becomes FileManager's entry 0.
        assertEquals(files[0].getPath(), FileManager.getInstance().getPath(0));
    }

    @Test
    public void focusModeFollowsPhotoAndVideo() {
        Camera c = Camera.open(0);
        // All three modes are offered, so the test checks that the app picks the photo mode and
        // then, after switching type, the video mode.
        shadowOf(c.getParameters()).setSupportedFocusModes("auto", "continuous-picture", "continuous-video");
        c.release();
        start();
        assertEquals("continuous-picture", camera().getParameters().getFocusMode());
        click(R.id.layChangeCameraType);
        assertEquals("continuous-video", camera().getParameters().getFocusMode());
    }

    @Test
    public void videoRecordsWithTimer() throws InterruptedException {
        start();
        click(R.id.layChangeCameraType);
        click(R.id.btnRecord);
        assertTrue(a.findViewById(R.id.btnRecord).isSelected());
        // Polls for up to 150 x 20 ms = 3 s of real time until the timer label reaches one second.
        for (int i = 0; i < 150 && !text(R.id.txtDuration).equals("00:00:01"); i++) {
            Thread.sleep(20);
            TestDevice.idle();
        }
        assertEquals("00:00:01", text(R.id.txtDuration));
        click(R.id.btnRecord);
        File[] files = pictures();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp4"));
        // Stopping writes a single .mp4, which FileManager lists first.
        assertEquals(files[0].getAbsolutePath(), FileManager.getInstance().getPath(0));
    }

    @Test
    public void switchCameraTurnsTorchOffAndSurvivesRestart() {
        ActivityController<MainActivity> controller = TestDevice.start();
        a = controller.get();
        Camera back = camera();
        // The torch is on before the switch, so the test checks that switching turns it off on the
        // old camera.
        click(R.id.btnFlash);
        click(R.id.btnSwitchCamera);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());
        assertFalse(a.findViewById(R.id.btnFlash).isSelected());
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        // After a full teardown the new activity reopens camera 1, so the chosen camera is
        // persisted.
        controller.pause().stop().destroy();
        start();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertNotNull(camera());
    }

    @Test
    public void torchOnAndToastWithoutFlash() {
        start();
        click(R.id.btnFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertTrue(a.findViewById(R.id.btnFlash).isSelected());
        // With the flash feature removed, a fresh activity must refuse the torch, showing a toast
        // and leaving the button off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        start();
        click(R.id.btnFlash);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.btnFlash).isSelected());
    }

    @Test
    public void autoFocusWhenStillAndTapToFocus() throws InterruptedException {
        start();
        SensorManager sm = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Two readings 2 m/s² apart on x count as movement, so no autofocus is asked for at once.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[]{0, 0, 9.8f}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[]{2, 0, 9.8f}).build());
        TestDevice.idle();
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
        // After about 1.6 s without further readings, the camera is asked to autofocus.
        Thread.sleep(1600);
        TestDevice.idle();
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());

        // Tap-to-focus needs btnFocus on. A touch on the GPU view then sets one focus area and
        // shows the focus marker.
        click(R.id.btnFocus);
        View gpu = ((ViewGroup) a.findViewById(R.id.layRoot)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        gpu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(1, camera().getParameters().getFocusAreas().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgFocus).getVisibility());
    }

    @Test
    public void captureAndRecordAskForMissingPermissions() {
        // Only storage is denied, so capture asks for exactly that permission.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        ShadowActivity sa = shadowOf(a);
        click(R.id.btnCapture);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, sa.getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is now granted and audio denied, so the record tap asks with request code 101.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.btnRecord);
        assertEquals(101, sa.getLastRequestedPermission().requestCode);
        // Neither refused action leaves a file on disk or in FileManager.
        assertEquals(0, pictures().length);
        assertEquals(0, FileManager.getInstance().getFilesCount());
    }
}
