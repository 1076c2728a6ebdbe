/*
 * Public API of the accessibility engine, reached through OldFixEngine.getInstance. init must be
 * called first, with the Application context and a builder that has a base URL, pubKey and priKey.
 * The rest consists of on/off switches, config setters that repaint pages, key and URL accessors,
 * a factory for WebView script engines, and view tagging.
 */
package com.zalsalio.oldfix.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import com.zalsalio.oldfix.entity.ConfigBuilder;
import com.zalsalio.oldfix.entity.ConfigEntity;
import com.zalsalio.oldfix.helper.OldFixDBManager;
import com.zalsalio.oldfix.manager.TextSpeechManager;

import java.util.List;

/**
 *
 *         接口申明
 */
public interface OldProvider {

    /**
     * Throws when the builder is null or lacks a base URL or key; a null context returns without
     * initialising.
     */
    public void init(Context context, ConfigBuilder mainBuilder);

    public boolean isOldFixEnable();

    public boolean isVoiceEnable();

    public boolean isWebAutoRefresh();

    public void openOldFix();

    /**
     * Sets the polling flag read by getPolling; nothing is repainted.
     */
    void setPolling(boolean isOpen);

    public void closeOldFix();

    public void openVoice();

    public boolean getPolling();

    public void closeVoice();

    public void setTextScale(float value);

    public void setVoiceSpeed(float value);

    public void setDefaultTheme(String value);

    /**
     * Replaces the whole config, repaints native pages and reinjects web scripts.
     */
    public void refreshConfig(ConfigEntity configEntity);

    public void restartSystem();

    public ConfigEntity getConfig();

    public float getTextScale();

    public float getVoiceSpeed();

    public String getJsonConfig();

    public Context getContext();

    public String getPubKey();

    public String getPriKey();

    public String getBaseUrl();

    public String getPluginUrl();

    public void bindDialogSingleView(View view);

    public void bindItemView(View view);

    public void setBaseUrl(String url);

    public void setPluginUrl(String url);

    public void refresh();

    public OldFixDBManager getOldDBManager();

    public void openLog();

    public void openWebAutoRefresh();

    public void closeWebAutoRefresh();

    /**
     * The returned engine injects nothing until inflate is called.
     */
    JsPluginEngine createJsPluginEngine(WebView webView, String url, int model);

    /**
     * The implementation stores the arguments as brightness, contrast, sepia and grayscale, in
     * that order, and applies them only at the next web script injection.
     */
    public void setEyeParams(int itemLiangDu, int itemDuiBi, int itemLvJing, int itemHuiDu);

    public void setSpeechOnCloud(boolean isPlat);

    public boolean getSpeechOnCloud();

    public SharedPreferences getSp();

    /**
     * Renders the given views, posts them to the server, and saves the returned descriptions to
     * the database.
     */
    public void queryPageWidget(List<View> views);

    public TextSpeechManager getSpeechManager();

    /**
     * This overload sets aria_atomic to 0 when it adds that key.
     */
    public void setTag(View view , boolean ignoreColor, boolean ignoreScale);

    /**
     * Only keys missing from an existing String tag are added; keys already present keep their
     * values.
     */
    public void setTag(View view , boolean ignoreColor, boolean ignoreScale, boolean ariaAtomic);

    public ConfigEntity.ThemeEntity getThemeEntity();
}
