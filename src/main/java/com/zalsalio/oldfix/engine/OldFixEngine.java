/*
 * Singleton that implements the public accessibility API. init validates the builder, stores keys
 * and URLs, routes every activity's lifecycle to PageDo, creates a single-thread executor, and
 * starts fetching themes from the server on it. Most later calls change a flag or a config value
 * and then ask pageDo to repaint every page, and some also ask it to reinject the web script.
 * queryPageWidget renders views to images, posts them to the server, and saves the descriptions
 * sent back into the local database. pageDo, configEntity and mPrefUtils are null until init runs,
 * so init must come first.
 */
package com.zalsalio.oldfix.engine;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;

import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.callback.HttpCallbackListener;
import com.zalsalio.oldfix.callback.InitCallback;
import com.zalsalio.oldfix.constant.CommitViewRequest;
import com.zalsalio.oldfix.entity.Config;
import com.zalsalio.oldfix.entity.ConfigBuilder;
import com.zalsalio.oldfix.entity.ConfigEntity;
import com.zalsalio.oldfix.entity.ContentEntity;
import com.zalsalio.oldfix.entity.CreateViewEntity;
import com.zalsalio.oldfix.helper.OldFixDBManager;
import com.zalsalio.oldfix.manager.HttpClientUtils;
import com.zalsalio.oldfix.manager.PageViewFind;
import com.zalsalio.oldfix.manager.TextSpeechManager;
import com.zalsalio.oldfix.pool.easythread.EasyThread;
import com.zalsalio.oldfix.utils.ConvertUtils;
import com.zalsalio.oldfix.utils.DesUtils;
import com.zalsalio.oldfix.utils.LogUtils;
import com.zalsalio.oldfix.utils.PLog;
import com.zalsalio.oldfix.utils.PrefUtils;
import com.zalsalio.oldfix.utils.VoiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *         产品无障碍引擎
 */
public class OldFixEngine implements IEngine {

    /**
     * volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile OldFixEngine instance;

    /**
     * pubKey and priKey also sign the commit request in createViewTagAndDes.
     */
    private String pubKey, priKey, baseUrl, pluginUrl;
    private Context context;
    private PageDo pageDo;
    private JsPluginEngine jsPluginEngine;
    /**
     * These switches are static yet written through this, so they are shared at class level;
     * JsPluginEngine reads oldFixEnable through getInstance.
     */
    private static boolean oldFixEnable , voiceEnable, webAutoRefresh;
    private EasyThread easyThread;
    private ConfigEntity configEntity;
    private InitCallback initCallback;
    private PrefUtils mPrefUtils;

    private OldFixDBManager oldFixDBManager;
    /**
     * The four eye parameters are public statics that JsPluginEngine reads when it builds its
     * PreventMode call; init resets them to defaultEyeParams.
     */
    public static int itemLiangDu;
    public static int itemDuiBi;
    public static int itemHuiDu;
    public static int itemLvJing;
    /**
     * Polling switch. init honours the builder's value only for the showroom base URL, but
     * setPolling can change it at any time.
     */
    private boolean openFixView = false;
    /**
     * The first four values are copied in init, in the order brightness, contrast, grayscale,
     * sepia.
     */
    private int[] defaultEyeParams = new int[]{100, 100, 0, 0,1}; // 默认眼部参数
    /**
     * Holds the views from the latest queryPageWidget call, replacing those from the call before.
     */
    private List<View> elementViews = new ArrayList<>();
    private boolean speechOnCloud = false; // 语音朗读默认不走云平台

    private TextSpeechManager textSpeechManager;

    @Override
    public void init(Context context, ConfigBuilder configBuilder) {
        // A null context returns silently and leaves the engine uninitialised, so the later calls
        // that use pageDo or configEntity would fail.
        if (null == context) {
            return;
        }

        if (null == configBuilder) {
            throw new NullPointerException("ConfigBuilder is not allowed null");
        }
        // The config and callback are stored before checkParams, so they are kept even when the
        // keys or URL are missing and an exception is thrown.
        this.configEntity = configBuilder.buildConfig();
        this.initCallback = configBuilder.getInitCallback();
        checkParams(configBuilder);
        this.context = context;
        this.baseUrl = configBuilder.getBaseUrl();
        this.pubKey = configBuilder.getPubKey();
        this.priKey = configBuilder.getPriKey();
        // Only the base URL "showroom.example" takes the builder's openFixView; every other URL
        // forces polling off.
        if(!this.baseUrl.equals("showroom.example")){
            this.openFixView = false; // 非展厅
        }else{
            this.openFixView = configBuilder.isOpenFixView();
        }
        this.voiceEnable = configEntity.getVoice().isOpen();
        this.speechOnCloud = configBuilder.getSpeechOnCloud();
        this.oldFixDBManager = new OldFixDBManager(context);
        String url = configBuilder.getPluginUrl();
        // A custom plugin URL gets the pubKey added as a query parameter; for example, url "u"
        // with pubKey "k" gives "u?appId=k". Without one, the URL is baseUrl + WEB_PLUG + pubKey.
        if(!TextUtils.isEmpty(url)){
            this.pluginUrl = url + "?appId=" + pubKey;
        }else{
         this.pluginUrl = this.baseUrl + Config.WEB_PLUG + pubKey;
        }
        // The local speech manager is made only when cloud speech is off at init.
        if(!this.speechOnCloud){
            this.textSpeechManager = new TextSpeechManager(context);
        }
        itemLiangDu = defaultEyeParams[0];
        itemDuiBi = defaultEyeParams[1];
        itemHuiDu = defaultEyeParams[2];
        itemLvJing = defaultEyeParams[3];

        mPrefUtils = new PrefUtils(context);
        ApiEngine.getInstance().init(this);
        VoiceUtil.getInstance().init(context,this);
        pageDo = new PageDo(this);
        ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleDelegate(pageDo));
        // The executor must exist before loadConfigByServer, which queues work on it.
        easyThread = EasyThread.Builder.createSingle().build();
        VoiceUtil.getInstance().setPlayerSpeed(configEntity.getVoice().getRate());
        loadConfigByServer();
    }


    private void loadConfigByServer() {
        // Runs on the worker thread; the fetched themes are appended to the config's list, and
        // initCallback is called from that same thread.
        easyThread.execute(() ->  {
            ConfigEngine configEngine = new ConfigEngine();
            Pair<String, List<ConfigEntity.ThemeEntity>> data = configEngine.getAppConfig();
            if (data != null) {
                configEntity.getTheme().addAll(data.second);
                // The server's default theme applies only when the local config has none, so a
                // default set locally wins.
                if (data.first != null && configEntity.getDefaultTheme() == null) {
                    configEntity.setDefaultTheme(data.first);
                }
                if (initCallback != null) {
                    initCallback.getConfigSuccess(data.first, data.second);
                }
            }
        });
    }

    private void checkParams(ConfigBuilder configBuilder){
        // A null or empty base URL, pubKey or priKey each throws NullPointerException with its own
        // message.
        if(TextUtils.isEmpty(configBuilder.getBaseUrl())){
            throw new NullPointerException("Please init a base url");
        }

        if(TextUtils.isEmpty(configBuilder.getPubKey())){
            throw new NullPointerException("Please init a pubKey");
        }

        if(TextUtils.isEmpty(configBuilder.getPriKey())){
            throw new NullPointerException("Please init a priKey");
        }
    }

    /**
     * 获取内部唯一实例
     *
     * @return
     */
    public static OldProvider getInstance() {
        // Double-checked locking creates the instance on first use without taking the lock on
        // later calls. The return type is OldProvider, so IEngine methods need a cast.
        if (null == instance) {
            synchronized (OldFixEngine.class) {
                if (null == instance) {
                    instance = new OldFixEngine();
                }
            }
        }
        return instance;
    }


    @Override
    public boolean isOldFixEnable() {
        return this.oldFixEnable;
    }

    @Override
    public boolean isVoiceEnable() {
        return this.voiceEnable;
    }

    @Override
    public boolean isWebAutoRefresh() {
        return this.webAutoRefresh;
    }

    @Override
    public void openOldFix() {
        // The flag is set before the repaint, so pages read the new state; web pages get the
        // script reinjected as well.
        this.oldFixEnable = true;
        pageDo.notifyAllPageChange();
        pageDo.notifyAllPageChangeByJsPlugin();
    }

    @Override
    public void setPolling(boolean isOpen) {
        this.openFixView = isOpen;
    }

        @Override
    public void closeOldFix() {
        // Closing goes through pageDo.closeOldFix and a native repaint; no web reinjection is
        // requested here.
        this.oldFixEnable = false;
        pageDo.closeOldFix();
        pageDo.notifyAllPageChange();
    }

    @Override
    public void openVoice() {
        // Both the flag and the config are updated, so getConfig and JsPluginEngine see the same
        // voice state.
        this.voiceEnable = true;
        configEntity.openVoice();
    }

    @Override
    public boolean getPolling() {
        return openFixView;
    }

    @Override
    public void closeVoice() {
        this.voiceEnable = false;
        configEntity.closeVoice();
    }

    @Override
    public void setTextScale(float value) {
        // Native pages repaint now; web pages pick up the new scale at their next script
        // injection.
        configEntity.setScale(value);
        pageDo.notifyAllPageChange();
    }

    @Override
    public void setVoiceSpeed(float value) {
        // Only the stored rate and the player speed change; no page is repainted.
        configEntity.getVoice().setRate(value);
        VoiceUtil.getInstance().setPlayerSpeed(value);
    }

    @Override
    public void setDefaultTheme(String value) {
        configEntity.setDefaultTheme(value);
        pageDo.notifyAllPageChange();
    }

    @Override
    public void refreshConfig(ConfigEntity configEntity) {
        // The whole config is replaced. The keys and base URL are overwritten only by non-empty
        // values, and pluginUrl keeps whatever init or setPluginUrl gave it.
        this.configEntity = configEntity;
        ConfigEntity.VoiceEntity voiceEntity = configEntity.getVoice();
        if(null != voiceEntity){
            this.voiceEnable = voiceEntity.isOpen();
        }
        if (!TextUtils.isEmpty(configEntity.getPubKey())) {
            this.pubKey = configEntity.getPubKey();
        }
        if (!TextUtils.isEmpty(configEntity.getPriKey())) {
            this.priKey = configEntity.getPriKey();
        }
        if (!TextUtils.isEmpty(configEntity.getBaseUrl())) {
            this.baseUrl = configEntity.getBaseUrl();
        }
        pageDo.notifyAllPageChange();
        pageDo.notifyAllPageChangeByJsPlugin();

    }


    @Override
    public void restartSystem() {
        pageDo.restartSystem();
    }

    @Override
    public ConfigEntity getConfig() {
        return configEntity;
    }

    @Override
    public float getTextScale() {
        return configEntity.getScale();
    }

    @Override
    public float getVoiceSpeed() {
        return configEntity.getVoice().getRate();
    }

    @Override
    public String getJsonConfig() {
        return configEntity.toString();
    }


    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public String getPubKey() {
        return pubKey;
    }

    @Override
    public String getPriKey() {
        return priKey;
    }

    @Override
    public String getBaseUrl() {
        return this.baseUrl;
    }

    @Override
    public String getPluginUrl() {
        return this.pluginUrl;
    }


    @Override
    public void bindDialogSingleView(View view) {
        // Both bind methods do the same thing: they hand the view to pageDo.initView.
        pageDo.initView(view);
    }

    @Override
    public void bindItemView(View view) {
        pageDo.initView(view);
    }

    @Override
    public void setBaseUrl(String url) {
        // Empty values are ignored. The config gets the new URL too, but pluginUrl is not rebuilt
        // from it.
        if(!TextUtils.isEmpty(url)){
            this.baseUrl = url;
            if(null != configEntity){
                configEntity.setBaseUrl(url);
            }
        }
    }

    @Override
    public void setPluginUrl(String url) {
        if(!TextUtils.isEmpty(url)){
            this.pluginUrl = url;
        }
    }

    @Override
    public void refresh() {
        pageDo.notifyAllPageChange();
    }


    @Override
    public OldFixDBManager getOldDBManager() {
        return oldFixDBManager;
    }

    @Override
    public void openLog() {
        LogUtils.openLog();
    }

    @Override
    public void openWebAutoRefresh() {
        this.webAutoRefresh = true;
    }

    @Override
    public void closeWebAutoRefresh() {
        this.webAutoRefresh = false;
    }

    @Override
    public JsPluginEngine createJsPluginEngine(WebView webView, String url, int model) {
        // Only the newest engine is kept in the field; engines returned earlier keep working on
        // their own WebViews.
        jsPluginEngine = new JsPluginEngine(webView,url, model);
        return jsPluginEngine;
    }

    @Override
    public void setEyeParams(int brightness, int contrast, int sepia, int grayscale) {
        // The third argument goes to sepia and the fourth to grayscale. Nothing is repainted, so
        // the values take effect at the next script injection.
        itemLiangDu = brightness;
        itemDuiBi = contrast;
        itemLvJing = sepia;
        itemHuiDu = grayscale;
    }

    @Override
    public void setSpeechOnCloud(boolean isPlat) {
        // getSpeechOnCloud reads the config, not this field, so refreshConfig can make the two
        // differ.
        speechOnCloud = isPlat;
        configEntity.setSpeechOnCloud(isPlat);
    }

    @Override
    public boolean getSpeechOnCloud() {
        return configEntity.isSpeechOnCloud();
    }

    @Override
    public SharedPreferences getSp() {
        return mPrefUtils.getSp();
    }

    @Override
    public void queryPageWidget(List<View> elements) {
        elementViews.clear();
        elementViews.addAll(elements);

        List<String> md5NameList = new ArrayList<>();
        List<CreateViewEntity> list = new ArrayList<>();
        for (View view : elements) {
            PLog.e(view.getClass().getSimpleName());

            String key = view.getClass().getSimpleName();


            // A view is skipped when it already has a content description and its class name has a
            // cached language label.
            if (!TextUtils.isEmpty(view.getContentDescription()) && !TextUtils.isEmpty(CacheEngine.getInstance().getLanguages(key))) {
                continue;
            }
            CreateViewEntity item = new CreateViewEntity();
            String className = view.getClass().getSimpleName();
            item.setTagName(className);
            // The display name is the cached label for the class name, or empty when there is
            // none.
            if (TextUtils.isEmpty(CacheEngine.getInstance().getLanguages(key))) {
                item.setTagDisplayName("");
            } else {
                item.setTagDisplayName(CacheEngine.getInstance().getLanguages(key));
            }
            Bitmap itemBitmap = ConvertUtils.toBitmap(view);
            // Views that cannot be rendered to a bitmap are left out.
            if (itemBitmap == null) {
                continue;
            }
            String base64 = DesUtils.bitmapToBase64(itemBitmap);

            // The view's id becomes the decimal string of its number, for example 2131230810 gives
            // "2131230810"; a view with no id falls back to the MD5 of its image.
            String md5Name = DesUtils.getMD5(base64);
            String accId = view.getId() != View.NO_ID ?  view.getId() + "":md5Name;
            item.setAccId(accId);
            item.setMd5FileName(md5Name);
            item.setFileBase64(base64);
            if(!TextUtils.isEmpty(view.getContentDescription())){
                item.setDesContent(view.getContentDescription().toString());
            }else{
                item.setDesContent("");
            }

            // Deduplication is by image hash: when two views render the same pixels, only the
            // first is sent.
            if(!md5NameList.contains(md5Name)){
                md5NameList.add(md5Name);
                list.add(item);
            }
        }
        // The request is sent even when every view was skipped and the list is empty.
        createViewTagAndDes(list);
    }

    @Override
    public TextSpeechManager getSpeechManager() {
        // With cloud speech chosen at init, there is no cached manager, so each call builds a new
        // one.
        if(null == textSpeechManager){
            return new TextSpeechManager(context);
        }
        return textSpeechManager;
    }


    private void createViewTagAndDes(List<CreateViewEntity> list){
        String url = baseUrl + Config.CONFIG_COMMIT_URL;
        CommitViewRequest commitViewRequest = new CommitViewRequest();
        // The timestamp is in seconds and goes into the SHA-1 token along with both keys.
        long time = System.currentTimeMillis()/1000;
        commitViewRequest.setTimestamp(time);
        commitViewRequest.setAppId(pubKey);
        commitViewRequest.setVer("Android");
        commitViewRequest.setToken(DesUtils.GetSha1(pubKey,priKey,time));
        commitViewRequest.setItems(list);
        HttpClientUtils.post(url, commitViewRequest.toString(), new HttpCallbackListener() {
            @Override
            public void onSuccess(String data) {

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only result.contentTexts is used; a missing result ends quietly, and a
                    // failed request is ignored.
                    JSONObject dataObject = jsonObject.optJSONObject("result");
                    if (dataObject == null) {
                        return;
                    }
                    JSONArray contentTexts = dataObject.optJSONArray("contentTexts");
                    saveConfigContentView(contentTexts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMsg) {

            }
        });
    }

    private void saveConfigContentView(JSONArray contentTexts){
        // A new database manager is opened here instead of using the field.
        OldFixDBManager oldFixDBManager = new OldFixDBManager(OldFixEngine.getInstance().getContext());
        if(null != contentTexts && contentTexts.length() > 0){
            for (int i = 0; i < contentTexts.length(); i++) {
                try {
                    // Only entries whose ver is "Android" are stored. getString and getBoolean
                    // throw when a key is missing, which skips that entry while the loop goes on.
                    String ver = ((JSONObject) contentTexts.get(i)).getString("ver");
                    if(!TextUtils.isEmpty(ver) && ver.equals("Android")){
                        String accId = ((JSONObject) contentTexts.get(i)).getString("accId");
                        String tagName = ((JSONObject) contentTexts.get(i)).getString("tagName");
                        String tagDisplayName = ((JSONObject) contentTexts.get(i)).getString("tagDisplayName");
                        String md5FileName = ((JSONObject) contentTexts.get(i)).getString("md5FileName");
                        String desContent = ((JSONObject) contentTexts.get(i)).getString("desContent");
                        boolean isRegion = ((JSONObject) contentTexts.get(i)).getBoolean("isRegion");
                        boolean focusEnable = ((JSONObject) contentTexts.get(i)).getBoolean("focusEnable");
                        ContentEntity contentEntity = new ContentEntity(ver,accId,tagName,tagDisplayName,md5FileName,desContent,isRegion,focusEnable);
                        oldFixDBManager.insertContent(contentEntity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public EasyThread getThreadEngine(){
        return easyThread;
    }

    @Override
    public void setTag(View view, boolean ignoreColor, boolean ignoreScale) {
        setTag(view, ignoreColor, ignoreScale, false);
    }
    @Override
    public void setTag(View view, boolean ignoreColor, boolean ignoreScale, boolean ariaAtomic) {
        // The tag under skin_tag_id comes first, and the plain tag is the fallback; either way the
        // result is written under skin_tag_id.
        Object tag = view.getTag(R.id.skin_tag_id);
        if(null == tag){
            tag = view.getTag();
        }

        // A tag that is not a String is left as it is.
        if(null == tag || tag instanceof String){
            String tag1 = "old:ignore_color:" + (ignoreColor ? 1 : 0);
            String tag2 = "old:ignore_scale:" + (ignoreScale ? 1 : 0);
            String tag3 = "old:aria_atomic:" + (ariaAtomic ? 1 : 0);
            if(null == tag){
                // 首次打tag
                view.setTag(R.id.skin_tag_id, tag1 + "|" + tag2 + "|" + tag3);
            }else{
                // 叠加模式
                HashMap<String, String>  exTagMaps = PageViewFind.parseTag((String) tag);
                // Keys already present keep their values, so a later call cannot change a flag
                // that is already set.
                if(!exTagMaps.containsKey("ignore_color")){
                    exTagMaps.put("ignore_color",String.valueOf(ignoreColor ? 1 : 0));
                }
                if(!exTagMaps.containsKey("ignore_scale")){
                    exTagMaps.put("ignore_scale",String.valueOf(ignoreScale ? 1 : 0));
                }

                if(!exTagMaps.containsKey("aria_atomic")){
                    exTagMaps.put("aria_atomic",String.valueOf(ariaAtomic ? 1 : 0));
                }
                view.setTag(R.id.skin_tag_id,PageViewFind.tagToStr(exTagMaps));
            }
        }
    }

    @Override
    public ConfigEntity.ThemeEntity getThemeEntity() {
        return configEntity.getThemeCur();
    }

}
