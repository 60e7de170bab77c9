package com.talvirex.takenmate.listeners;

import com.talvirex.takenmate.modules.ResultHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second consumer of an ApiRequest reply. parseResponse runs off the UI thread; its result is then
 * handed to onParsed on the UI thread.
 */
public interface ResponseParser {

    public ResultHolder parseResponse(JSONObject jsonObject) throws JSONException;
    public void onParsed(ResultHolder result);
}
