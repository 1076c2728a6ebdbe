/*
 * Tests ShareHelper, a singleton that turns JSON share requests into WeChat, QQ and Weibo SDK
 * messages and sends them as intents. setUp gives the helper a fresh activity and writes a
 * three-byte cache file, which the emoji, file and mini-program cases read back as bytes. Sending
 * can finish after the share call returns, so next() waits until Robolectric records a started
 * activity and then pops it; qq() and weiboText() check that intent's target and unpack the SDK's
 * extras. WeChat sends only once a package named com.tencent.mm, signed with the certificate the
 * SDK checks, is installed in the shadow package manager.
 */
package com.elnodex.eapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.sina.weibo.sdk.api.TextObject;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    /** A 2x2 PNG of our own, so that no default thumbnail address is fetched. */
    private static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";
    /** The certificate that the WeChat SDK checks com.tencent.mm against. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * The Robolectric application; its cache directory, package manager and started activities are
     * what the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same singleton is used by every test; setUp hands it a new activity each time.
     */
    private final ShareHelper share = ShareHelper.getIntance();
    private AppCompatActivity activity;
    private File file;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        share.initShare(activity);
        // Rewritten before every test, so the file always holds exactly the bytes 1, 2, 3.
        file = new File(app.getCacheDir(), "share.bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
    }

    @Test
    public void weChatMessageForEachMediaType() throws Exception {
        // With only "text", the message carries a text object, and the description repeats the
        // text.
        WXMediaMessage text = share.buildSharingMessage(new JSONObject().put("text", "hello"));
        assertEquals("hello", ((WXTextObject) text.mediaObject).text);
        assertEquals("hello", text.description);

        // media() wraps the payload with a fixed title, description and thumbnail; "type" picks
        // the object: 1 app extend, 2 emoji, 3 file, 4 image, 5 music, 6 video, 8 mini program,
        // and none a web page.
        WXAppExtendObject appExt = (WXAppExtendObject) media(new JSONObject().put("type", 1).put("extInfo", "ext").put("url", "/a")).mediaObject;
        assertEquals("ext", appExt.extInfo);
        assertEquals("/a", appExt.filePath);
        // Emoji and file paths are read into byte arrays, so equality with {1, 2, 3} shows the
        // file's content was copied in.
        assertArrayEquals(new byte[]{1, 2, 3}, ((WXEmojiObject) media(new JSONObject().put("type", 2).put("emotion", file.getPath())).mediaObject).emojiData);
        assertArrayEquals(new byte[]{1, 2, 3}, ((WXFileObject) media(new JSONObject().put("type", 3).put("file", file.getPath())).mediaObject).fileData);
        // The image is decoded from the data URL into non-empty image bytes.
        assertTrue(((WXImageObject) media(new JSONObject().put("type", 4).put("image", PNG)).mediaObject).imageData.length > 0);
        WXMusicObject music = (WXMusicObject) media(new JSONObject().put("type", 5).put("musicUrl", "https://m").put("musicDataUrl", "https://d")).mediaObject;
        assertEquals("https://d", music.musicDataUrl);
        assertEquals("https://v", ((WXVideoObject) media(new JSONObject().put("type", 6).put("videoUrl", "https://v")).mediaObject).videoUrl);
        // No "type", so a web page message; title, description and thumbnail come from the outer
        // message built by media().
        WXMediaMessage page = media(new JSONObject().put("webpageUrl", "https://w"));
        assertEquals("https://w", ((WXWebpageObject) page.mediaObject).webpageUrl);
        assertEquals("Title", page.title);
        assertEquals("Desc", page.description);
        assertTrue(page.thumbData.length > 0);

        // For a mini program, the hdImageData file becomes the thumbnail, replacing the thumbnail
        // from the outer message: thumbData equals the file's three bytes.
        WXMediaMessage mini = media(new JSONObject().put("type", 8).put("webpageUrl", "https://w").put("miniprogramType", 0)
                .put("userName", "gh_1").put("path", "/p").put("withShareTicket", true).put("hdImageData", file.getPath()));
        assertEquals("gh_1", ((WXMiniProgramObject) mini.mediaObject).userName);
        assertArrayEquals(new byte[]{1, 2, 3}, mini.thumbData);
    }

    @Test
    public void weChatShareSendsOnlyWhenWeChatIsInstalled() throws Exception {
        JSONObject params = new JSONObject().put("scene", 2).put("text", "hello");
        // shareMethod reports true even though no WeChat package is installed yet; the sleep gives
        // any background send time to show up before asserting that none was started.
        assertTrue(share.shareMethod(params, activity, null));
        Thread.sleep(200);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A package with the WeChat name and certificate makes the SDK treat WeChat as installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // The first argument is 0, yet the intent carries scene 2: the scene comes from the
        // "scene" value in params.
        share.weChatShare(0, params, activity, null);
        Intent sent = next();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // Scene and text travel as extras under the SDK's own keys.
        assertEquals(2, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("hello", sent.getStringExtra("_wxtextobject_text"));

        // A scene of 5 reaches WeChat as scene 1; passing a real callback context does not change
        // what is sent.
        share.shareMethod(new JSONObject().put("scene", 5).put("text", "again"), activity, new CallbackContext("cb", null));
        assertEquals(1, next().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        share.shareMethod(new JSONObject().put("scene", 0), activity, null); // nothing to share
        // The failure toast is posted to the main looper, so every poll idles it first to let the
        // toast appear.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return "微信分享失败".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void qqShareToFriendsAndQZone() throws Exception {
        // thumbnailUrl is the bare base64 part of PNG: everything after the comma of the data URL.
        JSONObject message = new JSONObject().put("message", new JSONObject()
                .put("title", "News").put("description", "Summary").put("url", "https://n").put("thumbnailUrl", PNG.substring(PNG.indexOf(',') + 1)));
        // Type 0 targets QQ friends; with no Cordova interface, callback or plugin, the summary
        // holds the URL rather than the description.
        share.shareNews(message, 0, activity, null, null, null);
        Bundle friends = qq("qq");
        assertEquals("News", friends.getString("title"));
        assertEquals("https://n", friends.getString("targetUrl"));
        assertEquals("https://n", friends.getString("summary"));

        CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
        // With a Cordova interface, callback context and plugin, the summary is the description.
        share.shareNews(message, 0, activity, cordova, new CallbackContext("cb", null), new CordovaPlugin());
        Bundle withCallback = qq("qq");
        assertEquals("Summary", withCallback.getString("summary"));
        assertEquals("https://n", withCallback.getString("targetUrl"));

        // Type 1 targets QZone, where the thumbnail is passed as a list of image paths.
        share.shareNews(message, 1, activity, cordova, new CallbackContext("cb", null), new CordovaPlugin());
        Bundle qzone = qq("qzone");
        assertEquals("News", qzone.getString("title"));
        assertEquals("Summary", qzone.getString("summary"));
        ArrayList<String> images = qzone.getStringArrayList("imageUrl");
        assertTrue(new File(images.get(0)).length() > 0); // the base64 thumbnail, saved as a file

        message.getJSONObject("message").put("thumbnailUrl", "http://localhost:1/none.png"); // nothing answers
        share.shareNews(message, 1, activity, cordova, new CallbackContext("cb", null), new CordovaPlugin());
        // A thumbnail that cannot be fetched leaves a null entry in the list rather than no list.
        assertNull(qq("qzone").getStringArrayList("imageUrl").get(0));
    }

    @Test
    public void weiboShareTextIsDescriptionAndUrl() throws Exception {
        // The app's own package info is changed in place, so the Weibo SDK finds a signature when
        // it checks the app.
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.signatures = new Signature[]{new Signature("0102030405")}; // Robolectric's package has no certificate
        JSONObject message = new JSONObject().put("title", "T").put("description", "D").put("url", "https://u");

        assertTrue(share.shareToWeibo(message, activity, null));
        TextObject text = weiboText();
        assertEquals("D https://u", text.text);
        assertEquals("T", text.title);

        // Without a description the text falls back to the fixed "新闻分享" followed by the URL.
        share.shareToWeibo(new JSONObject().put("url", "https://u"), activity, new CallbackContext("cb", null));
        text = weiboText();
        assertEquals("新闻分享 https://u", text.text);
    }

    /**
     * The media payload goes under "message" next to title "Title", description "Desc" and the PNG
     * thumbnail, which the web page case checks.
     */
    private WXMediaMessage media(JSONObject media) throws Exception {
        return share.buildSharingMessage(new JSONObject().put("message",
                new JSONObject().put("title", "Title").put("description", "Desc").put("thumb", PNG).put("media", media)));
    }

    private Intent next() throws Exception {
        // Peeking first means waiting consumes nothing; getNextStartedActivity then removes the
        // intent, so the next call waits for a newer one.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks that the intent is a QQ share aimed at the given target ("qq" or "qzone") and returns
     * its parameter bundle.
     */
    private Bundle qq(String target) throws Exception {
        Intent intent = next();
        assertEquals(Tencent.ACTION_SHARE, intent.getAction());
        assertEquals(target, intent.getStringExtra(Tencent.EXTRA_TARGET));
        return intent.getBundleExtra(Tencent.EXTRA_PARAMS);
    }

    private TextObject weiboText() throws Exception {
        Intent intent = next();
        // A Weibo share opens the SDK's WbShareTransActivity, carrying the text object under the
        // "_weibo_message_text" extra.
        assertEquals("com.sina.weibo.sdk.share.WbShareTransActivity", intent.getComponent().getClassName());
        return intent.getParcelableExtra("_weibo_message_text");
    }
}
