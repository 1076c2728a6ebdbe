/*
 * Robolectric tests that boot the app against the local configuration server and check how
 * start-up is wired: the application object is the engine's context, MainActivity loads the start
 * page into Cordova's web view and shows the floating panel, the engine pulls themes, language
 * strings and content from the server, and Cordova's plugin manager routes AriaAdapter actions.
 * The server is started once in server(). Tests that need server data poll with
 * TestSupport.waitFor, because the configuration arrives after start-up returns. Reflection
 * reaches Cordova's private message queue so that results sent back to JavaScript can be read as
 * encoded strings.
 */
package com.elnodex.eapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalsalio.oldfix.OldFixSettingActivity;
import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.engine.CacheEngine;
import com.zalsalio.oldfix.engine.ConfigEngine;
import com.zalsalio.oldfix.engine.OldFixEngine;
import com.zalsalio.oldfix.entity.ConfigBuilder;
import com.zalsalio.oldfix.entity.ConfigEntity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server has to be listening before the engine fetches its configuration; TestSupport
        // starts it at most once, so other test classes that call this share the same server.
        TestSupport.startServer();
    }

    @Test
    public void appStartsEngineCordovaPageAndFloatingPanel() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // assertSame checks identity: the engine holds this exact application object as its
        // context.
        assertSame(RuntimeEnvironment.getApplication(), OldFixEngine.getInstance().getContext());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        WebView webView = (WebView) TestSupport.appView(activity).getView();
        assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(activity.findViewById(R.id.img_fold));
    }

    @Test
    public void engineLoadsServerConfigurationAtStart() throws Exception {
        // Polling is turned off first, so the assertTrue on getPolling below can only pass if
        // loading the server configuration turned it back on.
        OldFixEngine.getInstance().setPolling(false);
        // theme() returns null until the server's theme list has arrived; waitFor gives it up to 5
        // s.
        TestSupport.waitFor(() -> theme("dark") != null);

        ConfigEntity.ThemeEntity dark = theme("dark");
        assertEquals("#ffffff", dark.getColor());
        assertEquals("#000000", dark.getBackgroundColor());
        assertEquals("黑底白字", dark.getDisplayName());
        assertEquals("default", OldFixEngine.getInstance().getConfig().getDefaultTheme());
        assertTrue(OldFixEngine.getInstance().getPolling());
        assertEquals("开关", CacheEngine.getInstance().getLanguages("switch"));
        // Content is looked up by its accId through the engine's database manager, so this shows
        // server content was stored locally.
        assertEquals("首页横幅", OldFixEngine.getInstance().getOldDBManager().selectContentByAccId("home_banner").getDesContent());
    }

    @Test
    public void initCallbackGetsServerThemesAndWrongKeyLoadsNothing() throws Exception {
        CountDownLatch called = new CountDownLatch(1);
        // A one-element array, because a value assigned inside the lambda must go through an
        // effectively final variable.
        String[] defaultName = new String[1];
        OldFixEngine.getInstance().init(RuntimeEnvironment.getApplication(), builder("eapp-demo-secret")
                .setInitCallBack((name, themes) -> {
                    defaultName[0] = name;
                    called.countDown();
                }));
        // await returns false after 5 s if the init callback never fires, which fails the test.
        assertTrue(called.await(5, TimeUnit.SECONDS));
        assertEquals("default", defaultName[0]);

        // A second init with a wrong private key; a fresh ConfigEngine then reads no app
        // configuration, so the rejected key leaves nothing stored.
        OldFixEngine.getInstance().init(RuntimeEnvironment.getApplication(), builder("wrong"));
        assertNull(new ConfigEngine().getAppConfig());
    }

    @Test
    public void ariaAdapterActionsThroughPluginManager() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = TestSupport.appView(activity);
        queue(appView).setBridgeMode(0); // what cordova.js does once the page runs: JS polls for results

        appView.getPluginManager().exec("AriaAdapter", "openSettingVC", "cb1", "[]");
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the last one.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OldFixSettingActivity.class.getName(), started.getComponent().getClassName());

        appView.getPluginManager().exec("AriaAdapter", "startAriaAdapter", "cb2", "[]");
        assertTrue(OldFixEngine.getInstance().isOldFixEnable());
        appView.getPluginManager().exec("AriaAdapter", "closeAriaAdapter", "cb3", "[]");
        assertFalse(OldFixEngine.getInstance().isOldFixEnable());
        // popAndEncode returns null when the queue is empty: starting and closing send nothing
        // back to JavaScript.
        assertNull(messages(appView));

        // An unknown action on a known plugin queues an error result for callback id cb4.
        appView.getPluginManager().exec("AriaAdapter", "noSuchAction", "cb4", "[]");
        assertTrue(messages(appView).contains("F07 cb4 sInvalid action")); // F: failed, 07: INVALID_ACTION

        appView.getPluginManager().exec("WeiboSDK", "share", "cb5", "[]");
        // An unregistered plugin name queues no result at all.
        assertNull(messages(appView));
    }

    private static NativeToJsMessageQueue queue(CordovaWebView appView) throws Exception {
        // getDeclaredField only searches the class it is called on, so this works only while the
        // web view's own class declares the queue field.
        Field field = appView.getClass().getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        return (NativeToJsMessageQueue) field.get(appView);
    }

    private static String messages(CordovaWebView appView) throws Exception {
        // Removes every pending message and encodes them as one string.
        return queue(appView).popAndEncode(false);
    }

    /**
     * Base URL and public key are fixed; only the private key varies, so a test can send a correct
     * or a wrong one.
     */
    private static ConfigBuilder builder(String priKey) {
        return new ConfigBuilder()
                .setBaseUrl(RuntimeEnvironment.getApplication().getString(R.string.oldfix_base_url))
                .setPubKey("eapp-demo")
                .setPriKey(priKey);
    }

    private static ConfigEntity.ThemeEntity theme(String name) {
        // Returns the first theme whose name matches, or null when none does, including while the
        // list is still empty.
        List<ConfigEntity.ThemeEntity> themes = OldFixEngine.getInstance().getConfig().getTheme();
        for (ConfigEntity.ThemeEntity theme : themes) {
            if (name.equals(theme.getName())) {
                return theme;
            }
        }
        return null;
    }
}
