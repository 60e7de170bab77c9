/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper 2.8.0), which
 * is not served here. It is not the real library: only the crop shape option the app passes to
 * CropImage is kept; the stand-in CropImageActivity builds its own views.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    private CropImageView() {
    }
}
