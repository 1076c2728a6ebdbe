/*
 * Collects SDK settings through chained setters and turns them into a ConfigEntity with
 * buildConfig(). Themes, default theme, scale, voice, speech flag, base URL, focus colour and both
 * keys go into the entity. pluginUrl, isOpenFixView and initCallback stay on the builder and are
 * read back only through its getters.
 */
package com.zalsalio.oldfix.entity;

import android.text.TextUtils;

import com.zalsalio.oldfix.callback.InitCallback;

import java.util.ArrayList;
import java.util.List;

public class ConfigBuilder {
    private float scale = 1;  //默认字体大小
    private String defaultTheme;  //默认主题名字
    private ConfigEntity.VoiceEntity voice = new ConfigEntity.VoiceEntity();  //声音配置信息

    private String pubKey;   //公钥
    private String priKey;   //私钥
    private String baseUrl = "https://api.accessibility.example";    //服务器路径
    private boolean isOpenFixView = false;
    private boolean speechOnCloud = false;
    private List<ConfigEntity.ThemeEntity> theme = new ArrayList<ConfigEntity.ThemeEntity>();
    private String pluginUrl;
    private String focusBorderColor;  //焦点边框颜色
    private InitCallback initCallback;  //初始化回调

    //设置字体大小，负数忽略
    public ConfigBuilder setScale(float scale) {
        // Zero is accepted, and only values below it are dropped.
        if (scale < 0) {
            return this;
        }
        this.scale = scale;
        return this;
    }

    //设置默认主题名字
    public ConfigBuilder setDefaultTheme(String defaultTheme) {
        // Both null and empty leave the previous name in place.
        if (TextUtils.isEmpty(defaultTheme)) {
            return this;
        }
        this.defaultTheme = defaultTheme;
        return this;
    }

    public ConfigBuilder setOpenFixView(boolean openFixView) {
        isOpenFixView = openFixView;
        return this;
    }

    public ConfigBuilder setSpeechOnCloud(boolean speechOnCloud) {
        this.speechOnCloud = speechOnCloud;
        return this;
    }

    public boolean getSpeechOnCloud() {
        return speechOnCloud;
    }

    //设置语音开关
    public ConfigBuilder setVoiceEnable(boolean enable) {
        this.voice.setOpen(enable);
        return this;
    }

    //设置语音延迟
    public ConfigBuilder setVoiceDelay(int delay) {
        this.voice.setDelay(delay);
        return this;
    }

    //设置语速
    public ConfigBuilder setVoiceRate(float rate) {
        this.voice.setRate(rate);
        return this;
    }

    //添加主题
    public ConfigBuilder addTheme(String name, String color, String backgroundColor) {
        // Themes are appended with no duplicate check, so two calls with the same name add two
        // entries.
        this.theme.add(new ConfigEntity.ThemeEntity(name, color, backgroundColor));
        return this;
    }

    //设置服务器路径
    public ConfigBuilder setBaseUrl(String baseUrl) {
        // Unlike setDefaultTheme, null or empty is stored as given and replaces the default.
        this.baseUrl = baseUrl;
        return this;
    }

    //设置焦点边框颜色
    public ConfigBuilder setFocusColor(String focusBorderColor) {
        this.focusBorderColor = focusBorderColor;
        return this;
    }

    //设置公钥
    public ConfigBuilder setPubKey(String pubKey) {
        this.pubKey = pubKey;
        return this;
    }

    //设置私钥
    public ConfigBuilder setPriKey(String priKey) {
        this.priKey = priKey;
        return this;
    }

    //初始化回调设置
    public ConfigBuilder setInitCallBack(InitCallback initCallBack) {
        this.initCallback = initCallBack;
        return this;
    }

    /**
     * Js 插件路径
     */
    public ConfigBuilder setPluginUrl(String pluginUrl) {
        this.pluginUrl = pluginUrl;
        return this;
    }

    public String getPluginUrl() {
        return pluginUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getPubKey() {
        return pubKey;
    }

    public String getPriKey() {
        return priKey;
    }

    public boolean isOpenFixView() {
        return isOpenFixView;
    }

    public InitCallback getInitCallback() {
        return initCallback;
    }

    public ConfigEntity buildConfig() {
        ConfigEntity configEntity = new ConfigEntity();
        configEntity.setTheme(this.theme);
        configEntity.setDefaultTheme(this.defaultTheme);
        configEntity.setScale(this.scale);
        configEntity.setVoice(this.voice);
        configEntity.setSpeechOnCloud(this.speechOnCloud);
        configEntity.setBaseUrl(this.baseUrl);
        // A null or empty colour falls back to a fixed default.
        if (TextUtils.isEmpty(this.focusBorderColor)) {
            configEntity.setFocusBorderColor("#FF018786");
        } else {
            configEntity.setFocusBorderColor(this.focusBorderColor);
        }
        configEntity.setPubKey(this.pubKey);
        configEntity.setPriKey(this.priKey);
        return configEntity;
    }
}
