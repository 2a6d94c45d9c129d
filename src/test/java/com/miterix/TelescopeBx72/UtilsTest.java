/*
 * Robolectric tests of UnitConverter's text and number conversions, and of FileManager's list of
 * saved photos and videos in the app's public pictures folder. The file test only works with its
 * steps in this order: initPhotosPaths creates the folder, files are made on disk, the list is
 * rebuilt, and then entries are added and deleted.
 */
package com.miterix.TelescopeBx72;

import android.os.Environment;

import com.miterix.TelescopeBx72.utils.FileManager;
import com.miterix.TelescopeBx72.utils.UnitConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void coordinatesAndHeadings() {
        assertEquals("40°42'46'' N", UnitConverter.convertLatitudeToDMS(40.7128));
        // 0.8688° is 52.128', and 0.128' is 7.68'', kept as 7: seconds are cut, not rounded. The
        // sign picks S here and W for the negative longitude.
        assertEquals("33°52'7'' S", UnitConverter.convertLatitudeToDMS(-33.8688));
        assertEquals("73°59'8'' W", UnitConverter.convertLongitudeToDMS(-73.9857));
        assertEquals("151°12'33'' E", UnitConverter.convertLongitudeToDMS(151.2093));
        // Zero gets its own form, with two-digit fields and no hemisphere letter.
        assertEquals("00°00'00''", UnitConverter.convertLatitudeToDMS(0));
        assertEquals("00°00'00''", UnitConverter.convertLongitudeToDMS(0));
        // The sign stays on the degrees, as in -0°30', while 0 uses another format with decimal
        // minutes.
        assertEquals("12°30'", UnitConverter.convertCoordinateToDMM(12.5));
        assertEquals("-0°30'", UnitConverter.convertCoordinateToDMM(-0.5));
        assertEquals("00°00.00", UnitConverter.convertCoordinateToDMM(0));

        String[] sectors = {"N", "NE", "E", "SE", "S", "SW", "W", "NW", "N"};
        // These are the edges of the 45° sectors: 22 is still N and 23 is already NE. At i = 7,
        // 339 reaches the ninth entry, N again.
        int[] lastOfSector = {22, 68, 113, 158, 203, 248, 293, 338};
        for (int i = 0; i < lastOfSector.length; i++) {
            assertEquals(sectors[i], UnitConverter.headingSymbol(lastOfSector[i]));
            assertEquals(sectors[i + 1], UnitConverter.headingSymbol(lastOfSector[i] + 1));
        }
        // A negative heading is accepted and gives N.
        assertEquals("N", UnitConverter.headingSymbol(-10));
    }

    @Test
    public void conversions() {
        // The deltas are 1e-9, so these pin exact factors: 2.23 mph and 3.6 km/h per m/s, 1.609344
        // km per mile, 0.0006214 miles and 3.2808399 feet per metre.
        assertEquals(22.3, UnitConverter.mpsToMph(10), 1e-9);
        assertEquals(36, UnitConverter.mpsToKmh(10), 1e-9);
        assertEquals(16.09344, UnitConverter.mphToKmh(10), 1e-9);
        assertEquals(0.6214, UnitConverter.meterToMiles(1000), 1e-9);
        assertEquals(1, UnitConverter.meterToKm(1000), 1e-9);
        assertEquals(3.048, UnitConverter.feetToMeter(10), 1e-9);
        assertEquals(32.808399, UnitConverter.meterToFeet(10), 1e-9);
    }

    @Test
    public void fileListNewestFirst() throws Exception {
        FileManager files = new FileManager();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getContext().getString(R.string.folder_name));
        // The first call creates the folder; with no files in it, both the newest URI and position
        // 0 are null.
        files.initPhotosPaths();
        assertTrue(folder.isDirectory());
        assertNull(files.getNewPhotoUri());
        assertNull(files.getPath(0));

        assertTrue(new File(folder, "20260101_100000.jpg").createNewFile());
        assertTrue(new File(folder, "20260102_100000.mp4").createNewFile());
        files.initPhotosPaths();
        // After the rebuild, the later-named video comes before the earlier photo.
        assertEquals(new File(folder, "20260102_100000.mp4").getPath(), files.getPath(0));
        assertEquals("file:///" + new File(folder, "20260101_100000.jpg").getPath(), files.getUriForPosition(1));

        // addPhoto puts the file at position 0 without a rescan, and the file is counted even
        // though it was never created on disk.
        files.addPhoto(new File(folder, "20260103_100000.jpg"));
        assertEquals(3, files.getFilesCount());
        assertTrue(FileManager.isPhoto(files.getPath(0)));
        assertFalse(FileManager.isPhoto(files.getPath(1)));
        // Removes the entry at position 0 and sets the public fileDeleted flag, so the count drops
        // from 3 to 2.
        files.deleteFile(0);
        assertTrue(files.fileDeleted);
        assertEquals(2, files.getFilesCount());
    }
}
