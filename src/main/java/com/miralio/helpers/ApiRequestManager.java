package com.miralio.helpers;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

// Fetches JSON documents from the preview API
public class ApiRequestManager {

    private final String baseUrl;

    public ApiRequestManager(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getScreenJSON(String screenId, Context context) {
        return get("screen/" + screenId);
    }

    public String getMainJSON(String username) {
        return get("main/" + username);
    }

    public String getNavigationJSON(String username, Context context) {
        return get("navigation/" + username);
    }

    // The body of a GET to the base URL plus path, or null when the request fails
    private String get(String path) {
        // An HTTP error status such as 404 makes openStream throw an IOException, so it also gives
        // null.
        try (InputStream in = new URL(baseUrl + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
