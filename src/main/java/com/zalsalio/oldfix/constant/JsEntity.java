/*
 * A plain data holder for one page adjustment: a float scale, a map of string colors, and nested
 * voice settings. Every accessor is a bare getter or setter. The voice field's accessors are named
 * getVoiceEntity and setVoiceEntity rather than after the field.
 */
package com.zalsalio.oldfix.constant;

import java.util.HashMap;

public class JsEntity {

    private VoiceEntity voice;

    private float scale;

    private HashMap<String,String> color;

    public VoiceEntity getVoiceEntity() {
        return voice;
    }

    public void setVoiceEntity(VoiceEntity voice) {
        this.voice = voice;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public HashMap<String,String> getColor() {
        return color;
    }

    public void setColor(HashMap<String,String> color) {
        this.color = color;
    }

    @Override
    public String toString() {
        // An unset entity prints as "{scale=0.0, color=null, voice=null}". When voice is set,
        // VoiceEntity's own braces appear nested inside.
        return "{" +
                "scale=" + scale +
                ", color=" + color +
                ", voice=" + voice +
                '}';
    }

    /**
     * Voice settings: an on/off flag, an integer delay and a float rate. Until set, these are
     * false, 0 and 0.0.
     */
    public static class VoiceEntity{
        boolean open;
        int delay;
        float rate;

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public float getRate() {
            return rate;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }

        @Override
        public String toString() {
            return "{" +
                    "open=" + open +
                    ", delay=" + delay +
                    ", rate=" + rate +
                    '}';
        }
    }
}
