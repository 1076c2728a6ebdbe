/*
 * Holds the IEngine that supplies the base URL and key pair, and builds signed request URLs from
 * it. init() must run before getUrl(), which dereferences the engine.
 */
package com.zalsalio.oldfix.engine;

import com.zalsalio.oldfix.utils.DesUtils;

public class ApiEngine {

    private IEngine engine;

    public void init(IEngine engine) {
        this.engine = engine;
    }

    private ApiEngine() {
    }

    public IEngine getEngine() {
        return engine;
    }

    public static final class Instance {
        public static final ApiEngine instance = new ApiEngine();
    }

    public static ApiEngine getInstance() {
        return Instance.instance;
    }


    /**
     * Builds base URL plus path, then appends appId, ver=Android, a timestamp in seconds, and a
     * token from DesUtils.GetSha1 over both keys and that timestamp. For example, 12345678 ms
     * gives timestamp=12345.
     */
    public String getUrl(String baseUrl) {
        String url = engine.getBaseUrl() + baseUrl;
        long timestamp = System.currentTimeMillis() / 1000;
        url += "?appId=" + engine.getPubKey();
        url += "&ver=Android";
        url += "&timestamp=" + timestamp;
        url += "&token=" + DesUtils.GetSha1(engine.getPubKey(), engine.getPriKey(), timestamp);

        return url;
    }
}
