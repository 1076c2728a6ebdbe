/*
 * Drives an accessibility script inside a WebView by building JavaScript strings and posting them
 * to the view. inflate chooses between a loader-and-start script and an end script, based on the
 * engine's global on/off flag, and sends neither when the mode is NORMAL. The start script reads
 * the theme, voice settings and font scale from the engine's current config, and the static eye
 * parameters from OldFixEngine, so these must be set before inflate for the page to pick them up.
 * end stops the script no matter what the mode is.
 */
package com.zalsalio.oldfix.engine;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zalsalio.oldfix.constant.Constants;
import com.zalsalio.oldfix.entity.ConfigEntity;
import com.zalsalio.oldfix.utils.PLog;

/**
 *
 *         jsPlugin插入
 */

public class JsPluginEngine {

    private WebView webView;
    private String url;
    private int model;
    /**
     * @param url
     * @param model 模式，为1时不注入脚本
     */
    public JsPluginEngine(WebView webView, String url, int model) {
        this.webView = webView;
        this.url = url;
        this.model = model;
    }

    /**
     * 按当前模式注入
     */
    public void inflate() {
        inflate(model);
    }

    public void inflate(int model) {
        // The stored mode is replaced first, because inflateStartJs reads the field to choose
        // between the OLD_NORMAL branch and the full branch.
        this.model = model;
        // In NORMAL mode nothing is sent, not even the end script, so moving a page to NORMAL
        // leaves any running script alone; call end() to stop it.
        if(model != Constants.OldModel.NORMAL){
            if(OldFixEngine.getInstance().isOldFixEnable()){
                inflateStartJs(webView);
            }else{
                inflateEndJs(webView);
            }
        }
    }

    /**
     * 关闭无障碍模式
     */
    public void end() {
        inflateEndJs(webView);
    }

    private void inflateEndJs(WebView webView){
        StringBuilder builder = new StringBuilder();
        // The typeof guard makes this a no-op on pages where the script never loaded.
        builder.append("if (typeof aria != 'undefined'){aria.appEvents.end();}");
        // Posting runs the call on the WebView's own thread, because Android requires WebView
        // methods to be called there, so inflate and end can be called from any thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists only from API 19; older devices fall back to loading a
                // javascript: URL. The result is ignored either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("javascript:" + builder.toString(), new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                } else {
                    webView.loadUrl("javascript:" + builder.toString());
                }
            }
        });
    }


    private void inflateStartJs(WebView webView){
        // These defaults are used when there is no config or no current theme: theme "default",
        // voice on, rate 1.3, font scale 1.5.
        String theme = null;
        boolean isVoice = true;
        float rate = 1.3f;
        float scale = 1.5f;
        // config
        ConfigEntity configEntity = OldFixEngine.getInstance().getConfig();
        // Config values replace the defaults only when both the config and its current theme
        // exist.
        if(null != configEntity && null != configEntity.getThemeCur()){
            ConfigEntity.VoiceEntity voiceEntity = configEntity.getVoice();
            theme = configEntity.getThemeCur().getName();
            isVoice = voiceEntity.isOpen();
            rate = voiceEntity.getRate();
            scale = configEntity.getScale();
        }

        StringBuilder builder = new StringBuilder();
        // These globals are set before the script loads; auto-start is turned off because start is
        // called explicitly at the end of the callback.
        builder.append("window.ariaDisableAutoStart=true;");
        builder.append("window.ariaFromApp=true;");
        builder.append("window.ariaHideToolbar=true;");
        builder.append("function loadJS(callback) {\n" );
        builder.append("var script = document.createElement(\"script\"),\n" );
        builder.append("fn = callback || function() {};\n" );
        // If aria is already defined, the callback runs at once, so injecting again does not
        // append a second script tag.
        builder.append("if(typeof aria!=\"undefined\"){\n\tfn()\n\treturn;\n}");
        builder.append("script.type = \"text/javascript\";\n" );
        builder.append("script.setAttribute(\"aria-autofixedbtn\", \"true\");\n" );
        // Engines that report readyState fire the callback on "loaded" or "complete"; the others
        // use onload.
        builder.append("if (script.readyState) {\n" );
        builder.append("script.onreadystatechange = function() {\n" );
        builder.append("if (script.readyState == \"loaded\" || script.readyState == \"complete\") {\n" );
        builder.append("script.onreadystatechange = null;\n" );
        builder.append("fn();\n" );
        builder.append("}\n" );
        builder.append("};\n" );
        builder.append("} else {\n" );
        builder.append("script.onload = function() {\n" );
        builder.append("fn();\n" );
        builder.append("};\n" );
        builder.append("}\n" );
        builder.append("script.setAttribute(\"charset\", \"utf-8\");\n" );
        // The source is the engine's plugin URL, which init builds from the pubKey.
        builder.append("script.src = \"" + OldFixEngine.getInstance().getPluginUrl() + "\";\n" );
        builder.append("document.body.appendChild(script);\n" );
        builder.append("}\n" );
        builder.append("loadJS(function() {");
        // Ending first means each injection restarts the script with fresh settings, not on top of
        // an older run.
        builder.append("aria.appEvents.end();");
        // A null or empty theme name is sent as 'default'.
        builder.append("aria.appEvents.setTheme('" + (TextUtils.isEmpty(theme) ? "default" : theme) + "');");
        // OLD_NORMAL forces voice off and font scale 1, whatever the config says. Every other
        // non-normal mode applies the config values; for example, a config scale of 1.5 emits
        // setFontScale(1.5).
        if(model == Constants.OldModel.OLD_NORMAL){
            builder.append("aria.appEvents.setVoiceEnable(false);"); // 语音这里关闭
            builder.append("aria.appEvents.setFontScale(1);");
        }else{
            builder.append("aria.appEvents.setVoiceEnable(" + (isVoice) + ");");
            builder.append("aria.appEvents.setVoiceRate(" + (rate) + ");");
            builder.append("aria.appEvents.setFontScale(" + (scale) + ");"); // 设置字体
            // Filter values come from OldFixEngine's static fields; after init they are brightness
            // 100, contrast 100, grayscale 0, sepia 0, until setEyeParams changes them.
            builder.append("aria.appEvents.PreventMode({");
            builder.append("brightness:" + OldFixEngine.itemLiangDu + ",");
            builder.append("contrast:" + OldFixEngine.itemDuiBi + ",");
            builder.append("grayscale:" + OldFixEngine.itemHuiDu + ",");
            builder.append("sepia:" + OldFixEngine.itemLvJing);
            builder.append("});");
        }
        builder.append("aria.appEvents.start();");
        builder.append("});");
        // The whole script is logged before it is posted.
        String js = "javascript:" + builder.toString();
        PLog.e(js);
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                } else {
                    webView.loadUrl(js);
                }
            }
        });
    }
}
