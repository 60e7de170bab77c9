package com.talvirex.takenmate;

import com.talvirex.takenmate.utils.RequestBodies;
import com.talvirex.takenmate.utils.ResponseParser;
import com.takenmatellc.takenmate.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's Instagram photos; the tapped one goes back as "intent_selected_photo".
 */
public class InstagramPhotoPickerActivity extends FacebookPhotoPickerActivity {

    @Override
    protected int networkName() {
        return R.string.text_instagram;
    }

    @Override
    protected JSONObject typeBody() throws JSONException {
        return RequestBodies.buildInstagramTypeBody();
    }

    @Override
    protected List<String> parseImages(JSONObject response) throws JSONException {
        return ResponseParser.parseInstagramImages(response);
    }
}
