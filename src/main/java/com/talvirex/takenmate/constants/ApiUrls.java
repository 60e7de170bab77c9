package com.talvirex.takenmate.constants;

import com.talvirex.takenmate.TakenMate;
import com.takenmatellc.takenmate.R;

/**
 * Server endpoints and fixed links.
 *
 * Every endpoint is built from one base URL: the system property "takenmate.api.base" when it is
 * set, else the string resource api_base_url. The base is read once, when this class is first
 * used, and always ends with "/".
 */
public class ApiUrls {

    private static final String baseUrl = loadBaseUrl();

    // Reference data and sign-in
    public static final String getAllMessagesUrl = baseUrl + "api/config";
    // IP address -> country ("country_code"), answered by the same server
    public static final String ipCountryUrl = baseUrl + "json/";
    public static final String registerUrl = baseUrl + "api/auth/register";
    public static final String setPasswordUrl = baseUrl + "api/auth/setPassword";
    public static final String loginUrl = baseUrl + "api/auth/login";
    public static final String resendVerificationLinkUrl = baseUrl + "api/auth/resendLink";
    public static final String requestPasswordResetUrl = baseUrl + "api/auth/resetPassword";
    // GET, with "?id=" appended by the caller
    public static final String isVerifiedUrl = baseUrl + "api/auth/isVerified";
    public static final String verifyUrl = baseUrl + "api/auth/verify";
    public static final String verifyMailOtpUrl = baseUrl + "api/auth/verifyEmail";

    // Account
    public static final String verifyUserEmailUrl = baseUrl + "api/user/confirmEmail";
    public static final String generateOtpUrl = baseUrl + "api/otp/generate";
    public static final String verifyOtpUrl = baseUrl + "api/otp/verify";
    public static final String saveDialCodeUrl = baseUrl + "api/user/dialCode";
    public static final String allowedContactUrl = baseUrl + "api/user/contactAccess";
    public static final String saveUserUrl = baseUrl + "api/user/save";
    public static final String fetchUserUrl = baseUrl + "api/user/fetch";
    public static final String reverifyUserUrl = baseUrl + "api/user/reverify";
    public static final String registerUserDeviceUrl = baseUrl + "api/device/register";
    public static final String logoutUserUrl = baseUrl + "api/user/logout";
    public static final String updateProfileUrl = baseUrl + "api/user/update";
    public static final String deleteProfileImageUrl = baseUrl + "api/user/deletePicture";
    public static final String imageUploadUrl = baseUrl + "api/upload";
    public static final String getUserPhotosUrl = baseUrl + "api/user/photos";
    // body {type: ["FB"] or ["IG"]}; the reply holds that network's "images"
    public static final String getNetworkImagesUrl = baseUrl + "api/user/networkImages";
    public static final String linkTinderUrl = baseUrl + "api/user/tinder";
    public static final String saveCrimeInfoUrl = baseUrl + "api/user/crimeInfo";
    public static final String registerCoupleProfileUrl = baseUrl + "api/user/coupleProfile";
    public static final String deleteAppUserUrl = baseUrl + "api/user/delete";
    public static final String decoupleUrl = baseUrl + "api/user/decouple";
    public static final String getUserSettingsUrl = baseUrl + "api/settings/get";
    public static final String updateUserSettingsUrl = baseUrl + "api/settings/update";

    // Search, vouches and invites
    public static final String searchUserUrl = baseUrl + "api/search";
    public static final String toggleVouchUrl = baseUrl + "api/vouch/toggle";
    public static final String toggleVouchMenuUrl = baseUrl + "api/vouch/menu";
    public static final String toggleMultiVouchUrl = baseUrl + "api/vouch/multi";
    public static final String toggleSoftProfileVouchUrl = baseUrl + "api/vouch/softProfile";
    public static final String toggleSponsorVouchUrl = baseUrl + "api/vouch/sponsor";
    public static final String toggleContactVouchUrl = baseUrl + "api/vouch/contact";
    public static final String getAllVouchV2Url = baseUrl + "api/vouch/list";
    public static final String getAllSponsorVouchV2Url = baseUrl + "api/vouch/sponsorList";
    public static final String updatePreferredNameUrl = baseUrl + "api/softProfile/preferredName";
    public static final String inviteUserUrl = baseUrl + "api/invite";
    public static final String syncContactsUrl = baseUrl + "api/contacts/sync";
    public static final String URL_GOOGLE_CONTACTS = baseUrl + "api/google/contacts";

    // Friends
    public static final String LEGIT_FRIENDS_URL = baseUrl + "api/friends";
    public static final String getAllFriendsOfFriendsUrl = baseUrl + "api/friends/ofFriends";

    // Sponsors; the profile URL is a GET with the sponsor id (and "/" + viewer id) appended
    public static final String viewSponsorSharedProfileUrl = baseUrl + "api/sponsor/profile/";
    public static final String getSponsorEmployeesUrl = baseUrl + "api/sponsor/employees";
    public static final String getSponsorOwnersUrl = baseUrl + "api/sponsor/owners";

    // Promoters, charities and campaigns
    public static final String becomePromoterUrl = baseUrl + "api/promoter/become";
    public static final String applyPromocodeUrl = baseUrl + "api/promoter/applyCode";
    public static final String URL_PROMOTER_STATS = baseUrl + "api/promoter/stats";
    public static final String getCharityUrl = baseUrl + "api/charity/list";
    public static final String updateUserCharityUrl = baseUrl + "api/charity/update";
    public static final String getCampaignsUrl = baseUrl + "api/campaign/list";
    public static final String getDownloadLeaderboardUrl = baseUrl + "api/campaign/leaderboard";
    public static final String saveCampaignUrl = baseUrl + "api/campaign/save";
    // the users who signed up with a promoter's code; body {appFBId}
    public static final String getPromoCodeUsersUrl = baseUrl + "api/promoter/users";

    // Facebook Graph "me"; the access token is appended
    public static final String facebookMeUrl = baseUrl + "facebook/me?access_token=";

    // Charity logos; the logo name is appended
    public static final String charityImageBaseUrl = baseUrl + "images/charity/";

    // Store links put into shared messages
    public static final String appDownloadUrl = "https://play.google.com/store/apps/details?id=com.takenmatellc.takenmate";
    public static final String defaultAppUrl = appDownloadUrl;
    public static final String defaultDownloadUrl = appDownloadUrl;

    // "#" stands for one digit
    public static final String phoneMaskFormat = "(###) ###-####";

    // Request queue tags
    public static final String requestTag = "request_tag";
    public static final String searchUserTag = "search_user_tag";

    private static String loadBaseUrl() {
        String base = System.getProperty("takenmate.api.base");
        if (base == null || base.trim().length() == 0) {
            base = TakenMate.getAppContext().getString(R.string.api_base_url);
        }
        base = base.trim();
        return base.endsWith("/") ? base : base + "/";
    }
}
