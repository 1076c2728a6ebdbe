/*
 * Holds the four fields of the signed configuration request and writes them as one JSON object
 * with org.json.
 */
package com.zalsalio.oldfix.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the signed configuration request; toString() is its JSON.
 */
public class AppConfigRequestEntity {
    private String appId;
    private long timestamp;
    private String ver;
    private String token;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // JSONObject drops a key whose value is null, so an unset appId, ver or token is left out.
        // The timestamp, a long, is always written, so the object is never empty.
        try {
            return new JSONObject()
                    .put("appId", appId)
                    .put("timestamp", timestamp)
                    .put("ver", ver)
                    .put("token", token)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
