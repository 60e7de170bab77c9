package com.talvirex.takenmate;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.talvirex.takenmate.adapters.MediaPagerAdapter;
import com.talvirex.takenmate.modules.NetworkMediaModel;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;

/**
 * Full-screen pager over a media list. The list and start index come from the intent.
 */
public class MediaFullScreenAct extends BaseActivity {

    ArrayList<NetworkMediaModel> mediaList = new ArrayList<NetworkMediaModel>();
    int currentPosition = 0;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image_view_pager);
        setTitle("");

        // Without "intent_user_media" the pager shows the empty default list.
        if(getIntent().hasExtra("intent_user_media")) {
            mediaList = getIntent().getParcelableArrayListExtra("intent_user_media");
        }

        if(getIntent().hasExtra("intent_user_photo_current")) {
            currentPosition = getIntent().getIntExtra("intent_user_photo_current", 0);

        }

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MediaPagerAdapter(this, mediaList));
        // Must follow setAdapter(), because ViewPager ignores setCurrentItem() while it has no
        // adapter. The default index is 0.
        pager.setCurrentItem(currentPosition);
    }


}
