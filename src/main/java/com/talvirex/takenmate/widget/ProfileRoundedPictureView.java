package com.talvirex.takenmate.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

/**
 * A round profile picture that loads itself from a user id or a Facebook id.
 */
public class ProfileRoundedPictureView extends CircleImageView {

    public ProfileRoundedPictureView(Context context) {
        super(context);
    }

    public ProfileRoundedPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileRoundedPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the app's picture of that user. An empty id shows the default icon.
     */
    public void setProfileId(String profileId) {
        String url = TextUtils.isEmpty(profileId) ? null : AppUtils.getThumbUrl(profileId);
        ImageLoader.getInstance().displayImage(url, this, DialogUtils.userImageOptions());
    }

    /**
     * Shows the Facebook picture of that Facebook user.
     */
    public void setProfileFBId(String facebookId) {
        String url = TextUtils.isEmpty(facebookId) ? null
                : "https://graph.facebook.com/" + facebookId + "/picture?width=200&height=200";
        ImageLoader.getInstance().displayImage(url, this, DialogUtils.facebookImageOptions());
    }

    public void setDefaultProfileIcon() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().cancelDisplayTask(this);
        }
        setImageResource(R.drawable.ic_user);
    }

    public void setImageBorderColorAndWidth(int borderColor, int borderWidth) {
        setBorderColor(borderColor);
        setBorderWidth(borderWidth);
    }
}
