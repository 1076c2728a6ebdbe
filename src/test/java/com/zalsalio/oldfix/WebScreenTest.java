package com.zalsalio.oldfix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.elnodex.eapp.TestSupport;
import com.zalsalio.oldfix.constant.Constants;
import com.zalsalio.oldfix.layout.setting.ProgressLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest extends EngineTestBase {

    private static final String HOME = "https://www.example.com/";

    @Test
    public void normalModeCountsDownThenSwitchesToCareModeWithTabs() {
        OldFixWebActivity screen = open(Constants.OldModel.NORMAL);
        TextView title = screen.findViewById(R.id.tv_root_title);
        assertEquals("普通模式", title.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_tab).getVisibility());
        assertFalse(engine.isVoiceEnable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("9s", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());
        assertNull(screen.findViewById(R.id.rl_root_min));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        View compact = screen.findViewById(R.id.rl_root_min);
        assertNotNull(compact);

        compact.performClick();
        assertEquals("关怀者模式", title.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_tab).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.model_switch_layout).getVisibility());
        assertTrue(engine.isVoiceEnable());
        assertEquals(1.3f, engine.getTextScale(), 0f);

        WebView web = screen.findViewById(R.id.web);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        screen.findViewById(R.id.tv_voice).performClick();
        assertEquals("已关闭声音", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:aria.appEvents.setVoiceEnable(false);", shadowOf(web).getLastEvaluatedJavascript());
        assertFalse(engine.isVoiceEnable());

        web.loadUrl("https://www.example.com/other");
        TextView home = screen.findViewById(R.id.tv_home);
        home.performClick();
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertEquals(screen.getColor(R.color.app_white), home.getCurrentTextColor());
    }

    @Test
    public void navPanelShowsServerSitesAndLoadsTheChosenOne() throws Exception {
        OldFixWebActivity screen = open(Constants.OldModel.OLD_ADVANCE);
        ViewGroup nav = screen.findViewById(R.id.nav_layout);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) nav.findViewById(R.id.lv_tab)).getChildAt(0);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return tabs.getChildCount() == 2;
        });
        screen.findViewById(R.id.tv_nav).performClick();
        assertEquals(View.VISIBLE, nav.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        GridView sites = nav.findViewById(R.id.lv_content);
        assertEquals("政务服务", text(sites.getChildAt(0)));

        tabs.getChildAt(1).performClick(); // 生活
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sites.getAdapter().getCount());
        assertEquals("健康", text(sites.getChildAt(0)));
        sites.getChildAt(0).performClick();
        assertEquals(View.GONE, nav.getVisibility());
        assertEquals("https://www.example.com/health.html", shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void settingsPanelChangesReinjectTheScript() throws Exception {
        TestSupport.waitFor(() -> engine.getConfig().getTheme().size() >= 4);
        engine.openOldFix();
        OldFixWebActivity screen = open(Constants.OldModel.OLD_ADVANCE);
        WebView web = screen.findViewById(R.id.web);
        View panel = screen.findViewById(R.id.setting_layout);
        screen.findViewById(R.id.tv_setting).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.lv_tab)).getChildAt(0);

        ViewGroup themes = panel.findViewById(R.id.theme_layout);
        for (int i = 0; i < themes.getChildCount(); i++) {
            if ("黑底白字".equals(((TextView) themes.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                themes.getChildAt(i).performClick();
            }
        }
        assertEquals("dark", engine.getConfig().getDefaultTheme());
        assertEquals("javascript:aria.appEvents.setTheme('dark');", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("aria.appEvents.start();"));

        tabs.getChildAt(1).performClick();
        panel.findViewById(R.id.rl_max).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.15f, engine.getTextScale(), 0f);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("aria.appEvents.setFontScale(1.15);"));

        tabs.getChildAt(2).performClick();
        panel.findViewById(R.id.tv_fast).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("aria.appEvents.setVoiceRate(1.5);"));

        tabs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView presets = panel.findViewById(R.id.gv_model);
        presets.getChildAt(1).performClick(); // 黑暗模式: brightness 60, contrast 150
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("PreventMode({brightness:60,contrast:150,grayscale:0,sepia:0})"));
        ((ProgressLayout) panel.findViewById(R.id.progress_lianggdu)).setProgress(90);
        ((ProgressLayout) panel.findViewById(R.id.progress_duibi)).setProgress(80);
        ((ProgressLayout) panel.findViewById(R.id.progress_huidu)).setProgress(30);
        ((ProgressLayout) panel.findViewById(R.id.progress_lvjing)).setProgress(40);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("PreventMode({brightness:90,contrast:80,grayscale:30,sepia:40})"));
    }

    private static OldFixWebActivity open(int model) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldFixWebActivity.class)
                .putExtra(Constants.EXT_DATA_URL, HOME)
                .putExtra(Constants.EXT_OLD_MODEL, model);
        return Robolectric.buildActivity(OldFixWebActivity.class, intent).setup().get();
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.content)).getText().toString();
    }
}
