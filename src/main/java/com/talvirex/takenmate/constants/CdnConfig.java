package com.talvirex.takenmate.constants;

/**
 * Where uploaded and static images live.
 */
public class CdnConfig {

    public static final String CDN_CHARITY_IMAGE_URL = ApiUrls.charityImageBaseUrl;

    private static final String USER_PICS_FOLDER = "appimage/userpics";

    /**
     * The folder profile pictures are uploaded to, sent as the upload's bucketName.
     */
    public static String getUserPicsFolder() {
        return USER_PICS_FOLDER;
    }
}
