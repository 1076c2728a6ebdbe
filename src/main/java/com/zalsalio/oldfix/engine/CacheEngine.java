/*
 * Persists accessibility settings (theme, voice, font scale, mode and widget labels) in the
 * SharedPreferences supplied by OldFixEngine. It is a lazily created singleton: the preferences
 * reference is taken once, on the first getInstance() call, so OldFixEngine must already hold its
 * preferences by then. Every setter writes with apply(), which updates memory at once and writes
 * to disk in the background.
 */
package com.zalsalio.oldfix.engine;

import android.content.SharedPreferences;

public class CacheEngine {

    /**
     * Fixed preference keys. setNormal and setLanguages take arbitrary keys in the same file, so a
     * caller key equal to one of these overwrites it.
     */
    private String THEME = "old_theme";
    private String VOICE = "old_voice";
    private String FONT = "old_font";
    private String MODEL = "old_model";
    private String LANGUAGES = "old_languages";
    private SharedPreferences sp;

    private CacheEngine() {
        sp = OldFixEngine.getInstance().getSp();
    }

    private static final class Instance {
        private static final CacheEngine instance = new CacheEngine();
    }

    public static CacheEngine getInstance() {
        return Instance.instance;
    }

    public void setTheme(String model) {
        sp.edit().putString(THEME, model).apply();
    }

    public String getTheme() {
        return sp.getString(THEME, "");
    }

    public void setVoice(float voice) {
        sp.edit().putFloat(VOICE, voice).apply();
    }

    public float getVoice() {
        return sp.getFloat(VOICE, 1.0f);
    }

    public void setFont(float font) {
        sp.edit().putFloat(FONT, font).apply();
    }

    /**
     * When nothing is stored, the default 1.0 equals FontSize.NORMAL.
     */
    public float getFont() {
        return sp.getFloat(FONT, 1.0f);
    }

    public void setModel(String model) {
        sp.edit().putString(MODEL, model).apply();
    }

    public String getModel() {
        return sp.getString(MODEL, "默认");
    }

    public void setNormal(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getNormal(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setLanguages(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * For the nine widget keys below, a built-in label replaces whatever is stored. Any other key
     * returns its stored value, or an empty string when none is stored. So a label saved under
     * "button" is never returned.
     */
    public String getLanguages(String key) {
        String result = sp.getString(key, "");
        switch (key) {
            case "textview":
                result = "文本框";
                break;
            case "edittext":
                result = "文本输入框";
                break;
            case "button":
                result = "按钮";
                break;
            case "imagebutton":
                result = "图片按钮";
                break;
            case "imageview":
                result = "图片";
                break;
            case "progressbar":
                result = "进度条";
                break;
            case "seekbar":
                result = "拖动条";
                break;
            case "checkbox":
                result = "复选框";
                break;
            case "radiobutton":
                result = "单选按钮";
                break;
        }
        return result;
    }
}
