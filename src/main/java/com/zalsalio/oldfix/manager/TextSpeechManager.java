/*
 * Wraps an Android TextToSpeech engine for reading text aloud. The constructor starts the engine
 * asynchronously, and the engine reports back through onInit. onInit picks Chinese, or else US
 * English with the engine's cloud-speech flag set, applies pitch and the engine's voice speed,
 * then queues any text given to the constructor. toSpeak speaks at once, dropping queued speech,
 * and stopTTS shuts the engine down for good.
 */
package com.zalsalio.oldfix.manager;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.zalsalio.oldfix.engine.OldFixEngine;
import com.zalsalio.oldfix.utils.PLog;

import java.util.Locale;

/**
 * 语音播放
 */

public class TextSpeechManager implements TextToSpeech.OnInitListener {

    private TextToSpeech speech;
    private Context mContext;
    /**
     * Spoken once initialization succeeds; stays null when the one-argument constructor was used.
     */
    private String textStr;

    @Override
    public void onInit(int errorCode) {
        // On a failed init nothing is configured and the constructor's text is never spoken.
        if (errorCode == TextToSpeech.SUCCESS) {
            int resultCode = speech.setLanguage(Locale.CHINESE);
            // 不支持中文时改用云端语音合成，本地引擎退回英语
            if (resultCode == TextToSpeech.LANG_NOT_SUPPORTED) {
                PLog.e("不支持这种语言");
                OldFixEngine.getInstance().setSpeechOnCloud(true);
                speech.setLanguage(Locale.US);
            }
            //可以设置音调，就是声音的高低、粗细。1.0f为正常音调
            speech.setPitch(1.0f);
            //输出速度，1.0f为正常速度
            speech.setSpeechRate(OldFixEngine.getInstance().getVoiceSpeed());
            // QUEUE_ADD appends to whatever is already queued rather than replacing it.
            speech.speak(textStr, TextToSpeech.QUEUE_ADD, null);
        }
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public TextSpeechManager(Context context) {
        this.mContext = context;
        // Passing this as the listener means onInit runs later, once the engine has started, not
        // inside the constructor.
        speech = new TextToSpeech(context, this);
    }

    /**
     * 构造方法，初始化完成后播放text
     *
     * @param context 上下文
     * @param text 要播放的文字
     */
    public TextSpeechManager(Context context, String text) {
        this.mContext = context;
        textStr = text;
        speech = new TextToSpeech(context, this);
    }

    /**
     * 播放字符串
     *
     * @param text 要播放的文字
     */
    public void toSpeak(String text) {
        //可以设置音调，就是声音的高低、粗细。1.0f为正常音调
        speech.setPitch(1.0f);
        //输出速度，1.0f为正常速度
        speech.setSpeechRate(OldFixEngine.getInstance().getVoiceSpeed());
        // QUEUE_FLUSH drops anything still queued.
        speech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    public void stopTTS() {
        speech.stop();
        speech.shutdown();
        // After this the field is null, so toSpeak or another stopTTS cannot be called and the
        // manager cannot be reused.
        speech = null;
    }
}
