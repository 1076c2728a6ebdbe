/*
 * Fetches the accessibility configuration and the website list from the server and turns them into
 * local state. getAppConfig posts a signed JSON request, and parseAppConfig then does several
 * things with the reply. It stores the polling flag on OldFixEngine, saves widget labels through
 * CacheEngine, inserts Android content entries through OldFixDBManager, and caches the raw
 * response. It returns the default theme name with the parsed themes. getWebSiteList requests a
 * signed GET URL from ApiEngine and delivers a list of WebSitEntity through an ApiCallBack. Both
 * methods do blocking network I/O on the calling thread and depend on ApiEngine having been
 * initialised.
 */
package com.zalsalio.oldfix.engine;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.zalsalio.oldfix.entity.AppConfigRequestEntity;
import com.zalsalio.oldfix.entity.Config;
import com.zalsalio.oldfix.entity.ConfigEntity.ThemeEntity;
import com.zalsalio.oldfix.entity.ContentEntity;
import com.zalsalio.oldfix.entity.WebSitEntity;
import com.zalsalio.oldfix.helper.OldFixDBManager;
import com.zalsalio.oldfix.utils.ColorUtil;
import com.zalsalio.oldfix.utils.DesUtils;
import com.zalsalio.oldfix.utils.PLog;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigEngine {

    /**
     * The preference key under which the last configuration response whose themes parsed fully is
     * kept.
     */
    static String extAppConfig = "ext_app_config";

    /**
     * Returns null on any exception, on a non-200 status, or on a configuration without themes. It
     * must run off the main thread: Android rejects network I/O there, and the catch below would
     * turn that into a null.
     */
    public Pair<String, List<ThemeEntity>> getAppConfig() {
        String response = null;
        try {
            AppConfigRequestEntity entity = new AppConfigRequestEntity();
            // The timestamp is in seconds, as in ApiEngine.getUrl, and this same value is signed
            // into the token.
            long timestamp = System.currentTimeMillis() / 1000;
            entity.setTimestamp(timestamp);
            entity.setAppId(ApiEngine.getInstance().getEngine().getPubKey());
            entity.setVer("Android");
            entity.setToken(DesUtils.GetSha1(ApiEngine.getInstance().getEngine().getPubKey(), ApiEngine.getInstance().getEngine().getPriKey(), timestamp));
            // The body is the request entity's toString() output, sent as UTF-8 with a JSON
            // content type.
            String json = entity.toString();
            URL url = new URL(ApiEngine.getInstance().getEngine().getBaseUrl()+Config.APP_CONFIG_URL);

            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            huc.setRequestMethod("POST");
            huc.setDoOutput(true);
            huc.setDoInput(true);
            huc.setUseCaches(false);
            huc.setRequestProperty("Content-Type","application/json");
            huc.connect();

            // The body must be written and flushed before getResponseCode(), which completes the
            // request and reads the status.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(huc.getOutputStream(), "UTF-8"));
            writer.write(json);
            writer.flush();
            writer.close();


            int responseCode = huc.getResponseCode();

            // Only status 200 is read; any other code falls through to return null without
            // touching the body.
            if(responseCode == 200){
                InputStream is = huc.getInputStream();
                response = DesUtils.is2String(is);
                PLog.e(response);
                return parseAppConfig(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //解析服务器返回的主题、应用设置、通用视图与内容配置
    private Pair<String, List<ThemeEntity>> parseAppConfig(String data) {
        try {
            JSONObject root = new JSONObject(data);
            boolean isSuccess = root.optBoolean("success", false);
            JSONObject result = root.optJSONObject("result");
            PLog.e(result.toString());
            // Nothing is stored unless the success flag is true.
            if (!isSuccess) {
                return null;
            }
            JSONArray jsonArray = result.optJSONArray("themes");
            JSONObject appSettings = result.optJSONObject("appSettings");
            JSONArray jsonCommonArr = result.optJSONArray("elemTags");
            JSONArray jsonContentArr = result.optJSONArray("contentTexts");
            // Settings, labels and content entries are saved before the theme check. So they are
            // kept even when the method then returns null because the theme list is empty.
            settingConfig(appSettings);
            saveConfigCommonView(jsonCommonArr);
            saveConfigContentView(jsonContentArr);
            if (jsonArray == null || jsonArray.length() <= 0) {
                return null;
            }

            List<ThemeEntity> list = new ArrayList<>();
            String defName = null;
            // Each theme's colors arrive as rgba text. If either color fails to parse, the theme
            // falls back to black text on white and cannot become the default.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject theme = jsonArray.optJSONObject(i);
                String name = theme.optString("name");
                String backgroundColor = theme.optString("backgroundColor");
                String color = theme.optString("color");
                String displayName = theme.optString("displayName");
                int order = theme.optInt("order");

                String bgColor = parseServerColor(backgroundColor);
                String textColor = parseServerColor(color);
                ThemeEntity themeEntity = new ThemeEntity();
                themeEntity.setName(name);
                themeEntity.setDisplayName(displayName);
                themeEntity.setOrder(order);
                if (bgColor == null || textColor == null) {
                    themeEntity.setColor("#000000");
                    themeEntity.setBackgroundColor( "#ffffff");
                }else{
                    themeEntity.setColor(textColor);
                    themeEntity.setBackgroundColor(bgColor);
                    // If several valid themes have order 0, the last one wins. If none has,
                    // defName stays null while the list is still returned.
                    if (order == 0) {
                        defName = name;
                    }
                }
                list.add(themeEntity);
            }
            // The raw response is stored only after every theme has been parsed, so an empty or
            // failed parse leaves the previous copy in place.
            CacheEngine.getInstance().setNormal(extAppConfig,data);
            return new Pair<>(defName, list);
        } catch (JSONException e) {
            e.printStackTrace();
            PLog.e(e.getMessage());
        }
        return null;
    }

    private void settingConfig(JSONObject jsonObject){
        // optBoolean gives false when the key is missing or not coercible to a boolean.
        boolean polling = jsonObject.optBoolean("polling");
        OldFixEngine.getInstance().setPolling(polling);
    }

    private void saveConfigContentView(JSONArray jsonContentArr) {
        String tagName;
        String tagDisplayName;
        String md5FileName;
        String ver;
        String accId;
        String desContent;
        boolean isRegion;
        boolean focusEnable;
        // A new database manager is built from OldFixEngine's context on every call.
        OldFixDBManager oldFixDBManager = new OldFixDBManager(OldFixEngine.getInstance().getContext());
        if (jsonContentArr != null && jsonContentArr.length() > 0) {
            for (int i = 0; i < jsonContentArr.length(); i++) {
                try {
                    // getString and getBoolean throw when a field is absent. The catch then skips
                    // only that entry, and the loop continues.
                    ver = ((JSONObject) jsonContentArr.get(i)).getString("ver");
                    // Entries with an empty ver, or a ver other than exactly "Android", are
                    // skipped.
                    if (TextUtils.isEmpty(ver) || !ver.equals("Android")) continue;
                    accId = ((JSONObject) jsonContentArr.get(i)).getString("accId");
                    tagName = ((JSONObject) jsonContentArr.get(i)).getString("tagName");
                    tagDisplayName = ((JSONObject) jsonContentArr.get(i)).getString("tagDisplayName");
                    md5FileName = ((JSONObject) jsonContentArr.get(i)).getString("md5FileName");
                    desContent = ((JSONObject) jsonContentArr.get(i)).getString("desContent");
                    isRegion = ((JSONObject) jsonContentArr.get(i)).getBoolean("isRegion");
                    focusEnable = ((JSONObject) jsonContentArr.get(i)).getBoolean("focusEnable");

                    // The value returned by insertContent is only logged and does not affect the
                    // loop.
                    PLog.e("=======>"+oldFixDBManager.insertContent(new ContentEntity(ver,accId,tagName,tagDisplayName,md5FileName,desContent,isRegion,focusEnable)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    //保存服务器下来的key - value
    //Key = tagName , value = tagDisplayName
    private void saveConfigCommonView(JSONArray jsonCommonArr) {
        String tagName;
        String tagDisplayName;

        // A missing or empty elemTags array leaves the stored labels unchanged.
        if (jsonCommonArr == null || jsonCommonArr.length() == 0) {
            return;
        } else {
            for (int i = 0; i < jsonCommonArr.length(); i++) {
                try {
                    tagName = ((JSONObject) jsonCommonArr.get(i)).getString("tagName");
                    tagDisplayName = ((JSONObject) jsonCommonArr.get(i)).getString("tagDisplayName");
                    // Each tagName becomes a preference key, so a later entry with the same
                    // tagName overwrites an earlier one.
                    CacheEngine.getInstance().setLanguages(tagName, tagDisplayName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns text such as "rgba(255, 0, 0, 1)" into a hex string through ColorUtil.rgb2Hex. It
     * takes the text after the last '(', drops the final character, and splits the rest on commas.
     * It needs exactly four parts and ignores the fourth, so this example gives r=255, g=0, b=0.
     * "rgb(255, 0, 0)" has three parts and yields null; a non-numeric part throws and also yields
     * null.
     */
    private String parseServerColor(String rgb) {
        String color = null;
        try {
            if (rgb != null && rgb.length() > 0) {
                String content = rgb.substring(rgb.lastIndexOf("(") + 1, rgb.length() - 1);
                String[] rgbArr = content.split(",");
                if (rgbArr.length == 4) {
                    int r = Integer.parseInt(rgbArr[0].trim());
                    int g = Integer.parseInt(rgbArr[1].trim());
                    int b = Integer.parseInt(rgbArr[2].trim());
                    color = ColorUtil.rgb2Hex(r, g, b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return color;
    }


    static String testUrl = "http://testall.demo.example/api/services/Accessibility/Configuration/GetAll?appId=YOUR_APP_ID&timestamp=1654081358&token=YOUR_TOKEN";
    /**
     * Sends a GET to ApiEngine.getUrl(Config.WebSiteList). T must be List<WebSitEntity>, because
     * the list reaches the listener through an unchecked cast.
     */
    public <T> void getWebSiteList(Context context, ApiCallBack<T> listener) {
        try {
            URL url = new URL(ApiEngine.getInstance().getUrl(Config.WebSiteList));
            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            int responseCode = huc.getResponseCode();
            if (responseCode == 200) {
                InputStream is = huc.getInputStream();
                String response = DesUtils.is2String(is);
                JSONObject root = new JSONObject(response);
                boolean isSuccess = root.optBoolean("success", false);
                JSONArray result = root.optJSONArray("result");
                List<WebSitEntity> webConfigList = new ArrayList<>();
                // A false success flag or a missing result array reports error().
                if(isSuccess && result != null){
                    for (int i = 0; i < result.length(); i++) {
                        WebSitEntity webSitEntity = new WebSitEntity();
                        List<WebSitEntity.WebDetail> webDetailList = new ArrayList<>();
                        JSONObject webObj = result.optJSONObject(i);
                        // Fields are set only when their keys are present, so absent ones keep the
                        // entity's defaults. A site without siteLists gets an empty list.
                        if (webObj.has("displayName")) {
                            webSitEntity.setDisplayName(webObj.optString("displayName"));
                        }
                        if (webObj.has("siteLists")) {
                            JSONArray detailArr = webObj.optJSONArray("siteLists");
                            for (int j = 0; j < detailArr.length(); j++) {
                                JSONObject detailObj = detailArr.optJSONObject(j);
                                WebSitEntity.WebDetail webDetail = new WebSitEntity.WebDetail();
                                if (detailObj.has("code")) {
                                    webDetail.setCode(detailObj.optString("code"));
                                }
                                if (detailObj.has("displayName")) {
                                    webDetail.setDisplayName(detailObj.optString("displayName"));
                                }
                                if (detailObj.has("isActive")) {
                                    webDetail.setActive(detailObj.optBoolean("isActive"));
                                }
                                webDetailList.add(webDetail);
                            }
                        }
                        webSitEntity.setSiteLists(webDetailList);
                        webConfigList.add(webSitEntity);
                    }
                    // Success is posted to the UI thread only when the context is an Activity; any
                    // other context yields error() even after a good parse. Every error() call
                    // runs on the calling thread.
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.success((T) webConfigList);
                            }
                        });
                    } else {
                        listener.error();
                    }
                }else{
                    listener.error();
                }
            } else {
                listener.error();
            }
        } catch (Exception e) {
            // Any exception, such as a network or JSON failure, ends in error().
            e.printStackTrace();
            listener.error();
        }
    }
}
