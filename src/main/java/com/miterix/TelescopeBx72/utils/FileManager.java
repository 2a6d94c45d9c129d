/*
 * Keeps an in-memory list of absolute paths for the files in an app-named folder under the public
 * Pictures directory, ordered newest first, and serves them by index. One shared instance is
 * created lazily. initPhotosPaths must run first to load the folder; addPhoto, addVideo and
 * deleteFile then change only the list.
 */
package com.miterix.TelescopeBx72.utils;

import android.os.Environment;

import com.miterix.TelescopeBx72.NVApplication;
import com.miterix.TelescopeBx72.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileManager {

    /**
     * Set when an entry is removed and never cleared in this class, so whoever reads it must reset
     * it.
     */
    public boolean fileDeleted = false;
    private ArrayList<String> arrFiles = new ArrayList<>();
    private static FileManager instance;

    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public String getFilesPath() {
        return NVApplication.getContext().getApplicationContext().getFilesDir().toString();
    }



    public static String createFileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        return url.replaceAll("[^a-zA-Z0-9]", "");
    }



    public void initPhotosPaths() {
        arrFiles.clear();
        File cameraFolder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES),
                NVApplication.getContext().getString(R.string.folder_name));

        // A missing folder is created and the list stays empty; only a folder that already exists
        // is scanned.
        if(!cameraFolder.exists())
        {
            cameraFolder.mkdirs();
        }
        else {
            File[] files = cameraFolder.listFiles();
            if (files != null) {
                for (File f : files) {
                    arrFiles.add(f.getAbsolutePath());
                }
            }

            // Sorts by descending string order, not by date: "IMG_9" comes before "IMG_10" because
            // '9' is greater than '1'.
            Collections.sort(arrFiles, Collections.reverseOrder());
        }

    }



    public void addPhoto(File file) {
        // Adding at index 0 keeps the newest item first, which matches the descending sort.
        arrFiles.add(0, file.toString());
    }

    public void addVideo(File file) {
        arrFiles.add(0, file.getAbsolutePath());
    }

    public void deleteFile(int position) {
        fileDeleted = true;
        // Removes only the list entry; nothing on disk is touched here.
        arrFiles.remove(position);
    }

    public String getNewPhotoUri() {
        return getUriForPosition(0);
    }

    public String getUriForPosition(int pos) {
        // Returns null only for an empty list; a position out of range still throws
        // IndexOutOfBoundsException.
        if (arrFiles.isEmpty()) {
            return null;
        }
        return "file:///" + arrFiles.get(pos);
    }

    public String getPath(int pos) {
        if (arrFiles.isEmpty()) {
            return null;
        }
        return arrFiles.get(pos);
    }

    public int getFilesCount() {
        return arrFiles.size();
    }

    public static boolean isPhoto(String ext){
        return ext.endsWith("jpg") || ext.endsWith("png") || ext.endsWith("jpeg");
    }


}
