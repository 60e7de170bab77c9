package com.talvirex.takenmate.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.listeners.ViewClickListener;
import com.talvirex.takenmate.modules.FileEntry;
import com.talvirex.takenmate.utils.DialogUtils;

/**
 * One profile picture slot: the picture, with a corner icon that shows whether the slot is empty
 * (add) or filled (remove). A tap and a long press anywhere on the slot go to the
 * ViewClickListener.
 */
public class UploadImageView extends FrameLayout {

    private static final String USER_PICS_URL = "https://cdn.photos.example/appimage/userpics/";

    private ImageView pictureView;
    private ImageView iconView;
    private ViewClickListener iconClickListener;

    public UploadImageView(Context context) {
        super(context);
        init(context);
    }

    public UploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UploadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        pictureView = new ImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(pictureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(iconSize, iconSize, Gravity.BOTTOM | Gravity.END));
        showEmpty();

        OnClickListener tap = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iconClickListener != null) {
                    iconClickListener.onViewTap(UploadImageView.this);
                }
            }
        };
        OnLongClickListener longPress = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (iconClickListener != null) {
                    iconClickListener.onViewLongPress(UploadImageView.this);
                    return true;
                }
                return false;
            }
        };
        setOnClickListener(tap);
        setOnLongClickListener(longPress);
        iconView.setOnClickListener(tap);
        iconView.setOnLongClickListener(longPress);
    }

    public void setOnIconClickListener(ViewClickListener listener) {
        iconClickListener = listener;
    }

    /**
     * Shows the slot's picture: a local file not yet uploaded, a full URL, or the stored name of
     * an uploaded picture. A null entry or one with neither shows the empty slot.
     */
    public void setImageUrl(FileEntry image) {
        String url = null;
        if (image != null) {
            if (image.getFile() != null) {
                url = "file://" + image.getFile().getAbsolutePath();
            } else if (!TextUtils.isEmpty(image.getLabel())) {
                url = image.getLabel().contains("http") ? image.getLabel() : USER_PICS_URL + image.getLabel();
            }
        }
        if (url == null) {
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().cancelDisplayTask(pictureView);
            }
            showEmpty();
            return;
        }
        iconView.setImageResource(android.R.drawable.ic_delete);
        ImageLoader.getInstance().displayImage(url, pictureView, DialogUtils.placeholderImageOptions());
    }

    private void showEmpty() {
        pictureView.setImageDrawable(null);
        iconView.setImageResource(android.R.drawable.ic_input_add);
    }
}
