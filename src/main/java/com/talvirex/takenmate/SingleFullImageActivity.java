package com.talvirex.takenmate;

import android.os.Bundle;

import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.takenmatellc.takenmate.R;

/**
 * Shows a single image full screen in a zoomable TouchImageView.
 */
public class SingleFullImageActivity extends BaseActivity {

    private TouchImageView imageView;
    ImageLoader imageLoader;

    String imageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image_view_activity);
        setTitle("");
        imageView = (TouchImageView) findViewById(R.id.img);
        // getStringExtra() returns null when "intent_img_url" is absent, and that null replaces
        // the "" default.
        if (getIntent() != null) imageUrl = getIntent().getStringExtra("intent_img_url");
        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(imageUrl,imageView, DialogUtils.placeholderImageOptions());
    }
}
