package com.talvirex.takenmate.constants;

import java.util.HashSet;
import java.util.Set;

/**
 * App-wide keys and values.
 *
 * The config keys are the names of the entries in the reference data that
 * ResponseParser.saveNetworkConfig stores in AppPrefs under their own name, so each must equal the
 * server's entry name. Two keys that name the same entry share its value.
 */
public class AppConstants {

    // Reference data entries (stored by saveNetworkConfig)
    public static final String androidAppUrlKey = "androidAppUrl";
    public static final String KEY_APP_URL = androidAppUrlKey;

    public static final String vouchMessageKey = "vouchSmsMessage";
    public static final String KEY_VOUCH_SMS_MESSAGE = vouchMessageKey;

    public static final String inviteMessageKey = "inviteSmsMessage";
    public static final String KEY_DOWNLOAD_SMS_MESSAGE = inviteMessageKey;
    public static final String inviteWithoutPromoterKey = inviteMessageKey;

    public static final String inviteWithPromoCodeKey = "inviteSmsPromoMessage";
    public static final String KEY_DOWNLOAD_SMS_PROMO_MESSAGE = inviteWithPromoCodeKey;
    public static final String invitePromoterKey = inviteWithPromoCodeKey;

    public static final String inviteWithoutPromoterEmailKey = "inviteEmailMessage";
    public static final String KEY_GMAIL_DOWNLOAD_MESSAGE = inviteWithoutPromoterEmailKey;

    public static final String invitePromoterEmailKey = "inviteEmailPromoMessage";
    public static final String KEY_GMAIL_DOWNLOAD_PROMO_MESSAGE = invitePromoterEmailKey;

    public static final String subjectInviteKey = "inviteEmailSubject";
    public static final String KEY_GMAIL_DOWNLOAD_SUBJECT = subjectInviteKey;

    public static final String KEY_GMAIL_VOUCH_MESSAGE = "vouchEmailMessage";
    public static final String KEY_GMAIL_VOUCH_SUBJECT = "vouchEmailSubject";
    public static final String KEY_INVITE_SCREEN_TEXT = "inviteScreenText";
    public static final String KEY_FACEBOOK_INVITE_TEXT = "facebookInviteText";

    public static final String shareProfileKey = "shareProfileMessage";
    public static final String shareProfileEmailKey = "shareProfileEmailMessage";
    public static final String shareProfileSmsKey = "shareProfileSmsMessage";
    public static final String shareOtherProfileKey = "shareOtherProfileMessage";
    public static final String shareOtherProfileEmailKey = "shareOtherProfileEmailMessage";
    public static final String shareOtherProfileSmsKey = "shareOtherProfileSmsMessage";
    public static final String shareSponsorProfileFbKey = "shareSponsorProfileMessage";
    public static final String shareSponsorProfileEmailKey = "shareSponsorProfileEmailMessage";
    public static final String shareSponsorProfileSmsKey = "shareSponsorProfileSmsMessage";
    public static final String subjectShareKey = "shareSubject";
    public static final String subjectShareSponsorKey = "shareSponsorSubject";

    public static final String faqUrlKey = "faqUrl";
    public static final String submitCharityUrlKey = "submitCharityUrl";
    public static final String privacyPolicyUrlKey = "privacyPolicyUrl";
    public static final String termsUrlKey = "termsUrl";
    public static final String licensesUrlKey = "licensesUrl";

    // JSON text of per-app upload folders; appKey names this app's entry in it
    public static final String s3ImageBucketNameKey = "s3ImageBucketName";
    public static final String appKey = "android";

    // Own preference keys
    public static final String userFbIdKey = "pref_user_fb_id";
    public static final String appFbIdKey = "pref_app_fb_id";
    public static final String syncContactPermissionKey = "pref_sync_contact_permission";

    // Bundle and intent keys
    public static final String bundleKey = "intent_bundle";
    public static final String userRecordKey = "intent_user_record";
    public static final String userRecordsKey = "intent_user_records";
    public static final String criminalRecordKey = "intent_crim_user";
    public static final String criminalRecordsKey = "intent_crim_users";
    public static final String contactRecordKey = "intent_contact_record";
    public static final String contactRecordsKey = "intent_contact_records";
    public static final String sponsorRecordsKey = "intent_sponsor_records";
    public static final String KEY_INTENT_USER_RECORD = userRecordKey;
    public static final String KEY_INTENT_CRIM_USER = criminalRecordKey;
    public static final String compareRecordKey = "intent_compare_record";
    public static final String compareToPosKey = "intent_compare_to_pos";
    public static final String userListKey = "intent_user_list";
    public static final String vouchTypeKey = "intent_vouch_type";
    public static final String vouchIdKey = "intent_vouch_id";

    // Vouch types: the "type" of a vouch menu entry, also the kind of record a guest vouches for
    public static final String legitUserType = "user";
    public static final String softProfileType = "softProfile";
    public static final String twilioKey = "twilio";
    public static final String sponsorsType = "sponsor";
    public static final String allType = "all";
    public static final String bothType = "both";
    public static final String defaultVouchType = legitUserType;
    public static final String VOUCH_ALL = allType;
    public static final String VOUCH_BOTH = bothType;
    public static final String SPONSOR_LOGO = sponsorsType;

    // Phone line type of a number lookup
    public static final String landlineKey = "landline";

    // Relationship statuses, compared without case
    public static final String statusSingle = "Single";
    public static final String statusInRelationship = "In a relationship";
    public static final String statusEngaged = "Engaged";
    public static final String statusMarried = "Married";
    public static final String statusComplicated = "It's complicated";
    public static final String statusOpenRelationship = "In an open relationship";
    public static final String statusCivilPartnership = "In a civil union";
    public static final String statusDomesticPartnership = "In a domestic partnership";

    // Relation status given to every crime record
    public static final String dangerousLabel = "Dangerous";

    // Dial codes, stored without the plus sign
    public static final String usDialCode = "1";
    public static final String indiaDialCode = "91";
    public static final String nigeriaDialCode = "234";

    // Test device id for ad requests
    public static final String hashKey = "33BE2250B43518CCDA7DE426D04EE231";

    // Photos fetched per Facebook album
    public static int contactSyncInterval = 25;

    public static boolean contactSyncEnabled = false;
    public static long contactSyncTimestamp = 0;
    public static long vouchUpdatedFlag = 0;

    // Ids vouched for in this session, shared between screens
    public static Set<String> uniqueValues = new HashSet<>();

    // Time zone id, filled on first use
    public static String emptyString = "";
}
