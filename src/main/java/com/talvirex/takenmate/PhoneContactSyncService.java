package com.talvirex.takenmate;

import android.Manifest;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvirex.takenmate.constants.ApiUrls;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.database.ContactDao;
import com.talvirex.takenmate.listeners.ResponseParser;
import com.talvirex.takenmate.modules.MediaTrack;
import com.talvirex.takenmate.modules.ResultHolder;
import com.talvirex.takenmate.utils.ApiRequest;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.ContactUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.utils.RequestBodies;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds the local contact table from the device, then uploads phone numbers in pages of
 * pageLimit. Each page's server result is saved locally, and the next page is read only from the
 * previous upload's callback.
 */
public class PhoneContactSyncService extends IntentService {

    ContactDao contactStore;
    int contactCount = 0;
    int pageLimit = 100;
    String countryPrefix = "";
    int pageOffset = 0;
    Context context;
    String syncKey;

    public PhoneContactSyncService() {
        super(PhoneContactSyncService.class.getName());

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("PhoneContactSyncService", "onHandleIntent Service Started!");
        context = getBaseContext();
        contactStore = new ContactDao(context);
        syncKey = AppPrefs.getString(AppConstants.appFbIdKey);
        // Marks a sync as running. It is cleared only where the chain ends with a timestamp
        // update.
        AppConstants.contactSyncEnabled = true;
        if (contactStore != null) {
            ContactUtils contactUtils = new ContactUtils(context);
            try {
                // Device contacts are read before deleteAll(). If reading throws, the old table is
                // left untouched.
                List<MediaTrack> list = contactUtils.getContactsAsync();
                contactStore.deleteAll();
                DialogUtils.logDebug("PhoneContactSyncService", "started addContacts");
                contactStore.saveContacts(list); DialogUtils.logDebug("PhoneContactSyncService", "end addContacts");
                // The country code comes from the device only when READ_PHONE_STATE is granted. A
                // code of 0 or below also falls back to the IP lookup.
                int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    int code = AppUtils.getCountryCode(context, true);
                    if (code > 0) {
                        countryPrefix = "+" + code;
                        startSync();
                    } else {
                        fetchCountryCode();
                    }
                } else {
                    fetchCountryCode();
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Looks up the country by IP to build countryPrefix. A failed lookup still starts the sync,
     * with the numbers sent unprefixed.
     */
    private void fetchCountryCode() {

        try {
            DialogUtils.logDebug("Request API", ApiUrls.ipCountryUrl);

            ApiRequest jsObjRequest = new ApiRequest(Request.Method.GET, ApiUrls.ipCountryUrl, "", null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    startSync();
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject response) {
                    ResultHolder holder = new ResultHolder();
                    if (response != null) {
                        try {
                            if (response.has("country_code")) {
                                String countryCode = response.getString("country_code");
                                if (countryCode != null && countryCode.length() > 0) {
                                    // countryPrefix takes the form "+<dialing code>". It stays ""
                                    // when "country_code" is missing or empty.
                                    countryPrefix = "+" + AppUtils.getDialingCode(countryCode);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    holder.setPayload(response);
                    return holder;
                }

                @Override
                public void onParsed(ResultHolder result) {
                    if (result == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        DialogUtils.logDebug("Response", "jsonObject = " + ((JSONObject) result.getPayload()).toString());
                        // A sync starts only when a prefix was found.
                        if (countryPrefix != null && countryPrefix.length() > 0) {
                            startSync();
                        }
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();

                    return headers;
                }
            };
            // Adding request to request queue
            TakenMate.getInstance().addToRequestQueue(jsObjRequest, ApiUrls.ipCountryUrl);

        } catch (Exception e) {
            DialogUtils.logDebug("Response", "Exception = " + e.toString());
        }
    }

    /**
     * Counts the device contacts and reads the first page only when the count is above 0. Later
     * pages are chained from uploadContacts().
     */
    public void startSync() {
        ContactUtils contactUtils = new ContactUtils(context);
        try {
                 contactCount = contactUtils.getContactCountAsync();
            DialogUtils.logDebug("PhoneContactSyncService", "cursor.getCount() contactCount = "+contactCount);
            // contactCount is also the bound for the continue checks in uploadContacts().
            if (contactCount > 0) {
                loadContactsPage();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        DialogUtils.logDebug("PhoneContactSyncService", "onDestroy service called");
        Log.d("PhoneContactSyncService", "Service onDestroy!");
        super.onDestroy();
    }

    /**
     * Sends one page of numbers for fbId. With a null fbId nothing is sent and no further page is
     * read.
     */
    private void uploadContacts(String fbId, List<String> contacts) {
        if (fbId != null) {
            DialogUtils.logDebug("PhoneContactSyncService","Request API" + ApiUrls.syncContactsUrl);
            DialogUtils.logDebug("PhoneContactSyncService","Request Data" + RequestBodies.buildPhoneNumbersBody(fbId, contacts).toString());
            ApiRequest jsObjRequest = new ApiRequest(Request.Method.POST, ApiUrls.syncContactsUrl, RequestBodies.buildPhoneNumbersBody(fbId, contacts), null, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // pageOffset was already advanced in loadContactsPage(), so pageOffset -
                    // pageLimit is the start of the page just sent. With limit 100 and count 250,
                    // the checks after the pages at 0, 100 and 200 pass, so a page at 300 is still
                    // read and the chain ends after it.
                    if((pageOffset - pageLimit) < contactCount) {
                        DialogUtils.logDebug("PhoneContactSyncService","onErrorResponse if = ");
                        loadContactsPage();
                    } else {
                        DialogUtils.logDebug("PhoneContactSyncService", "onErrorResponse else stopSelf = ");
                        // An upload error that ends the chain leaves the timestamp at 0. A
                        // successful end stores the current time.
                        AppConstants.contactSyncTimestamp = 0;
                        AppConstants.contactSyncEnabled = false;
                        stopSelf();
                    }
                }
            }, new ResponseParser() {
                @Override
                public ResultHolder parseResponse(JSONObject response) throws JSONException {
                    ResultHolder resultHolder = new ResultHolder();
                    resultHolder.setOption(com.talvirex.takenmate.utils.ResponseParser.parseStatus(response));
                    resultHolder.setPayload(com.talvirex.takenmate.utils.ResponseParser.parseVouchLists(response));
                    return resultHolder;
                }

                @Override
                public void onParsed(ResultHolder result) {
                    if (result == null) {
                        DialogUtils.logError(getClass().getName(), "got Null argument in getResultOnUI Method");
                    } else {
                        // Without a success status or a payload, no further page is read.
                        if (result.getOption().isEnabled() && result.getPayload() != null) {
                            try {
                                List apiList = (ArrayList) result.getPayload();
                                DialogUtils.logDebug("PhoneContactSyncService", "getResultOnUI addContacts started = ");
                                if(apiList != null && apiList.size() > 0) {
                                    // Server results are added to the same table that was just
                                    // filled with device contacts.
                                    contactStore.saveContacts(apiList);
                                }
                                DialogUtils.logDebug("PhoneContactSyncService", "getResultOnUI .addContacts ended = ");
                                DialogUtils.logDebug("PhoneContactSyncService", "SYNC_CONTACT_URL getResultOnUI =  offset =" + pageOffset + " , limit=" + pageLimit + " ,, contactsSize = " + contactCount);
                                if((pageOffset - pageLimit) < contactCount) {
                                    DialogUtils.logDebug("PhoneContactSyncService","onErrorResponse if = ");
                                    loadContactsPage();
                                } else {
                                    DialogUtils.logDebug("PhoneContactSyncService", "onErrorResponse else stopSelf = ");
                                    // Records when a full sync finished successfully.
                                    AppConstants.contactSyncTimestamp = new Date().getTime();
                                    AppConstants.contactSyncEnabled = false;
                                    stopSelf();
                                }
                            } catch (Exception exc) {
                            }
                        }
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = RequestBodies.getSessionHeaders();
                    return headers;
                }
            };
            // Adding request to request queue

            TakenMate.getInstance().addToRequestQueue(jsObjRequest, ApiUrls.syncContactsUrl);

        }
    }

    /**
     * Reads one page of phone rows, normalises the numbers and uploads them. Paging is done by
     * appending the SQL "limit offset, count" to the sort order.
     */
    private void loadContactsPage() {
        Cursor phones = null;
        List<String> contacts = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        int fetchContactCount = 0;
        try {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
            };
            // Get all phone numbers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The contact_last_updated_timestamp column only exists from API 18 onward, so
                // older devices query without a filter.
                phones = context.getContentResolver().query(uri, null, "contact_last_updated_timestamp > ? ", new String[]{String.valueOf(0)},
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " limit "+pageOffset+", "+pageLimit);
            } else {
                phones = cr.query(uri, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " limit "+pageOffset+", "+pageLimit);
            }

            // The offset advances before the rows are read, so a page that throws is skipped
            // rather than retried.
            pageOffset += pageLimit;
            DialogUtils.logDebug("PhoneContactSyncService", "getContactProfiles =  offset =" + pageOffset + " , limit=" + pageLimit+" ,, contactsSize = "+contactCount);
            if(phones != null) {
                fetchContactCount = phones.getCount();
                DialogUtils.logDebug("PhoneContactSyncService", "cursor.getCount() fetchContactCount = "+fetchContactCount);
                if (phones.moveToFirst()) {
                    do {
                        // An exception anywhere in this loop is swallowed by the catch below.
                        // Numbers gathered before it are still uploaded.
                        if (Integer.parseInt(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
                            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            if (number != null && number.length() > 0) {
                                // Keeps letters, digits, underscore and '+'. For example, "(555)
                                // 123-4567" becomes "5551234567".
                                String phoneNumber = number.replaceAll("[^\\w+]", "");
                                // Numbers shorter than 6 characters after cleaning are dropped.
                                if (phoneNumber.length() >= 6) {
                                    // With countryPrefix "+1", "5551234567" becomes
                                    // "+15551234567". Numbers already starting with '+' are left
                                    // alone.
                                    if ((!phoneNumber.startsWith("+")) && (countryPrefix.length() > 0))
                                        phoneNumber = countryPrefix + phoneNumber;
                                    // Duplicates are removed only within the current page.
                                    if (!contacts.contains(phoneNumber)) {
                                        contacts.add(phoneNumber);
                                    }
                                }
                               DialogUtils.logDebug("PhoneContactSyncService", "HAS_PHONE_NUMBER number = " + number+" ,, phoneNumber="+phoneNumber);
                            }
                        }
                        DialogUtils.logDebug("PhoneContactSyncService", "+++++++++++++++++++++++++++++++++++++++++++++++++");
                    } while (phones.moveToNext());
                }
                phones.close();
            } else {
                // A null cursor ends the service.
                fetchContactCount = 0;
                stopSelf();
                DialogUtils.logDebug("PhoneContactSyncService", "&&&&&&&&&&Cursor NULL");
            }
        } catch(Exception exc) {

        } finally {
            if(phones != null && !phones.isClosed())
                phones.close();
        }

        DialogUtils.logDebug("PhoneContactSyncService",  "contacts.size( = "+contacts.size());
        // A page whose rows were all filtered out reads the next page at once. Only a page with no
        // rows at all ends the sync here.
        if(contacts.size() > 0) {
            uploadContacts(syncKey, contacts);
        } else {
            if(fetchContactCount == 0) {
                AppConstants.contactSyncEnabled = false;
                AppConstants.contactSyncTimestamp = new Date().getTime();
                DialogUtils.logDebug("PhoneContactSyncService", "fetchContactCount =0 stopSelf = ");
                stopSelf();
            } else {
                loadContactsPage();
            }
        }

    }
}
