/*
 * Holds the care-mode settings in memory and writes them as one JSON object. getThemeCur searches
 * the theme list by name against defaultTheme. Voice settings live in a nested VoiceEntity, which
 * openVoice and closeVoice switch. toString writes themes as an array of objects and voice as a
 * nested object.
 */
package com.zalsalio.oldfix.entity;

import com.zalsalio.oldfix.constant.JsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The care-mode configuration: themes, default theme name, text scale and voice settings, plus the
 * server address and keys. toString() is its JSON, which PrefUtils.getConfig reads back.
 */
public class ConfigEntity {

    /**
     * Starts empty and must not be null when getThemeCur or toString runs.
     */
    private List<ThemeEntity> theme = new ArrayList<>();
    private String defaultTheme;
    private float scale = 1.0f;
    /**
     * Starts at rate 1.0; openVoice and closeVoice need it non-null.
     */
    private VoiceEntity voice = new VoiceEntity();
    private boolean speechOnCloud;
    private String baseUrl;
    private String focusBorderColor;
    private String pubKey;
    private String priKey;

    public List<ThemeEntity> getTheme() {
        return theme;
    }

    public void setTheme(List<ThemeEntity> theme) {
        this.theme = theme;
    }

    public String getDefaultTheme() {
        return defaultTheme;
    }

    public void setDefaultTheme(String defaultTheme) {
        this.defaultTheme = defaultTheme;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public VoiceEntity getVoice() {
        return voice;
    }

    public void setVoice(VoiceEntity voice) {
        this.voice = voice;
    }

    public boolean isSpeechOnCloud() {
        return speechOnCloud;
    }

    public void setSpeechOnCloud(boolean speechOnCloud) {
        this.speechOnCloud = speechOnCloud;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getFocusBorderColor() {
        return focusBorderColor;
    }

    public void setFocusBorderColor(String focusBorderColor) {
        this.focusBorderColor = focusBorderColor;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public String getPriKey() {
        return priKey;
    }

    public void setPriKey(String priKey) {
        this.priKey = priKey;
    }

    /**
     * The theme whose name is defaultTheme, or null when none has that name.
     */
    public ThemeEntity getThemeCur() {
        // Returns the first match, so a duplicate name resolves to the earlier theme; a null
        // defaultTheme or an unnamed theme never matches.
        for (ThemeEntity item : theme) {
            if (item.getName() != null && item.getName().equals(defaultTheme)) {
                return item;
            }
        }
        return null;
    }

    public void openVoice() {
        voice.setOpen(true);
    }

    public void closeVoice() {
        voice.setOpen(false);
    }

    @Override
    public String toString() {
        try {
            JSONArray themes = new JSONArray();
            for (ThemeEntity item : theme) {
                // A null name, displayName, color or backgroundColor is dropped by JSONObject,
                // while order and select are always written.
                themes.put(new JSONObject()
                        .put("name", item.getName())
                        .put("displayName", item.getDisplayName())
                        .put("color", item.getColor())
                        .put("backgroundColor", item.getBackgroundColor())
                        .put("order", item.getOrder())
                        .put("select", item.isSelect()));
            }
            JSONObject json = new JSONObject()
                    .put("scale", Float.valueOf(scale))
                    .put("defaultTheme", defaultTheme)
                    .put("theme", themes)
                    .put("speechOnCloud", speechOnCloud)
                    .put("baseUrl", baseUrl)
                    .put("focusBorderColor", focusBorderColor)
                    .put("pubKey", pubKey)
                    .put("priKey", priKey);
            // When voice is null, the whole "voice" key is omitted.
            if (voice != null) {
                json.put("voice", new JSONObject()
                        .put("open", voice.isOpen())
                        .put("delay", voice.getDelay())
                        .put("rate", Float.valueOf(voice.getRate())));
            }
            return json.toString();
        } catch (JSONException e) {
            // With literal keys, a JSONException can come only from a non-finite number, so it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * One theme. Its name is what defaultTheme matches, and its colors are kept as strings and
     * copied to JSON unchanged.
     */
    public static class ThemeEntity {
        private String name;
        private String displayName;
        private String color;
        private String backgroundColor;
        private int order;
        private boolean select;

        public ThemeEntity() {
        }

        /**
         * Leaves displayName null, order 0 and select false.
         */
        public ThemeEntity(String name, String color, String backgroundColor) {
            this.name = name;
            this.color = color;
            this.backgroundColor = backgroundColor;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }

    /**
     * Voice switch, delay and rate; the rate is 1.0 (normal speed) unless set.
     */
    public static class VoiceEntity extends JsEntity.VoiceEntity {
        public VoiceEntity() {
            // Every instance, including the one a new ConfigEntity creates, starts at rate 1.0
            // before any setter runs.
            setRate(1.0f);
        }
    }
}
