/*
 * Sends a JSON POST off the calling thread and reports the outcome through HttpCallbackListener.
 */
package com.zalsalio.oldfix.manager;

import com.zalsalio.oldfix.callback.HttpCallbackListener;
import com.zalsalio.oldfix.engine.RequestEngine;
import com.zalsalio.oldfix.utils.DesUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpClientUtils {

    /**
     * Posts the JSON body on RequestEngine's pool, so it may be called on the main thread. The
     * listener is called on that pool: onSuccess with the body on HTTP 200, else onFailed.
     */
    public static void post(String url, String json, HttpCallbackListener listener) {
        RequestEngine.getInstance().getEasyThread().execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The method, output mode and headers must be set before getOutputStream, which
                // starts the request.
                connection.setRequestProperty("Content-Type", "application/json");
                // Closing the body stream before getResponseCode completes the upload; the
                // response body is later read and closed by is2String.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Only 200 counts as success, so a 201 or 204 reply is reported as the failure
                // "HTTP 201" or "HTTP 204".
                if (code == HttpURLConnection.HTTP_OK) {
                    listener.onSuccess(DesUtils.is2String(connection.getInputStream()));
                } else {
                    listener.onFailed("HTTP " + code);
                }
            } catch (Exception e) {
                // Any error ends here, a malformed URL included; a null message becomes the text
                // "null".
                listener.onFailed(String.valueOf(e.getMessage()));
            }
        });
    }
}
