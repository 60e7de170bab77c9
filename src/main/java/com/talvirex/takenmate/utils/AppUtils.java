/*
 * Static helpers for an Android app: unit conversion, profile image URLs, a timed clear of the
 * image loader caches, dialing-code lookup, and invite and profile-share texts sent by SMS, email
 * or the Facebook share dialog. Most share methods first read a message template from AppPrefs.
 * They then call one of the build methods, which fill #NAME# placeholders such as #USERNAME#,
 * #SHAREURL# and #APPURL#, or fall back to a string resource when the template is blank. The
 * result goes into an SMS, email chooser or ShareLinkContent intent or dialog. The app URL stored
 * under androidAppUrlKey, with ApiUrls.appDownloadUrl as its fallback, is shared by most builders.
 */
package com.talvirex.takenmate.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.takenmatellc.takenmate.R;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that provides the methods to perform the utility task required for
 * the application.
 */
public final class AppUtils {
	/**
	 * Adds half a pixel after the dp-to-px conversion so that a caller truncating to int gets the
	 * nearest whole pixel. For example, 10 dp at density 2.0 gives 20.0 + 0.5 = 20.5, which
	 * truncates to 20.
	 */
	public static float dpToPx(Resources r, float dp) {
		return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()) + 0.5f);
	}

	/**
	 * Concatenates the user id straight into a fixed thumbnail path with no encoding. For example,
	 * "42" ends in "thumb/profile42.png", and a null id becomes the text "null" by string
	 * concatenation.
	 */
	public static String getThumbUrl(String userid) {
		String str ="https://s3-us-west-1.amazonaws.com/cdn.media.example/appimage/thumb/profile"
				+ userid + ".png";
		
		return str;
	}

	/**
	 * Same pattern as getThumbUrl but under the userpics folder, so both URLs share the "profile"
	 * + id + ".png" file name.
	 */
	public static String getUserpicUrl(String userid) {
		String str ="https://s3-us-west-1.amazonaws.com/cdn.media.example/appimage/userpics/profile"
				+ userid + ".png";
		
		return str;
	}

	/**
	 * Throttles cache clearing to at most once per 30 minutes, using the last clear time stored in
	 * AppPrefs under "preff_clear_image_cache".
	 */
	public static void clearImageCacheIfStale() {
		long storedTime = AppPrefs
				.getLong("preff_clear_image_cache");
		long diffInMillis = TimeUnit.MINUTES.toMillis(30);
		long currentTime = System.currentTimeMillis();

		// Math.abs means a clock set backwards past the stored time also counts as stale. For
		// example, a stored 10:00 and a current 10:29 give 29 minutes and nothing happens, while
		// 10:30 clears the caches.
		if (Math.abs(currentTime - storedTime) >= diffInMillis) {
			ImageLoader.getInstance().getMemoryCache().clear();
			ImageLoader.getInstance().getDiskCache().clear();
			// The timestamp is saved only after both caches are cleared, so the next 30-minute
			// window starts from this clear.
			AppPrefs.saveLong("preff_clear_image_cache",
					System.currentTimeMillis());
		}
	}

	public static boolean isUrlSafe(String url) {
		Pattern p = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}",
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(url);
		return m.matches();
	}

	/**
	 * Resolves the dialing code from the SIM country, then the default locale's country, through
	 * getDialingCode. With a null context it skips the lookup and returns 0 when toAdd is true, or
	 * 1 otherwise.
	 */
	@SuppressLint("DefaultLocale")
	public static int getCountryCode(Context context, boolean toAdd) {
		int code;
		DialogUtils.logDebug("GetCountryCode", "getCountryCode");
		if (context != null) {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The SIM ISO code is upper-cased here because the JSON keys in getDialingCode are
			// upper case, for example "us" becomes "US".
			String iso = manager.getSimCountryIso().toUpperCase();

			// An empty SIM country falls back to the device locale's country. Only when that is
			// null does control reach the getDialingCode(iso) call below with a null iso, which
			// returns 1.
			if (iso == null || TextUtils.isEmpty(iso)) {
				DialogUtils.logDebug("GetCountryCode", "first if");
				iso = Locale.getDefault().getCountry();
				if (iso != null) {
					DialogUtils.logDebug("GetCountryCode", "second if");
					return getDialingCode(iso.toUpperCase());
				}
			}
			code = getDialingCode(iso);
		} else {
			if (toAdd) {
				code = 0;
			} else {
				code = 1;
			}
		}
		return code;
	}

	/**
	 * Returns the fragment whose tag equals the name of the newest back stack entry. It only finds
	 * one when fragments were added with a tag equal to their back stack name, and it returns null
	 * for an empty back stack or an unmatched tag.
	 */
	public static Fragment getTopFragment(FragmentActivity activity) {
		final FragmentManager fm = activity.getSupportFragmentManager();
		Fragment lastFragment = null;

		// Index count - 1 is the top entry. For example, with three entries, entry 2 is read.
		if (fm.getBackStackEntryCount() > 0) {
			lastFragment = fm.findFragmentByTag(fm.getBackStackEntryAt(
					fm.getBackStackEntryCount() - 1).getName());
		}

		return lastFragment;
	}

	/**
	 * Looks up an ISO country code in a fixed JSON table and returns 1 for null, unknown or
	 * unreadable input, so callers always get a number.
	 */
	public static int getDialingCode(String country) {
		if (country == null) {
			return 1;
		}

		// Upper-casing lets "gb" or "Gb" match the "GB" key.
		country = country.toUpperCase();

		try {
			// The table is parsed from the literal on every call. No parsed object is kept between
			// calls.
			JSONObject json = new JSONObject(
					"{\"AZ\":994,\"UY\":598,\"ML\":223,\"GP\":590,\"BL\":590,\"MF\":590,\"SC\":248,\"NC\":687,\"BY\":375,\"TL\":670,\"GN\":224,\"AR\":54,\"BR\":55,\"OM\":968,\"NZ\":64,\"MT\":356,\"DE\":49,\"MC\":377,\"MH\":692,\"AU\":61,\"CC\":61,\"CX\":61,\"DJ\":253,\"BD\":880,\"MK\":389,\"AF\":93,\"RS\":381,\"CN\":86,\"TZ\":255,\"JP\":81,\"RO\":40,\"HK\":852,\"001\":979,\"KE\":254,\"BO\":591,\"SD\":249,\"PH\":63,\"DK\":45,\"PW\":680,\"LI\":423,\"LY\":218,\"CZ\":420,\"CL\":56,\"BW\":267,\"CH\":41,\"MZ\":258,\"CV\":238,\"VE\":58,\"ER\":291,\"EG\":20,\"GQ\":240,\"NA\":264,\"JO\":962,\"BH\":973,\"RE\":262,\"YT\":262,\"SM\":378,\"KW\":965,\"GF\":594,\"GY\":592,\"ME\":382,\"MG\":261,\"HU\":36,\"IE\":353,\"GW\":245,\"TO\":676,\"VU\":678,\"MX\":52,\"FI\":358,\"AX\":358,\"DZ\":213,\"RU\":7,\"KZ\":7,\"FJ\":679,\"PA\":507,\"ST\":239,\"GA\":241,\"NO\":47,\"SJ\":47,\"AT\":43,\"PL\":48,\"SV\":503,\"KG\":996,\"PK\":92,\"AC\":247,\"MR\":222,\"LU\":352,\"GL\":299,\"UG\":256,\"CY\":357,\"TV\":688,\"HN\":504,\"PF\":689,\"SZ\":268,\"SY\":963,\"ET\":251,\"MU\":230,\"IN\":91,\"GM\":220,\"EE\":372,\"IR\":98,\"BA\":387,\"PG\":675,\"HT\":509,\"PE\":51,\"MV\":960,\"GB\":44,\"GG\":44,\"IM\":44,\"JE\":44,\"FO\":298,\"SG\":65,\"UA\":380,\"NI\":505,\"LA\":856,\"MO\":853,\"FM\":691,\"BI\":257,\"LR\":231,\"LV\":371,\"YE\":967,\"BJ\":229,\"KH\":855,\"SR\":597,\"LB\":961,\"QA\":974,\"AO\":244,\"LK\":94,\"MA\":212,\"EH\":212,\"SH\":290,\"TA\":290,\"NF\":672,\"VN\":84,\"GT\":502,\"GR\":30,\"PM\":508,\"ZW\":263,\"AW\":297,\"CO\":57,\"IL\":972,\"BG\":359,\"NR\":674,\"CK\":682,\"FK\":500,\"SA\":966,\"TK\":690,\"SN\":221,\"IS\":354,\"TM\":993,\"TG\":228,\"US\":1,\"AG\":1,\"AI\":1,\"AS\":1,\"BB\":1,\"BM\":1,\"BS\":1,\"CA\":1,\"DM\":1,\"DO\":1,\"GD\":1,\"GU\":1,\"JM\":1,\"KN\":1,\"KY\":1,\"LC\":1,\"MP\":1,\"MS\":1,\"PR\":1,\"SX\":1,\"TC\":1,\"TT\":1,\"VC\":1,\"VG\":1,\"VI\":1,\"SK\":421,\"ZM\":260,\"PY\":595,\"LS\":266,\"CG\":242,\"MY\":60,\"WS\":685,\"SE\":46,\"EC\":593,\"CW\":599,\"BQ\":599,\"SO\":252,\"IQ\":964,\"ES\":34,\"IT\":39,\"VA\":39,\"GE\":995,\"SS\":211,\"TW\":886,\"RW\":250,\"TJ\":992,\"SI\":386,\"KI\":686,\"CD\":243,\"CU\":53,\"NP\":977,\"NE\":227,\"TD\":235,\"IO\":246,\"CM\":237,\"KR\":82,\"MM\":95,\"GH\":233,\"TR\":90,\"MN\":976,\"MQ\":596,\"KP\":850,\"AM\":374,\"MD\":373,\"LT\":370,\"CR\":506,\"TN\":216,\"ZA\":27,\"CF\":236,\"AD\":376,\"AE\":971,\"NG\":234,\"BE\":32,\"NL\":31,\"TH\":66,\"PS\":970,\"BN\":673,\"FR\":33,\"WF\":681,\"BT\":975,\"BF\":226,\"PT\":351,\"ID\":62,\"HR\":385,\"GI\":350,\"AL\":355,\"KM\":269,\"BZ\":501,\"UZ\":998,\"MW\":265,\"CI\":225,\"SL\":232,\"NU\":683,\"SB\":677}");

			boolean isValid = false;
			// A key absent from the table, such as "ZZ", returns 1 without throwing.
			isValid = json.has(country);
			if (!isValid) {
				return 1;
			}

			// An explicit JSON null value also maps to the default 1 rather than to getInt.
			isValid = json.isNull(country);
			if (isValid) {
				return 1;
			}

			// For example, "in" becomes "IN", which the table maps to 91.
			return json.getInt(country);
		} catch (JSONException e) {
			e.printStackTrace();
			return 1;
		}
	}

	/**
	 * Builds the invite text from a server template in AppPrefs. It picks the no-promo template
	 * when promoCode is empty and the promo template otherwise.
	 */
	public static String buildInviteMessage(Context context, String promoCode,
			String charityName) {
		if (promoCode == null) {
			promoCode = "";
		}

		// A blank or whitespace-only charity name is replaced with the msg_charity resource before
		// any substitution.
		if (charityName == null || TextUtils.isEmpty(charityName)
				|| charityName.trim().length() == 0) {
			charityName = context.getResources().getString(R.string.msg_charity);
		}
		
		// Prefers the app URL stored in preferences and falls back to ApiUrls.appDownloadUrl when
		// it is missing or blank.
		String url = AppPrefs.getString(AppConstants.androidAppUrlKey);
		if(url == null || url.length() < 1 || url.trim().length() == 0) {
			url = ApiUrls.appDownloadUrl;
		}

		String message = "";
		if (promoCode.length() == 0) {
			message = AppPrefs.getString(AppConstants.inviteWithoutPromoterKey);
			if (message == null || message.length() < 1
					|| message.trim().length() == 0) {
				// The resource fallback is returned without placeholder substitution, so url and
				// charityName are not applied on this path.
				message = context.getResources().getString(
						R.string.invite_without_promocode_message);
			} else {
				// String.replace swaps every literal occurrence. For example, "Get it at #APPURL#
				// for #CHARITY#" with a blank charity yields the app URL and the msg_charity text.
				message = message.replace("#APPURL#", url);
				message = message.replace("#CHARITY#", charityName);
			}
		} else {
			message = AppPrefs.getString(AppConstants.invitePromoterKey);
					
			if (message == null || message.length() < 1
					|| message.trim().length() == 0) {
				// The resource fallback receives promoCode as a format argument instead of through
				// the #PROMOCODE# placeholder.
				message = context.getResources().getString(
						R.string.invite_message, promoCode);
			} else {
				message = message.replace("#PROMOCODE#", promoCode);
				message = message.replace("#APPURL#", url);
				message = message.replace("#CHARITY#", charityName);
			}
		}

		return message;
	}

	/**
	 * Same selection and fallback as buildInviteMessage, but it reads the email template keys and
	 * also fills #SHAREURL# and #USERNAME#. Null promo code, share URL and username become empty
	 * strings first.
	 */
	public static String buildInviteMessageWithUsername(Context context,
			String promoCode, String charityName, String username,
			String shareurl) {
		
		if (promoCode == null) {
			promoCode = "";
		}
		
		if(shareurl == null) {
			shareurl = "";
		}
		
		if(username == null) {
			username = "";
		}

		if (charityName == null || TextUtils.isEmpty(charityName)
				|| charityName.trim().length() == 0) {
			charityName = context.getResources().getString(R.string.msg_charity);
		}
		
		String url = AppPrefs.getString(AppConstants.androidAppUrlKey);
		if(url == null || url.length() < 1 || url.trim().length() == 0) {
			url = ApiUrls.appDownloadUrl;
		}

		String message = "";
		if (promoCode.length() == 0) {
			message = AppPrefs.getString(AppConstants.inviteWithoutPromoterEmailKey);
			if (message == null || message.length() < 1
					|| message.trim().length() == 0) {
				message = context.getResources().getString(
						R.string.invite_without_promocode_message);
			} else {
				// #SHAREURL# and #USERNAME# are replaced before #APPURL# and #CHARITY#.
				// Placeholder text appearing inside a share URL or username is therefore
				// substituted again by the later calls.
				message = message.replace("#SHAREURL#", shareurl);
				message = message.replace("#USERNAME#", username);
				message = message.replace("#APPURL#", url);
				message = message.replace("#CHARITY#", charityName);
			}
		} else {
			message = AppPrefs.getString(AppConstants.invitePromoterEmailKey);
				if (message == null || message.length() < 1
					|| message.trim().length() == 0) {
				message = context.getResources().getString(
						R.string.invite_message, promoCode);
			} else {
				message = message.replace("#SHAREURL#", shareurl);
				message = message.replace("#USERNAME#", username);
				message = message.replace("#PROMOCODE#", promoCode);
				message = message.replace("#APPURL#", url);
				message = message.replace("#CHARITY#", charityName);
			}
		}

		return message;
	}

	/**
	 * Opens the messaging app addressed to smsUrl with the invite text. The text is followed by a
	 * space and the stored app URL, or ApiUrls.appDownloadUrl when the stored one is blank.
	 */
	public static void shareInviteBySms(Activity activity, String smsUrl,
			String promoCode, String charityName) {

		String shareUrl = ApiUrls.appDownloadUrl;
		String url = AppPrefs.getString(AppConstants.androidAppUrlKey);
		if(url == null || url.length() < 1 || url.trim().length() == 0) {
			shareUrl = ApiUrls.appDownloadUrl;
		} else {
			shareUrl = url;
		}
		
		// The "smsto:" scheme combined with ACTION_SENDTO targets apps that send to a number, and
		// the "sms_body" extra prefills the text.
		String smstoUri = "smsto:" + smsUrl;
		Uri uri = Uri.parse(smstoUri);

		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", AppUtils.buildInviteMessage(activity,
				promoCode, charityName) + " " + shareUrl);
		activity.startActivity(it);
	}

	/**
	 * Same SMS intent as shareInviteBySms, but it sends the caller's message unchanged.
	 */
	public static void sendSmsMessage(Activity activity, String smsUrl,
			String message) {
		String smstoUri = "smsto:" + smsUrl;
		Uri uri = Uri.parse(smstoUri);

		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", message);
		activity.startActivity(it);
	}

	/**
	 * Fills a sponsor template. Null username, share URL, sponsor link and business become empty
	 * strings, so a missing value deletes its placeholder instead of inserting "null".
	 */
	public static String buildSponsorMessage(Context context, String username,
			String shareUrl, String message, String busines, String sponsorLink) {
		if (username == null) {
			username = "";
		}

		if (shareUrl == null) {
			shareUrl = "";
		}
		
		if (sponsorLink == null) {
			sponsorLink = "";
		}

		if(busines == null) {
			busines = "";
		}

		String url = AppPrefs.getString(AppConstants.androidAppUrlKey);
		if(url == null || url.length() < 1 || url.trim().length() == 0) {
			url = ApiUrls.appDownloadUrl;
		}
		
		String str = "";
		// A blank template short-circuits to the bare sponsor link, which is an empty string when
		// the link was null.
		if (message == null || message.length() < 1
				|| message.trim().length() == 0) {
			str = sponsorLink;
			return str;
		}

		// For example, "#USERNAME# at #BUSINESS#: #SHARESPONSORLINK#" with "Ann", "Cafe" and
		// "x.io/s" gives "Ann at Cafe: x.io/s".
		str = message.replace("#SHARESPONSORLINK#", sponsorLink);
		str = str.replace("#USERNAME#", username);
		str = str.replace("#APPURL#", url);
		str = str.replace("#SHAREURL#", shareUrl);
		str = str.replace("#BUSINESS#", busines);

		return str;
	}

	/**
	 * Fills #SHAREURL#, #USERNAME# and #APPURL# in a share template.
	 */
	public static String buildShareMessage(Context context, String username,
			String shareUrl, String message) {
		if (username == null) {
			username = "";
		}

		if (shareUrl == null) {
			shareUrl = "";
		}

		String url = AppPrefs.getString(AppConstants.androidAppUrlKey);
		if(url == null || url.length() < 1 || url.trim().length() == 0) {
			url = ApiUrls.appDownloadUrl;
		}
		String str = "";
		// A blank template yields the share_profile_default_msg resource with the share URL
		// appended directly, with no space added between them.
		if (message == null || message.length() < 1
				|| message.trim().length() == 0) {
			str = context.getResources().getString(
					R.string.share_profile_default_msg)
					+ shareUrl;
			return str;
		}

		str = message.replace("#SHAREURL#", shareUrl);
		str = str.replace("#USERNAME#", username);
		str = str.replace("#APPURL#", url);

		return str;
	}

	/**
	 * Runs the same steps as buildShareMessage, blank-template fallback included; the
	 * profile-sharing methods call it.
	 */
	public static String buildProfileMessage(Context context, String username,
			String shareUrl, String message) {
		if (username == null) {
			username = "";
		}

		if (shareUrl == null) {
			shareUrl = "";
		}

		String url = AppPrefs.getString(AppConstants.androidAppUrlKey);
		if(url == null || url.length() < 1 || url.trim().length() == 0) {
			url = ApiUrls.appDownloadUrl;
		}
		String str = "";
		if (message == null || message.length() < 1
				|| message.trim().length() == 0) {
			str = context.getResources().getString(
					R.string.share_profile_default_msg)
					+ shareUrl;
			return str;
		}

		str = message.replace("#SHAREURL#", shareUrl);
		str = str.replace("#USERNAME#", username);
		str = str.replace("#APPURL#", url);

		return str;
	}

	/**
	 * Sends the invite by email through a chooser. The subject comes from subjectInviteKey or the
	 * invite_title resource, and the body is the username-aware invite text plus a space and the
	 * app URL.
	 */
	public static void shareInviteByEmail(Activity activity, String email,
			String promoCode, String charityName, String merchantName,
			String merchantUrl) {
		
		String shareUrl = ApiUrls.appDownloadUrl;
		String url = AppPrefs.getString(AppConstants.androidAppUrlKey);
		if(url == null || url.length() < 1 || url.trim().length() == 0) {
			shareUrl = ApiUrls.appDownloadUrl;
		} else {
			shareUrl = url;
		}

		if(merchantName == null) {
			merchantName = "";
		}
		
		if(merchantUrl == null) {
			merchantUrl = "";
		}
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// FLAG_ACTIVITY_NEW_TASK lets the chooser start as its own task, and the
		// "vnd.android.cursor.item/email" type narrows the list to email-capable apps.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("vnd.android.cursor.item/email");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { email });
		String subject = AppPrefs.getString(AppConstants.subjectInviteKey);
		if (subject == null || TextUtils.isEmpty(subject)) {
			subject = activity.getResources().getString(R.string.invite_title);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// merchantName is passed in the username slot and merchantUrl in the share-URL slot of
		// buildInviteMessageWithUsername, so they fill #USERNAME# and #SHAREURL#.
		intent.putExtra(android.content.Intent.EXTRA_TEXT,
				AppUtils.buildInviteMessageWithUsername(activity, promoCode,
						charityName, merchantName, merchantUrl) + " " + shareUrl);
		activity.startActivity(Intent.createChooser(intent, "Send mail using..."));
	}

	/**
	 * Emails the user's own profile link. The tracking event fires before the chooser opens, so it
	 * is recorded even if the user cancels.
	 */
	public static void shareProfileByEmail(Activity activity, String email,
			String username, String shareUrl) {
		if (username == null) {
			username = "";
		}

		if (shareUrl == null) {
			shareUrl = "";
		}

		DialogUtils.trackEvent(activity.getResources()
				.getString(R.string.click_share_my_email));

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("vnd.android.cursor.item/email");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { email });

		String subject = AppPrefs.getString(AppConstants.subjectShareKey);
		String message = AppPrefs
				.getString(AppConstants.shareProfileEmailKey);

		// A stored subject only has #USERNAME# replaced. Without one, the share_title resource is
		// formatted with the username.
		if (subject == null || TextUtils.isEmpty(subject)) {
			subject = activity.getResources().getString(R.string.share_title,
					username);
		} else {
			subject = subject.replace("#USERNAME#", username);
		}

		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT,
				AppUtils.buildProfileMessage(activity, username, shareUrl,
						message));
		activity.startActivity(Intent.createChooser(intent, "Send mail using..."));
	}

	/**
	 * Shares the profile link through the Facebook ShareDialog. The profile template becomes the
	 * quote and shareUrl the content URL.
	 */
	public static void shareProfileOnFacebook(Activity activity,
			String profileId, String username, String shareUrl) {
		DialogUtils.trackEvent(activity.getResources().getString(
				R.string.click_share_my_fb));

		if (username == null) {
			username = "";
		}

		if (shareUrl == null) {
			shareUrl = "";
		}

		String msg = AppPrefs.getString(AppConstants.shareProfileKey);

		String subject = AppPrefs.getString(AppConstants.subjectShareKey);

		if (subject == null || TextUtils.isEmpty(subject)) {
			subject = activity.getResources().getString(R.string.share_title,
					username);
		} else {
			subject = subject.replace("#USERNAME#", username);
		}

		// The quote is the built profile message, falling back to the default resource text plus
		// URL when the template is blank.
		subject = AppUtils.buildProfileMessage(activity, username, shareUrl,
				msg);

		ShareDialog shareDialog = new ShareDialog(activity);

		// When ShareDialog cannot show link content, the method returns without sharing and
		// without any feedback, though the tracking event has already fired.
		if (ShareDialog.canShow(ShareLinkContent.class)) {

			ShareHashtag shareHashtag = new ShareHashtag.Builder()
					.setHashtag("#ShareProfile")
					.build();
					
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(shareUrl))
					.setQuote(subject)
					.setShareHashtag(shareHashtag)
					.build();
			shareDialog.show(linkContent);
		
		}

	}

	/**
	 * Prefills an SMS to SmsNumber with the profile message built from shareProfileSmsKey.
	 */
	public static void shareProfileBySms(Activity activity, String SmsNumber,
			String username, String shareUrl) {

		if (username == null) {
			username = "";
		}

		if (shareUrl == null) {
			shareUrl = "";
		}

		String message = AppPrefs.getString(AppConstants.shareProfileSmsKey);

		DialogUtils.trackEvent(activity.getResources().getString(
				R.string.click_share_my_sms));

		String smstoUri = "smsto:" + SmsNumber;

		Uri uri = Uri.parse(smstoUri);

		Intent shareIntent = new Intent(Intent.ACTION_SENDTO, uri);

		// Only a non-blank share URL gets a built message. Otherwise the body is set to the blank
		// URL string itself.
		if (!shareUrl.trim().equals("")) {
			shareIntent.putExtra("sms_body", AppUtils.buildProfileMessage(
					activity, username, shareUrl, message));
		} else {
			shareIntent.putExtra("sms_body", shareUrl);
		}

		activity.startActivity(shareIntent);
	}

	/**
	 * Emails another profile. isSponsored switches the tracking event, the message key, the
	 * subject key and the builder between the sponsor and plain variants.
	 */
	public static void shareEmail(Activity activity, String email,
			String username, String shareUrl, boolean isSponsored,
			String business, String shareSponsorLink) {

		if (username == null) {
			username = "";
		}

		if (shareUrl == null) {
			shareUrl = "";
		}

		if (shareSponsorLink == null) {
			shareSponsorLink = "";
		}

		if (isSponsored) {
			DialogUtils.trackEvent(activity.getResources().getString(
					R.string.click_share_sponsor_email));
		} else {
			DialogUtils.trackEvent(activity.getResources().getString(
					R.string.click_share_other_email));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("vnd.android.cursor.item/email");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { email });

		String subject = "";
		String message = AppPrefs
				.getString(AppConstants.shareOtherProfileEmailKey);

		subject = AppPrefs.getString(AppConstants.subjectShareKey);

		// For sponsored shares both keys are overwritten, so the plain shareOtherProfileEmailKey
		// and subjectShareKey values read above are not used.
		if (isSponsored) {
			message = AppPrefs
					.getString(AppConstants.shareSponsorProfileEmailKey);
			subject = AppPrefs.getString(AppConstants.subjectShareSponsorKey);
		}

		// A stored subject gets both #USERNAME# and #SHAREURL# filled. A missing one falls back to
		// share_title formatted with the username.
		if (subject == null || TextUtils.isEmpty(subject)) {
			subject = activity.getResources().getString(R.string.share_title,
					username);
		} else {
			subject = subject.replace("#USERNAME#", username);
			subject = subject.replace("#SHAREURL#", shareUrl);
		}

		intent.putExtra(Intent.EXTRA_SUBJECT, subject);

		if (isSponsored) {
			intent.putExtra(
					android.content.Intent.EXTRA_TEXT,
					AppUtils.buildSponsorMessage(activity, username, shareUrl,
							message, business, shareSponsorLink));
		} else {
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
					AppUtils.buildShareMessage(activity, username, shareUrl,
							message));
		}

		activity.startActivity(Intent.createChooser(intent, "Send mail using..."));
	}

	/**
	 * SMS counterpart of shareEmail: the same tracking split and key choice, but with no subject.
	 */
	public static void shareSms(Activity activity, String smsUrl,
			String username, String shareUrl, boolean isSponsored,
			String business, String sponsorLink) {

		if (username == null) {
			username = "";
		}

		if (shareUrl == null) {
			shareUrl = "";
		}
		
		if (sponsorLink == null) {
			sponsorLink = "";
		}

		if (isSponsored) {
			DialogUtils.trackEvent(activity.getResources().getString(
					R.string.click_share_sponsor_sms));
		} else {
			DialogUtils.trackEvent(activity.getResources().getString(
					R.string.click_share_other_sms));
		}

		String message = AppPrefs
				.getString(AppConstants.shareOtherProfileSmsKey);

		if (isSponsored) {
			message = AppPrefs
					.getString(AppConstants.shareSponsorProfileSmsKey);
		}

		String smstoUri = "smsto:" + smsUrl;

		Uri uri = Uri.parse(smstoUri);

		Intent it = new Intent(Intent.ACTION_SENDTO, uri);

		// Sponsored bodies are always built, even with a blank share URL, since
		// buildSponsorMessage can still return the sponsor link. Plain shares with a blank URL
		// send that blank string.
		if (isSponsored) {
			it.putExtra("sms_body", AppUtils.buildSponsorMessage(activity,
					username, shareUrl, message, business, sponsorLink));
		} else {
			if (!shareUrl.trim().equals("")) {
				it.putExtra("sms_body", AppUtils.buildShareMessage(activity,
						username, shareUrl, message));
			} else {
				it.putExtra("sms_body", shareUrl);
			}
		}

		activity.startActivity(it);
	}

	/**
	 * Facebook counterpart of shareEmail. The built message becomes the quote, and the content URL
	 * is the sponsor link or the share URL.
	 */
	public static void shareOnFacebook(Activity activity, String profileId,
			String username, String shareUrl, boolean isSponsored,
			String business, String shareSponsorLink) {

		if (username == null) {
			username = "";
		}

		if (shareUrl == null) {
			shareUrl = "";
		}

		if (shareSponsorLink == null) {
			shareSponsorLink = "";
		}

		if (isSponsored) {
			DialogUtils.trackEvent(activity.getResources().getString(
					R.string.click_share_sponsor_fb));
		} else {
			DialogUtils.trackEvent(activity.getResources().getString(
					R.string.click_share_other_fb));
		}

		String msg = "";
		String subject = "";

		msg = AppPrefs.getString(AppConstants.shareOtherProfileKey);
		if (isSponsored) {
			msg = AppPrefs.getString(AppConstants.shareSponsorProfileFbKey);
		}
		subject = AppPrefs.getString(AppConstants.subjectShareKey);

		if (subject == null || TextUtils.isEmpty(subject)) {
			subject = activity.getResources().getString(R.string.share_title,
					username);
		} else {
			subject = subject.replace("#USERNAME#", username);
		}

		// The quote passed to ShareLinkContent is the built message.
		if (isSponsored) {
			subject = AppUtils.buildSponsorMessage(activity, username, shareUrl,
					msg, business, shareSponsorLink);
		} else {
			subject = AppUtils.buildShareMessage(activity, username, shareUrl,
					msg);
			// For non-sponsored shares the link variable is reused to hold the profile share URL,
			// so the single setContentUrl below serves both cases.
			shareSponsorLink = shareUrl;
		}

		ShareDialog shareDialog = new ShareDialog(activity);

		if (ShareDialog.canShow(ShareLinkContent.class)) {

			ShareHashtag shareHashtag = new ShareHashtag.Builder()
					.setHashtag("#ShareProfile")
					.build();
					
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(shareSponsorLink))
					.setQuote(subject)
					.setShareHashtag(shareHashtag)
					.build();
			shareDialog.show(linkContent);
		
		}


	}

	/**
	 * Formats how long ago millis was, as the largest unit whose next larger unit count is still
	 * below 1. The text is built in English except for the just_now resource.
	 */
	public static String getTimeAgo(Context context, long millis) {
		
		// 0 is treated as "no timestamp" and reported as just now.
		if(millis == 0) {
			return context.getString(R.string.just_now);
		}
		
		long currentTime = System.currentTimeMillis();

		// A millis value in the future gives a negative diff, so every count is below 1 and
		// "second < 1" returns just now.
		long diff = currentTime - millis;
		long second = diff / 1000;
		long minute = diff / (60 * 1000);
		long hour = diff / (60 * 60 * 1000);
		long day = diff / (24 * 60 * 60 * 1000);
		long week = diff / (7 * 24 * 60 * 60 * 1000);
		// average month of about 30.42 days, in milliseconds
		long month = (long) (diff / 2.6279999994240003E9);
		// The L suffix is needed because 365 * 24 * 60 * 60 * 1000 = 31,536,000,000 exceeds int
		// range. The smaller divisors above, up to 604,800,000 for a week, still fit in int.
		long year = (long) (diff / (365 * 24 * 60 * 60 * 1000L));
		// For example, a 90,000 ms diff gives second 90, minute 1 and hour 0, so the result is "1
		// minutes".
		if (second < 1) {
			return context.getString(R.string.just_now);
		} else if (minute < 1) {
			return second + " seconds";
		} else if (hour < 1) {
			return minute + " minutes";
		} else if (day < 1) {
			return hour + " hours";
		} else if (week < 1) {
			return day + " days";
		} else if (month < 1) {
			return week + " weeks";
		} else if (year < 1) {
			return month + " months";
		} else {
			return year + " years";
		}
	}

	/**
	 * Returns the ID of the device's default time zone, such as "America/Los_Angeles", after
	 * logging its short display name.
	 */
	public static String getTimeZoneId() {
		TimeZone timezone;
		String zoneId;
		timezone = TimeZone.getDefault();

		DialogUtils.logDebug("Splash ", "TimeZone  = "
				+ timezone.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: "
				+ timezone.getID());
		zoneId = timezone.getID();

		return zoneId;
	}

	/**
	 * Null or empty input returns false before the pattern runs. Otherwise the whole string must
	 * match Patterns.EMAIL_ADDRESS, not just a part of it.
	 */
	public static boolean isValidEmail(String email) {
		if (!TextUtils.isEmpty(email)
				&& android.util.Patterns.EMAIL_ADDRESS.matcher(email)
						.matches()) {
			return true;
		} else {
			return false;
		}
	}

	// Intentionally empty.
	public static void logDebug(String tag, String message) {
	}

	// Intentionally empty.
	public static void logError(String tag, String message) {
	}
}
