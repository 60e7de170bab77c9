package com.talvirex.takenmate.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The display options the list adapters ask for, taken from the DialogUtils presets.
 */
public class ImageOptions {

    public static DisplayImageOptions getCompanyOptions() {
        return DialogUtils.companyImageOptions();
    }

    public static DisplayImageOptions getFullImageOptions() {
        return DialogUtils.placeholderImageOptions();
    }

    public static DisplayImageOptions getProfileOptions() {
        return DialogUtils.userImageOptions();
    }

    public static DisplayImageOptions getSponsorOptions() {
        return DialogUtils.sponsorImageOptions();
    }
}
