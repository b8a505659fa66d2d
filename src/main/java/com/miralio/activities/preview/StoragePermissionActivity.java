/*
 * Creation asks for WRITE_EXTERNAL_STORAGE with request code 1, and the result callback posts to
 * the default EventBus, so the capture is done by whatever subscribes there. The screen then
 * finishes whatever the outcome.
 */
package com.miralio.activities.preview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.miralio.models.events.ScreenshotEvent;

import org.greenrobot.eventbus.EventBus;

// Asks for the storage permission; once granted, a screenshot request goes on as a ScreenshotEvent
public class StoragePermissionActivity extends AppCompatActivity {

    /**
     * Intent extra key the caller sets to true; without it a grant posts nothing.
     */
    public static String sScreenshot = "screenshot";
    private static final int REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && getIntent().getBooleanExtra(sScreenshot, false)) {
            EventBus.getDefault().post(new ScreenshotEvent());
        }
        finish();
    }
}
