package com.talvirex.takenmate.network;

import com.talvirex.takenmate.modules.ResultHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a NetworkRequest reply into a ResultHolder. Runs off the UI thread.
 */
public interface JsonParser {

    public ResultHolder parse(JSONObject jsonObject) throws JSONException;
}
