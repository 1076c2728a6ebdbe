/*
 * Applies the accessibility theme and text scaling to the views of tracked activities, and drives
 * a remote JavaScript plugin inside their WebViews. Activities join and leave a list through
 * register and unregister. The notify methods walk that list, gather each page's views with
 * PageViewFind, and then either restyle them in realApplyView or post work to each WebView. Every
 * styling pass first checks engine.isOldFixEnable(). Font scaling stores the original pixel size
 * in the view's skin tag, so repeated passes scale from that size instead of compounding. The
 * injected script loads the plugin only when the page has no aria object yet, then pushes theme,
 * voice, font scale and filter values into it.
 */
package com.zalsalio.oldfix.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.entity.ConfigEntity;
import com.zalsalio.oldfix.manager.HookSetOnClickListenerHelper;
import com.zalsalio.oldfix.manager.OldGradientDrawable;
import com.zalsalio.oldfix.manager.PageViewFind;
import com.zalsalio.oldfix.utils.PLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageDo implements IActivityLifecycle {
    /**
     * Activities handled by every notify, reCreate and closeOldFix call, in registration order. An
     * activity left here keeps being restyled on every pass.
     */
    private List<Activity> activityList = new ArrayList<>();
    /**
     * Source of the enable flag, theme, config, text scale and application context, read fresh on
     * each pass.
     */
    private IEngine engine;

    public PageDo(IEngine engine) {
        this.engine = engine;
    }

    @Override
    public void register(Activity activity) {
        // Duplicates are not filtered. Registering the same activity twice makes each pass handle
        // it twice.
        activityList.add(activity);
    }

    @Override
    public void unregister(Activity activity) {
        // List.remove drops only the first matching entry.
        activityList.remove(activity);
    }

    @Override
    public void notifyPageChange(Activity activity) {
        if (!this.engine.isOldFixEnable()) {
            return;
        }
        // Posting to the content view runs the pass on the UI thread after messages already
        // queued, so the view tree built during creation is in place when views are collected.
        activity.findViewById(android.R.id.content).post(new Runnable() {
            @Override
            public void run() {
                apply(activity);
            }
        });
    }

    private void apply(Activity activity) {
        // Checked again because the flag may have been turned off between posting and running.
        if (!this.engine.isOldFixEnable()) {
            return;
        }
        // The theme may be null. Click hooks and text scaling still run, but colours are left
        // unchanged.
        final ConfigEntity.ThemeEntity currentThemeEntity = engine.getThemeEntity();
        final ConfigEntity config = engine.getConfig();
        List<View> allViewList = PageViewFind.getAllViewByPage(activity);
        for (View view : allViewList) {
            realApplyView(currentThemeEntity, config, view, activity);
        }
    }

    /**
     * Same pass as apply, rooted at any view, as used by initView. The root's context is passed on
     * and cast to Activity in realApplyView, so the view must belong to an Activity.
     */
    public void applyByView(View rootView) {
        if (!engine.isOldFixEnable()) {
            return;
        }
        final ConfigEntity.ThemeEntity currentThemeEntity = engine.getThemeEntity();
        final ConfigEntity config = engine.getConfig();
        List<View> allViewList = PageViewFind.getAllViewByPage(rootView);
        for (View view : allViewList) {
            realApplyView(currentThemeEntity, config, view, rootView.getContext());
        }
    }

    /**
     * Restyles one view. Unless the context's class is named OldFixSettingActivity, only WebViews
     * get past the first gate, and FrameLayouts are skipped in every screen. It then hooks click
     * handling, schedules fitUI for IViewOldFix views, and reads ignore_color and ignore_scale
     * from the view's tag. Finally it recolours the background and, for TextViews, rescales and
     * recolours the text.
     */
    private void realApplyView(ConfigEntity.ThemeEntity currentThemeEntity, ConfigEntity config, View view, Context context) {
        PLog.e("======================================>" + view.getClass().getSimpleName() + "<==========================================");
        // Outside the settings screen only WebViews continue. For example, a TextView in any other
        // activity returns here untouched.
        if (!((Activity) context).getClass().getSimpleName().equals("OldFixSettingActivity")) {
            if (!(view instanceof WebView)) {
                return;
            }
        }
        if (view instanceof FrameLayout) {
            return;
        }
        PLog.e("======================================>" + view.getClass().getSimpleName());

        HookSetOnClickListenerHelper.hook(context, view, config);

        if (view instanceof IViewOldFix) {
            // The 100 ms delay, plus re-reading the engine inside the lambda, means fitUI gets the
            // state current when it runs, not when it was scheduled.
            view.postDelayed(() -> {
                ((IViewOldFix) view).fitUI(engine.isOldFixEnable(), engine.getThemeEntity(), engine.getTextScale());
            }, 100);
        }
        // The dedicated skin tag wins. The plain view tag is read only when the skin tag is null
        // or empty.
        String tag = (String) view.getTag(R.id.skin_tag_id);
        if (TextUtils.isEmpty(tag) && view.getTag() != null) {
            tag = view.getTag().toString();
        }
        boolean ignoreColor = false, ignoreScale = false;
        // A flag counts only when its value is exactly "1". Any other value, or a missing key,
        // leaves it false.
        if (!TextUtils.isEmpty(tag)) {
            HashMap<String, String> tagNewMap = PageViewFind.parseTag(tag);
            if (tagNewMap.containsKey("ignore_color")) {
                ignoreColor = "1".equals(tagNewMap.get("ignore_color"));
            }
            if (tagNewMap.containsKey("ignore_scale")) {
                ignoreScale = "1".equals(tagNewMap.get("ignore_scale"));
            }
        }

        if (currentThemeEntity != null) {
            changeBackground(currentThemeEntity, view, ignoreColor);
        }
        if (view instanceof TextView) {
            // Text size is handled even when ignoreColor is set, because ignoreScale is checked
            // inside changeTextViewSize.
            TextView textView = changeTextViewSize((TextView) view, ignoreScale, tag);
            if (currentThemeEntity != null && !ignoreColor) {
                textView.setTextColor(Color.parseColor(currentThemeEntity.getColor()));
            }
        }
    }

    /**
     * Scales text from the size first recorded, not the current one. The first pass stores
     * getTextSize() in pixels under font_size in the skin tag, and later passes that find
     * font_size in the parsed tag reuse it. Example: a stored 30.0 with scale 1.5 gives 45 px, and
     * a later pass with scale 2 gives 60 px, not 90.
     */
    private TextView changeTextViewSize(TextView textView, boolean ignoreScale, String tag) {
        float textSize = textView.getTextSize();
        // Kept as a string because it is written into the tag and later read back with
        // Float.parseFloat.
        String textSizestr = textSize + "";

        if (tag == null) {
            textView.setTag(R.id.skin_tag_id, "old:font_size:" + textSizestr);
        } else {
            HashMap<String, String> tagMap = PageViewFind.parseTag(tag);
            if (!tagMap.containsKey("font_size")) {
                tagMap.put("font_size", textSizestr);
                textView.setTag(R.id.skin_tag_id, PageViewFind.tagToStr(tagMap));
            } else {
                // The stored size wins over getTextSize(), which may already reflect an earlier
                // scaling.
                textSizestr = tagMap.get("font_size");
            }
        }

        // With ignoreScale the original size is still recorded, but the text size is not changed.
        if (!ignoreScale) {
            // Pixel units match getTextSize(). Using sp here would apply screen density a second
            // time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(textSizestr) * engine.getTextScale());
        }
        return textView;

    }

    /**
     * Recolours only three kinds of background: a plain colour, a gradient shape other than
     * OldGradientDrawable, or no background at all, which gets a colour background set. Any other
     * drawable is left alone. mutate() keeps the change off the drawable's shared constant state,
     * so other views using the same resource keep their colour.
     */
    private void changeBackground(ConfigEntity.ThemeEntity currentThemeEntity, View view, boolean ignoreColor) {
        Drawable background = view.getBackground();
        if (!ignoreColor) {
            if (background instanceof ColorDrawable) {
                try {
                    ((ColorDrawable) background.mutate()).setColor(Color.parseColor(currentThemeEntity.getBackgroundColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (background instanceof GradientDrawable) {
                if (background instanceof OldGradientDrawable) {
                    return;
                }
                ((GradientDrawable) background.mutate()).setColor(Color.parseColor(currentThemeEntity.getBackgroundColor()));
            } else if (background == null) {
                view.setBackgroundColor(Color.parseColor(currentThemeEntity.getBackgroundColor()));
            }
        }
    }

    @Override
    public void notifyAllPageChange() {
        // Runs apply directly on the caller's thread for each tracked activity, unlike
        // notifyPageChange, which posts. Callers must therefore be on the UI thread.
        for (Activity activity : activityList) {
            apply(activity);
        }
    }

    @Override
    public void notifyAllPageChangeByJsPlugin() {
        // Injects the plugin script into every WebView of every tracked activity. The enable flag
        // comes from the OldFixEngine singleton, checked per view, not from engine.
        for (Activity activity : activityList) {
            List<View> views = PageViewFind.getAllViewByPage(activity);
            for (View view : views) {
                if (view instanceof WebView && OldFixEngine.getInstance().isOldFixEnable()) {
                    inflateStartJs((WebView) view);
                }
            }

        }
    }


    /**
     * Builds the script once on the caller's thread, then posts evaluation to the WebView.
     * evaluateJavascript exists only from KitKat, so older versions load it as a javascript: URL
     * instead. The returned value is ignored.
     */
    private void inflateStartJs(final WebView webView) {
        ConfigEntity config = OldFixEngine.getInstance().getConfig();
        final String js = "javascript:" + getConfig(config);
        PLog.e(js);
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                } else {
                    webView.loadUrl(js);
                }
            }
        });
    }

    /**
     * Returns the script text in three parts. First come three window flags. Next is a loadJS
     * helper that appends a script tag for the plugin URL and calls back on load, or at once if
     * aria already exists. Last is a callback that ends the plugin, sets theme, voice, font scale
     * and the brightness, contrast, grayscale and sepia values, then starts it again.
     */
    private String getConfig(ConfigEntity entity) {
        // Defaults used when there is no config or no current theme: voice on, rate 1, scale 1,
        // and a theme named default, since a null styleName is replaced below.
        boolean voiceOpen = true;
        float voiceRate = 1.0f;
        float scale = 1.0f;
        String styleName = null;
        if (entity != null && entity.getThemeCur() != null) {
            ConfigEntity.VoiceEntity voice = entity.getVoice();
            styleName = entity.getThemeCur().getName();
            voiceOpen = voice.isOpen();
            voiceRate = voice.getRate();
            scale = entity.getScale();
        }

        String jsCode = "";
        // Set on window before loadJS runs, so they already exist when the plugin script executes.
        jsCode += ("window.ariaDisableAutoStart=true;");
        jsCode += ("window.ariaFromApp=true;");
        jsCode += ("window.ariaHideToolbar=true;");
        jsCode += new StringBuilder().append("function loadJS(callback) {\n")
                .append("var script = document.createElement(\"script\"),\n")
                .append("fn = callback || function() {};\n")
                // if the plugin is already loaded, just run fn and return
                .append("if(typeof aria!=\"undefined\"){\n")
                .append("\tfn()\n")
                .append("\treturn;\n")
                .append("}")
                .append("script.type = \"text/javascript\";\n")
                .append("script.setAttribute(\"aria-autofixedbtn\", \"true\");\n")
                .append("if (script.readyState) {\n")
                .append("script.onreadystatechange = function() {\n")
                .append("if (script.readyState == \"loaded\" || script.readyState == \"complete\") {\n")
                .append("script.onreadystatechange = null;\n")
                .append("fn();\n")
                .append("}\n")
                .append("};\n")
                .append("} else {\n")
                .append("script.onload = function() {\n")
                .append("fn();\n")
                .append("};\n")
                .append("}\n")
                .append("script.setAttribute(\"charset\", \"utf-8\");\n")
                .append(new StringBuilder().append("script.src = \"")
                        .append(OldFixEngine.getInstance().getPluginUrl()).append("\";\n").toString())
                .append("document.body.appendChild(script);\n")
                .append("}\n")
                .append("loadJS(function() {")
                .append("aria.appEvents.end();")
                .append(new StringBuilder().append("aria.appEvents.setTheme('")
                        .append(TextUtils.isEmpty(styleName) ? "default" : styleName)
                        .append("');").toString())
                .append("aria.appEvents.setVoiceEnable(" + voiceOpen + ");")
                .append("aria.appEvents.setVoiceRate(" + voiceRate + ");")
                .append("aria.appEvents.setFontScale(" + scale + ");")
                .append("aria.appEvents.PreventMode({")
                .append("brightness:" + OldFixEngine.itemLiangDu + ",")
                .append("contrast:" + OldFixEngine.itemDuiBi + ",")
                .append("grayscale:" + OldFixEngine.itemHuiDu + ",")
                .append("sepia:" + OldFixEngine.itemLvJing)
                .append("});")
                .append("aria.appEvents.start();")
                .append("});")
        ;
        return jsCode;
    }

    @Override
    public void notifyAllPageChangeByStyleChange() {
        // Reloads each WebView instead of calling into the plugin, so the page starts over under
        // the new style.
        for (Activity activity : activityList) {
            List<View> views = PageViewFind.getAllViewByPage(activity);
            for (View view : views) {
                if (view instanceof WebView) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ((WebView) view).reload();
                        }
                    });
                }
            }

        }
    }

    @Override
    public void initView(View view) {
        // Inflated views get the same pass as whole pages.
        applyByView(view);
    }

    @Override
    public void reCreate() {
        // Recreation rebuilds each tracked activity's views, which then go through the normal page
        // passes again.
        for (Activity activity : activityList) {
            activity.recreate();
        }
    }

    @Override
    public void restartSystem() {
        // Starts the app's launch activity with CLEAR_TOP, then kills the current process. Nothing
        // after killProcess runs in this process.
        Intent mStartActivity = engine.getContext().getPackageManager()
                .getLaunchIntentForPackage(engine.getContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        engine.getContext().startActivity(mStartActivity);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    public void closeOldFix() {
        // Calls aria.appEvents.end() in every WebView, with the same KitKat split as
        // inflateStartJs. Native views are not restored here.
        for (Activity activity : activityList) {
            List<View> views = PageViewFind.getAllViewByPage(activity);
            for (View view : views) {
                if (view instanceof WebView) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                ((WebView) view).evaluateJavascript("javascript:aria.appEvents.end();", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            } else {
                                ((WebView) view).loadUrl("javascript:aria.appEvents.end();");
                            }

                        }
                    });
                }
            }

        }
    }
}
