/*
 * Pages through a list of NetworkMediaModel items full screen, one inflated page per item.
 * instantiateItem builds each page and loads its thumbnail through the shared ImageLoader. For
 * video entries it also shows a play button that opens PlayVideoActivity. The inflated page view
 * itself serves as the page's key object, which is why isViewFromObject compares by identity and
 * destroyItem casts that object back to a view to remove it.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.modules.NetworkMediaModel;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.videoplayer.PlayVideoActivity;
import com.talvirex.takenmate.widget.TouchImageView;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;

public class MediaPagerAdapter extends PagerAdapter {

    /**
     * Replaced by the constructor's list, which is stored by reference rather than copied, so
     * later changes to that list are what getCount and instantiateItem see.
     */
    List<NetworkMediaModel> media = new ArrayList<>();
    Context context;
    ImageLoader imageLoader;
    LayoutInflater inflater;

    public MediaPagerAdapter(Context context, List<NetworkMediaModel> objects) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        this.media = objects;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.media.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of full_image_view_activity to be a RelativeLayout; any other
        // root type would throw ClassCastException here and in destroyItem.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final View viewLayout = inflater.inflate(R.layout.full_image_view_activity,
                container, false);

        final TouchImageView imgView = (TouchImageView) viewLayout.findViewById(R.id.img);
        final ImageView imgPlay = (ImageView) viewLayout.findViewById(R.id.imgPlay);
        // A thumbnail value containing "http" is used as it is. Any other value is treated as a
        // bare file name and appended to a fixed base address, so "pic.jpg" becomes that base
        // followed by "pic.jpg".
        String imageUrl = media.get(position).getThumbnailUrl().contains("http") ? media.get(position).getThumbnailUrl() : "https://cdn.example/appimage/userpics/" + media.get(position).getThumbnailUrl();
        // A getType() of exactly "video" marks a video entry; its play button passes getUrl() as
        // the video address.
        if(((NetworkMediaModel)media.get(position)).getType().equals("video")){
            imgPlay.setVisibility(View.VISIBLE);
            // The listener reads the list again when tapped rather than capturing the model, so
            // the list must still hold an item at this position at click time.
            imgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        Intent intent = new Intent(context, PlayVideoActivity.class);
                        intent.putExtra("intent_video_url",((NetworkMediaModel)media.get(position)).getUrl());
                        context.startActivity(intent);
                }
            });
        }else
            imgPlay.setVisibility(View.GONE);
        this.imageLoader.displayImage(imageUrl, imgView, DialogUtils.placeholderImageOptions());
        // PagerAdapter requires the page to be added to the container here; the returned view is
        // the key later handed to isViewFromObject and destroyItem.
        container.addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView from instantiateItem, so only pages the ViewPager keeps alive stay
        // attached.
        container.removeView((RelativeLayout) object);
    }
}
