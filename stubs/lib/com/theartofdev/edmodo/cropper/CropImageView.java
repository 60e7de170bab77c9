/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper 2.8.0), which
 * is not served here. It is not the real library: only the crop shape the app passes to CropImage
 * is here, and the stand-in CropImageActivity builds its own views and crops a rectangle.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum CropShape {
        RECTANGLE
    }

    private CropImageView() {
    }
}
