/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging 17); no served
 * version has the API the app calls. It is not the real library: a message is built from a Bundle
 * (as the real one is from the delivered intent's extras) or with the Builder, so a test or a run
 * can hand one to a FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? new Bundle(bundle) : new Bundle();
    }

    /**
     * The message's own key/value pairs: every String extra except "from", "collapse_key" and
     * the "google." / "gcm." keys.
     */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("collapse_key")) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    public static class Builder {

        private final Bundle bundle = new Bundle();
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            Bundle extras = new Bundle(bundle);
            for (Map.Entry<String, String> entry : data.entrySet())
                extras.putString(entry.getKey(), entry.getValue());
            return new RemoteMessage(extras);
        }
    }
}
