/*
 * Backs a ViewPager with one zoomable full-screen image per URL or file name. instantiateItem
 * inflates the page, resolves the address, starts the load and adds the page to the container.
 * destroyItem removes it again. The page layout's root must be a RelativeLayout, because both
 * isViewFromObject and destroyItem cast the page object to that type.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.TouchImageView;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;

public class FullImagePagerAdapter extends PagerAdapter {
    Context context;
    List<String> imageUrls = new ArrayList<>();
    LayoutInflater inflater;
    ImageLoader imageLoader;


    public FullImagePagerAdapter(Context context, List<String> urls) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        imageUrls = urls;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the page view returned by instantiateItem, so the check is an identity
        // comparison.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.full_image_view_activity, container,
                false);

        TouchImageView imgView = (TouchImageView) itemView.findViewById(R.id.img);
        String url;
        // An entry containing "http" anywhere is used as a full URL; any other entry is treated as
        // a file name and appended to a fixed user-picture base URL, so "abc.jpg" becomes that
        // base followed by "abc.jpg".
        if(imageUrls.get(position).contains("http")){
            url = imageUrls.get(position);
        }else{
            url = "https://s3-us-west-1.amazonaws.com/cdn.app.example/appimage/userpics/" + imageUrls.get(position);
        }
        imageLoader.displayImage(url, imgView, DialogUtils.placeholderImageOptions());

        // ViewPager expects instantiateItem to add the page to the container itself before
        // returning it.
        container.addView(itemView);

        return itemView;

    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
