/*
 * Puts one indeterminate spinner, built once per helper, over the activity's content at its
 * natural size and centred, and takes it off again.
 */
package com.miralio.helpers;

import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

// An indeterminate progress indicator over the activity's content
public class ProgressViewHelper {

    private final AppCompatActivity activity;
    private final ProgressBar progressBar;

    public ProgressViewHelper(AppCompatActivity activity) {
        this.activity = activity;
        progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
    }

    /**
     * Call once before each dismiss: the single ProgressBar can belong to only one parent at a
     * time.
     */
    public void show() {
        activity.addContentView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Relies on show having attached the bar, since it removes the bar through its current parent.
     */
    public void dismiss() {
        ((ViewGroup) progressBar.getParent()).removeView(progressBar);
    }
}
