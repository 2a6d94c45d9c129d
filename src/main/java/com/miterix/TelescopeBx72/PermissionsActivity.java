/*
 * Drives the camera permission request and returns to the camera as soon as access is granted. The
 * prompt is raised in onCreate. Its answer either opens MainActivity and finishes, or shows the
 * settings button. The user may instead allow the camera on the settings page, so onResume checks
 * the permission each time the activity comes back and opens the camera then.
 */
package com.miterix.TelescopeBx72;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Opened by MainActivity when the camera permission is missing. Asks for it; once granted goes back
 * to MainActivity, while denied shows the reason and a way to the app's settings page.
 */
public class PermissionsActivity extends AppCompatActivity {

    /**
     * Request code for the prompt. onRequestPermissionsResult does not compare against it, since
     * this is the only request made here.
     */
    private static final int REQUEST_CAMERA = 1;

    private View btnSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        btnSettings = findViewById(R.id.btnSettings);

        // Opens this app's system settings page, as MainActivity.btnTurnOn_Click does.
        btnSettings.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        });

        // Called on every creation, so a recreated activity asks again.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the settings page with the camera allowed. A grant from the request has
        // already finished this activity before it resumes.
        if (!isFinishing() && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the platform gives when the request is interrupted, is
        // treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            btnSettings.setVisibility(View.VISIBLE);
        }
    }

    private void openCamera() {
        startActivity(new Intent(this, MainActivity.class));
        // Finished so that going back from the camera does not return here.
        finish();
    }
}
