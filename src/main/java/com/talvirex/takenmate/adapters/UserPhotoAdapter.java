/*
 * Shows photo URLs as image tiles whose sizes depend on how many photos there are. The constructor
 * works out a main height and a shorter alternate height in dp from the list size, and bindPhoto
 * applies them by position. A tap opens FullImageActivity with the whole list and the tapped
 * index. Entries without "http" are treated as file names under a fixed user-picture base URL.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.FullImageActivity;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoAdapter extends RecyclerView.Adapter {
    /**
     * Heights are in dp and are converted to pixels only when applied.
     */
    int itemHeight = 180;
    int altHeight = 180;
    List<String> photoUrls;
    Context context;
    ImageLoader imageLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((UserPhotoHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public class UserPhotoHolder extends RecyclerView.ViewHolder {
        ImageView photoView;

        public UserPhotoHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.image);

            // With exactly one photo, the single tile also gets a width equal to the main height.
            if(getItemCount()==1){
                itemView.getLayoutParams().width = (int) AppUtils.dpToPx(context.getResources(), itemHeight);
            }

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so it gives the tile's current
                    // index. Because of the cast, the list passed to the constructor must be an
                    // ArrayList.
                    Intent intent = new Intent(context, FullImageActivity.class);
                    intent.putExtra("intent_user_photo_current", getAdapterPosition());
                    intent.putStringArrayListExtra("intent_user_photos", (ArrayList<String>)photoUrls);

                    context.startActivity(intent);
                }
            });
        }
    }

    public UserPhotoAdapter(Context context, List<String> photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;
        imageLoader = ImageLoader.getInstance();

        // For example, 3 photos give itemHeight 200 and altHeight 200*1/2 = 100, and 5 photos give
        // 180 and 180*2/3 = 120. An even count, including zero, sets both to 140. One photo gives
        // altHeight 0, which bindPhoto never applies because position 0 uses itemHeight.
        int v = photoUrls.size();
        if(v<=3){
            itemHeight = 200;
        }

        if(v%2!=0){
            int x = (int)(v/2);
            altHeight = (int)(itemHeight * x / (x+1));
        }
        else{
            altHeight = 140;
            itemHeight = 140;
        }
    }

    public UserPhotoHolder inflateHolder(ViewGroup parentView, int position) {
        View view = LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.rowlayout, parentView, false);
        UserPhotoHolder cvh = new UserPhotoHolder(view);

        return cvh;
    }

    public void bindPhoto(UserPhotoHolder holder, final int position){
        if(photoUrls.get(position).contains("http")){
            imageLoader.displayImage(photoUrls.get(position), holder.photoView, DialogUtils.userImageOptions());
        }
        else{
            imageLoader.displayImage("https://cdn.example/appimage/userpics/"+ photoUrls.get(position), holder.photoView, DialogUtils.userImageOptions());
        }

        // positions 1, 2, 4, 6, ... use the shorter height
        if(itemHeight!=altHeight){
            // With 3 photos, tile 0 is 200dp while tiles 1 and 2 get 100dp minus 2px. With 5
            // photos, tiles 1, 2 and 4 are shorter, while tiles 0 and 3 keep 180dp.
            if((position!=0 && position%2==0) || position==1){
                holder.itemView.getLayoutParams().height = (int)AppUtils.dpToPx(context.getResources(), altHeight) -2;
            }
            else{
                holder.itemView.getLayoutParams().height = (int)AppUtils.dpToPx(context.getResources(), itemHeight);
            }
        }
        else{
            holder.itemView.getLayoutParams().height = (int)AppUtils.dpToPx(context.getResources(), itemHeight);
        }
    }

    @Override
    public int getItemCount() {
        return photoUrls.size();
    }
}
