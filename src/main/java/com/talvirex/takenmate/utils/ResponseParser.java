/*
 * Turns JSON responses from the app's server into model objects, and some parsers also write to
 * AppPrefs and NetworkPrefs. Most public methods look under a response's responseData key and
 * build one model or a list. Nested parts reuse helpers such as parseMessage, parseEmployee,
 * parseBusiness, parseVouchMenu, parseEducation and the per-network parsers. parseUser is the
 * widest path: it fills a User, calls each network parser and, when storing, saves the user,
 * settings, social flags and dial code. saveNetworkConfig stores the network constants that
 * parseSettings later matches. Some parsers swallow JSONException and return partial objects;
 * others throw to the caller.
 */
package com.talvirex.takenmate.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.modules.AccountInfo;
import com.talvirex.takenmate.modules.ActivityItem;
import com.talvirex.takenmate.modules.Address;
import com.talvirex.takenmate.modules.Article;
import com.talvirex.takenmate.modules.Bundle2;
import com.talvirex.takenmate.modules.ConfigBundle;
import com.talvirex.takenmate.modules.ContactInfo;
import com.talvirex.takenmate.modules.DownloadTask;
import com.talvirex.takenmate.modules.Event;
import com.talvirex.takenmate.modules.FacebookSearchUserModel;
import com.talvirex.takenmate.modules.FeatureFlags;
import com.talvirex.takenmate.modules.FlagHolder;
import com.talvirex.takenmate.modules.ItemDetails;
import com.talvirex.takenmate.modules.ItemGroup;
import com.talvirex.takenmate.modules.KeyValue;
import com.talvirex.takenmate.modules.KeyValueHint;
import com.talvirex.takenmate.modules.Link;
import com.talvirex.takenmate.modules.LinkItem;
import com.talvirex.takenmate.modules.LoginInfo;
import com.talvirex.takenmate.modules.MediaCollection;
import com.talvirex.takenmate.modules.MediaDetails;
import com.talvirex.takenmate.modules.MediaGroup;
import com.talvirex.takenmate.modules.MediaSubgroup;
import com.talvirex.takenmate.modules.MediaTrack;
import com.talvirex.takenmate.modules.Message;
import com.talvirex.takenmate.modules.NetworkMediaModel;
import com.talvirex.takenmate.modules.Notice;
import com.talvirex.takenmate.modules.OrderDetail;
import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.Option2;
import com.talvirex.takenmate.modules.Pair;
import com.talvirex.takenmate.modules.ProductInfo;
import com.talvirex.takenmate.modules.ProfileInfo;
import com.talvirex.takenmate.modules.Request2;
import com.talvirex.takenmate.modules.ScreenData;
import com.talvirex.takenmate.modules.Section;
import com.talvirex.takenmate.modules.ServerInfo;
import com.talvirex.takenmate.modules.Session;
import com.talvirex.takenmate.modules.SessionInfo;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.ShopItem;
import com.talvirex.takenmate.modules.StringPair;
import com.talvirex.takenmate.modules.TaskCounts;
import com.talvirex.takenmate.modules.TextItem;
import com.talvirex.takenmate.modules.TimedEntryList;
import com.talvirex.takenmate.modules.TimestampedItem;
import com.talvirex.takenmate.modules.TokenPair;
import com.talvirex.takenmate.modules.TokenPair2;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.UserProfile;
import com.talvirex.takenmate.modules.UserRecord;
import com.talvirex.takenmate.modules.UserSettings;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stateless holder of static parsers. Nothing is cached between calls, so the only state the
 * methods share is what they read from and write to AppPrefs and NetworkPrefs.
 */
public class ResponseParser {
    /**
     * Reads the status flag and the first entry of "errors" from the "result" object. Only index 0
     * of the errors array is used, so when two errors arrive the second message is dropped. A
     * JSONException is caught and printed, and the Option comes back with whatever was set before
     * the failure. A response without "result" yields a default Option.
     */
    public static Option parseStatus(final JSONObject objResponse) {
        Option status = new Option();
        try {
            if (objResponse.has("result")) {
                JSONObject result = objResponse.getJSONObject("result");

                // The null check lets a JSON null status leave the default enabled value in place
                // instead of making getBoolean throw.
                if (result.has("status") && !result.isNull("status")) {
                    status.setEnabled(result.getBoolean("status"));
                }
                if (result.has("errors") && !result.isNull("errors")) {
                    JSONArray objErrors = result.getJSONArray("errors");
                    if (objErrors.length() > 0) {
                        JSONObject objErr = objErrors.getJSONObject(0);
                        // Code and message are each optional, so an error object that has only a
                        // message fills second and leaves first at its default.
                        if (objErr.has("code"))
                            status.setFirst(objErr.getString("code"));
                        if (objErr.has("message"))
                            status.setSecond(objErr.getString("message"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Builds one SessionInfo per element of the responseData array, in array order. A response
     * without that key gives an empty list. A non-array value makes getJSONArray throw
     * JSONException to the caller.
     */
    public static List<SessionInfo> parseCharities(final JSONObject responseObject) throws JSONException {
        List<SessionInfo> charityList = new ArrayList<>();
        if (responseObject.has("responseData")) {
            JSONArray objArrResponse = responseObject.getJSONArray("responseData");
            // Each element must be an object. getJSONObject throws otherwise, and the exception
            // ends the call with no partial list returned.
            for (int i = 0; i < objArrResponse.length(); i++) {
                SessionInfo request = new SessionInfo();
                JSONObject charityObj = objArrResponse.getJSONObject(i);
                if (charityObj.has("_id")) {
                    // get(...).toString() accepts a string or a numeric id alike, so a numeric _id
                    // such as 42 is stored as "42".
                    request.setId(charityObj.get("_id").toString());
                }
                if (charityObj.has("__v")) {
                }
                if (charityObj.has("userCharityStatus")) {
                    request.setUserCharityStatus(charityObj.getBoolean("userCharityStatus"));
                }
                if (charityObj.has("default")) {
                    request.setDefault(charityObj.getBoolean("default"));
                }
                if (charityObj.has("logo")) {
                    // The logo URL is stored through setUser, the same setter that parseUserList,
                    // parseUserRecord and parseUser use for charity logos.
                    request.setUser(charityObj.get("logo").toString());
                }
                if (charityObj.has("name")) {
                    request.setName(charityObj.get("name").toString());
                }
                // The remembered flag is written up to three times and the last write wins. It
                // ends equal to userCharityStatus when that key is present and false otherwise,
                // whatever "default" holds. For example, default true with no userCharityStatus
                // gives remembered false.
                if (charityObj.has("default")) {
                    request.setRemembered(charityObj.getBoolean("default"));
                }
                if (charityObj.has("userCharityStatus")) {
                    request.setRemembered(charityObj.getBoolean("userCharityStatus"));
                } else {
                    request.setRemembered(false);
                }
                // getInt coerces a numeric string such as "7" to 7, but it throws on text that is
                // not a number, which ends the whole call.
                if (charityObj.has("downloads")) {
                    request.setDownloads(charityObj.getInt("downloads"));
                }
                charityList.add(request);
            }

        }

        return charityList;
    }

    /**
     * Returns the raw responseData value as text: a string as it is, and an object or array as its
     * JSON text. A missing key or a JSON null gives an empty string.
     */
    public static String getResponseDataString(final JSONObject responseObject) throws JSONException {

        String responseData = "";

        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            responseData = responseObject.get("responseData").toString();
        }

        return responseData;
    }

    /**
     * Reads responseData.count and defaults to 0 when either level is missing or null.
     * responseData must be an object here, because an array makes getJSONObject throw to the
     * caller.
     */
    public static Integer getCount(final JSONObject responseObject) throws JSONException {
        int count = 0;

        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("count") && !objResponse.isNull("count")) {
                count = objResponse.getInt("count");
            }
        }
        return count;
    }

    /**
     * Fills a DownloadTask from the responseData object, using setters whose names differ from the
     * server keys. promoCode goes to url, noOfLevels to progress, UserLevel to retryCount and
     * moreDownload to startTime, so code that reads the task must use those getters. Keys that are
     * absent keep the DownloadTask defaults.
     */
    public static DownloadTask parseCampaign(final JSONObject responseObject) throws JSONException {
        DownloadTask campaign = new DownloadTask();

        if (responseObject.has("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("campaign_name")) {
                campaign.setCampaignName(objResponse.get("campaign_name").toString());
            }

            if (objResponse.has("promoCode")) {
                campaign.setUrl(objResponse.get("promoCode").toString());
            }
            if (objResponse.has("downloaded")) {
                // getLong and getInt throw if a value is not numeric. The exception leaves the
                // method, so no partially filled task is returned in that case.
                campaign.setDownloaded(objResponse.getLong("downloaded"));
            }
            if (objResponse.has("noOfLevels")) {
                campaign.setProgress(objResponse.getInt("noOfLevels"));
            }
            if (objResponse.has("UserLevel")) {
                campaign.setRetryCount(objResponse.getInt("UserLevel"));
            }

            if (objResponse.has("moreDownload")) {
                campaign.setStartTime(objResponse.getLong("moreDownload"));
            }
        }
        return campaign;
    }

    /**
     * Loads the user from AppPrefs, updates its appScore and profileColor and returns it. This
     * method does not call AppPrefs.saveUser itself, unlike parseAppSettingsUser. A JSONException
     * is printed, and the user is returned with whatever fields were already applied.
     */
    public static User parseUserScore(final JSONObject responseObject) {
        User user = AppPrefs.getUser();
        try {
            if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
                JSONObject objResponse = responseObject.getJSONObject("responseData");
                if (objResponse.has("appScore")) {
                    user.setAppScore(objResponse.getInt("appScore"));
                }
                if (objResponse.has("profileColor")) {
                    user.setProfileColor(objResponse.get("profileColor").toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Converts the responseData array into TimestampedItem entries inside a TimedEntryList.
     * setItems is only reached inside the loop. So when responseData is absent or its array is
     * empty, the holder keeps its default items.
     */
    public static TimedEntryList parseUserSummaries(final JSONObject responseObject) throws JSONException {
        TimedEntryList userList = new TimedEntryList();
        List<TimestampedItem> userInfos = null;
        if (responseObject.has("responseData")) {
            JSONArray objArrResponse = responseObject.getJSONArray("responseData");


            userInfos = new ArrayList<>();
            for (int i = 0; i < objArrResponse.length(); i++) {
                TimestampedItem userInfo = new TimestampedItem();
                JSONObject obj = objArrResponse.getJSONObject(i);
                if (obj.has("appFBId")) {
                    // appFBId is stored through setSubtitle. Other parsers in this class keep the
                    // same id on different fields.
                    userInfo.setSubtitle(obj.getString("appFBId"));
                }
                if (obj.has("promoCode")) {
                    userInfo.setPromoCode(obj.get("promoCode").toString());
                }
                if (obj.has("cityState")) {
                    userInfo.setCityState(obj.getString("cityState"));
                }
                if (obj.has("name")) {
                    userInfo.setName(obj.get("name").toString());
                }
                if (obj.has("creditTotal")) {
                    userInfo.setCreditTotal(obj.getInt("creditTotal"));
                }
                // When a settings object exists, ShowMeTakenmate is forced to a boolean, with a
                // missing or null value counting as false. When settings itself is absent, the
                // flag keeps its default.
                if (obj.has("settings")) {
                    JSONObject objResponse = obj.getJSONObject("settings");
                    if (objResponse.has("ShowMeTakenmate") && !objResponse.isNull("ShowMeTakenmate")) {
                        userInfo.setShowMeTakenmate(objResponse.getBoolean("ShowMeTakenmate"));
                    } else {
                        userInfo.setShowMeTakenmate(false);
                    }
                }
                // Age is kept only when it is non-null and not blank after trimming, and it is
                // stored trimmed. So " 34 " becomes "34", while "  " is skipped and leaves age
                // unset.
                if (obj.has("age") && !obj.isNull("age") && !obj.getString("age").toString().trim().equals("")) {
                    userInfo.setAge(obj.getString("age").toString().trim());
                }
                if (obj.has("isMinor") && !obj.isNull("isMinor")) {
                    userInfo.setMinor(obj.getBoolean("isMinor"));
                }

                userInfos.add(userInfo);
                // setItems runs on every pass with the same list object, so after the loop the
                // holder points at the complete list.
                userList.setItems(userInfos);
            }
        }
        return userList;
    }

    /**
     * Groups messages under each key of the responseData object. Each key must map to an array, or
     * the cast throws ClassCastException, and every element goes through parseMessage. The TreeMap
     * sorts keys as strings and descendingMap reverses that order, so keys "10", "9" and "2" come
     * out as "9", "2", "10".
     */
    public static Map<String, List<ContactInfo>> parseMessageGroups(final JSONObject responseObject) throws JSONException {

        TreeMap<String, List<ContactInfo>> mapMessageGroups = new TreeMap<>();

        if (responseObject.has("responseData")) {
            List<ContactInfo> messageList;
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            // The raw Iterator yields Object values, so each key is cast to String before it is
            // used to look up its array.
            for (Iterator iter = objResponse.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                messageList = new ArrayList<>();

                JSONArray objArrResponse = (JSONArray) objResponse.get(key);

                for (int i = 0; i < objArrResponse.length(); i++) {
                    JSONObject obj = objArrResponse.getJSONObject(i);

                    messageList.add(parseMessage(obj));
                }
                mapMessageGroups.put(key, messageList);
            }
        }
        return mapMessageGroups.descendingMap();
    }

    /**
     * Builds one ContactInfo from a message object. Several fields use setters with unrelated
     * names: created goes to website, _id to phone, messageType to wechat, title to landline and
     * fromAppFBId to remark. A missing key keeps the default. A present key of the wrong type
     * throws JSONException, which aborts the whole grouping in parseMessageGroups.
     */
    public static ContactInfo parseMessage(JSONObject obj) throws JSONException {
        ContactInfo message = new ContactInfo();
        if (obj.has("created") && !obj.isNull("created")) {
            message.setWebsite(obj.getString("created").toString());
        }

        if (obj.has("_id") && !obj.isNull("_id")) {
            message.setPhone(obj.get("_id").toString());
        }

        if (obj.has("inprogress") && !obj.isNull("inprogress")) {
            message.setInProgress(obj.getBoolean("inprogress"));
        }
        // The type label is chosen from the raw messageType by exact, case-sensitive matches. Any
        // other value, such as "Search", falls through to lbl_type_other. No label is set at all
        // when messageType is absent or null.
        if (obj.has("messageType") && !obj.isNull("messageType")) {
            message.setWechat(obj.getString("messageType").toString());

            if ("anonymous".equals(message.getWechat())) {
                // Each label is resolved through the application Context at parse time, so it uses
                // the resources active when the message is parsed.
                message.setTypeLabel(TakenMate.getAppContext().getResources().getString(R.string.lbl_type_anonymous_search));
            } else if ("search".equals(message.getWechat())) {
                message.setTypeLabel(TakenMate.getAppContext().getResources().getString(R.string.lbl_type_search));
            } else if ("justjoined".equals(message.getWechat())) {
                message.setTypeLabel(TakenMate.getAppContext().getResources().getString(R.string.lbl_type_justjoined));
            } else if ("crimeinfo".equals(message.getWechat())) {
                message.setTypeLabel(TakenMate.getAppContext().getResources().getString(R.string.lbl_type_crimeinfo));
            } else if ("SecondaryNetwork".equals(message.getWechat())) {
                message.setTypeLabel(TakenMate.getAppContext().getResources().getString(R.string.lbl_type_secondary));
            } else if ("HappyAnniversary".equals(message.getWechat())) {
                message.setTypeLabel(TakenMate.getAppContext().getResources().getString(R.string.lbl_type_happyanniversary));
            } else {
                message.setTypeLabel(TakenMate.getAppContext().getResources().getString(R.string.lbl_type_other));
            }
        }
        if (obj.has("title")) {
            message.setLandline(obj.getString("title"));
        }

        if (obj.has("read")) {
            message.setRead(obj.getBoolean("read"));
        }

        if (obj.has("fromAppFBId")) {
            message.setRemark(obj.getString("fromAppFBId"));
        }

        // payload must be a JSON object. Only busterCommentId and fromAppFBId are copied, into a
        // LoginInfo that is attached to the message.
        if (obj.has("payload")) {
            JSONObject payload = obj.getJSONObject("payload");
            LoginInfo extra = new LoginInfo();
            if (payload.has("busterCommentId")) {
                extra.setBusterCommentId(payload.getString("busterCommentId"));
            }
            if (payload.has("fromAppFBId")) {
                extra.setFromAppFbId(payload.getString("fromAppFBId"));
            }
            message.setPayload(extra);
        }

        if (obj.has("username")) {
            message.setUsername(obj.getString("username"));
        }
        return message;
    }

    /**
     * Flattens three lists from responseData into one List<MediaTrack>, in the order notvouched,
     * vouched, unregisterVouch. Callers tell the groups apart only by flags. Notvouched entries
     * have hidden and favorite true, vouched entries have explicit and favorite true, and
     * unregistered entries have explicit true and favorite false. A missing or null responseData
     * gives an empty list.
     */
    public static List<MediaTrack> parseVouchLists(final JSONObject responseObject) throws JSONException {
        List<MediaTrack> mapVouchLists = new ArrayList<>();

        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");

            //MARK: for notvouched list
            if (objResponse.has("notvouched") && !objResponse.isNull("notvouched")) {
                JSONArray objArrResponse = objResponse.getJSONArray("notvouched");

                for (int i = 0; i < objArrResponse.length(); i++) {
                    MediaTrack vouchInfo = new MediaTrack();
                    JSONObject obj = objArrResponse.getJSONObject(i);

                    // Contact fields reuse MediaTrack setters: appFBId goes to album, first_name
                    // to title, last_name to artist and mobileNumber to url. The vouched group
                    // below uses the same mapping.
                    if (obj.has("appFBId")) {
                        vouchInfo.setAlbum(obj.get("appFBId").toString());
                    }
                    if (obj.has("first_name")) {
                        vouchInfo.setTitle(obj.get("first_name").toString());
                    }
                    if (obj.has("last_name")) {
                        vouchInfo.setArtist(obj.get("last_name").toString());
                    }

                    if (obj.has("mobileNumber")) {
                        vouchInfo.setUrl(obj.get("mobileNumber").toString());
                    }

                    // A missing or null vouchCount becomes 0, so every entry carries an explicit
                    // count.
                    if (obj.has("vouchCount") && !obj.isNull("vouchCount")) {
                        vouchInfo.setVouchCount(obj.getInt("vouchCount"));
                    } else {
                        vouchInfo.setVouchCount(0);
                    }

                    // iVouchedFlag is stored as played and stays at the MediaTrack default when it
                    // is absent or null.
                    if (obj.has("iVouchedFlag") && !obj.isNull("iVouchedFlag")) {
                        vouchInfo.setPlayed(obj.getBoolean("iVouchedFlag"));
                    }
                    // hidden marks this entry as part of the notvouched group. Vouched entries set
                    // explicit instead.
                    vouchInfo.setHidden(true);
                    vouchInfo.setFavorite(true);
                    mapVouchLists.add(vouchInfo);
                }
            }

            //MARK: for vouchedList list
            if (objResponse.has("vouched") && !objResponse.isNull("vouched")) {
                JSONArray objArrResponse = objResponse.getJSONArray("vouched");

                for (int i = 0; i < objArrResponse.length(); i++) {
                    MediaTrack vouchInfo = new MediaTrack();
                    JSONObject obj = objArrResponse.getJSONObject(i);

                    if (obj.has("appFBId")) {
                        vouchInfo.setAlbum(obj.get("appFBId").toString());
                    }
                    if (obj.has("first_name")) {
                        vouchInfo.setTitle(obj.get("first_name").toString());
                    }
                    if (obj.has("last_name")) {
                        vouchInfo.setArtist(obj.get("last_name").toString());
                    }
                    if (obj.has("mobileNumber")) {
                        vouchInfo.setUrl(obj.get("mobileNumber").toString());
                    }
                    if (obj.has("vouchCount") && !obj.isNull("vouchCount")) {
                        vouchInfo.setVouchCount(obj.getInt("vouchCount"));
                    } else {
                        vouchInfo.setVouchCount(0);
                    }
                    if (obj.has("iVouchedFlag") && !obj.isNull("iVouchedFlag")) {
                        vouchInfo.setPlayed(obj.getBoolean("iVouchedFlag"));
                    }
                    // explicit together with favorite true identifies a vouched entry. The
                    // unregistered group below also sets explicit, but with favorite false.
                    vouchInfo.setExplicit(true);
                    vouchInfo.setFavorite(true);
                    mapVouchLists.add(vouchInfo);
                }
            }

            //MARK: for unregistered vouch list
            if (objResponse.has("unregisterVouch") && !objResponse.isNull("unregisterVouch")) {
                // unregisterVouch is an array of plain strings rather than objects. Each string
                // becomes the url of an otherwise empty track.
                JSONArray objArrResponse = objResponse.getJSONArray("unregisterVouch");

                for (int i = 0; i < objArrResponse.length(); i++) {
                    MediaTrack vouchInfo = new MediaTrack();
                    vouchInfo.setUrl(objArrResponse.getString(i));

                    vouchInfo.setExplicit(true);
                    // favorite false is the only flag that separates unregistered numbers from
                    // vouched contacts, since both have explicit true.
                    vouchInfo.setFavorite(false);
                    mapVouchLists.add(vouchInfo);
                }
            }


            if (objResponse.has("unregisterNo")) {
                JSONArray objArrResponse = objResponse.getJSONArray("unregisterNo");
            }

        }
        return mapVouchLists;
    }


    /**
     * Reads responseData with getString and, unlike getResponseDataString, makes no isNull check
     * first. A missing key gives an empty string.
     */
    public static String getResponseString(final JSONObject responseObject) throws JSONException {
        String response = "";

        if (responseObject.has("responseData")) {
            response = responseObject.getString("responseData");
        }
        return response;
    }

    /**
     * Returns responseData.promoCode, or an empty string when the code is absent or null. When
     * responseData is present it must be an object, or getJSONObject throws to the caller.
     */
    public static String getPromoCode(final JSONObject responseObject) throws JSONException {
        String promo_code = "";
        if (responseObject.has("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("promoCode") && !objResponse.isNull("promoCode")) {
                promo_code = objResponse.getString("promoCode");
            }
        }
        return promo_code;
    }

    /**
     * Builds the sponsor list from responseData.sponsorsList, converting each entry through
     * parseBusinessRecord. The two debug logs report whether the key exists and how long the array
     * is. Missing keys give an empty list.
     */
    public static List<UserRecord> parseSponsors(final JSONObject responseObject) throws JSONException {

        List<UserRecord> mapUserList = new ArrayList<>();
        if (responseObject.has("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            DialogUtils.logDebug("Request API", "sponsorsList objResponse.has(userList) =" + objResponse.has("sponsorsList"));
            if (objResponse.has("sponsorsList")) {
                JSONArray objArrResponse = objResponse.getJSONArray("sponsorsList");

                DialogUtils.logDebug("Request API", "getUserRecords objArrResponse.length() =" + objArrResponse.length());
                for (int i = 0; i < objArrResponse.length(); i++) {
                    JSONObject objResult = objArrResponse.getJSONObject(i);
                    mapUserList.add(parseBusinessRecord(objResult));

                }
            }
        }
        return mapUserList;
    }

    /**
     * Returns null, not an empty object, when responseData is missing or null, so callers must
     * check before use. Otherwise the object goes through parseBusiness, which catches its own
     * JSONException.
     */
    public static AccountInfo parseBusinessInfo(final JSONObject responseObject) throws JSONException {
        AccountInfo business = null;

        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            business = parseBusiness(objResponse);
        }
        return business;
    }

    /**
     * Maps a business object onto a UserRecord with user type 15. Absent or null keys keep the
     * defaults, except vouchCount, which falls back to the text "0". ShowMeTakenmate is always
     * true and premium always false on these records, whatever the JSON holds.
     */
    public static UserRecord parseBusinessRecord(final JSONObject obj) throws JSONException {

        UserRecord user = new UserRecord();
        user.setUserType(15);

        if (obj.has("legit_id") && !obj.isNull("legit_id")) {
            user.setLegitId(obj.get("legit_id").toString());
        }

        // appFBId is stored through setCountry, the same slot that parseUserList, parseUserRecord
        // and parseEmployee use for the id.
        if (obj.has("appFBId") && !obj.isNull("appFBId")) {
            user.setCountry(obj.get("appFBId").toString());
        }

        if (obj.has("name") && !obj.isNull("name")) {
            user.setName(obj.get("name").toString());
        }
        if (obj.has("category") && !obj.isNull("category")) {
            user.setCategory(obj.get("category").toString());
        }

        if (obj.has("logo") && !obj.isNull("logo")) {
            user.setLogo(obj.getString("logo"));
        }
        if (obj.has("cover") && !obj.isNull("cover")) {
            user.setCover(obj.getString("cover"));
        }
        if (obj.has("description") && !obj.isNull("description")) {
            user.setDescription(obj.getString("description"));
        }
        if (obj.has("contactNumber") && !obj.isNull("contactNumber")) {
            user.setContactNumber(obj.getString("contactNumber"));
        }
        if (obj.has("shareProfileLink") && !obj.isNull("shareProfileLink")) {
            user.setShareProfileLink(obj.getString("shareProfileLink"));
        }
        if (obj.has("primaryEmail") && !obj.isNull("primaryEmail")) {
            user.setPrimaryEmail(obj.getString("primaryEmail"));
        }
        if (obj.has("primaryWebsite") && !obj.isNull("primaryWebsite")) {
            user.setPrimaryWebsite(obj.getString("primaryWebsite"));
        }

        if (obj.has("vouchCount") && !obj.isNull("vouchCount")) {
            user.setScore(obj.get("vouchCount").toString());
        } else {
            user.setScore("0");
        }

        // isVouched has no null check, so a JSON null here makes getBoolean throw, and the
        // exception reaches the caller.
        if (obj.has("isVouched")) {
            user.setSubscribed(obj.getBoolean("isVouched"));
        }

        user.setShowMeTakenmate(true);
        user.setPremium(false);
        return user;
    }

    /**
     * Builds one UserRecord with user type 11 per element of responseData.userList, deriving
     * several flags from nested structures. Without responseData or userList the list is empty. A
     * JSONException inside any element aborts the whole call. objArrVouchMenu is declared outside
     * the loop and is reassigned for each user that has a vouchMenu.
     */
    public static List<UserRecord> parseUserList(final JSONObject responseObject) throws JSONException {

        List<UserRecord> mapUserList = new ArrayList<>();
        JSONArray objArrVouchMenu = new JSONArray();
        if (responseObject.has("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            DialogUtils.logDebug("Request API", "getUserRecords objResponse.has(userList) =" + objResponse.has("userList"));
            if (objResponse.has("userList")) {
                JSONArray objArrResponse = objResponse.getJSONArray("userList");

                DialogUtils.logDebug("Request API", "getUserRecords objArrResponse.length() =" + objArrResponse.length());
                for (int i = 0; i < objArrResponse.length(); i++) {

                    UserRecord user = new UserRecord();
                    user.setUserType(11);

                    JSONObject obj = objArrResponse.getJSONObject(i);
                    if (obj.has("relationStatus") && !obj.isNull("relationStatus")) {
                        user.setRelationshipStatus(obj.get("relationStatus").toString());
                    }

                    if (obj.has("appFBId") && !obj.isNull("appFBId")) {
                        user.setCountry(obj.get("appFBId").toString());
                    }

                    if (obj.has("fullName") && !obj.isNull("fullName")) {
                        user.setName(obj.get("fullName").toString());
                    }
                    if (obj.has("location") && !obj.isNull("location")) {
                        user.setLocation(obj.get("location").toString());
                    }
                    if (obj.has("email") && !obj.isNull("email")) {
                        user.setEmail(obj.get("email").toString());
                    }
                    // An age key that is null or blank after trimming becomes "0". Otherwise the
                    // untrimmed string is kept, so " 30" stays " 30". When the key is missing, age
                    // is left unset.
                    if (obj.has("age")) {
                        if (obj.isNull("age") || obj.getString("age").trim().equals("")) {
                            user.setAge("0");
                        } else {
                            user.setAge(obj.getString("age"));
                        }
                    }

                    if (obj.has("isMinor") && !obj.isNull("isMinor")) {
                        user.setMinor(obj.getBoolean("isMinor"));
                    }

                    if (obj.has("gender") && !obj.isNull("gender")) {
                        user.setGender(obj.getString("gender"));
                    }

                    // toStringArray turns every entry into text. The first picture becomes the
                    // profile picture, and both are stored only when the array is non-empty, so an
                    // empty userPics leaves them unset.
                    if (obj.has("userPics") && !obj.isNull("userPics")) {
                        JSONArray objArrUserPics = obj.getJSONArray("userPics");
                        String[] arrStringUserPics = toStringArray(objArrUserPics);


                        if (arrStringUserPics.length > 0) {
                            user.setProfilePic(arrStringUserPics[0]);
                            user.setUserPics(arrStringUserPics);
                        }
                    }

                    // premium is derived rather than read. It is true only when crimeInfo is a
                    // non-empty object, and false when that object is empty, null or missing. So
                    // crimeInfo {"count": 1} makes the record premium, while {} does not.
                    if (obj.has("crimeInfo") && !obj.isNull("crimeInfo")) {
                        JSONObject objCrimeInfo = obj.getJSONObject("crimeInfo");
                        if (objCrimeInfo.length() > 0) {
                            user.setPremium(true);
                        } else {
                            user.setPremium(false);
                        }
                    } else {
                        user.setPremium(false);
                    }

                    // active is true only when coupleProfileIds lists at least one id. An empty,
                    // null or missing array gives false.
                    if (obj.has("coupleProfileIds") && !obj.isNull("coupleProfileIds")) {
                        JSONArray objArrCoupleProfileIds = obj.getJSONArray("coupleProfileIds");
                        if (objArrCoupleProfileIds.length() > 0) {
                            user.setActive(true);
                        } else {
                            user.setActive(false);
                        }
                    } else {
                        user.setActive(false);
                    }

                    // A settings object without ShowMeTakenmate resets the flag to false. Without
                    // settings, the record keeps its default.
                    if (obj.has("settings") && !obj.isNull("settings")) {
                        JSONObject settings = obj.getJSONObject("settings");
                        user.setShowMeTakenmate(false);
                        if (settings.has("ShowMeTakenmate")) {
                            user.setShowMeTakenmate(settings.getBoolean("ShowMeTakenmate"));
                        }
                    }

                    // appScore defaults to 0 when missing or null. vouchCount below is kept as
                    // text with a "0" fallback, so neither is ever left unset.
                    if (obj.has("appScore") && !obj.isNull("appScore")) {
                        user.setAppScore(obj.getInt("appScore"));
                    } else {
                        user.setAppScore(0);
                    }

                    if (obj.has("vouchCount") && !obj.isNull("vouchCount")) {
                        user.setScore(obj.get("vouchCount").toString());
                    } else {
                        user.setScore("0");
                    }

                    if (obj.has("profileColor") && !obj.isNull("profileColor")) {
                        user.setBorderColor(obj.get("profileColor").toString());
                    }

                    if (obj.has("about") && !obj.isNull("about")) {
                        user.setAbout(obj.get("about").toString());
                    }

                    // The same settings object is parsed a second time, into FeatureFlags for the
                    // record. Each of the ten flags is copied only when present and non-null, and
                    // the others keep the FeatureFlags defaults.
                    if (obj.has("settings") && !obj.isNull("settings")) {
                        JSONObject objResponse2 = obj.getJSONObject("settings");
                        FeatureFlags ff = new FeatureFlags();
                        if (objResponse2.has("CharityNotifications") && !objResponse2.isNull("CharityNotifications")) {
                            ff.setCharityNotifications(objResponse2.getBoolean("CharityNotifications"));
                        }

                        if (objResponse2.has("InAppSounds") && !objResponse2.isNull("InAppSounds")) {
                            ff.setInAppSounds(objResponse2.getBoolean("InAppSounds"));
                        }

                        if (objResponse2.has("InAppVibrations") && !objResponse2.isNull("InAppVibrations")) {
                            ff.setInAppVibrations(objResponse2.getBoolean("InAppVibrations"));
                        }

                        if (objResponse2.has("JustJoined") && !objResponse2.isNull("JustJoined")) {
                            ff.setJustJoined(objResponse2.getBoolean("JustJoined"));
                        }

                        if (objResponse2.has("Messages") && !objResponse2.isNull("Messages")) {
                            ff.setMessages(objResponse2.getBoolean("Messages"));
                        }

                        if (objResponse2.has("ProfileUpdates") && !objResponse2.isNull("ProfileUpdates")) {
                            ff.setProfileUpdates(objResponse2.getBoolean("ProfileUpdates"));
                        }

                        if (objResponse2.has("Searched") && !objResponse2.isNull("Searched")) {
                            ff.setSearched(objResponse2.getBoolean("Searched"));
                        }

                        if (objResponse2.has("ShowMeTakenmate") && !objResponse2.isNull("ShowMeTakenmate")) {
                            ff.setShowMeTakenmate(objResponse2.getBoolean("ShowMeTakenmate"));
                        }

                        if (objResponse2.has("campaign") && !objResponse2.isNull("campaign")) {
                            ff.setCampaign(objResponse2.getBoolean("campaign"));
                        }

                        if (objResponse2.has("VouchNotification") && !objResponse2.isNull("VouchNotification")) {
                            ff.setVouchNotification(objResponse2.getBoolean("VouchNotification"));
                        }

                        user.setSettings(ff);

                    }


                    // Each like becomes a KeyValue with name as its value and id as its id. A like
                    // missing either key still produces an entry, with that part unset.
                    if (obj.has("likes") && !obj.isNull("likes")) {
                        JSONArray objArrLikes = obj.getJSONArray("likes");
                        List<KeyValue> likesList = new ArrayList<>();

                        for (int k = 0; k < objArrLikes.length(); k++) {
                            JSONObject objLikes = objArrLikes.getJSONObject(k);

                            KeyValue like = new KeyValue();

                            if (objLikes.has("name") && !objLikes.isNull("name")) {
                                like.setValue(objLikes.get("name").toString());
                            }
                            if (objLikes.has("id") && !objLikes.isNull("id")) {
                                like.setId(objLikes.get("id").toString());
                            }

                            likesList.add(like);
                        }

                        user.setLikes(likesList);
                    }

                    // A charity entry is either a full object or a bare id, and the check is
                    // textual. If the element's text contains "name", it is read as an object with
                    // _id, logo, name and status. Otherwise the whole element's text becomes the
                    // id.
                    if (obj.has("charity") && !obj.isNull("charity")) {
                        ArrayList<SessionInfo> charityList = new ArrayList<>();
                        JSONArray objArrCnarity = obj.getJSONArray("charity");
                        for (int j = 0; j < objArrCnarity.length(); j++) {
                            SessionInfo request = new SessionInfo();
                            if (objArrCnarity.get(j).toString().contains("name")) {
                                JSONObject charityObj = objArrCnarity.getJSONObject(j);
                                if (charityObj.has("_id")) {
                                    request.setId(charityObj.get("_id").toString());
                                }
                                if (charityObj.has("logo")) {
                                    request.setUser(charityObj.get("logo").toString());
                                }
                                if (charityObj.has("name")) {
                                    request.setName(charityObj.get("name").toString());
                                }
                                if (charityObj.has("status")) {
                                    request.setRemembered(charityObj.getBoolean("status"));
                                }
                            } else {
                                request.setId(objArrCnarity.get(j).toString());
                            }
                            charityList.add(request);
                        }
                        user.setCharities(charityList);
                    }

                    if (obj.has("isVouched")) {
                        user.setSubscribed(obj.getBoolean("isVouched"));
                    }

                    // The per-user vouch menu goes through parseVouchMenu, which catches its own
                    // errors and returns the items it parsed.
                    if (obj.has("vouchMenu") && !obj.isNull("vouchMenu")) {
                        objArrVouchMenu = obj.getJSONArray("vouchMenu");
                        user.setItems(parseVouchMenu(objArrVouchMenu));

                    }

                    // Records from this list never report crime info. hasCrimeInfo is set true
                    // only in parseCrimeList.
                    user.setHasCrimeInfo(false);

                    mapUserList.add(user);

                }
            }
        }
        return mapUserList;
    }

    /**
     * Returns a UserSettings with user type 13, built only from the first element of
     * responseData.twilioList. It returns null when that list is absent, null or empty, and later
     * elements are ignored. Some fields use setters with other names: phone_number goes to theme,
     * caller_name to region, carrier_type to sortOrder and vouchCount to pageIndex.
     */
    public static UserSettings parseTwilioLookup(final JSONObject responseObject) throws JSONException {

        UserSettings userSettings = null;
        if (responseObject.has("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("twilioList") && !objResponse.isNull("twilioList")) {
                JSONArray twList = objResponse.getJSONArray("twilioList");

                // The object is created only for a non-empty list, which is why the second length
                // check guards every field write below.
                if (twList.length() > 0) {
                    userSettings = new UserSettings();
                    userSettings.setUserType(13);
                }
                if (twList.length() > 0) {
                    JSONObject obj = twList.getJSONObject(0);
                    if (obj.has("country_code") && !obj.isNull("country_code")) {
                        userSettings.setCountryCode(obj.get("country_code").toString());
                    }

                    if (obj.has("phone_number") && !obj.isNull("phone_number")) {
                        userSettings.setTheme(obj.get("phone_number").toString());
                    }

                    if (obj.has("national_format") && !obj.isNull("national_format")) {
                        userSettings.setNationalFormat(obj.get("national_format").toString());
                    }

                    if (obj.has("caller_name") && !obj.isNull("caller_name")) {
                        userSettings.setRegion(obj.get("caller_name").toString());
                    }
                    if (obj.has("caller_type") && !obj.isNull("caller_type")) {
                        userSettings.setCallerType(obj.get("caller_type").toString());
                    }
                    if (obj.has("carrier_name") && !obj.isNull("carrier_name")) {
                        userSettings.setCarrierName(obj.get("carrier_name").toString());
                    }

                    if (obj.has("carrier_type") && !obj.isNull("carrier_type")) {
                        userSettings.setSortOrder(obj.get("carrier_type").toString());
                    }

                    // The three spam scores have no null check, so a JSON null score makes getInt
                    // throw to the caller.
                    if (obj.has("spam_score")) {
                        userSettings.setSpamScore(obj.getInt("spam_score"));
                    }
                    if (obj.has("spam_score_match")) {
                        userSettings.setSpamScoreMatch(obj.getInt("spam_score_match"));
                    }
                    if (obj.has("nomorobo_spamscore")) {
                        userSettings.setNomoroboSpamScore(obj.getInt("nomorobo_spamscore"));
                    }
                    // pageIndex carries vouchCount and is forced to 0 when the key is missing.
                    if (obj.has("vouchCount")) {
                        userSettings.setPageIndex(obj.getInt("vouchCount"));
                    } else {
                        userSettings.setPageIndex(0);
                    }
                    if (obj.has("iVouched") && !obj.isNull("iVouched")) {
                        userSettings.setEnabled(obj.getBoolean("iVouched"));
                    }
                }


            }

        }
        return userSettings;
    }

    /**
     * Reads responseData.otherList into FacebookSearchUserModel items, with name and id kept as
     * text. The result is empty when either key is missing.
     */
    public static List<FacebookSearchUserModel> parseOtherUsers(final JSONObject responseObject) throws JSONException {
        List<FacebookSearchUserModel> mapOtherlist = new ArrayList<>();

        if (responseObject.has("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("otherList")) {
                JSONArray otherlist = objResponse.getJSONArray("otherList");

                for (int i = 0; i < otherlist.length(); i++) {
                    FacebookSearchUserModel user = new FacebookSearchUserModel();
                    JSONObject obj = otherlist.getJSONObject(i);

                    if (obj.has("name")) {
                        user.setName(obj.get("name").toString());
                    }
                    if (obj.has("id")) {
                        user.setId(obj.get("id").toString());
                    }
                    mapOtherlist.add(user);

                }
            }

        }
        return mapOtherlist;

    }

    /**
     * Builds a UserRecord from a single responseData object. The id field (setCountry) is written
     * from _id first, then from appFBId inside the appFBInfo branch and again near the end, so
     * appFBId wins whenever it is present. Premium and hasCrimeInfo are always false on the
     * result.
     */
    public static UserRecord parseUserRecord(final JSONObject responseObject) throws JSONException {
        UserRecord user = new UserRecord();

        if (responseObject.has("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");

            if (objResponse.has("_id")) {
                user.setCountry(objResponse.get("_id").toString());
            }

            if (objResponse.has("appScore") && !objResponse.isNull("appScore")) {
                user.setAppScore(objResponse.getInt("appScore"));
            } else {
                user.setAppScore(0);
            }

            // isMinor is read here without a null check. Inside appFBInfo it is read again and,
            // when non-null, replaces this value.
            if (objResponse.has("isMinor")) {
                user.setMinor(objResponse.getBoolean("isMinor"));
            }

            // settings must be an object when present. ShowMeTakenmate is the one flag copied both
            // into the FeatureFlags and directly onto the record.
            if (objResponse.has("settings")) {
                JSONObject objSettingsResponse = objResponse.getJSONObject("settings");
                FeatureFlags ff = new FeatureFlags();
                if (objSettingsResponse.has("CharityNotifications") && !objSettingsResponse.isNull("CharityNotifications")) {
                    ff.setCharityNotifications(objSettingsResponse.getBoolean("CharityNotifications"));
                }

                if (objSettingsResponse.has("InAppSounds") && !objSettingsResponse.isNull("InAppSounds")) {
                    ff.setInAppSounds(objSettingsResponse.getBoolean("InAppSounds"));
                }
                if (objSettingsResponse.has("InAppVibrations") && !objSettingsResponse.isNull("InAppVibrations")) {
                    ff.setInAppVibrations(objSettingsResponse.getBoolean("InAppVibrations"));
                }

                if (objSettingsResponse.has("JustJoined") && !objSettingsResponse.isNull("JustJoined")) {
                    ff.setJustJoined(objSettingsResponse.getBoolean("JustJoined"));
                }

                if (objSettingsResponse.has("Messages") && !objSettingsResponse.isNull("Messages")) {
                    ff.setMessages(objSettingsResponse.getBoolean("Messages"));
                }

                if (objSettingsResponse.has("ProfileUpdates") && !objSettingsResponse.isNull("ProfileUpdates")) {
                    ff.setProfileUpdates(objSettingsResponse.getBoolean("ProfileUpdates"));
                }

                if (objSettingsResponse.has("Searched") && !objSettingsResponse.isNull("Searched")) {
                    ff.setSearched(objSettingsResponse.getBoolean("Searched"));
                }

                if (objSettingsResponse.has("ShowMeTakenmate") && !objSettingsResponse.isNull("ShowMeTakenmate")) {
                    ff.setShowMeTakenmate(objSettingsResponse.getBoolean("ShowMeTakenmate"));
                    user.setShowMeTakenmate(objSettingsResponse.getBoolean("ShowMeTakenmate"));
                }

                if (objSettingsResponse.has("campaign") && !objSettingsResponse.isNull("campaign")) {
                    ff.setCampaign(objSettingsResponse.getBoolean("campaign"));
                }

                if (objSettingsResponse.has("VouchNotification") && !objSettingsResponse.isNull("VouchNotification")) {
                    ff.setVouchNotification(objSettingsResponse.getBoolean("VouchNotification"));
                }
                user.setSettings(ff);
            }

            // Charity entries are handled as in parseUserList: an element whose text contains
            // "name" is parsed as an object, and any other element is kept as a bare id.
            if (objResponse.has("charity")) {
                ArrayList<SessionInfo> charityInfoList = new ArrayList<>();
                JSONArray objArrCnarity = objResponse.getJSONArray("charity");
                for (int j = 0; j < objArrCnarity.length(); j++) {
                    SessionInfo request = new SessionInfo();
                    if (objArrCnarity.get(j).toString().contains("name")) {
                        JSONObject charityObj = objArrCnarity.getJSONObject(j);
                        if (charityObj.has("_id")) {
                            request.setId(charityObj.get("_id").toString());
                        }
                        if (charityObj.has("logo")) {
                            request.setUser(charityObj.get("logo").toString());
                        }
                        if (charityObj.has("name")) {
                            request.setName(charityObj.get("name").toString());
                        }
                        if (charityObj.has("status")) {
                            request.setRemembered(charityObj.getBoolean("status"));
                        }
                    } else {
                        request.setId(objArrCnarity.get(j).toString());
                    }
                    charityInfoList.add(request);
                }
                user.setCharities(charityInfoList);
            }
            // The appFBInfo branch supplies location, gender, email, age, minor flag, relationship
            // status, about and likes. Its location must be an object, and its name becomes the
            // record's location.
            if (objResponse.has("appFBInfo")) {
                if (objResponse.has("appFBId")) {
                    user.setCountry(objResponse.get("appFBId").toString());
                }

                JSONObject objFBInfo = new JSONObject();
                if (objResponse.has("appFBInfo")) {
                    objFBInfo = objResponse.getJSONObject("appFBInfo");

                    if (objFBInfo.has("location")) {
                        JSONObject objLocation = objFBInfo.getJSONObject("location");

                        if (objLocation.has("name")) {
                            user.setLocation(objLocation.get("name").toString());
                        }

                        if (objLocation.has("id")) {
                        }
                    }
                    if (objFBInfo.has("gender")) {
                        user.setGender(objFBInfo.get("gender").toString());
                    }

                    if (objFBInfo.has("email")) {
                        user.setEmail(objFBInfo.get("email").toString());
                    }

                    // Within this branch, age falls back to "0" when the key is missing, null or
                    // blank, so age is always set once appFBInfo is present.
                    if (objFBInfo.has("age")) {
                        if (objFBInfo.isNull("age") || objFBInfo.getString("age").trim().equals("")) {
                            user.setAge("0");
                        } else {
                            user.setAge(objFBInfo.getString("age"));
                        }

                    } else {
                        user.setAge("0");
                    }
                    if (objFBInfo.has("isMinor") && !objFBInfo.isNull("isMinor")) {
                        user.setMinor(objFBInfo.getBoolean("isMinor"));
                    }

                    if (objFBInfo.has("relationship_status")) {
                        user.setRelationshipStatus(objFBInfo.get("relationship_status").toString());
                    }

                    if (objFBInfo.has("about")) {
                        user.setAbout(objFBInfo.get("about").toString());
                    }

                    // Unlike parseUserList, each like here must have both name and id. get throws
                    // JSONException when either is missing, and the whole parse fails.
                    if (objFBInfo.has("likes") && !objFBInfo.isNull("likes")) {
                        JSONArray objArrLikes = objFBInfo.getJSONArray("likes");
                        List<KeyValue> likesList = new ArrayList<>();

                        for (int i = 0; i < objArrLikes.length(); i++) {
                            JSONObject objLikes = objArrLikes.getJSONObject(i);

                            KeyValue like = new KeyValue();
                            like.setValue(objLikes.get("name").toString());
                            like.setId(objLikes.get("id").toString());

                            likesList.add(like);
                        }

                        user.setLikes(likesList);
                    }
                }
            }

            if (objResponse.has("fullName")) {
                user.setName(objResponse.get("fullName").toString());
            }

            if (objResponse.has("appFBId")) {
                user.setCountry(objResponse.get("appFBId").toString());
            }

            // vouchCount is read with getInt and prefixed with "" to form text, so 12 becomes
            // "12", and a missing key gives "0". A non-numeric value throws to the caller.
            if (objResponse.has("vouchCount")) {
                user.setScore("" + objResponse.getInt("vouchCount"));
            } else {
                user.setScore("0");
            }

            user.setPremium(false);
            user.setHasCrimeInfo(false);
        }
        return user;
    }

    /**
     * Builds UserRecords with user type 14 from responseData.crimeList. An empty list comes back
     * when either key is missing. A present key of the wrong type throws JSONException to the
     * caller.
     */
    public static List<UserRecord> parseCrimeList(final JSONObject responseObject) throws JSONException {
        List<UserRecord> mapCrimeList = new ArrayList<>();

        if (responseObject.has("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            DialogUtils.logDebug("Request API", "getUserRecords objResponse.has(userList) =" + objResponse.has("userList"));
            if (objResponse.has("crimeList")) {
                JSONArray objArrResponse = objResponse.getJSONArray("crimeList");

                for (int i = 0; i < objArrResponse.length(); i++) {

                    UserRecord user = new UserRecord();
                    user.setUserType(14);

                    JSONObject obj = objArrResponse.getJSONObject(i);

                    // photo is stored as the profile picture and sex as gender, so these records
                    // use the same fields as entries from parseUserList.
                    if (obj.has("photo")) {
                        user.setProfilePic(obj.get("photo").toString());
                    }

                    if (obj.has("name")) {
                        user.setName(obj.get("name").toString());
                    }

                    // A null or blank age becomes "0". A missing key leaves age unset.
                    if (obj.has("age")) {
                        if (obj.isNull("age") || obj.getString("age").trim().equals("")) {
                            user.setAge("0");
                        } else {
                            user.setAge(obj.getString("age"));
                        }

                    }

                    if (obj.has("sex")) {
                        user.setGender(obj.get("sex").toString());
                    }

                    if (obj.has("city")) {
                        user.setLocation(obj.get("city").toString());
                    }

                    // When "state" is present, the location is rebuilt as city + "," + state with
                    // no space, for example "Reno" and "NV" become "Reno,NV", or as the state
                    // alone when there is no city. The value from "city" alone is replaced.
                    if (obj.has("state")) {
                        user.setLocation((obj.has("city") && !obj.isNull("city") ? obj.get("city").toString() + "," : "") + obj.get("state").toString());
                    }

                    // A settings object sets ShowMeTakenmate here, but the unconditional write
                    // further down resets it to false for every crime record.
                    if (obj.has("settings")) {
                        JSONObject settings = obj.getJSONObject("settings");
                        user.setShowMeTakenmate(false);
                        if (settings.has("ShowMeTakenmate")) {
                            user.setShowMeTakenmate(settings.getBoolean("ShowMeTakenmate"));
                        }
                    }

                    if (obj.has("appScore") && !obj.isNull("appScore")) {
                        user.setAppScore(obj.getInt("appScore"));
                    } else {
                        user.setAppScore(0);
                    }

                    // vouchCount has no null check here, so a JSON null becomes the text "null"
                    // through toString.
                    if (obj.has("vouchCount")) {
                        user.setScore(obj.get("vouchCount").toString());
                    } else {
                        user.setScore("0");
                    }

                    if (obj.has("profileColor")) {
                        user.setBorderColor(obj.get("profileColor").toString());
                    }

                    if (obj.has("about")) {
                        user.setAbout(obj.get("about").toString());
                    }

                    // These fixed values override anything parsed above: ShowMeTakenmate and
                    // premium become false, and hasCrimeInfo becomes true.
                    user.setShowMeTakenmate(false);
                    user.setHasCrimeInfo(true);
                    user.setPremium(false);
                    // Records in this list always carry AppConstants.dangerousLabel as their
                    // relation status. Crime records are told apart by setHasCrimeInfo(true) and
                    // user type 14.
                    user.setRelationshipStatus(AppConstants.dangerousLabel);

                    mapCrimeList.add(user);

                }
            }
        }
        return mapCrimeList;
    }

    /**
     * Builds UserRecords with user type 12 from responseData.softProfiles. profileId goes to
     * setCountry and preferredName to name. Every soft profile is marked online. An empty list
     * comes back when either key is missing.
     */
    public static List<UserRecord> parseSoftProfiles(final JSONObject responseObject) throws JSONException {

        List<UserRecord> mapSoftList = new ArrayList<>();

        if (responseObject.has("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            DialogUtils.logDebug("Request API", "getUserRecords objResponse.has(userList) =" + objResponse.has("userList"));
            if (objResponse.has("softProfiles")) {
                JSONArray objArrResponse = objResponse.getJSONArray("softProfiles");

                for (int i = 0; i < objArrResponse.length(); i++) {

                    UserRecord user = new UserRecord();
                    user.setUserType(12);

                    JSONObject obj = objArrResponse.getJSONObject(i);

                    if (obj.has("profileId")) {
                        user.setCountry(obj.get("profileId").toString());
                    }

                    if (obj.has("preferredName")) {
                        user.setName(obj.get("preferredName").toString());
                    }

                    if (obj.has("preferredNumber")) {
                        // preferredNumber is stored as the record's token.
                        user.setToken(obj.get("preferredNumber").toString());
                    }

                    if (obj.has("city") && !obj.isNull("city")) {
                        user.setLocation(obj.get("city").toString());
                    }
                    // Location joins city and state with a comma and a space: "Austin" and "TX"
                    // give "Austin, TX". A missing, null or empty city gives "TX" alone. Unlike
                    // parseCrimeList, this separator includes a space.
                    if (obj.has("state") && !obj.isNull("state")) {
                        if (user.getLocation() != null && user.getLocation().length() > 0) {
                            user.setLocation(user.getLocation() + ", ");
                        } else {
                            user.setLocation("");
                        }
                        user.setLocation(user.getLocation() + obj.get("state").toString());
                    }

                    // aka must be an array, and each element becomes text through toStringArray.
                    if (obj.has("aka")) {
                        JSONArray arr = obj.getJSONArray("aka");
                        String[] aka = toStringArray(arr);
                        user.setAka(aka);
                    }

                    if (obj.has("vouchCount")) {
                        user.setScore(obj.get("vouchCount").toString());
                    } else {
                        user.setScore("0");
                    }

                    if (obj.has("iVochedFlag")) {
                        user.setSubscribed(obj.getBoolean("iVochedFlag"));
                    }

                    if (obj.has("profileId")) {
                        user.setCountry(obj.get("profileId").toString());
                    }

                    // canUpdate has no null check, so a JSON null makes getBoolean throw to the
                    // caller.
                    if (obj.has("canUpdate")) {
                        user.setCanUpdate(obj.getBoolean("canUpdate"));
                    }

                    // online is set for every soft profile. parseUserList and parseCrimeList never
                    // set it.
                    user.setOnline(true);

                    mapSoftList.add(user);
                }
            }
        }
        return mapSoftList;
    }

    /**
     * Converts a JSONArray to a String[] of the same length, and returns null for a null array.
     * optString does not throw for an index inside the array, and a nested value becomes its text,
     * so [1, "a"] gives {"1", "a"}.
     */
    public static String[] toStringArray(JSONArray array) {
        if (array == null)
            return null;

        String[] arr = new String[array.length()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = array.optString(i);
        }
        return arr;
    }

    /**
     * Builds FeatureFlags from the responseData object. When privateNetworkArr is present, it also
     * rewrites the stored social privacy flags. Each of the ten notification and visibility flags
     * is copied only when present and non-null.
     */
    public static FeatureFlags parseSettings(final JSONObject responseObject) throws JSONException {
        FeatureFlags featurFlags = new FeatureFlags();
        if (responseObject.has("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");

            if (objResponse.has("CharityNotifications") && !objResponse.isNull("CharityNotifications")) {
                featurFlags.setCharityNotifications(objResponse.getBoolean("CharityNotifications"));
            }

            if (objResponse.has("InAppSounds") && !objResponse.isNull("InAppSounds")) {
                featurFlags.setInAppSounds(objResponse.getBoolean("InAppSounds"));
            }

            if (objResponse.has("InAppVibrations") && !objResponse.isNull("InAppVibrations")) {
                featurFlags.setInAppVibrations(objResponse.getBoolean("InAppVibrations"));
            }

            if (objResponse.has("JustJoined") && !objResponse.isNull("JustJoined")) {
                featurFlags.setJustJoined(objResponse.getBoolean("JustJoined"));
            }

            if (objResponse.has("Messages") && !objResponse.isNull("Messages")) {
                featurFlags.setMessages(objResponse.getBoolean("Messages"));
            }

            if (objResponse.has("ProfileUpdates") && !objResponse.isNull("ProfileUpdates")) {
                featurFlags.setProfileUpdates(objResponse.getBoolean("ProfileUpdates"));
            }

            if (objResponse.has("Searched") && !objResponse.isNull("Searched")) {
                featurFlags.setSearched(objResponse.getBoolean("Searched"));
            }

            if (objResponse.has("ShowMeTakenmate") && !objResponse.isNull("ShowMeTakenmate")) {
                featurFlags.setShowMeTakenmate(objResponse.getBoolean("ShowMeTakenmate"));
            }

            if (objResponse.has("campaign") && !objResponse.isNull("campaign")) {
                featurFlags.setCampaign(objResponse.getBoolean("campaign"));
            }

            if (objResponse.has("VouchNotification") && !objResponse.isNull("VouchNotification")) {
                featurFlags.setVouchNotification(objResponse.getBoolean("VouchNotification"));
            }

            // The privacy block first clears fourteen flags on the stored SettingsFlags. It then
            // sets true only for the networks named in privateNetworkArr, so a network missing
            // from the array ends up not private. Without privateNetworkArr, the stored flags are
            // untouched.
            if (objResponse.has("privateNetworkArr")) {
                String socialConstant = "";
                SettingsFlags socialPf = AppPrefs.getSocialSettings();
                socialPf.setFacebookPrivate(false);
                socialPf.setShowFollowers(false);
                socialPf.setShowFollowing(false);
                socialPf.setGooglePrivate(false);
                socialPf.setTwitterPrivate(false);
                socialPf.setTinderPrivate(false);
                socialPf.setAmazonPrivate(false);
                socialPf.setCoinbasePrivate(false);
                socialPf.setShowRank(false);
                socialPf.setRedditPrivate(false);
                socialPf.setFlickrPrivate(false);
                socialPf.setShowFavorites(false);
                socialPf.setSpotifyPrivate(false);
                socialPf.setTumblrPrivate(false);

                JSONArray objArrResponse = objResponse.getJSONArray("privateNetworkArr");

                for (int i = 0; i < objArrResponse.length(); i++) {
                    // Each entry is compared with the per-network constants that saveNetworkConfig
                    // stored in NetworkPrefs. The first match in this chain wins, and an unknown
                    // entry sets nothing. For some networks the stored flag has another name:
                    // network_instagram sets showFollowers, network_linkedin showFollowing,
                    // network_yahoo showRank and network_meetup showFavorites. These are the same
                    // slots parseUser fills from each block's isPrivate.
                    socialConstant = objArrResponse.get(i).toString();
                    if (NetworkPrefs.getString("network_facebook").equals(socialConstant)) {
                        featurFlags.setFacebookPrivate(true);
                        socialPf.setFacebookPrivate(true);
                    } else if (NetworkPrefs.getString("network_instagram").equals(socialConstant)) {
                        featurFlags.setInstagramPrivate(true);
                        socialPf.setShowFollowers(true);
                    } else if (NetworkPrefs.getString("network_linkedin").equals(socialConstant)) {
                        featurFlags.setLinkedInPrivate(true);
                        socialPf.setShowFollowing(true);
                    } else if (NetworkPrefs.getString("network_google").equals(socialConstant)) {
                        featurFlags.setGooglePrivate(true);
                        socialPf.setGooglePrivate(true);
                    } else if (NetworkPrefs.getString("network_twitter").equals(socialConstant)) {
                        featurFlags.setTwitterPrivate(true);
                        socialPf.setTwitterPrivate(true);
                    } else if (NetworkPrefs.getString("network_tinder").equals(socialConstant)) {
                        featurFlags.setTinderPrivate(true);
                        socialPf.setTinderPrivate(true);
                    } else if (NetworkPrefs.getString("network_amazon").equals(socialConstant)) {
                        featurFlags.setAmazonPrivate(true);
                        socialPf.setAmazonPrivate(true);
                    } else if (NetworkPrefs.getString("network_coinbase").equals(socialConstant)) {
                        featurFlags.setCoinbasePrivate(true);
                        socialPf.setCoinbasePrivate(true);
                    } else if (NetworkPrefs.getString("network_yahoo").equals(socialConstant)) {
                        featurFlags.setYahooPrivate(true);
                        socialPf.setShowRank(true);
                    } else if (NetworkPrefs.getString("network_reddit").equals(socialConstant)) {
                        featurFlags.setRedditPrivate(true);
                        socialPf.setRedditPrivate(true);
                    } else if (NetworkPrefs.getString("network_flicker").equals(socialConstant)) {
                        featurFlags.setFlickrPrivate(true);
                        socialPf.setFlickrPrivate(true);
                    } else if (NetworkPrefs.getString("network_meetup").equals(socialConstant)) {
                        featurFlags.setMeetupPrivate(true);
                        socialPf.setShowFavorites(true);
                    } else if (NetworkPrefs.getString("network_spotify").equals(socialConstant)) {
                        featurFlags.setSpotifyPrivate(true);
                        socialPf.setSpotifyPrivate(true);
                    } else if (NetworkPrefs.getString("network_tumblr").equals(socialConstant)) {
                        featurFlags.setTumblrPrivate(true);
                        socialPf.setTumblrPrivate(true);
                    }
                }
                // The flags are saved once, after the loop, so the stored settings change in a
                // single write.
                AppPrefs.saveSocialSettings(socialPf);
            }
        }
        return featurFlags;
    }

    /**
     * Replaces the user's pictures with responseData.userpics when that key exists, keeping each
     * element as text. It returns the same User object it was given.
     */
    public static User applyUserPics(User user, final JSONObject responseObject) throws JSONException {
        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("userpics")) {
                ArrayList<String> list = new ArrayList<>();
                JSONArray objList = objResponse.getJSONArray("userpics");
                for (int i = 0; i < objList.length(); i++) {
                    list.add(objList.get(i).toString());
                }
                user.setPictures(list);
            }
        }
        return user;
    }

    /**
     * Builds a User from the profile in responseData. With isStorePref true, the stored user is
     * updated, and the user, feature settings, social flags, connected networks and dial code are
     * saved. With false, only the session token is saved, and commonThings is parsed instead.
     * Later writes override earlier ones, so top-level about_me wins over the appFBInfo value.
     */
    public static User parseUser(final JSONObject responseObject, boolean isStorePref) throws JSONException {
        User user = new User();
        // Reusing the stored user means values from an earlier response survive unless this
        // response replaces them.
        if (isStorePref)
            user = AppPrefs.getUser();
        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");

            // socialPf starts fresh on every call rather than from AppPrefs. Every link and
            // privacy flag not set below stays at its SettingsFlags default, and with isStorePref
            // this fresh set is what gets saved.
            SettingsFlags socialPf = new SettingsFlags();

            // appFBInfo fills an ItemDetails attached to the user, as well as several User fields.
            // Its presence alone marks the account as linked.
            if (objResponse.has("appFBInfo") && !objResponse.isNull("appFBInfo")) {
                socialPf.setFacebookLinked(true);
                JSONObject objFBInfo = new JSONObject();
                ItemDetails item = new ItemDetails();

                if (objResponse.has("appFBInfo") && !objResponse.isNull("appFBInfo")) {
                    objFBInfo = objResponse.getJSONObject("appFBInfo");

                    if (objFBInfo.has("facebook_id") && !objFBInfo.isNull("facebook_id")) {
                        item.setFacebookId(objFBInfo.get("facebook_id").toString());
                    }

                    // isPrivate is an integer. Any non-zero value such as 1 marks the account
                    // private, and 0 marks it not private. Every network block below uses the same
                    // rule.
                    if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                        socialPf.setFacebookPrivate(objFBInfo.getInt("isPrivate") != 0);
                    }

                    if (objFBInfo.has("userpics") && !objFBInfo.isNull("userpics")) {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray objList = objFBInfo.getJSONArray("userpics");
                        for (int i = 0; i < objList.length(); i++) {
                            list.add(objList.get(i).toString());
                        }
                        item.setPhotos(list);
                    }

                    if (objFBInfo.has("name") && !objFBInfo.isNull("name")) {
                        item.setName(objFBInfo.getString("name"));
                    }

                    if (objFBInfo.has("userpicsCount") && !objFBInfo.isNull("userpicsCount")) {
                        item.setUserPicsCount(objFBInfo.getInt("userpicsCount"));
                    }

                    if (objFBInfo.has("token_expired") && !objFBInfo.isNull("token_expired")) {
                        item.setTokenExpired(objFBInfo.getBoolean("token_expired"));
                    }

                    if (objFBInfo.has("about_me") && !objFBInfo.isNull("about_me")) {
                        user.setAbout(objFBInfo.get("about_me").toString());
                    }


                    // work may be an array or some other value. Only an array is read, and only
                    // the employer of its first entry is kept.
                    if (objFBInfo.has("work") && !objFBInfo.isNull("work")) {
                        Object work = objFBInfo.get("work");
                        if (work instanceof JSONArray) {
                            JSONArray objWorks = (JSONArray) work;
                            if (objWorks.length() > 0) {
                                JSONObject obj = objWorks.getJSONObject(0);
                                if (obj.has("employer") && !obj.isNull("employer")) {
                                    item.setEmployerName(obj.getString("employer"));
                                }
                            }
                        }
                    }

                    if (objFBInfo.has("updated")) {
                        if (!objFBInfo.isNull("updated")) {
                        }
                    }
                    if (objFBInfo.has("created") && !objFBInfo.isNull("created")) {
                        item.setCreated(objFBInfo.get("created").toString());
                    }

                    if (objFBInfo.has("formatedBirthday") && !objFBInfo.isNull("formatedBirthday")) {
                        item.setFormattedBirthday(objFBInfo.get("formatedBirthday").toString());
                    }

                    if (objFBInfo.has("last_name") && !objFBInfo.isNull("last_name")) {
                        user.setLastName(objFBInfo.get("last_name").toString());
                    }
                    // The interested_in values are joined with commas. Each value is prefixed with
                    // ",", and replaceFirst then drops the leading comma, so ["male", "female"]
                    // gives ",male,female" and then "male,female". An empty array leaves an empty
                    // string.
                    if (objFBInfo.has("interested_in") && !objFBInfo.isNull("interested_in")) {
                        JSONArray objArray = objFBInfo.getJSONArray("interested_in");
                        String interest = "";

                        for (int i = 0; i < objArray.length(); i++) {
                            interest = interest + "," + objArray.get(i).toString();
                        }

                        interest = interest.replaceFirst(",", "");
                        user.setInterestedIn(interest);
                    }

                    // parseEducation returns null when appFBInfo has no education array, so
                    // schools can be set to null here.
                    user.setSchools(ResponseParser.parseEducation(objFBInfo));

                    if (objFBInfo.has("gender") && !objFBInfo.isNull("gender")) {
                        user.setGender(objFBInfo.get("gender").toString());
                    }

                    if (objFBInfo.has("email") && !objFBInfo.isNull("email")) {
                        user.setEmail(objFBInfo.get("email").toString());
                    }

                    if (objFBInfo.has("education") && !objFBInfo.isNull("education")) {
                        user.setEducation(objFBInfo.getString("education"));
                    }

                    if (objFBInfo.has("birthday") && !objFBInfo.isNull("birthday")) {
                        user.setBirthday(objFBInfo.get("birthday").toString());
                    }

                    // Age is copied as text, and a blank value becomes "0". A missing or null key
                    // leaves the earlier age.
                    if (objFBInfo.has("age") && !objFBInfo.isNull("age")) {
                        if (objFBInfo.isNull("age") || objFBInfo.getString("age").toString().trim().equals("")) {
                            user.setAge("0");
                        } else {
                            user.setAge(objFBInfo.getString("age").toString());
                        }
                    }

                    if (objFBInfo.has("albums") && !objFBInfo.isNull("albums")) {
                        user.setAlbums(objFBInfo.getString("albums"));
                    }

                    // A missing or null relationship_status becomes an empty string rather than
                    // keeping the earlier value.
                    if (objFBInfo.has("relationship_status") && !objFBInfo.isNull("relationship_status")) {
                        user.setRelationshipStatus(objFBInfo.get("relationship_status").toString());
                    } else {
                        user.setRelationshipStatus("");
                    }

                    // likes is taken only when it is an array. Anything else, including absence,
                    // clears the list to null. Each like keeps name and id only when they are
                    // present and non-null.
                    if (objFBInfo.has("likes") && !objFBInfo.isNull("likes")
                            && objFBInfo.get("likes") instanceof JSONArray) {
                        JSONArray objArrLikes = objFBInfo.getJSONArray("likes");
                        List<KeyValue> likesList = new ArrayList<>();

                        for (int i = 0; i < objArrLikes.length(); i++) {

                            JSONObject objLikes = objArrLikes.getJSONObject(i);

                            KeyValue like = new KeyValue();
                            if (objLikes.has("name") && !objLikes.isNull("name"))
                                like.setValue(objLikes.get("name").toString());

                            if (objLikes.has("id") && !objLikes.isNull("id"))
                                like.setId(objLikes.get("id").toString());

                            likesList.add(like);
                        }

                        user.setLikes(likesList);
                    } else {
                        user.setLikes((List<KeyValue>) null);
                    }

                    // friendsCount is read here and again at the top level below, so the top-level
                    // value wins when both are sent.
                    if (objFBInfo.has("friendsCount") && !objFBInfo.isNull("friendsCount")) {
                        user.setLegitFriendsCount(objFBInfo.getInt("friendsCount"));
                    }

                    // Friends from appFBInfo become TextItems with name and id. Entries missing
                    // either key keep that part unset.
                    if (objFBInfo.has("friends") && !objFBInfo.isNull("friends")) {

                        JSONArray objFriendsARR = objFBInfo.getJSONArray("friends");

                        ArrayList<TextItem> friends = new ArrayList<>();
                        for (int k = 0; k < objFriendsARR.length(); k++) {
                            TextItem friend = new TextItem();
                            JSONObject fbobj = objFriendsARR.getJSONObject(k);
                            if (fbobj.has("name") && !fbobj.isNull("name")) {
                                friend.setName(fbobj.get("name").toString());
                            }

                            if (fbobj.has("id") && !fbobj.isNull("id")) {
                                friend.setId(fbobj.get("id").toString());
                            }
                            friends.add(friend);
                        }
                        user.setLegitFriends(friends);
                    }
                }
                user.setFacebookProfile(item);
            }

            // works is a list of plain strings, and each element is stored as its text.
            if (objResponse.has("works") && !objResponse.isNull("works")) {
                ArrayList<String> works = new ArrayList<>();
                JSONArray objWorks = objResponse.getJSONArray("works");
                for (int i = 0; i < objWorks.length(); i++) {
                    works.add(objWorks.get(i).toString());
                }
                user.setWorks(works);
            }

            if (objResponse.has("networks") && !objResponse.isNull("networks")) {
                ArrayList<String> networks = new ArrayList<>();
                JSONArray objWorks = objResponse.getJSONArray("networks");
                for (int i = 0; i < objWorks.length(); i++) {
                    networks.add(objWorks.get(i).toString());
                }
                // The list of connected network names goes straight to NetworkPrefs, not onto the
                // user, and only for the signed-in user.
                if (isStorePref) {
                    NetworkPrefs.saveConnectedNetworks(networks);
                }
            }

            // friendsOffriends supplies the mutual-friends count and list. Each entry may also
            // carry imageUrl, which the direct friends lists do not read.
            if (objResponse.has("friendsOffriends") && !objResponse.isNull("friendsOffriends")) {
                JSONObject objFBInfo = objResponse.getJSONObject("friendsOffriends");

                if (objFBInfo.has("friends_of_friends_count") && !objFBInfo.isNull("friends_of_friends_count")) {
                    user.setMutualFriendsCount(objFBInfo.getInt("friends_of_friends_count"));
                }

                if (objFBInfo.has("friends_of_friends") && !objFBInfo.isNull("friends_of_friends")) {
                    JSONArray objFriendsARR = objFBInfo.getJSONArray("friends_of_friends");

                    ArrayList<TextItem> friends = new ArrayList<>();
                    for (int k = 0; k < objFriendsARR.length(); k++) {
                        TextItem friend = new TextItem();
                        JSONObject fbobj = objFriendsARR.getJSONObject(k);
                        if (fbobj.has("name") && !fbobj.isNull("name")) {
                            friend.setName(fbobj.get("name").toString());
                        }

                        if (fbobj.has("id") && !fbobj.isNull("id")) {
                            friend.setId(fbobj.get("id").toString());
                        }
                        if (fbobj.has("imageUrl") && !fbobj.isNull("imageUrl")) {
                            friend.setImageUrl(fbobj.get("imageUrl").toString());
                        }
                        friends.add(friend);
                    }
                    user.setMutualFriends(friends);
                }
            }

            // A top-level friendsCount replaces the count read from appFBInfo.
            if (objResponse.has("friendsCount") && !objResponse.isNull("friendsCount")) {
                user.setLegitFriendsCount(objResponse.getInt("friendsCount"));
            }

            // A top-level friends array replaces any list set from appFBInfo above.
            if (objResponse.has("friends") && !objResponse.isNull("friends")) {

                JSONArray objFriendsARR = objResponse.getJSONArray("friends");

                ArrayList<TextItem> friends = new ArrayList<>();
                for (int k = 0; k < objFriendsARR.length(); k++) {
                    TextItem friend = new TextItem();
                    JSONObject fbobj = objFriendsARR.getJSONObject(k);
                    if (fbobj.has("name") && !fbobj.isNull("name")) {
                        friend.setName(fbobj.get("name").toString());
                    }

                    if (fbobj.has("id") && !fbobj.isNull("id")) {
                        friend.setId(fbobj.get("id").toString());
                    }
                    friends.add(friend);
                }
                user.setLegitFriends(friends);
            }

            if (objResponse.has("__v") && !objResponse.isNull("__v")) {
                user.setVersion(objResponse.get("__v").toString());
            }

            if (objResponse.has("isFacebookLogin") && !objResponse.isNull("isFacebookLogin")) {
                user.setVerified(objResponse.getBoolean("isFacebookLogin"));
            }

            if (objResponse.has("legit_id") && !objResponse.isNull("legit_id")) {
                user.setLegitId(objResponse.get("legit_id").toString());
            }

            if (objResponse.has("active") && !objResponse.isNull("active")) {
                user.setOnline(objResponse.getBoolean("active"));
            }

            // Coupled while "coupleProfileIds" lists a partner, as parseUserList reads it.
            if (objResponse.has("coupleProfileIds") && !objResponse.isNull("coupleProfileIds")) {
                user.setCoupled(objResponse.getJSONArray("coupleProfileIds").length() > 0);
            }

            // userId comes from _id here, but appFBId further down overwrites it whenever that key
            // is present.
            if (objResponse.has("_id") && !objResponse.isNull("_id")) {
                user.setUserId(objResponse.get("_id").toString());
            }

            if (objResponse.has("appInfoApprovedDate") && !objResponse.isNull("appInfoApprovedDate")) {
                user.setAppInfoApprovedDate(objResponse.get("appInfoApprovedDate").toString());
            }

            if (objResponse.has("campaign") && !objResponse.isNull("campaign")) {
                user.setCampaignId(objResponse.get("campaign").toString());
            }

            // A top-level about_me overrides the value from appFBInfo, because it is written
            // later.
            if (objResponse.has("about_me") && !objResponse.isNull("about_me")) {
                user.setAbout(objResponse.get("about_me").toString());
            }

            if (objResponse.has("first_name") && !objResponse.isNull("first_name")) {
                user.setFirstName(objResponse.get("first_name").toString());
            }

            if (objResponse.has("created") && !objResponse.isNull("created")) {
                user.setCreated(objResponse.get("created").toString());
            }

            if (objResponse.has("promoterCreated") && !objResponse.isNull("promoterCreated")) {
                user.setPromoterCreated(objResponse.get("promoterCreated").toString());
            }

            if (objResponse.has("updated") && !objResponse.isNull("updated")) {
                user.setUpdated(objResponse.get("updated").toString());
            }

            // appScore, charityCount and promocodeCount each fall back to 0 when missing or null,
            // so a reused stored user never keeps an old count.
            if (objResponse.has("appScore") && !objResponse.isNull("appScore")) {
                user.setAppScore(objResponse.getInt("appScore"));
            } else {
                user.setAppScore(0);
            }

            if (objResponse.has("charityCount") && !objResponse.isNull("charityCount")) {
                user.setCharityCount(objResponse.getInt("charityCount"));
            } else {
                user.setCharityCount(0);
            }

            if (objResponse.has("promocodeCount") && !objResponse.isNull("promocodeCount")) {
                user.setPromocodeCount(objResponse.getInt("promocodeCount"));
            } else {
                user.setPromocodeCount(0);
            }

            if (objResponse.has("profileColor") && !objResponse.isNull("profileColor")) {
                user.setProfileColor(objResponse.get("profileColor").toString());
            }

            if (objResponse.has("isMinor") && !objResponse.isNull("isMinor")) {
                user.setMinor(objResponse.getBoolean("isMinor"));
            }

            // location and hometown are plain strings, each wrapped in a TokenPair2 with only the
            // name set.
            if (objResponse.has("location") && !objResponse.isNull("location")) {
                TokenPair2 location = new TokenPair2();
                location.setName(objResponse.getString("location"));

                user.setLocation(location);
            }

            if (objResponse.has("hometown") && !objResponse.isNull("hometown")) {
                TokenPair2 hometown = new TokenPair2();
                hometown.setName(objResponse.getString("hometown"));

                user.setHometown(hometown);
            }

            // These settings are built into FeatureFlags but not attached to the returned User.
            // They are only saved to AppPrefs, and only when isStorePref is true.
            if (objResponse.has("settings") && !objResponse.isNull("settings")) {
                JSONObject objResponse2 = objResponse.getJSONObject("settings");
                FeatureFlags ff = new FeatureFlags();
                if (objResponse2.has("CharityNotifications") && !objResponse2.isNull("CharityNotifications")) {
                    ff.setCharityNotifications(objResponse2.getBoolean("CharityNotifications"));
                }

                if (objResponse2.has("InAppSounds") && !objResponse2.isNull("InAppSounds")) {
                    ff.setInAppSounds(objResponse2.getBoolean("InAppSounds"));
                }
                if (objResponse2.has("InAppVibrations") && !objResponse2.isNull("InAppVibrations")) {
                    ff.setInAppVibrations(objResponse2.getBoolean("InAppVibrations"));
                }

                if (objResponse2.has("JustJoined") && !objResponse2.isNull("JustJoined")) {
                    ff.setJustJoined(objResponse2.getBoolean("JustJoined"));
                }

                if (objResponse2.has("Messages") && !objResponse2.isNull("Messages")) {
                    ff.setMessages(objResponse2.getBoolean("Messages"));
                }

                if (objResponse2.has("ProfileUpdates") && !objResponse2.isNull("ProfileUpdates")) {
                    ff.setProfileUpdates(objResponse2.getBoolean("ProfileUpdates"));
                }

                if (objResponse2.has("Searched") && !objResponse2.isNull("Searched")) {
                    ff.setSearched(objResponse2.getBoolean("Searched"));
                }

                if (objResponse2.has("ShowMeTakenmate") && !objResponse2.isNull("ShowMeTakenmate")) {
                    ff.setShowMeTakenmate(objResponse2.getBoolean("ShowMeTakenmate"));
                }

                if (objResponse2.has("campaign") && !objResponse2.isNull("campaign")) {
                    ff.setCampaign(objResponse2.getBoolean("campaign"));
                }

                if (objResponse2.has("VouchNotification") && !objResponse2.isNull("VouchNotification")) {
                    ff.setVouchNotification(objResponse2.getBoolean("VouchNotification"));
                }

                if (isStorePref) {
                    AppPrefs.saveSettings(ff);
                }
            }

            // Charity entries are objects or bare ids, as in parseUserList. When a charity has
            // status true, its name becomes the user's nickname; with several such charities, the
            // last one in the array wins.
            if (objResponse.has("charity") && !objResponse.isNull("charity")) {
                ArrayList<SessionInfo> charityInfoList = new ArrayList<>();
                JSONArray objArrCnarity = objResponse.getJSONArray("charity");
                for (int j = 0; j < objArrCnarity.length(); j++) {
                    SessionInfo request = new SessionInfo();
                    if (objArrCnarity.get(j).toString().contains("name")) {
                        JSONObject charityObj = objArrCnarity.getJSONObject(j);

                        if (charityObj.has("_id") && !charityObj.isNull("_id")) {
                            request.setId(charityObj.get("_id").toString());
                        }

                        if (charityObj.has("logo") && !charityObj.isNull("logo")) {
                            request.setUser(charityObj.get("logo").toString());
                        }

                        if (charityObj.has("name") && !charityObj.isNull("name")) {
                            request.setName(charityObj.get("name").toString());
                        }

                        if (charityObj.has("status") && !charityObj.isNull("status")) {
                            request.setRemembered(charityObj.getBoolean("status"));
                            if (charityObj.getBoolean("status")) {
                                user.setNickname(request.getName());
                            }
                        }
                    } else {
                        request.setId(objArrCnarity.get(j).toString());
                    }
                    charityInfoList.add(request);
                }
                user.setCharities(charityInfoList);
            }

            if (objResponse.has("referralAppFBId") && !objResponse.isNull("referralAppFBId")) {
                user.setReferralAppFbId(objResponse.get("referralAppFBId").toString());
            }

            if (objResponse.has("mobileNumber") && !objResponse.isNull("mobileNumber")) {
                user.setMobileNumber(objResponse.get("mobileNumber").toString());
            }

            // otpRequired is an integer flag. Exactly 1 means OTP verification is pending, and any
            // other number, such as 0 or 2, means it is not.
            if (objResponse.has("otpRequired") && !objResponse.isNull("otpRequired")) {
                user.setOtpVerificationPending(objResponse.getInt("otpRequired") == 1 ? true : false);
            }

            // emailRegRequired is stored as emailUnverified, and isNewUser below is stored as
            // socialConnectRequired.
            if (objResponse.has("emailRegRequired") && !objResponse.isNull("emailRegRequired")) {
                user.setEmailUnverified(objResponse.getBoolean("emailRegRequired"));
            }

            if (objResponse.has("isNewUser") && !objResponse.isNull("isNewUser")) {
                user.setSocialConnectRequired(objResponse.getBoolean("isNewUser"));
            }

            if (objResponse.has("appInfoApproved") && !objResponse.isNull("appInfoApproved")) {
                user.setAppInfoApproved(objResponse.get("appInfoApproved").toString());
            }


            // promoCode is copied only when present. With a reused stored user, an earlier code
            // stays when the response omits it.
            if (objResponse.has("promoCode") && !objResponse.isNull("promoCode")) {
                user.setPromoCode(objResponse.get("promoCode").toString());
            }
            // The menus and the login screen offer PromoterActivity while this is empty.
            user.setPromoterId(user.getPromoCode() != null ? user.getPromoCode() : "");

            // Top-level userpics replace the user's pictures list. The appFBInfo userpics went to
            // the ItemDetails instead.
            if (objResponse.has("userpics") && !objResponse.isNull("userpics")) {
                ArrayList<String> list = new ArrayList<>();
                JSONArray userpics = objResponse.getJSONArray("userpics");
                for (int i = 0; i < userpics.length(); i++) {
                    list.add(userpics.get(i).toString());
                }
                user.setPictures(list);
            }

            if (objResponse.has("gender") && !objResponse.isNull("gender")) {
                user.setGender(objResponse.get("gender").toString());
            }

            // A top-level age replaces the appFBInfo age, and a blank value becomes "0".
            if (objResponse.has("age") && !objResponse.isNull("age")) {
                if (objResponse.isNull("age") || objResponse.getString("age").toString().trim().equals("")) {
                    user.setAge("0");
                } else {
                    user.setAge(objResponse.getString("age").toString());
                }
            }

            if (objResponse.has("appInfoApprovedDate") && !objResponse.isNull("appInfoApprovedDate")) {
                user.setAppInfoApprovedDate(objResponse.get("appInfoApprovedDate").toString());
            }

            if (objResponse.has("fullName") && !objResponse.isNull("fullName")) {
                user.setName(objResponse.get("fullName").toString());
            }

            if (objResponse.has("promoterCreated") && !objResponse.isNull("promoterCreated")) {
                user.setPromoterCreated(objResponse.get("promoterCreated").toString());
            }

            if (objResponse.has("updated") && !objResponse.isNull("updated")) {
                user.setUpdated(objResponse.get("updated").toString());
            }

            if (objResponse.has("created") && !objResponse.isNull("created")) {
                user.setCreated(objResponse.get("created").toString());
            }

            if (objResponse.has("signedRequest") && !objResponse.isNull("signedRequest")) {
                user.setSignedRequest(objResponse.get("signedRequest").toString());
            }

            // A missing cityState becomes an empty string, never the stored value.
            if (objResponse.has("cityState") && !objResponse.isNull("cityState")) {
                user.setCityState(objResponse.get("cityState").toString());
            } else {
                user.setCityState("");
            }

            if (objResponse.has("appFBToken") && !objResponse.isNull("appFBToken")) {
                user.setFbToken(objResponse.get("appFBToken").toString());
            }

            // appFBId replaces the userId that was set from _id earlier.
            if (objResponse.has("appFBId") && !objResponse.isNull("appFBId")) {
                user.setUserId(objResponse.get("appFBId").toString());
            }

            // vouchCount defaults to 0 when missing or null.
            if (objResponse.has("vouchCount") && !objResponse.isNull("vouchCount")) {
                user.setVouchCount(objResponse.getInt("vouchCount"));
            } else {
                user.setVouchCount(0);
            }

            if (objResponse.has("isVouched") && !objResponse.isNull("isVouched")) {
                user.setVouched(objResponse.getBoolean("isVouched"));
            }

            if (objResponse.has("shareProfileLink") && !objResponse.isNull("shareProfileLink")) {
                user.setProfileUrl(objResponse.getString("shareProfileLink"));
            }


            // The dial code is stored without its plus sign, so "+44" is saved as "44" under
            // preff_country_code. It is saved only when non-blank.
            if (isStorePref) {
                if (objResponse.has("dialCode") && !objResponse.isNull("dialCode") && !TextUtils.isEmpty(objResponse.getString("dialCode").trim()))
                    AppPrefs.saveString("preff_country_code",
                            objResponse.getString("dialCode").replace("+", ""));
            }
            // headers sits beside responseData in the outer response. The session token is saved
            // to AppPrefs and put on the user whether or not isStorePref is set.
            if (responseObject.has("headers") && !responseObject.isNull("headers")) {
                JSONObject objHeader = responseObject.getJSONObject("headers");
                if (objHeader.has("session-token") && !objHeader.isNull("session-token")) {
                    AppPrefs.saveString("shared_session_token", objHeader.getString("session-token"));
                    user.setAuthToken(objHeader.getString("session-token"));
                }
            }

            // accessContact drives setShowSchool, which defaults to false when the key is missing
            // or null.
            if (objResponse.has("accessContact") && !objResponse.isNull("accessContact")) {
                socialPf.setShowSchool(objResponse.getBoolean("accessContact"));
            } else {
                socialPf.setShowSchool(false);
            }

            // Sponsor cards use parseBusinessList and the vouch menu uses parseVouchMenu. Both
            // catch their own errors and return what they parsed.
            if (objResponse.has("sponsorsList") && !objResponse.isNull("sponsorsList")) {
                JSONArray objArrSponsors = objResponse.getJSONArray("sponsorsList");
                user.setSponsorCards(parseBusinessList(objArrSponsors));
            }

            if (objResponse.has("vouchMenu") && !objResponse.isNull("vouchMenu")) {
                JSONArray objArrVouchMenu = objResponse.getJSONArray("vouchMenu");
                user.setSponsorVouches(parseVouchMenu(objArrVouchMenu));
            }

            // Each network block follows one pattern. Its presence sets a linked or show flag on
            // socialPf, isPrivate sets that network's privacy slot, and a dedicated parser fills
            // the user's profile object. The privacy slots written here are the ones parseSettings
            // toggles from privateNetworkArr; for example, appLIInfo's isPrivate goes to
            // showFollowing.
            if (objResponse.has("appLIInfo") && !objResponse.isNull("appLIInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("appLIInfo");

                socialPf.setShowNickname(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialPf.setShowFollowing(objFBInfo.getInt("isPrivate") != 0);
                }

                user.setLinkedInProfile(ResponseParser.parseLinkedIn(objFBInfo));
            }

            // parseTinder starts from the profile on the stored user, so this block mixes new
            // values with ones saved earlier.
            if (objResponse.has("appTinderInfo") && !objResponse.isNull("appTinderInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("appTinderInfo");

                socialPf.setShowLocation(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialPf.setTinderPrivate(objFBInfo.getInt("isPrivate") != 0);
                }
                user.setUserProfile(ResponseParser.parseTinder(objFBInfo));
            }

            if (objResponse.has("appGoogleInfo") && !objResponse.isNull("appGoogleInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("appGoogleInfo");

                socialPf.setGoogleConnected(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialPf.setGooglePrivate(objFBInfo.getInt("isPrivate") != 0);
                }

                user.setGoogleInfo(ResponseParser.parseGoogle(objFBInfo));
            }

            if (objResponse.has("appIGInfo") && !objResponse.isNull("appIGInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("appIGInfo");

                socialPf.setShowOnline(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialPf.setShowFollowers(objFBInfo.getInt("isPrivate") != 0);
                }

                user.setInstagramProfile(ResponseParser.parseInstagram(objFBInfo));
            }

            if (objResponse.has("amazonInfo") && !objResponse.isNull("amazonInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("amazonInfo");

                socialPf.setAmazonLinked(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialPf.setAmazonPrivate(objFBInfo.getInt("isPrivate") != 0);
                }

                user.setAmazonAccount(ResponseParser.parseAmazon(objFBInfo));
            }

            if (objResponse.has("coinbaseInfo") && !objResponse.isNull("coinbaseInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("coinbaseInfo");

                socialPf.setCoinbaseLinked(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialPf.setCoinbasePrivate(objFBInfo.getInt("isPrivate") != 0);
                }

                user.setCoinbaseAccount(ResponseParser.parseCoinbase(objFBInfo));
            }

            if (objResponse.has("yahooInfo") && !objResponse.isNull("yahooInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("yahooInfo");

                socialPf.setShowWebsite(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialPf.setShowRank(objFBInfo.getInt("isPrivate") != 0);
                }

                user.setOrderDetail(ResponseParser.parseYahoo(objFBInfo));
            }

            if (objResponse.has("redditInfo") && !objResponse.isNull("redditInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("redditInfo");

                socialPf.setRedditLinked(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialPf.setRedditPrivate(objFBInfo.getInt("isPrivate") != 0);
                }

                user.setRedditAccount(ResponseParser.parseReddit(objFBInfo));
            }

            if (objResponse.has("meetUpInfo") && !objResponse.isNull("meetUpInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("meetUpInfo");

                socialPf.setShowZip(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialPf.setShowFavorites(objFBInfo.getInt("isPrivate") != 0);
                }

                user.setMeetupProfile(ResponseParser.parseMeetup(objFBInfo));
            }

            if (objResponse.has("flickrInfo") && !objResponse.isNull("flickrInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("flickrInfo");

                socialPf.setShowAddress(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialPf.setFlickrPrivate(objFBInfo.getInt("isPrivate") != 0);
                }

                user.setFlickrProfile(ResponseParser.parseFlickr(objFBInfo));
            }

            if (objResponse.has("tumblrInfo") && !objResponse.isNull("tumblrInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("tumblrInfo");

                socialPf.setShowFriends(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialPf.setTumblrPrivate(objFBInfo.getInt("isPrivate") != 0);
                }

                user.setTumblrInfo(ResponseParser.parseTumblr(objFBInfo));
            }

            if (objResponse.has("spotifyInfo") && !objResponse.isNull("spotifyInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("spotifyInfo");

                socialPf.setSpotifyLinked(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialPf.setSpotifyPrivate(objFBInfo.getInt("isPrivate") != 0);
                }

                user.setSpotifyAccount(ResponseParser.parseSpotify(objFBInfo));
            }

            if (objResponse.has("pinterestInfo") && !objResponse.isNull("pinterestInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("pinterestInfo");

                socialPf.setShowPhone(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialPf.setPinterestPrivate(objFBInfo.getInt("isPrivate") != 0);
                }

                user.setPinterestInfo(ResponseParser.parsePinterest(objFBInfo));
            }

            if (objResponse.has("appTwitterInfo") && !objResponse.isNull("appTwitterInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("appTwitterInfo");

                socialPf.setTwitterLinked(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialPf.setTwitterPrivate(objFBInfo.getInt("isPrivate") != 0);
                }

                user.setTwitterProfile(ResponseParser.parseTwitter(objFBInfo));
            }

            // The flags are attached to the user only after every network block has run, so each
            // block above adds to the same SettingsFlags first.
            user.setSettingsFlags(socialPf);

            // With isStorePref, the freshly built flags are passed to AppPrefs.saveSocialSettings
            // without the stored values being read back first.
            if (isStorePref) {
                AppPrefs.saveSocialSettings(socialPf);
            }

            // commonThings is read only for a profile that is not being stored. In every other
            // case, the user's commonThings is set to null.
            if (!isStorePref) {
                if (objResponse.has("commonThings") && !objResponse.isNull("commonThings")) {
                    JSONObject objFBInfo = objResponse.getJSONObject("commonThings");

                    ConfigBundle configBundle = new ConfigBundle();

                    // The ConfigBundle reuses setters: education comes from parseEducation,
                    // cityState goes to version and location to name. Likes and works are read as
                    // they are for appFBInfo.
                    configBundle.setEducation(ResponseParser.parseEducation(objFBInfo));

                    if (objFBInfo.has("cityState") && !objFBInfo.isNull("cityState")) {
                        configBundle.setVersion(objFBInfo.get("cityState").toString());
                    }

                    if (objFBInfo.has("location") && !objFBInfo.isNull("location")) {
                        configBundle.setName(objFBInfo.get("location").toString());
                    }

                    // The likes in commonThings follow the same rules as in appFBInfo: only an
                    // array is read, and otherwise the list is null.
                    if (objFBInfo.has("likes") && !objFBInfo.isNull("likes")
                            && objFBInfo.get("likes") instanceof JSONArray) {
                        JSONArray objArrLikes = objFBInfo.getJSONArray("likes");

                        List<KeyValue> likesList = new ArrayList<>();

                        for (int i = 0; i < objArrLikes.length(); i++) {

                            JSONObject objLikes = objArrLikes.getJSONObject(i);

                            KeyValue like = new KeyValue();

                            if (objLikes.has("name") && !objLikes.isNull("name"))
                                like.setValue(objLikes.get("name").toString());

                            if (objLikes.has("id") && !objLikes.isNull("id"))
                                like.setId(objLikes.get("id").toString());

                            likesList.add(like);
                        }
                        configBundle.setLikes(likesList);
                    } else {
                        configBundle.setLikes(null);
                    }

                    // Only work entries with a non-null employer add a string. A work value that
                    // is not an array clears the list to null.
                    if (objFBInfo.has("work") && !objFBInfo.isNull("work")
                            && objFBInfo.get("work") instanceof JSONArray) {
                        JSONArray objArrWork = objFBInfo.getJSONArray("work");

                        List<String> workList = new ArrayList<>();

                        for (int i = 0; i < objArrWork.length(); i++) {

                            JSONObject objWork = objArrWork.getJSONObject(i);

                            if (objWork.has("employer") && !objWork.isNull("employer")) {
                                workList.add(objWork.get("employer").toString());
                            }
                        }

                        configBundle.setWorks(workList);
                    } else {
                        configBundle.setWorks((List<String>) null);
                    }

                    user.setCommonThings(configBundle);
                } else {
                    user.setCommonThings((ConfigBundle) null);
                }
            } else {
                user.setCommonThings((ConfigBundle) null);
            }
        }

        // The stored user is written once, at the very end, after the session token and every
        // nested field are set.
        if (isStorePref) {
            AppPrefs.saveUser(user);
        }

        return user;
    }

    /**
     * Returns the name of each entry in the education array. It returns null when the key is
     * missing or null, or when any exception occurs. An entry without a name adds an empty string,
     * so positions stay aligned with the JSON array.
     */
    public static List<String> parseEducation(JSONObject objResponse) {

        List<String> eductionList = new ArrayList<>();
        try {
            if (objResponse.has("education") && !objResponse.isNull("education")) {

                JSONArray objLikes = objResponse.getJSONArray("education");

                if (objLikes != null && objLikes.length() > 0) {
                    String strEducation = "";
                    JSONObject objValue;

                    for (int i = 0; i < objLikes.length(); i++) {
                        objValue = objLikes.getJSONObject(i);
                        strEducation = "";
                        if (objValue.has("name") && !objValue.isNull("name")) {
                            strEducation = objValue.get("name").toString();
                        }

                        eductionList.add(strEducation);
                    }
                }
            } else {
                // null, not an empty list, signals a missing education key. Callers such as
                // parseUser and parseTinder pass it straight to setters.
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        return eductionList;
    }

    /**
     * Builds an Article from a network info object, reusing its setters: profile_image goes to
     * body, firstName to author, lastName to summary, formattedName to category, headline to date
     * and numConnections to wordCount. A JSONException is printed, and the partly filled Article
     * is returned.
     */
    public static Article parseLinkedIn(JSONObject objFBInfo) {
        Article linkedIn = new Article();

        try {
            if (objFBInfo.has("liToken") && !objFBInfo.isNull("liToken")) {
                linkedIn.setToken(objFBInfo.getString("liToken"));
            }

            if (objFBInfo.has("token_expired") && !objFBInfo.isNull("token_expired")) {
                linkedIn.setTokenExpired(objFBInfo.getBoolean("token_expired"));
            }

            if (objFBInfo.has("profile_image") && !objFBInfo.isNull("profile_image")) {
                linkedIn.setBody(objFBInfo.getString("profile_image"));
            }
            if (objFBInfo.has("firstName") && !objFBInfo.isNull("firstName")) {
                linkedIn.setAuthor(objFBInfo.getString("firstName"));
            }

            if (objFBInfo.has("lastName") && !objFBInfo.isNull("lastName")) {
                linkedIn.setSummary(objFBInfo.getString("lastName"));
            }

            if (objFBInfo.has("formattedName") && !objFBInfo.isNull("formattedName")) {
                linkedIn.setCategory(objFBInfo.getString("formattedName"));
            }

            if (objFBInfo.has("headline") && !objFBInfo.isNull("headline")) {
                linkedIn.setDate(objFBInfo.getString("headline"));
            }

            if (objFBInfo.has("numConnections") && !objFBInfo.isNull("numConnections")) {
                linkedIn.setWordCount(objFBInfo.getInt("numConnections"));
            }

            // location may be an object with a name, or a plain value. getJSONObject throws for a
            // non-object, and the catch then stores the raw value as text. A missing or null
            // location is set to null.
            if (objFBInfo.has("location") && !objFBInfo.isNull("location")) {
                try {
                    if (objFBInfo.getJSONObject("location") instanceof JSONObject) {
                        JSONObject obj = objFBInfo.getJSONObject("location");

                        if (obj.has("name") && !obj.isNull("name")) {
                            linkedIn.setLocation(obj.get("name").toString());
                        }
                    } else {
                        linkedIn.setLocation(objFBInfo.get("location").toString());
                    }
                } catch (JSONException e) {
                    linkedIn.setLocation(objFBInfo.get("location").toString());
                }
            } else {
                linkedIn.setLocation(null);
            }

            // formated_positions comes in two shapes. An object holds a values array whose entries
            // carry company.name, startDate, title and isCurrent. An array holds flat entries with
            // formatedStartDate, formatedEndDate (stored as website), duration (stored as bio),
            // name and title. Any other type leaves sections unset, and a missing key sets them to
            // null.
            if (objFBInfo.has("formated_positions") && !objFBInfo.isNull("formated_positions")) {
                Object work = objFBInfo.get("formated_positions");
                if (work instanceof JSONObject) {
                    JSONObject objPositions = objFBInfo.getJSONObject("formated_positions");

                    if (objPositions.has("values") && !objPositions.isNull("values")) {
                        JSONArray objWorks = objPositions.getJSONArray("values");

                        // An empty values array leaves sections unset rather than setting an empty
                        // list.
                        if (objWorks.length() > 0) {
                            JSONObject obj;
                            List<ProfileInfo> works = new ArrayList<>();
                            for (int i = 0; i < objWorks.length(); i++) {
                                obj = objWorks.getJSONObject(i);
                                ProfileInfo work1 = new ProfileInfo();
                                if (obj.has("company") && !obj.isNull("company")) {
                                    JSONObject objCompanies = obj.getJSONObject("company");
                                    if (objCompanies.has("name") && !objCompanies.isNull("name")) {
                                        // company.name can be an array, in which case only the
                                        // first name is kept. An empty array leaves the company
                                        // name unset.
                                        if (objCompanies.get("name") instanceof JSONArray) {
                                            JSONArray objNames = objCompanies.getJSONArray("name");
                                            if (objNames.length() > 0) {
                                                work1.setCompanyName(objNames.get(0).toString());
                                            }
                                        } else {
                                            work1.setCompanyName(objCompanies.get("name").toString());
                                        }
                                    }
                                }
                                if (obj.has("startDate") && !obj.isNull("startDate")) {
                                    work1.setStartDate(obj.get("startDate").toString());
                                }
                                if (obj.has("title") && !obj.isNull("title")) {
                                    if (obj.get("title") instanceof JSONArray) {

                                        JSONArray objTitle = obj.getJSONArray("title");
                                        if (objTitle.length() > 0) {
                                            work1.setTitle(objTitle.get(0).toString());
                                        }
                                    } else {
                                        work1.setTitle(obj.get("title").toString());
                                    }
                                }
                                if (obj.has("isCurrent") && !obj.isNull("isCurrent")) {
                                    work1.setCurrent(obj.getBoolean("isCurrent"));
                                }
                                works.add(work1);
                            }
                            linkedIn.setSections(works);
                        }
                    }
                } else if (work instanceof JSONArray) {
                    JSONArray objPositions = objFBInfo.getJSONArray("formated_positions");
                    if (objPositions.length() > 0) {
                        JSONObject obj;
                        List<ProfileInfo> works = new ArrayList<>();
                        for (int i = 0; i < objPositions.length(); i++) {
                            ProfileInfo work1 = new ProfileInfo();
                            // Flat entries are cast to JSONObject, so a non-object entry makes the
                            // cast throw ClassCastException, which leaves the method.
                            obj = (JSONObject) objPositions.get(i);
                            if (obj.has("formatedStartDate") && !obj.isNull("formatedStartDate")) {
                                work1.setStartDate(obj.get("formatedStartDate").toString());
                            }
                            if (obj.has("formatedEndDate") && !obj.isNull("formatedEndDate")) {
                                work1.setWebsite(obj.get("formatedEndDate").toString());
                            }
                            if (obj.has("duration") && !obj.isNull("duration")) {
                                work1.setBio(obj.get("duration").toString());
                            }
                            if (obj.has("name") && !obj.isNull("name")) {
                                work1.setCompanyName(obj.get("name").toString());
                            }
                            if (obj.has("title") && !obj.isNull("title")) {
                                work1.setTitle(obj.get("title").toString());
                            }
                            works.add(work1);
                        }
                        linkedIn.setSections(works);
                    }
                }
            } else {
                linkedIn.setSections(null);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return linkedIn;
    }

    /**
     * Fills a UserProfile from a network info object, starting from the profile on the stored user
     * when there is one, so keys absent from the JSON keep the stored values. Setters are reused:
     * birth_date goes to bio, name to avatarUrl and gender to location. Tags come from
     * parseEducation and can become null.
     */
    public static UserProfile parseTinder(JSONObject objFBInfo) {
        User user = AppPrefs.getUser();
        UserProfile profile = new UserProfile();
        if (user.getUserProfile() != null) {
            profile = user.getUserProfile();
        }

        try {
            if (objFBInfo.has("tinderFBToken") && !objFBInfo.isNull("tinderFBToken")) {
                profile.setToken(objFBInfo.getString("tinderFBToken"));
            }
            if (objFBInfo.has("tinderFBId") && !objFBInfo.isNull("tinderFBId")) {
                profile.setFbId(objFBInfo.getString("tinderFBId"));
            }
            if (objFBInfo.has("birth_date") && !objFBInfo.isNull("birth_date")) {
                profile.setBio(objFBInfo.getString("birth_date"));
            }
            if (objFBInfo.has("name") && !objFBInfo.isNull("name")) {
                profile.setAvatarUrl(objFBInfo.getString("name"));
            }
            if (objFBInfo.has("gender") && !objFBInfo.isNull("gender")) {
                profile.setLocation(objFBInfo.getString("gender"));
            }

            profile.setTags(parseEducation(objFBInfo));

            if (objFBInfo.has("token_expired") && !objFBInfo.isNull("token_expired")) {
                profile.setTokenExpired(objFBInfo.getBoolean("token_expired"));
            }
            if (objFBInfo.has("profile_pic") && !objFBInfo.isNull("profile_pic")) {
                profile.setImageUrl(objFBInfo.getString("profile_pic"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profile;
    }

    /**
     * Returns a List<ShopItem> when responseData has vouchMenu, otherwise an Integer from count,
     * otherwise null; a JSONException also yields null. Callers must check the runtime type, and
     * vouchMenu takes priority when both keys exist.
     */
    public static Object parseVouchMenuOrCount(final JSONObject responseObject) {

        JSONArray objArrVouchMenu;
        try {
            if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
                JSONObject objResponse = responseObject.getJSONObject("responseData");
                if (objResponse.has("vouchMenu") && !objResponse.isNull("vouchMenu")) {
                    objArrVouchMenu = objResponse.getJSONArray("vouchMenu");
                    return parseVouchMenu(objArrVouchMenu);
                } else if (objResponse.has("count") && !objResponse.isNull("count")) {
                    int count = objResponse.getInt("count");
                    return count;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Builds one ShopItem per array element. The unit starts as AppConstants.defaultVouchType and
     * is replaced by type when given. fullName overrides name and address overrides hometown,
     * because they are written later. A JSONException stops the loop and returns the items built
     * so far, so a bad third element yields a list of two.
     */
    public static List<ShopItem> parseVouchMenu(JSONArray objArr) {
        List<ShopItem> vouchMenu = new ArrayList<>();
        try {
            for (int i = 0; i < objArr.length(); i++) {
                ShopItem menu = new ShopItem();
                JSONObject obj = objArr.getJSONObject(i);

                menu.setUnit(AppConstants.defaultVouchType);

                if (obj.has("appFBId") && !obj.isNull("appFBId")) {
                    menu.setSubtitle(obj.get("appFBId").toString());
                }

                if (obj.has("name") && !obj.isNull("name")) {
                    menu.setName(obj.get("name").toString());
                }

                if (obj.has("fullName") && !obj.isNull("fullName")) {
                    menu.setName(obj.get("fullName").toString());
                }

                if (obj.has("hometown") && !obj.isNull("hometown")) {
                    menu.setCity(obj.get("hometown").toString());
                }

                if (obj.has("address") && !obj.isNull("address")) {
                    menu.setCity(obj.getString("address"));
                }

                if (obj.has("isVouched") && !obj.isNull("isVouched")) {
                    menu.setSelected(obj.getBoolean("isVouched"));
                }

                if (obj.has("logo") && !obj.isNull("logo")) {
                    menu.setLogoUrl(obj.getString("logo"));
                }

                if (obj.has("type") && !obj.isNull("type")) {
                    menu.setUnit(obj.getString("type"));
                }

                if (obj.has("apidata") && !obj.isNull("apidata")) {
                    // apidata must be an object, and it is stored unparsed.
                    menu.setRaw(obj.getJSONObject("apidata"));
                }

                vouchMenu.add(menu);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vouchMenu;
    }

    /**
     * Parses each array element with parseBusiness. A non-object element throws, which ends the
     * loop, and the businesses already parsed are returned.
     */
    public static List<AccountInfo> parseBusinessList(JSONArray objArr) {
        List<AccountInfo> vouchMenu = new ArrayList<>();
        try {
            for (int i = 0; i < objArr.length(); i++) {

                JSONObject obj = objArr.getJSONObject(i);
                vouchMenu.add(parseBusiness(obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vouchMenu;
    }

    /**
     * Maps an employee or owner object to a UserRecord using the same rules as parseUserList
     * entries: a blank age becomes "0", a non-empty crimeInfo sets premium, and vouchCount falls
     * back to "0". A JSONException is printed, and the partly filled record is returned.
     */
    public static UserRecord parseEmployee(JSONObject obj) {

        UserRecord user = new UserRecord();
        try {
            if (obj.has("relationStatus") && !obj.isNull("relationStatus")) {
                user.setRelationshipStatus(obj.get("relationStatus").toString());
            }

            if (obj.has("appFBId") && !obj.isNull("appFBId")) {
                user.setCountry(obj.get("appFBId").toString());
            }

            if (obj.has("fullName") && !obj.isNull("fullName")) {
                user.setName(obj.get("fullName").toString());
            }
            if (obj.has("cityState") && !obj.isNull("cityState")) {
                user.setCityState(obj.get("cityState").toString());
            }
            if (obj.has("email") && !obj.isNull("email")) {
                user.setEmail(obj.get("email").toString());
            }
            if (obj.has("age")) {
                if (obj.isNull("age") || obj.getString("age").trim().equals("")) {
                    user.setAge("0");
                } else {
                    user.setAge(obj.getString("age"));
                }
            }
            if (obj.has("isMinor") && !obj.isNull("isMinor")) {
                user.setMinor(obj.getBoolean("isMinor"));
            }
            if (obj.has("gender") && !obj.isNull("gender")) {
                user.setGender(obj.getString("gender"));
            }
            if (obj.has("crimeInfo") && !obj.isNull("crimeInfo")) {
                JSONObject arrCrimes = obj.getJSONObject("crimeInfo");
                if (arrCrimes.length() > 0) {
                    user.setPremium(true);
                } else {
                    user.setPremium(false);
                }

            } else {
                user.setPremium(false);
            }
            if (obj.has("settings") && !obj.isNull("settings")) {
                JSONObject jsonObject = obj.getJSONObject("settings");
                user.setShowMeTakenmate(false);
                if (jsonObject.has("ShowMeTakenmate")) {
                    user.setShowMeTakenmate(jsonObject.getBoolean("ShowMeTakenmate"));
                }
            }
            if (obj.has("appScore") && !obj.isNull("appScore")) {
                user.setAppScore(obj.getInt("appScore"));
            } else {
                user.setAppScore(0);
            }

            if (obj.has("vouchCount") && !obj.isNull("vouchCount")) {
                user.setScore(obj.get("vouchCount").toString());
            } else {
                user.setScore("0");
            }

            if (obj.has("profileColor") && !obj.isNull("profileColor")) {
                user.setBorderColor(obj.get("profileColor").toString());
            }

            if (obj.has("isVouched")) {
                user.setSubscribed(obj.getBoolean("isVouched"));
            }

            // iVouchedFlag is written after isVouched, so when both keys are present, iVouchedFlag
            // decides subscribed.
            if (obj.has("iVouchedFlag")) {
                user.setSubscribed(obj.getBoolean("iVouchedFlag"));
            }

            JSONArray objArrVouchMenu;
            if (obj.has("vouchMenu") && !obj.isNull("vouchMenu")) {
                objArrVouchMenu = obj.getJSONArray("vouchMenu");
                user.setItems(parseVouchMenu(objArrVouchMenu));
            }

            user.setHasCrimeInfo(false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Maps a business object to AccountInfo using setters with unrelated names: totalOwner goes to
     * age, totalEmployee to score, legit_id to bio, name to firstName, category to address, logo
     * to status, description to city, contactNumber to zip, primaryEmail to phone, primaryWebsite
     * to email, address to website and vouchCount to lastName. Errors are printed, and the partial
     * account is returned.
     */
    public static AccountInfo parseBusiness(JSONObject objResult) {


        AccountInfo account = new AccountInfo();

        try {
            if (objResult.has("totalOwner") && !objResult.isNull("totalOwner")) {
                account.setAge(objResult.getInt("totalOwner"));
            }

            if (objResult.has("totalEmployee") && !objResult.isNull("totalEmployee")) {
                account.setScore(objResult.getInt("totalEmployee"));
            }

            // The counts gate the nested lists. employeesInfo is read only when totalEmployee is
            // above 0, and only its first element becomes the owner, through parseEmployee. With
            // totalEmployee 0, the list is ignored even when sent.
            if (account.getScore() > 0) {
                if (objResult.has("employeesInfo") && !objResult.isNull("employeesInfo")) {
                    JSONArray arrayEmployees = objResult.getJSONArray("employeesInfo");
                    if (arrayEmployees.length() > 0) {
                        account.setOwner(parseEmployee(arrayEmployees.getJSONObject(0)));
                    }
                }
            }

            // ownersInfo is read the same way but gated on totalOwner, and its first element
            // becomes the partner.
            if (account.getAge() > 0) {
                if (objResult.has("ownersInfo") && !objResult.isNull("ownersInfo")) {
                    JSONArray arrayEmployees = objResult.getJSONArray("ownersInfo");
                    if (arrayEmployees.length() > 0) {
                        account.setPartner(parseEmployee(arrayEmployees.getJSONObject(0)));
                    }
                }
            }


            if (objResult.has("legit_id") && !objResult.isNull("legit_id")) {
                account.setBio(objResult.get("legit_id").toString());
            }

            if (objResult.has("appFBId") && !objResult.isNull("appFBId")) {
                account.setUserId(objResult.get("appFBId").toString());
            }

            if (objResult.has("name") && !objResult.isNull("name")) {
                account.setFirstName(objResult.get("name").toString());
            }
            if (objResult.has("category") && !objResult.isNull("category")) {
                account.setAddress(objResult.get("category").toString());
            }

            if (objResult.has("logo") && !objResult.isNull("logo")) {
                account.setStatus(objResult.getString("logo"));
            }
            if (objResult.has("cover") && !objResult.isNull("cover")) {
                account.setCover(objResult.getString("cover"));
            }
            if (objResult.has("description") && !objResult.isNull("description")) {
                account.setCity(objResult.getString("description"));
            }
            if (objResult.has("contactNumber") && !objResult.isNull("contactNumber")) {
                account.setZip(objResult.getString("contactNumber"));
            }
            if (objResult.has("shareProfileLink") && !objResult.isNull("shareProfileLink")) {
                account.setShareLink(objResult.getString("shareProfileLink"));
            }
            if (objResult.has("primaryEmail") && !objResult.isNull("primaryEmail")) {
                account.setPhone(objResult.getString("primaryEmail"));
            }
            if (objResult.has("primaryWebsite") && !objResult.isNull("primaryWebsite")) {
                account.setEmail(objResult.getString("primaryWebsite"));
            }
            if (objResult.has("address") && !objResult.isNull("address")) {
                account.setWebsite(objResult.getString("address"));
            }


            // vouchCount is kept as text, with "0" when the key is missing or null.
            if (objResult.has("vouchCount") && !objResult.isNull("vouchCount")) {
                account.setLastName(objResult.get("vouchCount").toString());
            } else {
                account.setLastName("0");
            }

            if (objResult.has("isVouched") && !objResult.isNull("isVouched")) {
                account.setActive(objResult.getBoolean("isVouched"));
            }

            // vouchUserList keeps only the appFBId of each voter. Entries without one are skipped,
            // so tags can be shorter than the array.
            if (objResult.has("vouchUserList") && !objResult.isNull("vouchUserList")) {
                JSONArray arrayUserList = objResult.getJSONArray("vouchUserList");
                JSONObject user;
                List<String> list = new ArrayList<>();
                String appFBId;
                for (int i = 0; i < arrayUserList.length(); i++) {
                    user = arrayUserList.getJSONObject(i);
                    appFBId = "";
                    if (user.has("appFBId") && !user.isNull("appFBId")) {
                        appFBId = user.get("appFBId").toString();
                        list.add(appFBId);
                    }
                }

                account.setTags(list);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return account;
    }

    /**
     * Refreshes the stored user and social flags from an app settings response and saves both.
     * Unlike parseUser, it starts from AppPrefs.getSocialSettings, so flags not touched here keep
     * their stored values.
     */
    public static User parseAppSettingsUser(final JSONObject responseObject) throws JSONException {
        User user = AppPrefs.getUser();

        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("appScore") && !objResponse.isNull("appScore")) {
                user.setAppScore(objResponse.getInt("appScore"));
            }

            SettingsFlags socialConfig = AppPrefs.getSocialSettings();

            // Unlike parseUser, this method saves the networks list without checking any flag.
            if (objResponse.has("networks") && !objResponse.isNull("networks")) {
                ArrayList<String> networks = new ArrayList<>();
                JSONArray objWorks = objResponse.getJSONArray("networks");
                for (int i = 0; i < objWorks.length(); i++) {
                    networks.add(objWorks.get(i).toString());
                }
                NetworkPrefs.saveConnectedNetworks(networks);
            }

            if (objResponse.has("appTinderInfo") && !objResponse.isNull("appTinderInfo")) {
                JSONObject objFBInfo = objResponse.getJSONObject("appTinderInfo");

                socialConfig.setShowLocation(true);

                if (objFBInfo.has("isPrivate") && !objFBInfo.isNull("isPrivate")) {
                    socialConfig.setTinderPrivate(objFBInfo.getInt("isPrivate") != 0);
                }
                // parseTinder loads the stored user on its own to get its starting profile.
                user.setUserProfile(parseTinder(objFBInfo));
            } else {
                // showLocation is cleared when appTinderInfo is absent, while the tinder privacy
                // flag is left as stored.
                socialConfig.setShowLocation(false);
            }

            AppPrefs.saveSocialSettings(socialConfig);
        }

        // The user is saved even when responseData is missing or null, in which case it is written
        // back unchanged.
        AppPrefs.saveUser(user);
        return user;
    }

    /**
     * Builds a Request2 from a network info object, taking profile fields from formated_profile.
     * The pin, board and suggested lists are first set to null, so each stays null unless its key
     * holds a non-empty array. An empty array or a non-array value keeps null rather than giving
     * an empty list.
     */
    public static Request2 parsePinterest(JSONObject objValue) {
        Request2 profile = new Request2();

        try {
            if (objValue.has("formated_profile") && !objValue.isNull("formated_profile")) {
                JSONObject objProfile = objValue.getJSONObject("formated_profile");
                if (objProfile.has("username") && !objProfile.isNull("username")) {
                    profile.setUsername(objProfile.getString("username"));
                }
                if (objProfile.has("bio") && !objProfile.isNull("bio")) {
                    profile.setBio(objProfile.getString("bio"));
                }
                if (objProfile.has("full_name") && !objProfile.isNull("full_name")) {
                    profile.setFullName(objProfile.getString("full_name"));
                }
                if (objProfile.has("image") && !objProfile.isNull("image")) {
                    profile.setImage(objProfile.getString("image"));
                }
                if (objProfile.has("pins") && !objProfile.isNull("pins")) {
                    profile.setPinCount(objProfile.getInt("pins"));
                }
                if (objProfile.has("following") && !objProfile.isNull("following")) {
                    profile.setFollowingCount(objProfile.getInt("following"));
                }
                if (objProfile.has("followers") && !objProfile.isNull("followers")) {
                    profile.setFollowersCount(objProfile.getInt("followers"));
                }
                if (objProfile.has("boards") && !objProfile.isNull("boards")) {
                    profile.setBoardCount(objProfile.getInt("boards"));
                }
            }
            profile.setPinList(null);
            if (objValue.has("formated_pins") && !objValue.isNull("formated_pins")) {
                Object json = objValue.get("formated_pins");
                if (json instanceof JSONArray) {
                    JSONArray objArrLocation = (JSONArray) json;
                    if (objArrLocation.length() > 0) {
                        JSONObject obj;
                        List<TokenPair> pins = new ArrayList<>();
                        TokenPair pin;
                        for (int i = 0; i < objArrLocation.length(); i++) {
                            // Each element is cast to JSONObject, so a non-object element makes
                            // the cast throw ClassCastException, which leaves the method.
                            obj = (JSONObject) objArrLocation.get(i);
                            pin = new TokenPair();
                            if (obj.has("image") && !obj.isNull("image")) {
                                pin.setImage(obj.getString("image"));
                            }
                            if (obj.has("note") && !obj.isNull("note")) {
                                pin.setText(obj.getString("note"));
                            }
                            pins.add(pin);
                        }
                        profile.setPinList(pins);
                    }
                }
            }
            profile.setBoardList(null);
            if (objValue.has("formated_boards") && !objValue.isNull("formated_boards")) {
                Object json = objValue.get("formated_boards");
                if (json instanceof JSONArray) {
                    JSONArray objArrLocation = (JSONArray) json;
                    if (objArrLocation.length() > 0) {
                        JSONObject obj;
                        List<TokenPair> pins = new ArrayList<>();
                        TokenPair pin;
                        for (int i = 0; i < objArrLocation.length(); i++) {
                            obj = (JSONObject) objArrLocation.get(i);
                            pin = new TokenPair();
                            if (obj.has("image") && !obj.isNull("image")) {
                                pin.setImage(obj.getString("image"));
                            }
                            // Boards reuse TokenPair with the board name as the text. Pins above
                            // take their text from note instead.
                            if (obj.has("name") && !obj.isNull("name")) {
                                pin.setText(obj.getString("name"));
                            }
                            pins.add(pin);
                        }
                        profile.setBoardList(pins);
                    }
                }
            }
            profile.setSuggestedList(null);
            if (objValue.has("formated_suggested") && !objValue.isNull("formated_suggested")) {
                Object json = objValue.get("formated_suggested");
                if (json instanceof JSONArray) {
                    JSONArray objArrLocation = (JSONArray) json;
                    if (objArrLocation.length() > 0) {
                        JSONObject obj;
                        List<String> pins = new ArrayList<>();
                        // Suggestions without a name are skipped, so the list can be shorter than
                        // the array.
                        for (int i = 0; i < objArrLocation.length(); i++) {
                            obj = (JSONObject) objArrLocation.get(i);
                            if (obj.has("name") && !obj.isNull("name")) {
                                pins.add(obj.getString("name"));
                            }
                        }
                        profile.setSuggestedList(pins);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profile;
    }

    /**
     * Builds an ItemGroup from a network info object: blogs with their posts as notes, liked
     * posts, and followed blogs. Each post keeps at most the first image_permalink entry as media.
     * A JSONException is printed, and the partly built group is returned.
     */
    public static ItemGroup parseTumblr(JSONObject objValue) {

        ItemGroup tumblr = new ItemGroup();

        try {

            if (objValue.has("formattedBlogInfo") && !objValue.isNull("formattedBlogInfo")) {
                // Notes are set only when formattedBlogInfo is an array. An empty array still sets
                // an empty list.
                if (objValue.get("formattedBlogInfo") instanceof JSONArray) {
                    JSONArray objArrBlogInfo = objValue.getJSONArray("formattedBlogInfo");

                    JSONObject obj;
                    Section section;
                    List<Section> sections = new ArrayList<>();
                    if (objArrBlogInfo != null && objArrBlogInfo.length() > 0) {
                        for (int i = 0; i < objArrBlogInfo.length(); i++) {
                            section = new Section();
                            obj = objArrBlogInfo.getJSONObject(i);
                            if (obj.has("name") && !obj.isNull("name")) {
                                section.setSummary(obj.getString("name"));
                            }

                            if (obj.has("title") && !obj.isNull("title")) {
                                section.setTitle(obj.getString("title"));
                            }
                            if (obj.has("avatar") && !obj.isNull("avatar")) {
                                section.setAvatar(obj.getString("avatar"));
                            }

                            if (obj.has("formattedBlogPosts") && !obj.isNull("formattedBlogPosts")) {
                                JSONArray objArrBlogPosts = obj.getJSONArray("formattedBlogPosts");

                                if (objArrBlogPosts != null && objArrBlogPosts.length() > 0) {
                                    List<MediaSubgroup> posts = new ArrayList<>();
                                    for (int j = 0; j < objArrBlogPosts.length(); j++) {
                                        MediaSubgroup item = new MediaSubgroup();
                                        JSONObject objBlogPost = objArrBlogPosts.getJSONObject(j);
                                        if (objBlogPost.has("date") && !objBlogPost.isNull("date")) {
                                            item.setDate(objBlogPost.getString("date"));
                                        }
                                        if (objBlogPost.has("post_url") && !objBlogPost.isNull("post_url")) {
                                            item.setPostUrl(objBlogPost.getString("post_url"));
                                        }

                                        if (objBlogPost.has("summary") && !objBlogPost.isNull("summary")) {
                                            item.setInfo(objBlogPost.getString("summary"));
                                        }

                                        List<NetworkMediaModel> mediaList = new ArrayList<>();

                                        // Only the first image_permalink entry becomes media. An
                                        // empty or missing array still sets an empty media list,
                                        // never null.
                                        if (objBlogPost.has("image_permalink") && !objBlogPost.isNull("image_permalink")) {
                                            JSONArray objArrPermalink = objBlogPost.getJSONArray("image_permalink");
                                            if (objArrPermalink.length() > 0) {
                                                JSONObject jsonMedia = objArrPermalink.getJSONObject(0);
                                                NetworkMediaModel media = new NetworkMediaModel();
                                                if (jsonMedia.has("type") && !jsonMedia.isNull("type")) {
                                                    media.setType(jsonMedia.get("type").toString());
                                                }
                                                if (jsonMedia.has("imgUrl") && !jsonMedia.isNull("imgUrl")) {
                                                    media.setUrl(jsonMedia.get("imgUrl").toString());
                                                }
                                                if (jsonMedia.has("thumbnail_url") && !jsonMedia.isNull("thumbnail_url")) {
                                                    media.setThumbnailUrl(jsonMedia.get("thumbnail_url").toString());
                                                }
                                                mediaList.add(media);
                                                item.setMedia(mediaList);
                                            } else {
                                                item.setMedia(mediaList);
                                            }
                                        } else {
                                            item.setMedia(mediaList);
                                        }

                                        if (objBlogPost.has("type") && !objBlogPost.isNull("type")) {
                                            item.setType(objBlogPost.getString("type"));
                                        }

                                        posts.add(item);
                                    }
                                    section.setPosts(posts);
                                }
                            }

                            sections.add(section);
                        }
                    }

                    tumblr.setNotes(sections);
                }
            }

            // Liked posts are set only for a non-empty array. Otherwise likedPosts keeps its
            // default.
            if (objValue.has("formattedlikes") && !objValue.isNull("formattedlikes")) {
                JSONArray objArrPosts = objValue.getJSONArray("formattedlikes");

                if (objArrPosts != null && objArrPosts.length() > 0) {
                    MediaGroup post;
                    JSONObject obj;
                    List<MediaGroup> posts = new ArrayList<>();
                    for (int i = 0; i < objArrPosts.length(); i++) {
                        post = new MediaGroup();
                        obj = objArrPosts.getJSONObject(i);

                        if (obj.has("date") && !obj.isNull("date")) {
                            post.setDate(obj.getString("date"));
                        }
                        if (obj.has("post_url") && !obj.isNull("post_url")) {
                            post.setPostUrl(obj.getString("post_url"));
                        }

                        if (obj.has("summary") && !obj.isNull("summary")) {
                            post.setInfo(obj.getString("summary"));
                        }

                        if (obj.has("caption") && !obj.isNull("caption")) {
                            post.setTitle(obj.getString("caption"));
                        }

                        if (obj.has("blog_name") && !obj.isNull("blog_name")) {
                            post.setBlogTitle(obj.getString("blog_name"));
                        }

                        if (obj.has("blog_avatar") && !obj.isNull("blog_avatar")) {
                            post.setBlogAvatar(obj.getString("blog_avatar"));
                        }

                        List<NetworkMediaModel> mediaList = new ArrayList<>();

                        // Liked posts handle media the same way as blog posts: at most one item
                        // from image_permalink, and an empty list otherwise.
                        if (obj.has("image_permalink") && !obj.isNull("image_permalink")) {
                            JSONArray objArrPermalink = obj.getJSONArray("image_permalink");

                            if (objArrPermalink.length() > 0) {
                                JSONObject jsonMedia = objArrPermalink.getJSONObject(0);
                                NetworkMediaModel media = new NetworkMediaModel();
                                if (jsonMedia.has("type") && !jsonMedia.isNull("type")) {
                                    media.setType(jsonMedia.get("type").toString());
                                }

                                if (jsonMedia.has("imgUrl") && !jsonMedia.isNull("imgUrl")) {
                                    media.setUrl(jsonMedia.get("imgUrl").toString());
                                }

                                if (jsonMedia.has("thumbnail_url") && !jsonMedia.isNull("thumbnail_url")) {
                                    media.setThumbnailUrl(jsonMedia.get("thumbnail_url").toString());
                                }

                                mediaList.add(media);
                                post.setMedia(mediaList);
                            } else {
                                post.setMedia(mediaList);
                            }
                        } else {
                            post.setMedia(mediaList);
                        }

                        if (obj.has("type") && !obj.isNull("type")) {
                            post.setType(obj.getString("type"));
                        }

                        posts.add(post);
                    }

                    tumblr.setLikedPosts(posts);
                }
            }

            // following must be an object whose blogs array lists the followed blogs. An empty
            // array leaves followingBlogs unset.
            if (objValue.has("following") && !objValue.isNull("following")) {
                JSONObject objFollowing = objValue.getJSONObject("following");
                if (objFollowing.has("blogs") && !objFollowing.isNull("blogs")) {
                    JSONArray objArrBlogs = objFollowing.getJSONArray("blogs");
                    if (objArrBlogs != null && objArrBlogs.length() > 0) {
                        List<KeyValueHint> blogs = new ArrayList<>();
                        for (int i = 0; i < objArrBlogs.length(); i++) {
                            JSONObject obj = objArrBlogs.getJSONObject(i);
                            KeyValueHint blog = new KeyValueHint();
                            if (obj.has("blog_avatar") && !obj.isNull("blog_avatar")) {
                                blog.setAvatar(obj.getString("blog_avatar"));
                            }
                            if (obj.has("name") && !obj.isNull("name")) {
                                blog.setName(obj.getString("name"));
                            }
                            if (obj.has("title") && !obj.isNull("title")) {
                                blog.setTitle(obj.getString("title"));
                            }
                            if (obj.has("description") && !obj.isNull("description")) {
                                blog.setDescription(obj.getString("description"));
                            }
                            if (obj.has("url") && !obj.isNull("url")) {
                                blog.setUrl(obj.getString("url"));
                            }
                            blogs.add(blog);
                        }
                        tumblr.setFollowingBlogs(blogs);
                    }
                }
            }

            if (objValue.has("token_expired") && !objValue.isNull("token_expired")) {
                tumblr.setTokenExpired(objValue.getBoolean("token_expired"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tumblr;
    }

    /**
     * Builds a Link from a network info object, with the image, displayName and token_expired
     * fields. A JSONException is printed, and the partial Link is returned.
     */
    public static Link parseGoogle(JSONObject objValue) {
        Link google = new Link();
        try {
            if (objValue.has("image") && !objValue.isNull("image")) {
                // An object image contributes only its url, and an object without url leaves the
                // image unset. A plain string image is used as it is.
                if(objValue.get("image") instanceof JSONObject){

                    JSONObject objImage = objValue.getJSONObject("image");
                    if(objImage.has("url") && !objImage.isNull("url")){
                        google.setImage(objImage.getString("url"));
                    }
                }
                else{
                    google.setImage(objValue.getString("image"));
                }
            }


            if (objValue.has("displayName") && !objValue.isNull("displayName")) {
                google.setDisplayName(objValue.getString("displayName"));
            }

            if (objValue.has("token_expired") && !objValue.isNull("token_expired")) {
                google.setTokenExpired(objValue.getBoolean("token_expired"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return google;
    }

    /**
     * Lists contacts from responseData.contacts, with the email as key and the name as title. Only
     * contacts with a non-null email are added, so a contact with only a name is dropped.
     */
    public static List<SelectableItem> parseContacts(final JSONObject responseObject) throws JSONException {
        List<SelectableItem> contacts = new ArrayList<>();

        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("contacts")) {
                JSONArray objArrContacts = objResponse.getJSONArray("contacts");

                for (int i = 0; i < objArrContacts.length(); i++) {
                    SelectableItem contact = new SelectableItem();
                    JSONObject obj = objArrContacts.getJSONObject(i);

                    if (obj.has("name") && !obj.isNull("name")) {
                        contact.setTitle(obj.getString("name"));
                    }
                    if (obj.has("email") && !obj.isNull("email")) {
                        contact.setKey(obj.getString("email"));
                        contacts.add(contact);
                    }

                }
            }

        }
        return contacts;
    }

    /**
     * Builds a Bundle2 from a network info object. The activity list is set from formattedPosts,
     * and it is empty when that key is missing, unless a JSONException ends the method first.
     */
    public static Bundle2 parseReddit(JSONObject objVlaue) {

        Bundle2 reddit = new Bundle2();
        try {
            if (objVlaue.has("name") && !objVlaue.isNull("name")) {
                reddit.setName(objVlaue.getString("name"));
            }
            if (objVlaue.has("icon_img") && !objVlaue.isNull("icon_img")) {
                reddit.setImageUrl(objVlaue.getString("icon_img"));
            }
            if (objVlaue.has("reddit_id") && !objVlaue.isNull("reddit_id")) {
                reddit.setRedditId(objVlaue.getString("reddit_id"));
            }
            if (objVlaue.has("over_18") && !objVlaue.isNull("over_18")) {
                reddit.setOver18(objVlaue.getBoolean("over_18"));
            }
            if (objVlaue.has("token_expired") && !objVlaue.isNull("token_expired")) {
                reddit.setTokenExpired(objVlaue.getBoolean("token_expired"));
            }
            List<ActivityItem> postList = new ArrayList<>();
            if (objVlaue.has("formattedPosts")) {
                JSONArray posts = objVlaue.getJSONArray("formattedPosts");
                JSONObject objValue;
                for (int i = 0; i < posts.length(); i++) {
                    ActivityItem item = new ActivityItem();
                    objValue = posts.getJSONObject(i);

                    if (objValue.has("title") && !objValue.isNull("title")) {
                        item.setTitle(objValue.getString("title"));
                    }
                    if (objValue.has("url") && !objValue.isNull("url")) {
                        item.setUrl(objValue.getString("url"));
                    }
                    if (objValue.has("subreddit") && !objValue.isNull("subreddit")) {
                        item.setSubreddit(objValue.getString("subreddit"));
                    }
                    if (objValue.has("author") && !objValue.isNull("author")) {
                        item.setAuthor(objValue.getString("author"));
                    }
                    if (objValue.has("name") && !objValue.isNull("name")) {
                        item.setName(objValue.getString("name"));
                    }
                    postList.add(item);
                }
            }
            reddit.setActivities(postList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return reddit;
    }

    /**
     * Builds an OrderDetail from formated_profile, reusing setters: image goes to buyer, birthdate
     * to address, homeAddress to note, workAddress to trackingNo, location to zip, phones to
     * status and gender to receiver. The composed display name is stored through setPhone.
     */
    public static OrderDetail parseYahoo(JSONObject objValue) {
        OrderDetail yahoo = new OrderDetail();
        try {

            if (objValue.has("formated_profile") && !objValue.isNull("formated_profile")) {
                JSONObject objProfile = objValue.getJSONObject("formated_profile");

                if (objProfile.has("nickname") && !objProfile.isNull("nickname")) {
                    yahoo.setNickname(objProfile.getString("nickname"));
                }

                if (objProfile.has("image") && !objProfile.isNull("image")) {
                    yahoo.setBuyer(objProfile.getString("image"));
                }

                if (objProfile.has("token_expired") && !objProfile.isNull("token_expired")) {
                    yahoo.setTokenExpired(objProfile.getBoolean("token_expired"));
                }

                if (objProfile.has("birthdate") && !objProfile.isNull("birthdate")) {
                    yahoo.setAddress(objProfile.getString("birthdate"));
                }

                if (objProfile.has("homeAddress") && !objProfile.isNull("homeAddress")) {
                    yahoo.setNote(objProfile.getString("homeAddress"));
                }

                if (objProfile.has("workAddress") && !objProfile.isNull("workAddress")) {
                    yahoo.setTrackingNo(objProfile.getString("workAddress"));
                }

                if (objProfile.has("location") && !objProfile.isNull("location")) {
                    yahoo.setZip(objProfile.getString("location"));
                }

                if (objProfile.has("phones") && !objProfile.isNull("phones")) {
                    yahoo.setStatus(objProfile.getString("phones"));
                }

                if (objProfile.has("gender") && !objProfile.isNull("gender")) {
                    yahoo.setReceiver(objProfile.getString("gender"));
                }

                if (objProfile.has("displayAge") && !objProfile.isNull("displayAge")) {
                    yahoo.setDisplayAge(objProfile.getInt("displayAge"));
                }

                // The name is giveName plus a space plus familyName, replaced entirely by fullname
                // when that exists. "Ann" and "Lee" give "Ann Lee", while giveName alone gives
                // "Ann " with a trailing space. If the result is empty, the nickname is used when
                // it is non-empty.
                String givenName = "";

                if (objProfile.has("giveName") && !objProfile.isNull("giveName")) {
                    givenName = objProfile.getString("giveName") + " ";
                }

                if (objProfile.has("familyName") && !objProfile.isNull("familyName")) {
                    givenName += objProfile.getString("familyName");
                }

                if (objProfile.has("fullname") && !objProfile.isNull("fullname")) {
                    givenName = objProfile.getString("fullname");
                }


                if (givenName.length() > 0) {
                    yahoo.setPhone(givenName);
                } else if (yahoo.getNickname() != null && yahoo.getNickname().length() > 0) {
                    yahoo.setPhone(yahoo.getNickname());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return yahoo;
    }

    /**
     * Builds a ScreenData from a network info object, reusing setters: fullName goes to subtitle,
     * displayName to description, city to header, country to caption and occupation to color.
     * Cards hold one TokenPair per formattedPhotos string, each with empty text, and they are set
     * unless a JSONException ends the method first.
     */
    public static ScreenData parseFlickr(JSONObject objValue) {
        ScreenData flickr = new ScreenData();
        try {
            if (objValue.has("_id") && !objValue.isNull("_id")) {
                flickr.setId(objValue.getString("_id"));
            }

            if (objValue.has("fullName") && !objValue.isNull("fullName")) {
                flickr.setSubtitle(objValue.getString("fullName"));
            }

            if (objValue.has("displayName") && !objValue.isNull("displayName")) {
                flickr.setDescription(objValue.getString("displayName"));
            }

            if (objValue.has("profile_description") && !objValue.isNull("profile_description")) {
                flickr.setProfileDescription(objValue.getString("profile_description"));
            }

            if (objValue.has("city") && !objValue.isNull("city")) {
                flickr.setHeader(objValue.getString("city"));
            }

            if (objValue.has("country") && !objValue.isNull("country")) {
                flickr.setCaption(objValue.getString("country"));
            }

            if (objValue.has("hometown") && !objValue.isNull("hometown")) {
                flickr.setHometown(objValue.getString("hometown"));
            }

            if (objValue.has("occupation") && !objValue.isNull("occupation")) {
                flickr.setColor(objValue.getString("occupation"));
            }

            if (objValue.has("profileImage") && !objValue.isNull("profileImage")) {
                flickr.setImageUrl(objValue.getString("profileImage"));
            }

            if (objValue.has("token_expired") && !objValue.isNull("token_expired")) {
                flickr.setTokenExpired(objValue.getBoolean("token_expired"));
            }


            List<TokenPair> images = new ArrayList<>();
            TokenPair token;
            if (objValue.has("formattedPhotos")) {
                JSONArray arrImages = objValue.getJSONArray("formattedPhotos");
                String objUrl;
                for (int i = 0; i < arrImages.length(); i++) {
                    token = new TokenPair();
                    objUrl = arrImages.getString(i);
                    token.setText("");
                    token.setImage(objUrl);
                    images.add(token);
                }
            }

            flickr.setCards(images);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flickr;
    }

    /**
     * Builds an Event from a network info object, reusing setters: name goes to location,
     * photo.photo_link to endTime, localized_country_name to url, city to organizer and bio to
     * price.
     */
    public static Event parseMeetup(JSONObject objValue) {
        Event meetup = new Event();
        try {
            if (objValue.has("_id") && !objValue.isNull("_id")) {
                meetup.setId(objValue.getString("_id"));
            }

            if (objValue.has("name") && !objValue.isNull("name")) {
                meetup.setLocation(objValue.getString("name"));
            }

            if (objValue.has("photo") && !objValue.isNull("photo")) {
                JSONObject objPhoto = objValue.getJSONObject("photo");
                if (objPhoto.has("photo_link") && !objPhoto.isNull("photo_link")) {
                    meetup.setEndTime(objPhoto.getString("photo_link"));
                }
            }

            if (objValue.has("email") && !objValue.isNull("email")) {
                meetup.setEmail(objValue.getString("email"));
            }

            if (objValue.has("localized_country_name") && !objValue.isNull("localized_country_name")) {
                meetup.setUrl(objValue.getString("localized_country_name"));
            }

            if (objValue.has("city") && !objValue.isNull("city")) {
                meetup.setOrganizer(objValue.getString("city"));
            }

            if (objValue.has("bio") && !objValue.isNull("bio")) {
                meetup.setPrice(objValue.getString("bio"));
            }

            if (objValue.has("token_expired") && !objValue.isNull("token_expired")) {
                meetup.setTokenExpired(objValue.getBoolean("token_expired"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return meetup;
    }

    /**
     * Builds a LinkItem from a network info object. Of the photos array, only the first URL is
     * kept, as the image.
     */
    public static LinkItem parseSpotify(JSONObject objValue) {
        LinkItem spotify = new LinkItem();
        try {
            if (objValue.has("_id") && !objValue.isNull("_id")) {
                spotify.setId(objValue.getString("_id"));
            }

            if (objValue.has("displayName") && !objValue.isNull("displayName")) {
                spotify.setName(objValue.getString("displayName"));
            }

            if (objValue.has("followers") && !objValue.isNull("followers")) {
                spotify.setFollowers(objValue.getInt("followers"));
            }

            if (objValue.has("email") && !objValue.isNull("email")) {
                spotify.setEmail(objValue.getString("email"));
            }

            if (objValue.has("photos") && !objValue.isNull("photos")) {

                JSONArray objArrPhotos = objValue.getJSONArray("photos");
                if (objArrPhotos != null && objArrPhotos.length() > 0) {
                    spotify.setImageUrl(objArrPhotos.getString(0));
                }
            }

            if (objValue.has("token_expired") && !objValue.isNull("token_expired")) {
                spotify.setTokenExpired(objValue.getBoolean("token_expired"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return spotify;
    }

    /**
     * Builds a Notice from a network info object. name goes to message and avatar_url to imageUrl.
     */
    public static Notice parseCoinbase(JSONObject objValue) {
        Notice coinbase = new Notice();
        try {
            if (objValue.has("_id") && !objValue.isNull("_id")) {
                coinbase.setId(objValue.getString("_id"));
            }

            if (objValue.has("name") && !objValue.isNull("name")) {
                coinbase.setMessage(objValue.getString("name"));
            }

            if (objValue.has("email") && !objValue.isNull("email")) {
                coinbase.setEmail(objValue.getString("email"));
            }

            if (objValue.has("avatar_url") && !objValue.isNull("avatar_url")) {
                coinbase.setImageUrl(objValue.getString("avatar_url"));
            }

            if (objValue.has("token_expired") && !objValue.isNull("token_expired")) {
                coinbase.setTokenExpired(objValue.getBoolean("token_expired"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return coinbase;
    }

    /**
     * Builds an Option2 entirely from the nested profile object, including token_expired, which
     * the other network parsers read from the top level. Without profile, the result stays empty.
     */
    public static Option2 parseAmazon(JSONObject objValue) {

        Option2 amozon = new Option2();

        try {
            if (objValue.has("profile") && !objValue.isNull("profile")) {

                JSONObject objProfile = objValue.getJSONObject("profile");

                if (objProfile.has("user_id") && !objProfile.isNull("user_id")) {
                    amozon.setUserId(objProfile.getString("user_id"));
                }

                if (objProfile.has("name") && !objProfile.isNull("name")) {
                    amozon.setLabel(objProfile.getString("name"));
                }

                if (objProfile.has("email") && !objProfile.isNull("email")) {
                    amozon.setEmail(objProfile.getString("email"));
                }

                if (objProfile.has("token_expired") && !objProfile.isNull("token_expired")) {
                    amozon.setTokenExpired(objProfile.getBoolean("token_expired"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return amozon;
    }

    /**
     * Builds a MediaDetails from a network info object. username is stored as thumbnail, website
     * as cover and bio as description. counts maps media to views, follows to shares and
     * followed_by to likes. The media list is set even when mediaList is absent or empty, as an
     * empty list, unless a JSONException stops the method.
     */
    public static MediaDetails parseInstagram(JSONObject objValue) {
        MediaDetails instagram = new MediaDetails();
        try {
            if (objValue.has("igToken") && !objValue.isNull("igToken")) {
                instagram.setToken(objValue.getString("igToken"));
            }

            if (objValue.has("token_expired") && !objValue.isNull("token_expired")) {
                instagram.setTokenExpired(objValue.getBoolean("token_expired"));
            }

            if (objValue.has("full_name") && !objValue.isNull("full_name")) {
                instagram.setName(objValue.getString("full_name"));
            }

            if (objValue.has("username") && !objValue.isNull("username")) {
                instagram.setThumbnail(objValue.getString("username"));
            }

            if (objValue.has("profile_picture") && !objValue.isNull("profile_picture")) {
                instagram.setProfilePicture(objValue.getString("profile_picture"));
            }

            if (objValue.has("counts") && !objValue.isNull("counts")) {
                JSONObject objCounts = objValue.getJSONObject("counts");
                if (objCounts.has("media") && !objCounts.isNull("media")) {
                    instagram.setViews(objCounts.getInt("media"));
                }

                if (objCounts.has("follows") && !objCounts.isNull("follows")) {
                    instagram.setShares(objCounts.getInt("follows"));
                }

                if (objCounts.has("followed_by") && !objCounts.isNull("followed_by")) {
                    instagram.setLikes(objCounts.getInt("followed_by"));
                }
            }

            if (objValue.has("mediaList") && !objValue.isNull("mediaList")) {
                JSONArray objArrMedia = objValue.getJSONArray("mediaList");
                List<NetworkMediaModel> media = new ArrayList<>();
                NetworkMediaModel model;
                if (objArrMedia.length() > 0) {
                    JSONObject jsonModel;
                    for (int i = 0; i < objArrMedia.length(); i++) {
                        jsonModel = objArrMedia.getJSONObject(i);
                        model = new NetworkMediaModel();
                        if (jsonModel.has("type") && !jsonModel.isNull("type")) {
                            model.setType(jsonModel.get("type").toString());
                        }

                        // For each media entry, videoUrl becomes the url and imgUrl the thumbnail.
                        // So an image-only entry has a thumbnail and no url.
                        if (jsonModel.has("videoUrl") && !jsonModel.isNull("videoUrl")) {
                            model.setUrl(jsonModel.get("videoUrl").toString());
                        }

                        if (jsonModel.has("imgUrl") && !jsonModel.isNull("imgUrl")) {
                            model.setThumbnailUrl(jsonModel.get("imgUrl").toString());
                        }
                        media.add(model);
                    }
                    instagram.setMediaList(media);
                } else {
                    instagram.setMediaList(media);
                }
            } else {
                instagram.setMediaList(new ArrayList<NetworkMediaModel>());
            }

            if (objValue.has("website") && !objValue.isNull("website")) {
                instagram.setCover(objValue.getString("website"));
            }

            if (objValue.has("bio") && !objValue.isNull("bio")) {
                instagram.setDescription(objValue.getString("bio"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return instagram;
    }

    /**
     * Builds a ProductInfo from a network info object. The token is first taken from igToken and
     * then replaced by appTwitterToken.oauth_token when that exists, and screen_name likewise
     * overrides user_name. Tweets are null when formated_tweets is missing.
     */
    public static ProductInfo parseTwitter(JSONObject objValue) {
        ProductInfo twitter = new ProductInfo();

        try {
            if (objValue.has("token_expired") && !objValue.isNull("token_expired")) {
                twitter.setTokenExpired(objValue.getBoolean("token_expired"));
            }
            if (objValue.has("igToken") && !objValue.isNull("igToken")) {
                twitter.setToken(objValue.getString("igToken"));
            }
            if (objValue.has("followers_count") && !objValue.isNull("followers_count")) {
                twitter.setFollowersCount(objValue.getInt("followers_count"));
            }
            if (objValue.has("friends_count") && !objValue.isNull("friends_count")) {
                twitter.setFriendsCount(objValue.getInt("friends_count"));
            }

            if (objValue.has("appTwitterToken") && !objValue.isNull("appTwitterToken")) {
                JSONObject objToken = objValue.getJSONObject("appTwitterToken");
                if (objToken.has("oauth_token") && !objToken.isNull("oauth_token")) {
                    twitter.setToken(objToken.getString("oauth_token"));
                }

                if (objToken.has("oauth_token_secret") && !objToken.isNull("oauth_token_secret")) {
                    twitter.setTokenSecret(objToken.getString("oauth_token_secret"));
                }

                if (objToken.has("user_id") && !objToken.isNull("user_id")) {
                    twitter.setUserId(objToken.get("user_id").toString());
                }

                if (objToken.has("user_name") && !objToken.isNull("user_name")) {
                    twitter.setScreenName(objToken.get("user_name").toString());
                }
            }

            if (objValue.has("screen_name") && !objValue.isNull("screen_name")) {
                twitter.setScreenName(objValue.getString("screen_name"));
            }

            if (objValue.has("name") && !objValue.isNull("name")) {
                twitter.setName(objValue.getString("name"));
            }

            if (objValue.has("location") && !objValue.isNull("location")) {
                twitter.setLocation(objValue.getString("location"));
            }

            if (objValue.has("display_url") && !objValue.isNull("display_url")) {
                twitter.setUrl(objValue.getString("display_url"));
            }

            if (objValue.has("formated_tweets") && !objValue.isNull("formated_tweets")) {

                JSONArray objArrTweets = objValue.getJSONArray("formated_tweets");
                List<MediaCollection> tweetList = new ArrayList<>();
                JSONObject objTweet;
                MediaCollection tweet;

                for (int i = 0; i < objArrTweets.length(); i++) {
                    tweet = new MediaCollection();
                    objTweet = objArrTweets.getJSONObject(i);

                    if (objTweet.has("created_at") && !objTweet.isNull("created_at")) {
                        tweet.setCreatedAt(objTweet.get("created_at").toString());
                    }

                    if (objTweet.has("text") && !objTweet.isNull("text")) {
                        tweet.setText(objTweet.get("text").toString());
                    }

                    // An empty media array gives an empty list, while a missing one gives null, so
                    // code that reads a tweet's media must handle both.
                    if (objTweet.has("media") && !objTweet.isNull("media")) {
                        JSONArray objMedia = objTweet.getJSONArray("media");
                        List<NetworkMediaModel> networkMedia = new ArrayList<>();

                        if (objMedia.length() > 0) {
                            JSONObject mediaJson;
                            for (int j = 0; j < objMedia.length(); j++) {
                                mediaJson = objMedia.getJSONObject(j);
                                NetworkMediaModel media = new NetworkMediaModel();

                                if (mediaJson.has("type") && !mediaJson.isNull("type")) {
                                    media.setType(mediaJson.get("type").toString());
                                }

                                if (mediaJson.has("mediaUrl") && !mediaJson.isNull("mediaUrl")) {
                                    media.setUrl(mediaJson.get("mediaUrl").toString());
                                }

                                if (mediaJson.has("thumbnail_url") && !mediaJson.isNull("thumbnail_url")) {
                                    media.setThumbnailUrl(mediaJson.get("thumbnail_url").toString());
                                }
                                networkMedia.add(media);
                            }
                        }
                        tweet.setMedia(networkMedia);
                    } else {
                        tweet.setMedia((List<NetworkMediaModel>) null);
                    }
                    tweetList.add(tweet);
                }
                twitter.setTweets(tweetList);
            } else {
                twitter.setTweets((List<MediaCollection>) null);
            }

            if (objValue.has("description") && !objValue.isNull("description")) {
                twitter.setDescription(objValue.getString("description"));
            }

            if (objValue.has("profile_image_url_https") && !objValue.isNull("profile_image_url_https")) {
                twitter.setProfileImageUrl(objValue.get("profile_image_url_https").toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return twitter;
    }

    /**
     * Stores server configuration from the responseData object. Every key except networks is saved
     * to AppPrefs under its own name, as text. networks is parsed again from its text, and for
     * each network present its socialConstant, and for most its auth_url, are saved to
     * NetworkPrefs under network_ keys. parseSettings compares privateNetworkArr against those
     * stored constants.
     */
    public static void saveNetworkConfig(JSONObject responseObject) throws JSONException {
        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");

            for (Iterator iter = objResponse.keys(); iter.hasNext(); ) {

                String key = (String) iter.next();
                // getString turns any value into text, so an object such as networks arrives here
                // as JSON text and is parsed again below.
                String value = objResponse.getString(key);
                if (key != null && value != null) {
                    if (key.equals("networks")) {
                        JSONObject objNetwork = new JSONObject(value);
                        JSONObject networkObj;
                        if (objNetwork.has("instagram") && !objNetwork.isNull("instagram")) {
                            networkObj = objNetwork.getJSONObject("instagram");
                            NetworkPrefs.saveString("network_instagram", getSocialConstant(networkObj));
                            NetworkPrefs.saveString("network_instagram_auth_url", getAuthUrl(networkObj));
                        }

                        // The tinder entry saves only its social constant, with no auth URL, as
                        // does legitCard further down.
                        if (objNetwork.has("tinder") && !objNetwork.isNull("tinder")) {
                            networkObj = objNetwork.getJSONObject("tinder");
                            NetworkPrefs.saveString("network_tinder", getSocialConstant(networkObj));
                        }

                        if (objNetwork.has("twitter") && !objNetwork.isNull("twitter")) {
                            networkObj = objNetwork.getJSONObject("twitter");
                            NetworkPrefs.saveString("network_twitter", getSocialConstant(networkObj));
                            NetworkPrefs.saveString("network_twitter_auth_url", getAuthUrl(networkObj));
                        }

                        if (objNetwork.has("linkedin") && !objNetwork.isNull("linkedin")) {
                            networkObj = objNetwork.getJSONObject("linkedin");
                            NetworkPrefs.saveString("network_linkedin", getSocialConstant(networkObj));
                            NetworkPrefs.saveString("network_linkedin_auth_url", getAuthUrl(networkObj));
                        }

                        if (objNetwork.has("googleplus") && !objNetwork.isNull("googleplus")) {
                            networkObj = objNetwork.getJSONObject("googleplus");
                            NetworkPrefs.saveString("network_google", getSocialConstant(networkObj));
                            NetworkPrefs.saveString("network_google_auth_url", getAuthUrl(networkObj));
                        }

                        if (objNetwork.has("pinterest") && !objNetwork.isNull("pinterest")) {
                            networkObj = objNetwork.getJSONObject("pinterest");
                            NetworkPrefs.saveString("network_pinterest", getSocialConstant(networkObj));
                            NetworkPrefs.saveString("network_pinterest_auth_url", getAuthUrl(networkObj));
                        }

                        if (objNetwork.has("amazon") && !objNetwork.isNull("amazon")) {
                            networkObj = objNetwork.getJSONObject("amazon");
                            NetworkPrefs.saveString("network_amazon", getSocialConstant(networkObj));
                            NetworkPrefs.saveString("network_amazon_auth_url", getAuthUrl(networkObj));
                        }
                        if (objNetwork.has("yahoo") && !objNetwork.isNull("yahoo")) {
                            networkObj = objNetwork.getJSONObject("yahoo");
                            NetworkPrefs.saveString("network_yahoo", getSocialConstant(networkObj));
                            NetworkPrefs.saveString("network_yahoo_auth_url", getAuthUrl(networkObj));
                        }

                        if (objNetwork.has("coinbase") && !objNetwork.isNull("coinbase")) {
                            networkObj = objNetwork.getJSONObject("coinbase");
                            NetworkPrefs.saveString("network_coinbase", getSocialConstant(networkObj));
                            NetworkPrefs.saveString("network_coinbase_auth_url", getAuthUrl(networkObj));
                        }

                        if (objNetwork.has("reddit") && !objNetwork.isNull("reddit")) {
                            networkObj = objNetwork.getJSONObject("reddit");
                            NetworkPrefs.saveString("network_reddit", getSocialConstant(networkObj));
                            NetworkPrefs.saveString("network_reddit_auth_url", getAuthUrl(networkObj));
                        }

                        if (objNetwork.has("flickr") && !objNetwork.isNull("flickr")) {
                            networkObj = objNetwork.getJSONObject("flickr");
                            // The flickr entry is stored under the network_flicker keys, the
                            // spelling parseSettings reads.
                            NetworkPrefs.saveString("network_flicker", getSocialConstant(networkObj));
                            NetworkPrefs.saveString("network_flicker_auth_url", getAuthUrl(networkObj));
                        }

                        if (objNetwork.has("meetup") && !objNetwork.isNull("meetup")) {
                            networkObj = objNetwork.getJSONObject("meetup");
                            NetworkPrefs.saveString("network_meetup", getSocialConstant(networkObj));
                            NetworkPrefs.saveString("network_meetup_auth_url", getAuthUrl(networkObj));
                        }

                        if (objNetwork.has("spotify") && !objNetwork.isNull("spotify")) {
                            networkObj = objNetwork.getJSONObject("spotify");
                            NetworkPrefs.saveString("network_spotify", getSocialConstant(networkObj));
                            NetworkPrefs.saveString("network_spotify_auth_url", getAuthUrl(networkObj));
                        }

                        if (objNetwork.has("tumblr") && !objNetwork.isNull("tumblr")) {
                            networkObj = objNetwork.getJSONObject("tumblr");
                            NetworkPrefs.saveString("network_tumblr", getSocialConstant(networkObj));
                            NetworkPrefs.saveString("network_tumblr_auth_url", getAuthUrl(networkObj));
                        }

                        if (objNetwork.has("facebook") && !objNetwork.isNull("facebook")) {
                            networkObj = objNetwork.getJSONObject("facebook");
                            NetworkPrefs.saveString("network_facebook", getSocialConstant(networkObj));
                            NetworkPrefs.saveString("network_facebook_auth_url", getAuthUrl(networkObj));

                            JSONArray arrScopes;
                            // Only the first element of the facebook entry's scope array is saved,
                            // under the plain key scope.
                            if (networkObj.has("scope") && !networkObj.isNull("scope")) {
                                arrScopes = networkObj.getJSONArray("scope");
                                if (arrScopes != null && arrScopes.length() > 0) {
                                    NetworkPrefs.saveString("scope", arrScopes.getString(0));
                                }
                            }
                        }

                        if (objNetwork.has("legitCard") && !objNetwork.isNull("legitCard")) {
                            networkObj = objNetwork.getJSONObject("legitCard");
                            NetworkPrefs.saveString("network_legit", getSocialConstant(networkObj));
                        }
                    } else {
                        // Other keys are stored as text, so true becomes "true" and 5 becomes "5".
                        AppPrefs.saveString(key, value);
                    }
                }
            }
        }
    }

    /**
     * Returns socialConstant, or an empty string when it is missing or null.
     */
    private static String getSocialConstant(JSONObject networkObj) throws JSONException {
        String strSocialConstant = "";
        if (networkObj.has("socialConstant") && !networkObj.isNull("socialConstant")) {
            strSocialConstant = networkObj.getString("socialConstant");
        }
        return strSocialConstant;
    }

    /**
     * Returns auth_url, or an empty string when it is missing or null.
     */
    private static String getAuthUrl(JSONObject networkObj) throws JSONException {
        String strAuthUrl = "";
        if (networkObj.has("auth_url") && !networkObj.isNull("auth_url")) {
            strAuthUrl = networkObj.getString("auth_url");
        }
        return strAuthUrl;
    }

    /**
     * Parses a bare JSON array string, not a response wrapper. name goes to address, code with
     * every plus sign removed goes to name, and flagUrl goes to description, so "+44" is stored as
     * "44". Invalid JSON throws JSONException.
     */
    public static List<ServerInfo> parseCountryCodes(String response) throws JSONException {
        List<ServerInfo> list = new ArrayList<>();

        JSONArray objArrResponse = new JSONArray(response);
        for (int i = 0; i < objArrResponse.length(); i++) {
            JSONObject obj = objArrResponse.getJSONObject(i);
            ServerInfo serverCountry = new ServerInfo();

            if (obj.has("name")) {
                serverCountry.setAddress(obj.get("name").toString());
            }

            if (obj.has("code")) {
                serverCountry.setName(obj.get("code").toString().replace("+", ""));
            }

            if (obj.has("flagUrl")) {
                serverCountry.setDescription(obj.get("flagUrl").toString());
            }

            list.add(serverCountry);
        }

        return list;
    }

    /**
     * Lists campaigns as id/name pairs from responseData.campaignList. When isFromHome is true and
     * campaignList exists, an extra first entry is added before the server entries, with an empty
     * id and the localized text_all label.
     */
    public static List<StringPair> parseCampaigns(Context context, final JSONObject responseObject, boolean isFromHome) throws JSONException {
        List<StringPair> mapCampaignList = new ArrayList<>();

        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("campaignList")) {
                JSONArray objArrCampaigns = objResponse.getJSONArray("campaignList");

                if (isFromHome) {
                    StringPair allCampaigns = new StringPair();
                    allCampaigns.setFirst("");
                    allCampaigns.setSecond(context.getResources().getString(R.string.text_all));
                    mapCampaignList.add(allCampaigns);
                }

                for (int i = 0; i < objArrCampaigns.length(); i++) {

                    StringPair campaign = new StringPair();

                    JSONObject objCampaign = objArrCampaigns.getJSONObject(i);
                    // Campaigns missing _id or name still get an entry, with that side unset.
                    if (objCampaign.has("_id")) {
                        campaign.setFirst(objCampaign.get("_id").toString());
                    }

                    if (objCampaign.has("name")) {
                        campaign.setSecond(objCampaign.get("name").toString());
                    }

                    mapCampaignList.add(campaign);

                }
            }
        }
        return mapCampaignList;
    }

    /**
     * Returns responseData.IG.images as strings. Once IG is present and non-null, images must
     * exist as an array, or getJSONArray throws to the caller.
     */
    public static List<String> parseInstagramImages(final JSONObject responseObject) throws JSONException {

        List<String> mapInstagramImages = new ArrayList<>();

        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("IG") && !objResponse.isNull("IG")) {
                JSONArray objArrImages = objResponse.getJSONObject("IG").getJSONArray("images");
                for (int i = 0; i < objArrImages.length(); i++) {
                    mapInstagramImages.add(objArrImages.getString(i));
                }
            }
        }
        return mapInstagramImages;
    }

    /**
     * Works like parseInstagramImages but reads the FB key.
     */
    public static List<String> parseFbImages(final JSONObject responseObject) throws JSONException {

        List<String> mapInstagramImages = new ArrayList<>();

        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("FB") && !objResponse.isNull("FB")) {
                JSONArray objArrImages = objResponse.getJSONObject("FB").getJSONArray("images");
                for (int i = 0; i < objArrImages.length(); i++) {
                    mapInstagramImages.add(objArrImages.getString(i));
                }
            }
        }
        return mapInstagramImages;
    }

    /**
     * responseData may be the friends array itself, or an object holding a friends array; any
     * other case leaves the list empty. Each friend keeps name and id as text.
     */
    public static List<TextItem> parseFriends(final JSONObject responseObject) throws JSONException {
        List<TextItem> mapFriendList = new ArrayList<>();

        if (responseObject.has("responseData")) {
            JSONArray objArrResponse;
            Object resObj = responseObject.get("responseData");
            objArrResponse = new JSONArray();
            if (resObj instanceof JSONArray) {
                objArrResponse = responseObject.getJSONArray("responseData");
            } else {
                JSONObject objResponse = responseObject.getJSONObject("responseData");
                if (objResponse.has("friends")) {
                    objArrResponse = objResponse.getJSONArray("friends");
                }
            }

            for (int i = 0; i < objArrResponse.length(); i++) {

                TextItem friend = new TextItem();

                JSONObject objfriend = objArrResponse.getJSONObject(i);
                if (objfriend.has("name")) {
                    friend.setName(objfriend.get("name").toString());
                }
                if (objfriend.has("id")) {
                    friend.setId(objfriend.get("id").toString());
                }

                mapFriendList.add(friend);
            }
        }

        return mapFriendList;
    }

    /**
     * responseData may be the array itself, or an object whose friendsOffriends.friends_of_friends
     * holds it. If neither applies, the list is empty.
     */
    public static List<TextItem> parseFriendsOfFriends(final JSONObject responseObject) throws JSONException {
        List<TextItem> mapFriendList = new ArrayList<>();

        if (responseObject.has("responseData")) {
            Object resObj = responseObject.get("responseData");
            JSONArray objArrResponse = new JSONArray();
            if (resObj instanceof JSONArray) {
                objArrResponse = responseObject.getJSONArray("responseData");
            } else {
                JSONObject objResponse = responseObject.getJSONObject("responseData");
                if (objResponse.has("friendsOffriends")) {
                    JSONObject friendsOfFriends = objResponse.getJSONObject("friendsOffriends");
                    if (friendsOfFriends.has("friends_of_friends")) {
                        objArrResponse = friendsOfFriends.getJSONArray("friends_of_friends");
                    }
                }
            }

            for (int i = 0; i < objArrResponse.length(); i++) {

                TextItem friend = new TextItem();

                JSONObject objfriend = objArrResponse.getJSONObject(i);
                if (objfriend.has("name")) {
                    friend.setName(objfriend.get("name").toString());
                }
                if (objfriend.has("id")) {
                    friend.setId(objfriend.get("id").toString());
                }

                mapFriendList.add(friend);
            }
        }
        return mapFriendList;
    }

    /**
     * Returns the userpics strings of responseData, and an empty list when the key is missing or
     * null.
     */
    public static List<String> parseUserPicsList(final JSONObject responseObject) throws JSONException {
        List<String> userPics = new ArrayList<>();

        if (responseObject.has("responseData")) {
            JSONObject objResponseData = responseObject.getJSONObject("responseData");
            if (objResponseData.has("userpics") && !objResponseData.isNull("userpics")) {
                List<String> list = new ArrayList<>();
                JSONArray objList = objResponseData.getJSONArray("userpics");
                for (int i = 0; i < objList.length(); i++) {
                    userPics.add(objList.get(i).toString());
                }
            }
        }
        return userPics;
    }

    /**
     * Collects the appFBId of each entry from responseData, which may be the array itself or an
     * object with list. Entries without appFBId are skipped.
     */
    public static List<String> parseAppFbIds(final JSONObject responseObject) throws JSONException {
        List<String> appFbIdList = new ArrayList<>();

        if (responseObject.has("responseData")) {
            JSONArray objArrResponse;
            Object resObj = responseObject.get("responseData");
            objArrResponse = new JSONArray();
            if (resObj instanceof JSONArray) {
                objArrResponse = responseObject.getJSONArray("responseData");
            } else {
                JSONObject objResponse = responseObject.getJSONObject("responseData");
                if (objResponse.has("list")) {
                    objArrResponse = objResponse.getJSONArray("list");
                }
            }

            for (int i = 0; i < objArrResponse.length(); i++) {

                FlagHolder crime = new FlagHolder();

                JSONObject objfriend = objArrResponse.getJSONObject(i);
                if (objfriend.has("appFBId")) {
                    appFbIdList.add(objfriend.get("appFBId").toString());
                }
            }
        }

        return appFbIdList;
    }

    /**
     * responseData may be the array itself or an object with list. Each element goes through
     * parseEmployee, which catches its own errors, but a non-object element throws here.
     */
    public static List<UserRecord> parseEmployeeList(final JSONObject responseObject) throws JSONException {
        List<UserRecord> employeeList = new ArrayList<>();

        if (responseObject.has("responseData")) {
            JSONArray objArrResponse;
            Object resObj = responseObject.get("responseData");
            objArrResponse = new JSONArray();
            if (resObj instanceof JSONArray) {
                objArrResponse = responseObject.getJSONArray("responseData");
            } else {
                JSONObject objResponse = responseObject.getJSONObject("responseData");
                if (objResponse.has("list")) {
                    objArrResponse = objResponse.getJSONArray("list");
                }
            }

            for (int i = 0; i < objArrResponse.length(); i++) {
                JSONObject obj = objArrResponse.getJSONObject(i);
                UserRecord user = ResponseParser.parseEmployee(obj);
                employeeList.add(user);
            }
        }

        return employeeList;
    }

    /**
     * Returns responseData.friendsCount, or 0 when it is missing or null.
     */
    public static int getFriendsCount(final JSONObject responseObject) throws JSONException {
        int count = 0;
        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            JSONObject objResponseData = responseObject.getJSONObject("responseData");
            if (objResponseData.has("friendsCount") && !objResponseData.isNull("friendsCount")) {
                count = objResponseData.getInt("friendsCount");
            }
        }
        return count;
    }

    /**
     * Returns responseData.friendsOffriends.friends_of_friends_count, or 0 when any level is
     * missing.
     */
    public static int getFriendsOfFriendsCount(final JSONObject responseObject) throws JSONException {
        int count = 0;
        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            JSONObject objResponseData = responseObject.getJSONObject("responseData");
            if (objResponseData.has("friendsOffriends")) {
                JSONObject objFriendsOfFriends = objResponseData.getJSONObject("friendsOffriends");
                if (objFriendsOfFriends.has("friends_of_friends_count") && !objFriendsOfFriends.isNull("friends_of_friends_count")) {
                    count = objFriendsOfFriends.getInt("friends_of_friends_count");
                }
            }
        }
        return count;
    }

    /**
     * Returns null when responseData or pagination is missing. The TaskCounts fields are reused:
     * page goes to total, total to done, limit to failed and pages to skipped, so a caller wanting
     * the total item count must call getDone.
     */
    public static TaskCounts parsePagination(final JSONObject responseObject) throws JSONException {
        TaskCounts pagination = null;
        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {
            JSONObject objResponseData = responseObject.getJSONObject("responseData");

            if (objResponseData.has("pagination") && !objResponseData.isNull("pagination")) {

                JSONObject objPagination = objResponseData.getJSONObject("pagination");
                pagination = new TaskCounts();

                if (objPagination.has("page") && !objPagination.isNull("page")) {
                    pagination.setTotal(objPagination.getInt("page"));
                }

                if (objPagination.has("total") && !objPagination.isNull("total")) {
                    pagination.setDone(objPagination.getInt("total"));
                }

                if (objPagination.has("limit") && !objPagination.isNull("limit")) {
                    pagination.setFailed(objPagination.getInt("limit"));
                }

                if (objPagination.has("pages") && !objPagination.isNull("pages")) {
                    pagination.setSkipped(objPagination.getInt("pages"));
                }
            }
        }
        return pagination;
    }

    /**
     * Returns an empty Address when responseData is not an object.
     */
    public static Address parseCountryPhone(final JSONObject responseObject) throws JSONException {

        Address phone = new Address();

        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {

            if (!(responseObject.get("responseData") instanceof JSONObject)) {
                return phone;
            }

            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("countryCode") && !objResponse.isNull("countryCode")) {
                phone.setCountryCode(objResponse.getString("countryCode"));
            }

            // When the number begins with the country code, that prefix is stripped: countryCode
            // "1" and mobileNumber "15550100" give "5550100". Otherwise the number is stored
            // unchanged. countryCode is read first so that this comparison can use it.
            if (objResponse.has("mobileNumber") && !objResponse.isNull("mobileNumber")) {
                String mobileNumber = objResponse.getString("mobileNumber");
                if (mobileNumber != null && mobileNumber.length() > 0 && mobileNumber.startsWith(phone.getCountryCode())) {
                    phone.setMobileNumber(mobileNumber.substring(phone.getCountryCode().length(), mobileNumber.length()));
                } else {
                    phone.setMobileNumber(mobileNumber);
                }
            }

            if (objResponse.has("email") && !objResponse.isNull("email")) {
                phone.setEmail(objResponse.getString("email"));
            }
        }
        return phone;
    }

    /**
     * Reads a verification response into a Session: message goes to token, verified to remember,
     * passwordSet to autoLogin and legit_id to userName. A non-object responseData gives an empty
     * Session.
     */
    public static Session parseVerifyResult(final JSONObject responseObject) throws JSONException {
        Session verify = new Session();

        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {

            if (!(responseObject.get("responseData") instanceof JSONObject)) {
                return verify;
            }

            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("message") && !objResponse.isNull("message")) {
                verify.setToken(objResponse.getString("message"));
            }
            if (objResponse.has("isOldUser") && !objResponse.isNull("isOldUser")) {
                verify.setOldUser(objResponse.getBoolean("isOldUser"));
            }
            if (objResponse.has("verified") && !objResponse.isNull("verified")) {
                verify.setRemember(objResponse.getBoolean("verified"));
            }

            if (objResponse.has("passwordSet") && !objResponse.isNull("passwordSet")) {
                verify.setAutoLogin(objResponse.getBoolean("passwordSet"));
            }

            // legit_id is also saved to NetworkPrefs as current_legit_id, the one preference write
            // in this parser.
            if (objResponse.has("legit_id") && !objResponse.isNull("legit_id")) {
                verify.setUserName(objResponse.getString("legit_id"));
                NetworkPrefs.saveString("current_legit_id", objResponse.getString("legit_id"));
            }
        }
        return verify;
    }

    /**
     * Reads the message, isVerified and passwordSet fields of a verification response. Unlike
     * parseVerifyResult, it stores nothing in preferences.
     */
    public static Session parseLegacyVerifyResult(final JSONObject responseObject) throws JSONException {
        Session verify = new Session();

        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {

            if (!(responseObject.get("responseData") instanceof JSONObject)) {
                return verify;
            }

            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("message") && !objResponse.isNull("message")) {
                verify.setToken(objResponse.getString("message"));
            }

            if (objResponse.has("isVerified") && !objResponse.isNull("isVerified")) {
                verify.setRemember(objResponse.getBoolean("isVerified"));
            }

            if (objResponse.has("passwordSet") && !objResponse.isNull("passwordSet")) {
                verify.setAutoLogin(objResponse.getBoolean("passwordSet"));
            }
        }
        return verify;
    }

    /**
     * Reads the url, fileName and _id of an uploaded file. A non-object responseData gives an
     * empty Message.
     */
    public static Message parseFileUpload(final JSONObject responseObject) throws JSONException {

        Message file = new Message();

        if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {

            if (!(responseObject.get("responseData") instanceof JSONObject)) {
                return file;
            }

            JSONObject objResponse = responseObject.getJSONObject("responseData");
            if (objResponse.has("url") && !objResponse.isNull("url")) {
                file.setUrl(objResponse.getString("url"));
            }
            if (objResponse.has("fileName") && !objResponse.isNull("fileName")) {
                file.setFileName(objResponse.getString("fileName"));
            }
            if (objResponse.has("_id") && !objResponse.isNull("_id")) {
                file.setId(objResponse.getString("_id"));
            }
        }
        return file;
    }

    /**
     * Returns the Messgae field of responseData, with the key spelled as shown. It returns null
     * when that field is missing or when responseData is missing or not an object. Errors are
     * printed and also give null.
     */
    public static String getMessage(final JSONObject responseObject) {
        String message = null;
        try {
            if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {

                if (!(responseObject.get("responseData") instanceof JSONObject)) {
                    return message;
                }

                JSONObject objResponse = responseObject.getJSONObject("responseData");
                if (objResponse.has("Messgae") && !objResponse.isNull("Messgae")) {
                    message = objResponse.getString("Messgae");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Returns a Pair of legit_id and verifiedThrough. Errors are printed, and the partly filled
     * Pair is returned.
     */
    public static Pair parseLegitCard(final JSONObject responseObject) {

        Pair card = new Pair();
        try {
            if (responseObject.has("responseData") && !responseObject.isNull("responseData")) {

                if (!(responseObject.get("responseData") instanceof JSONObject)) {
                    return card;
                }

                JSONObject objResponse = responseObject.getJSONObject("responseData");
                if (objResponse.has("legit_id") && !objResponse.isNull("legit_id")) {
                    card.setFirst(objResponse.getString("legit_id"));
                }
                if (objResponse.has("verifiedThrough") && !objResponse.isNull("verifiedThrough")) {
                    card.setSecond(objResponse.getString("verifiedThrough"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return card;
    }

}
