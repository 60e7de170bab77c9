/*
 * Turns a profile JSON object into a User, copying each field only when its key is present, so
 * absent keys leave the User's defaults. Location and hometown become TokenPair2 objects with id
 * and name. Likes become a KeyValue list. Photo URLs come from the album named "Profile Pictures".
 * The birthday is also reformatted into an ItemDetails attached as the facebook profile. Null data
 * returns an empty User with no profile details attached.
 */
package com.talvirex.takenmate.utils;

import android.util.Log;

import com.talvirex.takenmate.constants.DateUtils;
import com.talvirex.takenmate.modules.ItemDetails;
import com.talvirex.takenmate.modules.KeyValue;
import com.talvirex.takenmate.modules.TokenPair2;
import com.talvirex.takenmate.modules.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser {
    /**
     * A key that is present but has the wrong type, such as a string under "location", throws
     * JSONException to the caller.
     */
    public static User parseUser(JSONObject data) throws JSONException {
        User user = new User();
        // Only the formatted birthday is put in this object; it is attached at the end whenever
        // data is non-null.
        ItemDetails details = new ItemDetails();
        if (data != null) {
            if (data.has("id")) {
                user.setUserId(data.getString("id"));
            }
            if (data.has("email")) {
                user.setEmail(data.getString("email"));
            }
            if (data.has("first_name")) {
                user.setFirstName(data.getString("first_name"));
            }
            if (data.has("last_name")) {
                user.setLastName(data.getString("last_name"));
            }
            if (data.has("gender")) {
                user.setGender(data.getString("gender"));
            }
            if (data.has("birthday")) {
                user.setBirthday(data.getString("birthday"));
                // The raw string is kept on the user, and a copy converted by
                // DateUtils.reformatDate with the two patterns shown goes to details.
                details.setFormattedBirthday(DateUtils.reformatDate(data.getString("birthday"), "MM/dd/yyyy", "yyyy-MM-dd"));
            }
            if (data.has("about")) {
                user.setAbout(data.getString("about"));
            }
            if (data.has("relationship_status")) {
                user.setRelationshipStatus(data.getString("relationship_status"));
            }
            if (data.has("location")) {
                JSONObject location = data.getJSONObject("location");
                TokenPair2 address = new TokenPair2();
                if (location.has("id")) {
                    address.setId(location.getString("id"));
                }
                if (location.has("name")) {
                    address.setName(location.getString("name"));
                }
                // Set even when the object has neither id nor name, leaving those fields unset.
                user.setLocation( address);
            }
            if (data.has("hometown")) {
                JSONObject hometown = data.getJSONObject("hometown");
                TokenPair2 address = new TokenPair2();
                if (hometown.has("id")) {
                    address.setId(hometown.getString("id"));
                }
                if (hometown.has("name")) {
                    address.setName(hometown.getString("name"));
                }
                user.setHometown( address);
            }
            if (data.has("name")) {
                user.setName(data.getString("name"));
            }
            if (data.has("likes")) {
                JSONObject likes = data.getJSONObject("likes");
                ArrayList<KeyValue> simple_list = new ArrayList<KeyValue>();

                if (likes.has("data")) {
                    JSONArray json_list = likes.getJSONArray("data");
                    // Every entry is added, even one with neither name nor id, which yields an
                    // empty KeyValue. toString turns a numeric id into its text.
                    for (int i = 0; i < json_list.length(); i++) {
                        JSONObject detail = json_list.getJSONObject(i);
                        KeyValue event = new KeyValue();
                        if (detail.has("name")) {
                            Log.d("likes", detail.get("name").toString());
                            event.setValue(detail.get("name").toString());
                        }
                        if (detail.has("id")) {
                            event.setId(detail.get("id").toString());
                        }
                        simple_list.add(event);
                    }
                    // Set only when "data" exists; a likes object without it leaves the user's
                    // likes untouched.
                    user.setLikes(simple_list);
                }
            }
            if (data.has("albums")) {
                JSONObject likes = data.getJSONObject("albums");
                if (likes.has("data")) {
                    JSONArray json_list = likes.getJSONArray("data");
                    for (int i = 0; i < json_list.length(); i++) {
                        JSONObject detail = json_list.getJSONObject(i);
                        if (detail.has("name")) {
                            String name = detail.getString("name");
                            // Case-sensitive exact match. The break below stops at the first such
                            // album even if it had no photos.
                            if (name.equals("Profile Pictures")) {
                                if (detail.has("photos")) {
                                    ArrayList<String> url_list = new ArrayList<String>();
                                    JSONObject photo_list = detail.getJSONObject("photos");
                                    if (photo_list.has("data")) {
                                        JSONArray photo_array = photo_list.getJSONArray("data");
                                        for (int j = 0; j < photo_array.length(); j++) {
                                            JSONObject single_photo = photo_array.getJSONObject(j);
                                            if (single_photo.has("images")) {
                                                JSONArray images_sizes = single_photo.getJSONArray("images");
                                                if (images_sizes.length() > 0) {

                                                    // Only the first element of each photo's images
                                                    // array is used, in the order the JSON gives.
                                                    JSONObject image = images_sizes.getJSONObject(0);

                                                    Log.i("photo url = " + j, image.getString("source"));
                                                    url_list.add(image.getString("source"));

                                                }
                                            }
                                        }
                                        // Set whenever photos has "data", so an album with no
                                        // usable images stores an empty list.
                                        user.setProfilePhotos( url_list);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            if (data.has("albums")) {
                // The raw albums value is also stored as text. Android's org.json getString turns
                // a nested object into its JSON string instead of throwing.
                user.setAlbums(data.getString("albums"));
            }
            if (data.has("education")) {
                user.setEducation(data.getString("education"));
            }
            // Attached whenever data is non-null, even when no birthday was present.
            user.setFacebookProfile( details);

        }
        return user;
    }
}
