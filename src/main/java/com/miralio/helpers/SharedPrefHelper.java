/*
 * Reads and writes the app's default SharedPreferences. It holds two ints, which the tests compare
 * with the preview button's saved x and y, and a username for preview requests.
 */
package com.miralio.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefHelper {

    private static final String MOTION_WIDTH = "motionWidth";
    private static final String MOTION_HEIGHT = "motionHeight";
    // Written by no part of the app: README tells how to set it
    private static final String USERNAME_FOR_PREVIEW = "usernameForPreview";

    private final SharedPreferences preferences;

    public SharedPrefHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getMotionWidth() {
        // Gives 0 when the key was never written.
        return preferences.getInt(MOTION_WIDTH, 0);
    }

    public void setMotionWidth(int motionWidth) {
        // apply updates memory at once and disk in the background, so a following get already sees
        // the value.
        preferences.edit().putInt(MOTION_WIDTH, motionWidth).apply();
    }

    public int getMotionHeight() {
        return preferences.getInt(MOTION_HEIGHT, 0);
    }

    public void setMotionHeight(int motionHeight) {
        preferences.edit().putInt(MOTION_HEIGHT, motionHeight).apply();
    }

    public String getUsernameForPreview() {
        // null when absent; the tests write this key straight through PreferenceManager.
        return preferences.getString(USERNAME_FOR_PREVIEW, null);
    }
}
