package com.talvirex.takenmate.network;

import com.talvirex.takenmate.modules.Option;
import com.talvirex.takenmate.modules.ResultHolder;

/**
 * Outcome of a NetworkRequest, delivered on the UI thread.
 */
public interface ResponseCallback {

    public void onSuccess(ResultHolder result);
    public void onError(Option error);
}
