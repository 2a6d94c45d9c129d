/*
 * Walks the app's screen-to-screen flows by building each activity from the intent the previous
 * one recorded, since Robolectric only records starts. cameraPermission follows MainActivity to
 * the permission screen and through a denial and a grant. gallery creates capture files with
 * sortable names, then checks the gallery's order, the photo viewer and video playback, and how
 * deletion refreshes the list on resume. It also checks that leaving the gallery broadcasts one
 * SHOW_AD. emptyGallery checks the no-capture path.
 */
package com.miterix.TelescopeBx72;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miterix.TelescopeBx72.utils.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private static void assertStarts(Class<?> screen, Intent intent) {
        // Matches only the target class name, so extras and actions are checked separately.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Without CAMERA the app asks for it; denied explains and links to settings, granted returns. */
    @Test
    public void cameraPermission() {
        Application app = TestDevice.phone();
        shadowOf(app).denyPermissions(CAMERA);
        MainActivity main = TestDevice.start().get();
        // Without CAMERA, MainActivity finishes itself after starting the permission screen.
        assertTrue(main.isFinishing());
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertStarts(PermissionsActivity.class, ask);

        PermissionsActivity p = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        ShadowActivity sp = shadowOf(p);
        assertArrayEquals(CAMERA, sp.getLastRequestedPermission().requestedPermissions);
        int code = sp.getLastRequestedPermission().requestCode;
        p.onRequestPermissionsResult(code, CAMERA, new int[]{PERMISSION_DENIED});
        // A denial reveals the settings button, which opens this app's details page.
        assertTrue(p.findViewById(R.id.btnSettings).isShown());
        p.findViewById(R.id.btnSettings).performClick();
        Intent settings = sp.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // The grant comes before the result, so the screen returns to MainActivity and closes.
        shadowOf(app).grantPermissions(CAMERA);
        p.onRequestPermissionsResult(code, CAMERA, new int[]{PERMISSION_GRANTED});
        assertStarts(MainActivity.class, sp.getNextStartedActivity());
        assertTrue(p.isFinishing());
    }

    /** The gallery lists the captures newest first; view a photo, play and delete a video. */
    @Test
    public void gallery() throws Exception {
        Application app = TestDevice.phone();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.folder_name));
        dir.mkdirs();
        File video = new File(dir, "20260102_100000.mp4");
        // The file names sort newest first: the video, then the 12:00 photo, then the 10:00 one.
        // The video and the 10:00 photo are empty files.
        video.createNewFile();
        new File(dir, "20260101_100000.jpg").createNewFile();
        // Only this photo holds a real 8x8 JPEG, so it is the one that can be decoded and shown.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(new File(dir, "20260101_120000.jpg")));

        MainActivity main = TestDevice.start().get();
        main.findViewById(R.id.imgGallery).performClick();
        ShadowActivity sm = shadowOf(main);
        // The viewer at the newest file opens on top of the gallery.
        Intent view = sm.getNextStartedActivity();
        assertStarts(PhotoViewActivity.class, view);
        assertEquals(0, view.getIntExtra("pos", -1));
        assertStarts(GalleryActivity.class, sm.getNextStartedActivity());

        ActivityController<GalleryActivity> gc = Robolectric.buildActivity(GalleryActivity.class).setup();
        TestDevice.idle();
        RecyclerView grid = gc.get().findViewById(R.id.recyclerView);
        assertEquals(3, grid.getChildCount());
        // Child 0 is the video and shows the video marker. Child 1 is the decodable photo.
        assertTrue(grid.getChildAt(0).findViewById(R.id.txtVideo).isShown());
        assertFalse(grid.getChildAt(1).findViewById(R.id.txtVideo).isShown());
        grid.getChildAt(1).performClick();
        Intent photo = shadowOf(gc.get()).getNextStartedActivity();
        assertStarts(PhotoViewActivity.class, photo);
        assertEquals(1, photo.getIntExtra("pos", -1));

        ImageView img = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get().findViewById(R.id.imgPhoto);
        // The image loads asynchronously; polls up to 100 x 20 ms for the drawable.
        for (int i = 0; i < 100 && img.getDrawable() == null; i++) {
            Thread.sleep(20);
            TestDevice.idle();
        }
        assertNotNull(img.getDrawable());

        // The gallery is paused while the viewer opens, so resuming it later triggers the list
        // refresh.
        gc.pause();
        PhotoViewActivity v = Robolectric.buildActivity(PhotoViewActivity.class, view).setup().get();
        ShadowVideoView player = shadowOf((VideoView) v.findViewById(R.id.videoView));
        assertEquals(video.getPath(), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        v.findViewById(R.id.btnDelete).performClick();
        assertTrue(v.isFinishing());
        assertFalse(video.exists());
        // Deleting removes the file from disk and from FileManager, leaving the two photos.
        assertEquals(2, FileManager.getInstance().getFilesCount());
        gc.resume();
        TestDevice.idle();
        assertEquals(2, grid.getChildCount());

        // A one-element array lets the anonymous receiver increment a count that the test can
        // read.
        int[] ads = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ads[0]++;
            }
        }, new IntentFilter(NVApplication.SHOW_AD));
        // Back in the gallery sends exactly one SHOW_AD and finishes.
        gc.get().onBackPressed();
        TestDevice.idle();
        assertEquals(1, ads[0]);
        assertTrue(gc.get().isFinishing());
    }

    /** No captures: only the gallery opens, empty with its note. */
    @Test
    public void emptyGallery() {
        TestDevice.phone();
        MainActivity main = TestDevice.start().get();
        main.findViewById(R.id.imgGallery).performClick();
        assertStarts(GalleryActivity.class, shadowOf(main).getNextStartedActivity());
        // With no captures the viewer is not started at all.
        assertNull(shadowOf(main).getNextStartedActivity());
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        TestDevice.idle();
        assertEquals(0, ((RecyclerView) g.findViewById(R.id.recyclerView)).getChildCount());
        assertTrue(g.findViewById(R.id.txtEmpty).isShown());
    }
}
