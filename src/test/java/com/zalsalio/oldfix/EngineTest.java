package com.zalsalio.oldfix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnodex.dev.www.WwwActivity;
import com.elnodex.eapp.MainActivity;
import com.elnodex.eapp.TestSupport;
import com.zalsalio.oldfix.engine.JsPluginEngine;
import com.zalsalio.oldfix.entity.ConfigBuilder;
import com.zalsalio.oldfix.entity.ConfigEntity;
import com.zalsalio.oldfix.entity.ContentEntity;
import com.zalsalio.oldfix.helper.OldFixDBManager;
import com.zalsalio.oldfix.manager.PageViewFind;
import com.zalsalio.oldfix.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EngineTest extends EngineTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pollingOverlayCapturesPageAndStoresAnsweredContentTexts() throws Exception {
        TestSupport.waitFor(engine::getPolling); // appSettings.polling of the server
        engine.openOldFix();
        WwwActivity screen = Robolectric.buildActivity(WwwActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        View overlay = decor.getChildAt(decor.getChildCount() - 1);

        overlay.performClick();

        String accId = String.valueOf(screen.getResources().getIdentifier("wconfigfile_back", "id", screen.getPackageName()));
        OldFixDBManager store = engine.getOldDBManager();
        TestSupport.waitFor(() -> store.selectContentByAccId(accId) != null);
        ContentEntity stored = store.selectContentByAccId(accId);
        assertEquals("AppCompatTextView", stored.getTagName());
        assertEquals(32, stored.getMd5FileName().length());
    }

    @Test
    public void engineApiForAnIntegratingApp() throws Exception {
        View view = new View(app);
        engine.setTag(view, true, false);
        assertEquals("old:ignore_color:1|old:ignore_scale:0|old:aria_atomic:0", view.getTag(R.id.skin_tag_id));
        View tagged = new View(app);
        tagged.setTag("old:ignore_color:0|");
        engine.setTag(tagged, true, true, true);
        HashMap<String, String> tags = PageViewFind.parseTag((String) tagged.getTag(R.id.skin_tag_id));
        assertEquals("0", tags.get("ignore_color"));
        assertEquals("1", tags.get("ignore_scale"));
        assertEquals("1", tags.get("aria_atomic"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebView web = new WebView(host);
        host.setContentView(web);
        JsPluginEngine plugin = engine.createJsPluginEngine(web, "https://www.example.com/", 1);
        plugin.inflate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        engine.openOldFix();
        engine.setPluginUrl("https://cdn.example.com/aria.js");
        engine.setVoiceSpeed(1.25f);
        plugin.inflate(2);
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script.contains("script.src = \"https://cdn.example.com/aria.js\";"));
        assertTrue(script.contains("aria.appEvents.setVoiceEnable(false);aria.appEvents.setFontScale(1);aria.appEvents.start();"));
        assertFalse(script.contains("PreventMode"));
        plugin.inflate(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("aria.appEvents.setVoiceRate(1.25);"));
        plugin.end();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:if (typeof aria != 'undefined'){aria.appEvents.end();}", shadowOf(web).getLastEvaluatedJavascript());

        engine.setTextScale(1.15f);
        JSONObject json = new JSONObject(engine.getJsonConfig());
        assertEquals(1.15, json.getDouble("scale"), 1e-6);
        assertEquals(1.25, json.getJSONObject("voice").getDouble("rate"), 1e-6);

        ConfigEntity other = new ConfigBuilder().setVoiceEnable(true).setPubKey("other-app").addTheme("night", "#ffffff", "#000000").buildConfig();
        engine.refreshConfig(other);
        assertTrue(engine.isVoiceEnable());
        assertEquals("other-app", engine.getPubKey());
        engine.setDefaultTheme("night");
        assertEquals("#000000", engine.getThemeEntity().getBackgroundColor());

        engine.restartSystem();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void savedConfigRoundTripsAndSettingsDefault() {
        PrefUtils prefs = new PrefUtils(app);
        assertNull(prefs.getConfig());
        assertEquals(1.0f, prefs.getVoiceSpeed(), 0f);
        assertEquals(1.0f, prefs.getTextSize(), 0f);
        assertFalse(prefs.getFixSwitch());

        prefs.putConfig(new ConfigBuilder().setScale(1.3f).setDefaultTheme("dark").addTheme("dark", "#ffffff", "#000000")
                .setVoiceEnable(true).setVoiceDelay(3).setVoiceRate(0.75f).buildConfig());
        prefs.putFixSwitch(true);
        prefs.putVoiceSpeed(1.25f);
        prefs.putTextSize(1.15f);

        ConfigEntity saved = prefs.getConfig();
        assertEquals(1.3f, saved.getScale(), 0f);
        assertEquals("#000000", saved.getThemeCur().getBackgroundColor());
        assertEquals("#ffffff", saved.getThemeCur().getColor());
        assertTrue(saved.getVoice().isOpen());
        assertEquals(3, saved.getVoice().getDelay());
        assertEquals(0.75f, saved.getVoice().getRate(), 0f);
        assertTrue(prefs.getFixSwitch());
        assertEquals(1.25f, prefs.getVoiceSpeed(), 0f);
        assertEquals(1.15f, prefs.getTextSize(), 0f);
    }
}
