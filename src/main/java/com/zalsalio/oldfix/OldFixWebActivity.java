/*
 * Hosts a web page in a WebView with two presentation modes chosen by an intent extra. The
 * advanced mode turns voice on, uses the maximum text scale and shows a bottom tab bar; the normal
 * mode turns voice off, uses the normal scale and shows a switch panel that offers the advanced
 * mode. onCreate reads the URL and mode, binds views, applies the mode, configures and loads the
 * WebView, then gets a JsPluginEngine from OldFixEngine. That engine's inflate(model) runs on
 * every finished page and on every settings change. Voice and theme changes reach the page through
 * JavaScript calls on aria.appEvents, and the page calls back through the "OldFix" interface.
 */
package com.zalsalio.oldfix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsalio.oldfix.constant.Constants;
import com.zalsalio.oldfix.constant.FontSize;
import com.zalsalio.oldfix.engine.JsPluginEngine;
import com.zalsalio.oldfix.engine.OldFixEngine;
import com.zalsalio.oldfix.layout.ModelSwitchLayout;
import com.zalsalio.oldfix.layout.NaviLayout;
import com.zalsalio.oldfix.layout.setting.SettingLayout;
import com.zalsalio.oldfix.layout.setting.SettingListener;
import com.zalsalio.oldfix.widget.SystemWebView;

import java.lang.reflect.Method;

public class OldFixWebActivity extends Activity implements View.OnClickListener {

    /**
     * Created at the end of onCreate; both onPageFinished and refreshPageJs call inflate on it.
     */
    private JsPluginEngine pluginEngine;
    private String jumpUrl;
    /**
     * Mode from the intent, 0 when the extra is absent; switchOld changes it to OLD_ADVANCE at
     * runtime.
     */
    private int model;

    LinearLayout lTab;
    TextView tvHome;
    TextView tvNav;
    TextView tvRead;
    TextView tvSetting;
    /**
     * Filled by the first getWebView() call during onCreate; later code that uses this field
     * directly depends on that call having happened.
     */
    SystemWebView webView;
    ModelSwitchLayout modelSwitchLayout;
    TextView tvTitle;

    SettingLayout settingLayout;
    NaviLayout naviLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jumpUrl = getIntent().getStringExtra(Constants.EXT_DATA_URL);
        model = getIntent().getIntExtra(Constants.EXT_OLD_MODEL, 0);
        setContentView(getContentView());
        // Views must be bound before refreshInflate and refreshTabByClick touch them.
        initView();
        refreshInflate();
        initWebSetting(getWebView());
        loadUrl(jumpUrl);
        refreshTabByClick(0);
        // onPageFinished calls inflate on this engine. It is already set when that happens because
        // the WebView reports page completion later on the main thread, after onCreate has
        // returned.
        pluginEngine = OldFixEngine.getInstance().createJsPluginEngine(webView, jumpUrl, model);
    }

    /**
     * Restyles the four tabs for index i (0 home, 1 nav, 2 read, 3 setting). The chosen tab gets
     * white text on the selected colour and the others black text on the tab background. The nav
     * and setting panels toggle when their tab is chosen again and are hidden otherwise, so at
     * most one shows. Example: tapping nav twice shows and then hides the navigation panel, while
     * nav stays highlighted.
     */
    private void refreshTabByClick(int i) {
        if (i == 0) {
            tvHome.setTextColor(getResources().getColor(R.color.app_white));
            tvHome.setBackgroundColor(getResources().getColor(R.color.old_tab_select));
            tvHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_index_normal, 0, 0);
        } else {
            tvHome.setTextColor(getResources().getColor(R.color.app_black));
            tvHome.setBackgroundColor(getResources().getColor(R.color.old_tab_bg));
            tvHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_index, 0, 0);
        }
        if (i == 1) {
            if (naviLayout.getVisibility() == View.VISIBLE) {
                naviLayout.setVisibility(View.GONE);
            } else {
                naviLayout.setVisibility(View.VISIBLE);
            }
            tvNav.setTextColor(getResources().getColor(R.color.app_white));
            tvNav.setBackgroundColor(getResources().getColor(R.color.old_tab_select));
            tvNav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_nav_normal, 0, 0);
        } else {
            naviLayout.setVisibility(View.GONE);
            tvNav.setTextColor(getResources().getColor(R.color.app_black));
            tvNav.setBackgroundColor(getResources().getColor(R.color.old_tab_bg));
            tvNav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_nav, 0, 0);
        }

        if (i == 2) {
            tvRead.setTextColor(getResources().getColor(R.color.app_white));
            tvRead.setBackgroundColor(getResources().getColor(R.color.old_tab_select));
            // The read tab's icon follows the voice state in both styles: a pause icon while voice
            // is on and a play icon while it is off.
            if (OldFixEngine.getInstance().isVoiceEnable()) {
                tvRead.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_pause_normal, 0, 0);
            } else {
                tvRead.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_play_normal, 0, 0);
            }
        } else {
            tvRead.setTextColor(getResources().getColor(R.color.app_black));
            tvRead.setBackgroundColor(getResources().getColor(R.color.old_tab_bg));
            if (OldFixEngine.getInstance().isVoiceEnable()) {
                tvRead.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_pause, 0, 0);
            } else {
                tvRead.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_play, 0, 0);
            }
        }

        if (i == 3) {
            if (settingLayout.getVisibility() == View.VISIBLE) {
                settingLayout.setVisibility(View.GONE);
            } else {
                settingLayout.setVisibility(View.VISIBLE);
            }
            tvSetting.setTextColor(getResources().getColor(R.color.app_white));
            tvSetting.setBackgroundColor(getResources().getColor(R.color.old_tab_select));
            tvSetting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_set_normal, 0, 0);
        } else {
            settingLayout.setVisibility(View.GONE);
            tvSetting.setTextColor(getResources().getColor(R.color.app_black));
            tvSetting.setBackgroundColor(getResources().getColor(R.color.old_tab_bg));
            tvSetting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_set, 0, 0);
        }
        // Hands the restyled tab bar to the engine after every change.
        OldFixEngine.getInstance().bindItemView(lTab);
    }


    private void initView() {
        lTab = findViewById(R.id.ll_tab);
        tvHome = findViewById(R.id.tv_home);
        tvNav = findViewById(R.id.tv_nav);
        tvRead = findViewById(R.id.tv_voice);
        tvSetting = findViewById(R.id.tv_setting);
        tvTitle = findViewById(R.id.tv_root_title);
        naviLayout = findViewById(R.id.nav_layout);
        settingLayout = findViewById(R.id.setting_layout);
        modelSwitchLayout = findViewById(R.id.model_switch_layout);
        // switchOld moves to the advanced mode and reapplies it, which shows the tab bar and hides
        // this switch panel.
        modelSwitchLayout.setModelSwitchListener(new ModelSwitchLayout.ModelSwitchListener() {
            @Override
            public void switchOld() {
                model = Constants.OldModel.OLD_ADVANCE;
                refreshInflate();
            }
        });

        settingLayout.setSettingListener(new SettingListener() {
            @Override
            public void configChange() {
                // A settings change reruns the plugin for the current mode.
                refreshPageJs(webView);
            }

            @Override
            public void themeSelected(String theme) {
                // The theme is saved in the engine before the page is told. From KitKat on it goes
                // through evaluateJavascript with an ignored result; older versions use a
                // javascript: URL.
                OldFixEngine.getInstance().setDefaultTheme(theme);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("javascript:aria.appEvents.setTheme('" + theme + "');", value -> {
                    });
                } else {
                    webView.loadUrl("javascript:aria.appEvents.setTheme('" + theme + "');");
                }
            }
        });
        tvHome.setOnClickListener(this);
        tvNav.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        tvRead.setOnClickListener(this);

        naviLayout.setNavListener(new NaviLayout.NavListener() {
            @Override
            public void refreshWebByUrl(String url) {
                loadUrl(url);
            }
        });
    }

    /**
     * Applies the current model to the engine and the views; any value other than OLD_ADVANCE gets
     * the normal mode, which also restarts the switch panel's timer each time.
     */
    private void refreshInflate() {
        if (model == Constants.OldModel.OLD_ADVANCE) {
            OldFixEngine.getInstance().openVoice();
            OldFixEngine.getInstance().setTextScale(FontSize.MAX);
            tvTitle.setText("关怀者模式");
            lTab.setVisibility(View.VISIBLE);
            modelSwitchLayout.setVisibility(View.GONE);
        } else {
            lTab.setVisibility(View.GONE);
            tvTitle.setText("普通模式");
            OldFixEngine.getInstance().closeVoice();
            OldFixEngine.getInstance().setTextScale(FontSize.NORMAL);
            modelSwitchLayout.setVisibility(View.VISIBLE);
            modelSwitchLayout.startTimer();
        }
    }

    private void loadUrl(String jumpUrl) {
        // A null or empty URL is ignored and the current page stays.
        if (!TextUtils.isEmpty(jumpUrl)) {
            getWebView().loadUrl(jumpUrl);
        }

    }

    /**
     * Overridable hook for the layout used by onCreate.
     */
    protected int getContentView() {
        return R.layout.activity_web;
    }

    /**
     * Looks up the WebView once and caches it in the field.
     */
    protected WebView getWebView() {
        if (webView == null) {
            webView = findViewById(R.id.web);
        }
        return webView;
    }


    /**
     * web 基础设置
     */
    protected void initWebSetting(WebView webView) {
        // Remote debugging of page contents is turned on only in debug builds on KitKat and later.
        if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(true);
        // Exposes this activity to page scripts as window.OldFix; only methods annotated with
        // @JavascriptInterface, such as ariaWebview, can be called from the page.
        webView.addJavascriptInterface(this, "OldFix");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // On Jelly Bean and later, reflection turns off universal and file access from file URLs;
        // any reflection failure is caught and printed, and the remaining settings still apply.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Method setUniversalAccessFileUrls = webSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", Boolean.TYPE);
                if (setUniversalAccessFileUrls != null) {
                    setUniversalAccessFileUrls.invoke(webSettings, false);
                }
                Method setFileAccessFileUrls = webSettings.getClass().getMethod("setAllowFileAccessFromFileURLs", Boolean.TYPE);
                if (setFileAccessFileUrls != null) {
                    setFileAccessFileUrls.invoke(webSettings, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, an HTTPS page may not load HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Installing this client makes every finished page trigger the plugin.
        webView.setWebViewClient(webViewClient);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // With no hit-test result, or an unknown one, returning false lets the WebView load
            // the URL itself. Otherwise the URL is loaded explicitly in this view, and true marks
            // the navigation as handled.
            WebView.HitTestResult hr = webView.getHitTestResult();
            if (hr == null) {
                return false;
            }
            if (hr.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                return false;
            }
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished page gets the plugin applied for the mode current at that moment.
            pluginEngine.inflate(model);
        }
    };


    /**
     * Page scripts call this on a WebView background thread, so the script that sets three window
     * flags is posted to the UI thread. It returns true at once, before those flags are set.
     */
    @JavascriptInterface
    public boolean ariaWebview() {
        StringBuilder builder = new StringBuilder();
        builder.append("window.ariaDisableAutoStart=true;");
        builder.append("window.ariaFromApp=true;");
        builder.append("window.ariaHideToolbar=true;");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
        return true;
    }

    private void refreshPageJs(WebView view) {
        // Reapplies the plugin for the current model.
        pluginEngine.inflate(model);
    }

    @Override
    public void onClick(View view) {
        // The voice tab flips the engine's voice state and then tells the page the new value.
        // Example: with voice on, closeVoice runs, the page receives setVoiceEnable(false), and
        // refreshTabByClick(2) shows the play icon.
        if (view.getId() == R.id.tv_voice) {
            if (OldFixEngine.getInstance().isVoiceEnable()) {
                Toast.makeText(OldFixWebActivity.this, "已关闭声音", Toast.LENGTH_SHORT).show();
                OldFixEngine.getInstance().closeVoice();
            } else {
                Toast.makeText(OldFixWebActivity.this, "已开启声音", Toast.LENGTH_SHORT).show();
                OldFixEngine.getInstance().openVoice();
            }
            String voiceEnable = "javascript:aria.appEvents.setVoiceEnable(" + OldFixEngine.getInstance().isVoiceEnable() + ");";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(voiceEnable, value -> {
                });
            } else {
                webView.loadUrl(voiceEnable);
            }
            refreshTabByClick(2);
        } else if (view.getId() == R.id.tv_home) {
            // Home selects tab 0, which hides both panels, and reloads the URL the activity was
            // started with.
            refreshTabByClick(0);
            getWebView().loadUrl(jumpUrl);
        } else if (view.getId() == R.id.tv_nav) {
            refreshTabByClick(1);
        } else if (view.getId() == R.id.tv_setting) {
            refreshTabByClick(3);
        }
    }
}
