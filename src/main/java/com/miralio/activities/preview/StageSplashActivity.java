/*
 * Shows no layout of its own and serves as the host for the preview button. A LayoutHelper, built
 * over the default preferences and the preview API URL resource, adds the button for the launching
 * intent and is released on destroy.
 */
package com.miralio.activities.preview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.betatv.R;
import com.miralio.helpers.ApiRequestManager;
import com.miralio.helpers.LayoutHelper;
import com.miralio.helpers.SharedPrefHelper;

public class StageSplashActivity extends AppCompatActivity {

    private LayoutHelper layoutHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutHelper = new LayoutHelper(new SharedPrefHelper(this), this, new ApiRequestManager(getString(R.string.preview_api_url)));
        layoutHelper.setPreviewButton(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        layoutHelper.onDestroy();
        super.onDestroy();
    }
}
