package com.miralio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageManager {

    // Reads and decodes the image off the main thread, then sets it as the view's background.
    // A URL that fails leaves the background as it was.
    @SuppressLint("StaticFieldLeak")
    public static void loadBackgroundImage(final Context context, final String url, final ViewGroup view) {
        // The task holds the context and view until it ends, which is why the lint warning is
        // suppressed.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = new URL(url).openStream()) {
                    // Data that is not a decodable image gives null here, and that also leaves the
                    // background unchanged.
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    // onPostExecute runs on the main thread, the only thread allowed to touch the
                    // view.
                    view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
