/*
 * Builds the header maps, retry policy and org.json request bodies that the app's Volley requests
 * send. The three header builders share one static cache of the user's time-zone id in
 * AppConstants.emptyString, filling it on first use from AppUtils.getTimeZoneId(), and they read
 * the device id and session token from AppPrefs. The body builders each return a new JSONObject or
 * JSONArray filled from their arguments. Some builders also read stored values:
 * buildNotificationSettingsBody reads the network values that NetworkPrefs keeps, and the login
 * builders log a copy of the body with the password masked.
 */
package com.talvirex.takenmate.utils;

import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.modules.FeatureFlags;
import com.talvirex.takenmate.modules.KeyValue;
import com.talvirex.takenmate.modules.ShopItem;
import com.talvirex.takenmate.modules.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request headers and JSON body builders
 */
public class RequestBodies {
    public static final DefaultRetryPolicy getRetryPolicy() {
        // Volley's DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a backoff
        // multiplier. This gives one attempt with a 30-second timeout and no retries, so the
        // backoff multiplier has no effect.
        return new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public static final Map<String, String> getSessionHeaders() {
        // The stored user must exist. Its getUserId() is called without a null check, so a missing
        // user makes this method throw a NullPointerException.
        User user = AppPrefs.getUser();
        final Map<String, String> headers = new HashMap<>();
        headers.put("session-token", AppPrefs.getString("shared_session_token"));
        headers.put("loginappfbid", user.getUserId());
        // With no legit id the header is left out entirely rather than sent empty.
        if (user.getLegitId() != null) {
            headers.put("legitId", user.getLegitId());
        }
        headers.put("androidappversion", "36");
        headers.put("osVersion", Build.VERSION.RELEASE);
        headers.put("device_type", "Android");
        headers.put("devicetype", "Android");
        headers.put("device_id", AppPrefs.getString("preff_device_id"));
        // Lazy cache: the time-zone id is looked up only when the shared static is null or blank.
        // After that, all three header builders reuse it until something resets it.
        if (null == AppConstants.emptyString || AppConstants.emptyString.trim().length() <= 0) {
            AppConstants.emptyString = AppUtils.getTimeZoneId();
        }
        // The + "" makes the header a String even if the cached value is still null, in which case
        // the literal text "null" is sent.
        headers.put("user_time_zone", AppConstants.emptyString + "");
        // Only a fixed "***" is logged for the token, so the session token never reaches the log.
        DialogUtils.logDebug("getHeadersWithSession", "session-token = ***");
        DialogUtils.logDebug("getHeadersWithSession", "loginappfbid = " + user.getUserId());
        DialogUtils.logDebug("getHeadersWithSession", "androidappversion = 36");
        DialogUtils.logDebug("getHeadersWithSession", "user_time_zone = " + AppConstants.emptyString);
        DialogUtils.logDebug("getHeadersWithSession", "legitId = " + user.getLegitId());
        return headers;
    }

    /**
     * Unlike getSessionHeaders, this uses the passed-in user rather than the stored one. It sends
     * a facebook-token instead of a session-token, has no legitId header and does no logging.
     */
    public static final Map<String, String> getFacebookHeaders(User user) {
        final Map<String, String> headers = new HashMap<>();
        headers.put("facebook-token", user.getFbToken());
        headers.put("loginappfbid", user.getUserId());
        headers.put("androidappversion", "36");
        headers.put("osVersion", Build.VERSION.RELEASE);
        headers.put("device_type", "Android");
        headers.put("devicetype", "Android");
        headers.put("device_id", AppPrefs.getString("preff_device_id"));

        // Same lazy time-zone cache as getSessionHeaders, so whichever header builder runs first
        // fills it for the others.
        if (null == AppConstants.emptyString || AppConstants.emptyString.trim().length() <= 0) {
            AppConstants.emptyString = AppUtils.getTimeZoneId();
        }
        headers.put("user_time_zone", AppConstants.emptyString + "");
        return headers;
    }

    /**
     * Carries no user id or session token and needs no stored user, so it can be built before
     * anyone has logged in.
     */
    public static final Map<String, String> getStaticHeaders() {
        final Map<String, String> headers = new HashMap<>();
        headers.put("facebook-token", "YOUR_FACEBOOK_ACCESS_TOKEN");
        headers.put("androidappversion", "36");
        headers.put("osVersion", Build.VERSION.RELEASE);
        headers.put("device_type", "Android");
        headers.put("devicetype", "Android");
        headers.put("device_id", AppPrefs.getString("preff_device_id"));
        // Same shared time-zone cache as the other header builders.
        if (null == AppConstants.emptyString || AppConstants.emptyString.trim().length() <= 0) {
            AppConstants.emptyString = AppUtils.getTimeZoneId();
        }
        headers.put("user_time_zone", AppConstants.emptyString + "");
        DialogUtils.logDebug("getHeadersWithSession", "geStaticHeaders session-token = ***");
        DialogUtils.logDebug("getHeadersWithSession", "geStaticHeadersandroidappversion = 36");
        DialogUtils.logDebug("getHeadersWithSession", "geStaticHeaders user_time_zone = " + AppConstants.emptyString);
        DialogUtils.logDebug("getHeadersWithSession", "device_type = Android");
        return headers;
    }

    public static final JSONObject buildLegitIdBody(String legitId) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("legit_id", legitId);
        return postBody;
    }

    public static final JSONObject buildAppFbIdBody(String appFbId) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        return postBody;
    }

    public static final JSONObject buildFbAppIdBody(String appFbId) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("fbAppId", appFbId);
        return postBody;
    }

    public static final JSONObject buildCampaignsBody(String campaignsId) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("campaignsId", campaignsId);
        return postBody;
    }

    public static final JSONObject buildSearchBody(String appFbId, String searchKeyword) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        // The keyword is trimmed before sending, so "  bob " goes out as "bob". A null keyword
        // throws a NullPointerException.
        postBody.put("query", searchKeyword.trim());
        return postBody;
    }

    public static final JSONObject buildPaginatedBody(String appFbId, int limitOfPage, int pageNumber) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        // Page 1 and lower send no pagination object. For example, page 1 gives {"appFBId":id},
        // while limit 20 and page 3 add "pagination":{"limit":20,"page":3}.
        if (pageNumber > 1) {
            JSONObject pagination = new JSONObject();
            pagination.put("limit", limitOfPage);
            pagination.put("page", pageNumber);
            postBody.put("pagination", pagination);
        }
        return postBody;
    }

    /**
     * Produces {"type":["IG"]}: the type is a one-element array, not a plain string.
     */
    public static final JSONObject buildInstagramTypeBody() throws JSONException {
        JSONObject postBody = new JSONObject();
        JSONArray jArray = new JSONArray();
        jArray.put("IG");
        postBody.put("type", jArray);
        return postBody;
    }

    public static final JSONObject buildFacebookTypeBody() throws JSONException {
        JSONObject postBody = new JSONObject();
        JSONArray jArray = new JSONArray();
        jArray.put("FB");
        postBody.put("type", jArray);
        return postBody;
    }

    /**
     * Offset-based paging: skip counts items, not pages, unlike the page-number builders around
     * it.
     */
    public static final JSONObject buildLimitSkipBody(String appFbId, int limit, int skip) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        postBody.put("limit", limit);
        postBody.put("skip", skip);
        return postBody;
    }

    public static final JSONObject buildVouchPaginatedBody(String vouchAppFbId, int limit, int pageNo) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("vouchAppFBId", vouchAppFbId);
        // As in buildPaginatedBody, pagination is added only from page 2 on.
        if (pageNo > 1) {
            JSONObject paginated = new JSONObject();
            paginated.put("limit", limit);
            paginated.put("page", pageNo);
            postBody.put("pagination", paginated);
        }
        return postBody;
    }

    public static final JSONObject buildLegitPaginatedBody(String legitId, int limited, int pageNo) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("legit_id", legitId);
        // Unlike the two other paginated builders, this one always sends pagination, even for page
        // 1.
        JSONObject paginated = new JSONObject();
        paginated.put("limit", limited);
        paginated.put("page", pageNo);
        postBody.put("pagination", paginated);
        return postBody;
    }

    public static final JSONObject buildProfileBody(String appFbId, String profileId, boolean isFromUnRegister) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        postBody.put("profileId", profileId);
        postBody.put("fromUnRegVouch", isFromUnRegister);
        return postBody;
    }

    public static final JSONObject buildVouchBody(String vouchFrom, String vouchTo, boolean isFrom) throws JSONException {
        JSONObject postBody = new JSONObject();
        // The voucher's id goes under appFBId and the vouched-for id under vouchAppFBId.
        postBody.put("appFBId", vouchFrom);
        postBody.put("vouchAppFBId", vouchTo);
        postBody.put("fromUnRegVouch", isFrom);
        return postBody;
    }

    public static final JSONObject buildMobileBody(String appFbId, String mobileNo, boolean isFromUnRegVouch) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        postBody.put("mobileNumber", mobileNo);
        postBody.put("fromUnRegVouch", isFromUnRegVouch);
        return postBody;
    }

    public static final JSONObject buildProfileIdBody(String appFbId, String profileId) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        postBody.put("profileId", profileId);
        return postBody;
    }

    public static final JSONObject buildVouchIdBody(String appFbId, String profileId) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        // The profileId argument is sent under the vouchAppFBId key.
        postBody.put("vouchAppFBId", profileId);
        return postBody;
    }

    /**
     * Wraps a single body in a one-element array and logs the result before returning it.
     */
    public static final JSONArray wrapInArray(JSONObject postBody) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(postBody);
        AppUtils.logDebug("MultiVouchFbId", jsonArray.toString());
        return jsonArray;
    }

    /**
     * Each entry uses the item's subtitle as vouchAppFBId and its unit as type.
     */
    public static final JSONArray buildVouchArray(String appFbId, List<ShopItem> vouchesSelected, int type) throws JSONException {
        JSONArray vouchesAll = new JSONArray();
        // Type 2 looks at the items at positions 0 and 1 and adds an entry for each whose
        // isSelected() is false. The list must hold at least two items, or get() throws. For
        // example, if item 0 is selected and item 1 is not, the array holds one entry, built from
        // item 1.
        if (type == 2) {
            for (int pos = 0; pos < 2; pos++) {
                ShopItem itemSelected = vouchesSelected.get(pos);
                if (itemSelected.isSelected()) {
                    continue;
                }
                JSONObject postBody = new JSONObject();
                postBody.put("appFBId", appFbId);
                postBody.put("vouchAppFBId", itemSelected.getSubtitle());
                postBody.put("type", itemSelected.getUnit());
                vouchesAll.put(postBody);
            }
        } else if (type == 0 || type == 1) {
            ShopItem itemSelected = vouchesSelected.get(type);
            JSONObject postBody = new JSONObject();
            postBody.put("appFBId", appFbId);
            postBody.put("vouchAppFBId", itemSelected.getSubtitle());
            postBody.put("type", itemSelected.getUnit());
            vouchesAll.put(postBody);
        }
        AppUtils.logDebug("MultiVouchFbId", vouchesAll.toString());
        return vouchesAll;
    }

    public static final JSONObject buildMobileNumberBody(String appFbId, String mobileNumber) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        postBody.put("mobileNumber", mobileNumber);
        return postBody;
    }

    public static final JSONObject buildPhoneNumbersBody(String appFbId, List<String> numbers) {
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("fbAppId", appFbId);
            // new JSONArray(Collection) copies each string into the array, and an empty list gives
            // [].
            postBody.put("phoneNumbers", new JSONArray(numbers));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postBody;
    }

    public static final JSONObject buildInviteBody(String appFbId, String mobileNumber, String socialMediaType) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("fbAppId", appFbId);
        // The number goes through DialogUtils.stripPhone before sending, and inviteType is left
        // out when socialMediaType is null.
        postBody.put("phoneNumber", DialogUtils.stripPhone(mobileNumber));
        if (null != socialMediaType) {
            postBody.put("inviteType", socialMediaType);
        }
        return postBody;
    }

    public static final JSONObject buildPromoCodeBody(String fbAppId, String code) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("fbAppId", fbAppId);
        postBody.put("promoCode", code);
        return postBody;
    }

    public static final JSONObject buildCharityBody(String appFbId, List<String> selected) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("fbAppId", appFbId);
        // The selected ids are sent as an array even when only one, or none, is chosen.
        postBody.put("charityId", new JSONArray(selected));
        return postBody;
    }

    public static final JSONObject buildCampaignBody(String appFbId, String campaignId, String sponsor) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        postBody.put("campgainId", campaignId);
        return postBody;
    }

    public static final JSONObject buildNotificationSettingsBody(String appFbId, FeatureFlags featureFlags)
            throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("fbAppId", appFbId);
        // Copies the ten notification and visibility flags as plain booleans under the server's
        // key names.
        postBody.put("CharityNotifications", featureFlags.isCharityNotifications());
        postBody.put("InAppSounds", featureFlags.isInAppSounds());
        postBody.put("InAppVibrations", featureFlags.isInAppVibrations());
        postBody.put("JustJoined", featureFlags.isJustJoined());
        postBody.put("Messages", featureFlags.isMessages());
        postBody.put("ProfileUpdates", featureFlags.isProfileUpdates());
        postBody.put("Searched", featureFlags.isSearched());
        postBody.put("ShowMeTakenmate", featureFlags.isShowMeTakenmate());
        postBody.put("campaign", featureFlags.isCampaign());
        postBody.put("VouchNotification", featureFlags.isVouchNotification());
        // Collects the stored network value for each network flagged private, in the fixed order
        // below. With none flagged, the array is []. A network whose value was never saved adds
        // "", because NetworkPrefs.getString defaults to "". For example, Facebook and Reddit
        // flagged private give a two-element array of their stored values, with Facebook first.
        JSONArray privateNetworkArr = new JSONArray();

        if (featureFlags.isFacebookPrivate()) {
            privateNetworkArr.put(NetworkPrefs.getString("network_facebook"));
        }
        if (featureFlags.isInstagramPrivate()) {
            privateNetworkArr.put(NetworkPrefs.getString("network_instagram"));
        }
        if (featureFlags.isLinkedInPrivate()) {
            privateNetworkArr.put(NetworkPrefs.getString("network_linkedin"));
        }
        if (featureFlags.isGooglePrivate()) {
            privateNetworkArr.put(NetworkPrefs.getString("network_google"));
        }
        if (featureFlags.isTwitterPrivate()) {
            privateNetworkArr.put(NetworkPrefs.getString("network_twitter"));
        }
        if (featureFlags.isTinderPrivate()) {
            privateNetworkArr.put(NetworkPrefs.getString("network_tinder"));
        }
        if (featureFlags.isAmazonPrivate()) {
            privateNetworkArr.put(NetworkPrefs.getString("network_amazon"));
        }
        if (featureFlags.isCoinbasePrivate()) {
            privateNetworkArr.put(NetworkPrefs.getString("network_coinbase"));
        }
        if (featureFlags.isYahooPrivate()) {
            privateNetworkArr.put(NetworkPrefs.getString("network_yahoo"));
        }
        if (featureFlags.isRedditPrivate()) {
            privateNetworkArr.put(NetworkPrefs.getString("network_reddit"));
        }
        if (featureFlags.isFlickrPrivate()) {
            privateNetworkArr.put(NetworkPrefs.getString("network_flicker"));
        }
        if (featureFlags.isMeetupPrivate()) {
            privateNetworkArr.put(NetworkPrefs.getString("network_meetup"));
        }
        if (featureFlags.isSpotifyPrivate()) {
            privateNetworkArr.put(NetworkPrefs.getString("network_spotify"));
        }
        if (featureFlags.isTumblrPrivate()) {
            privateNetworkArr.put(NetworkPrefs.getString("network_tumblr"));
        }
        postBody.put("privateNetworkArr", privateNetworkArr);
        return postBody;
    }

    public static final JSONObject deletePicBody(String appFbId, String picUrl) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        // Builds {"appFBId":id,"user":{"deletedpics":[picUrl]}}, a single picture wrapped in a
        // one-element array.
        JSONObject user = new JSONObject();
        JSONArray deleted = new JSONArray();
        deleted.put(picUrl);
        user.put("deletedpics", deleted);
        postBody.put("user", user);
        return postBody;
    }

    /**
     * org.json's put with a null value removes the key rather than storing null, so any null
     * profile field below is left out of the body.
     */
    public static final JSONObject buildFullProfileBody(final User appUser) throws JSONException {
        JSONObject postBody = new JSONObject();

        JSONObject user = new JSONObject();
        user.put("appFBId", appUser.getUserId());
        user.put("appFBToken", appUser.getFbToken());
        // The updated, birthday and created fields come only from the Facebook profile, and all
        // three are skipped when there is none.
        if (appUser.getFacebookProfile() != null) {
            user.put("updated", appUser.getFacebookProfile().getUpdated());
            user.put("formatedBirthday", appUser.getFacebookProfile().getFormattedBirthday());
            user.put("created", appUser.getFacebookProfile().getCreated());
        }

        JSONArray userpics = new JSONArray();
        if (appUser.getPictures() != null) {
            // Pictures are copied one at a time into a new array, and a null list gives an empty
            // "userpics" array, not a missing key.
            for (int z = 0; z < appUser.getPictures().size(); z++) {
                userpics.put(appUser.getPictures().get(z));
            }
        }
        user.put("userpics", userpics);
        user.put("last_name", appUser.getLastName());
        user.put("id", appUser.getUserId());

        if (appUser.getLocation() != null) {
            // Location and hometown are sent as {id, name} objects and left out when absent.
            JSONObject location = new JSONObject();
            location.put("id", appUser.getLocation().getId());
            location.put("name", appUser.getLocation().getName());
            user.put("location", location);
        }

        if (appUser.getHometown() != null) {
            JSONObject hometown = new JSONObject();
            hometown.put("id", appUser.getHometown().getId());
            hometown.put("name", appUser.getHometown().getName());
            user.put("hometown", hometown);
        }

        user.put("gender", appUser.getGender());
        user.put("first_name", appUser.getFirstName());
        user.put("email", appUser.getEmail());
        if (appUser.getEducation() != null) {
            JSONArray educations = new JSONArray(appUser.getEducation());
            user.put("education", educations);
        }
        user.put("birthday", appUser.getBirthday());
        if (appUser.getAlbums() != null) {
            JSONObject albums = new JSONObject(appUser.getAlbums());
            user.put("albums", albums);
        }

        user.put("relationship_status", appUser.getRelationshipStatus());
        user.put("about", appUser.getAbout());

        JSONArray interests = new JSONArray();
        // Each like is cast to KeyValue and only its value is sent. An element of another type
        // would throw a ClassCastException.
        if (appUser.getLikes() != null && appUser.getLikes().size() > 0) {
            for (int z = 0; z < appUser.getLikes().size(); z++) {
                interests.put(((KeyValue) appUser.getLikes().get(z)).getValue());
            }
        }
        user.put("Interests", interests);
        postBody.put("user", user);
        return postBody;
    }

    /**
     * Sends only the id, token and picture list, the same fields buildFullProfileBody puts first.
     */
    public static final JSONObject buildUserPicsBody(final User appUser) throws JSONException {
        JSONObject postBody = new JSONObject();
        JSONObject user = new JSONObject();
        user.put("appFBId", appUser.getUserId());
        user.put("appFBToken", appUser.getFbToken());
        JSONArray userpics = new JSONArray();
        if (appUser.getPictures() != null) {
            for (int z = 0; z < appUser.getPictures().size(); z++) {
                userpics.put(appUser.getPictures().get(z));
            }
        }
        user.put("userpics", userpics);
        postBody.put("user", user);
        return postBody;
    }

    public static final JSONObject buildNetworkTypeBody(String networkType, String appFbId) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        postBody.put("networkType", networkType);
        return postBody;
    }

    public static final JSONObject buildContactAccessBody(boolean accessContact, String appFbId, String deviceId) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        postBody.put("accessContact", accessContact);
        postBody.put("osVersion", Build.VERSION.RELEASE);
        postBody.put("device_type", "Android");
        postBody.put("device_id", deviceId);
        // The timestamp is device-local time in month/day/year and 24-hour format. The time-zone
        // id is sent with it so the receiver can place it.
        String mDateString = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
        postBody.put("dt_time", mDateString);
        postBody.put("timezone", AppUtils.getTimeZoneId());
        return postBody;
    }

    public static final JSONObject buildContactsSyncBody(String appFbId, JSONArray contactsArrayAll, String deviceId, String countryCode, String syncProcessId) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        postBody.put("osVersion", Build.VERSION.RELEASE);
        postBody.put("device_type", "Android");
        postBody.put("device_id", deviceId);
        postBody.put("countryCode", countryCode);
        postBody.put("syncProcessId", syncProcessId);
        // The contacts array is inserted as given, without copying or checking it.
        postBody.put("contacts", contactsArrayAll);
        return postBody;
    }

    public static final JSONObject buildTinderBody(JSONObject infoJSON, String appFbId, String tinderFbId, String tinderFbToken) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("appFBId", appFbId);
        postBody.put("tinderFBToken", tinderFbToken);
        postBody.put("tinderFBId", tinderFbId);
        postBody.put("tinderFBInfo", infoJSON);
        return postBody;
    }

    public static final JSONObject buildGcmRegistrationBody(String appFbId) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("fbAppId", appFbId);
        postBody.put("deviceType", "ANDROID");
        // Unlike buildPushRegistrationBody, the device token here is read from AppPrefs rather
        // than passed in, so it must be saved under "gcm_deviceId" beforehand.
        postBody.put("deviceToken", AppPrefs.getString("gcm_deviceId"));
        return postBody;
    }

    public static JSONObject buildPushRegistrationBody(String appFbId, String deviceToken) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("fbAppId", appFbId);
        postBody.put("deviceType", "ANDROID");
        postBody.put("deviceToken", deviceToken);
        return postBody;
    }

    public static final JSONObject buildPhoneVerificationBody(String appFbId, String countryCode, String mobileNumber) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("fbAppId", appFbId);
        postBody.put("countryCode", countryCode);
        // The number goes through DialogUtils.stripPhone, the same as in buildInviteBody.
        postBody.put("phoneNumber", DialogUtils.stripPhone(mobileNumber));
        return postBody;
    }

    public static final JSONObject buildUuidBody(String uuid) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("uuid", uuid);
        return postBody;
    }

    public static final JSONObject buildDialCodeBody(String appFbId, String countryDialCode, String countryCode) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("fbAppId", appFbId);
        // The dial code is sent with a leading plus, so "1" becomes "+1". The caller must pass it
        // without one.
        postBody.put("dialCode", "+" + countryDialCode);
        postBody.put("countryCode", countryCode);
        return postBody;
    }

    public static final JSONObject buildOtpBody(String appFbId, String OTP) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("fbAppId", appFbId);
        postBody.put("otp", OTP);
        return postBody;
    }

    public static final JSONObject buildPreferredNameBody(String profileId, String preferredName, String deviceId) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("profileId", profileId);
        postBody.put("preferredName", preferredName);
        postBody.put("osVersion", Build.VERSION.RELEASE);
        postBody.put("device_type", "Android");
        postBody.put("device_id", deviceId);
        return postBody;
    }

    public static final JSONObject buildEmailBody(String countryCode, String email) throws JSONException {
        JSONObject postBody = new JSONObject();
        // A null country code leaves the key out, so this method serves both email-only and
        // country-scoped requests.
        if (null != countryCode) {
            postBody.put("countryCode", countryCode);
        }
        postBody.put("email", email);
        return postBody;
    }

    public static final JSONObject buildEmailAppBody(String email, String fbAppId) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("email", email);
        postBody.put("fbAppId", fbAppId);
        return postBody;
    }

    public static final JSONObject buildEmailOnlyBody(String email) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("email", email);
        return postBody;
    }

    public static final JSONObject buildLoginBody(String email, String password) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("email", email);
        postBody.put("password", password);
        // Log a copy with the password masked
        JSONObject logged = new JSONObject(postBody.toString());
        // Only the re-parsed copy is overwritten, so the returned body still carries the real
        // password.
        logged.put("password", "***");
        DialogUtils.logDebug("Request API", logged.toString());
        return postBody;
    }

    public static final JSONObject buildLegitLoginBody(String legitId, String password) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("legit_id", legitId);
        postBody.put("password", password);
        // Log a copy with the password masked
        JSONObject logged = new JSONObject(postBody.toString());
        // The masking again touches only the logged copy.
        logged.put("password", "***");
        DialogUtils.logDebug("Request API", logged.toString());
        return postBody;
    }

    public static final JSONObject buildVouchMetaBody(String dialCode, String mobileNumber, String type, String voucherId) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("countryCode", dialCode);
        // Every run of non-digits is removed, so "(555) 123-4567" becomes "5551234567". A null
        // number throws a NullPointerException, unlike in buildPasswordLoginBody.
        postBody.put("mobileNumber", mobileNumber.replaceAll("\\D+", ""));
        JSONObject meta = new JSONObject();
        meta.put("vouchtype", type);
        meta.put("vouchId", voucherId);
        postBody.put("metaData", meta);
        DialogUtils.logDebug("Request API", postBody.toString());
        return postBody;
    }

    public static final JSONObject buildMobileSignInBody(String dialCode, String mobileNumber) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("countryCode", dialCode);
        // Same digit-only cleanup as buildVouchMetaBody.
        postBody.put("mobileNumber", mobileNumber.replaceAll("\\D+", ""));
        DialogUtils.logDebug("Request API", postBody.toString());
        return postBody;
    }

    public static final JSONObject buildPasswordLoginBody(String dialCode, String mobileNumber, String password) throws JSONException {
        JSONObject postBody = new JSONObject();
        postBody.put("countryCode", dialCode);
        // A null or empty number is sent as "" instead of throwing. Otherwise only its digits are
        // kept.
        postBody.put("mobileNumber", null == mobileNumber || mobileNumber.length() <= 0 ? "" : mobileNumber.replaceAll("\\D+", ""));
        postBody.put("password", password);
        // Log a copy with the password masked
        JSONObject logged = new JSONObject(postBody.toString());
        // Masking is applied to the copy only, as in buildLoginBody.
        logged.put("password", "***");
        DialogUtils.logDebug("Request API", logged.toString());
        return postBody;
    }
}
