package com.talvirex.takenmate;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.talvirex.takenmate.adapters.FullImagePagerAdapter;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;

/**
 * Swipe gallery over "intent_user_photos" (URLs or userpics names), opened at
 * "intent_user_photo_current".
 */
public class FullImageActivity extends BaseActivity {

    ArrayList<String> photos = new ArrayList<>();
    int currentPosition = 0;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image_view_pager);
        setTitle("");

        if (getIntent().hasExtra("intent_user_photos") && getIntent().getStringArrayListExtra("intent_user_photos") != null) {
            photos = getIntent().getStringArrayListExtra("intent_user_photos");
        }
        if (getIntent().hasExtra("intent_user_photo_current")) {
            currentPosition = Math.max(0, getIntent().getIntExtra("intent_user_photo_current", 0));
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FullImagePagerAdapter(this, photos));
        pager.setCurrentItem(currentPosition);
    }
}
