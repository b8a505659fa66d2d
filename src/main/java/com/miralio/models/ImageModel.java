/*
 * Immutable holder of one image URL, read back through its getter.
 */
package com.miralio.models;

public class ImageModel {

    private final String imageURL;

    public ImageModel(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImageURL() {
        return imageURL;
    }
}
