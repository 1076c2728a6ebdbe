/*
 * Robolectric tests of care mode against the themes served by the local configuration server: the
 * settings screen's switches and its speed, size and theme choices, the floating panel, restyling
 * of native views and of the Cordova page by script, the list and web view hooks, tap-to-speak
 * with gesture navigation, and speech through the device's TextToSpeech or a signed cloud MP3 URL.
 * Every test works on the engine field inherited from EngineTestBase and starts with
 * VoiceUtil.time reset, cloud speech off and at least four server themes loaded. Many steps idle
 * the main looper because the engine posts UI work there, and reflection reads private state from
 * GradientDrawable and Robolectric's DataSource.
 */
package com.zalsalio.oldfix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnodex.eapp.MainActivity;
import com.elnodex.eapp.TestSupport;
import com.zalsalio.oldfix.entity.ConfigEntity;
import com.zalsalio.oldfix.layout.adapter.ThemeSelectAdapter;
import com.zalsalio.oldfix.manager.HookSetOnClickListenerHelper;
import com.zalsalio.oldfix.manager.PageViewFind;
import com.zalsalio.oldfix.manager.TextSpeechManager;
import com.zalsalio.oldfix.utils.DesUtils;
import com.zalsalio.oldfix.utils.VoiceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CareModeTest extends EngineTestBase {


    @Before
    public void serverThemesLoaded() throws Exception {
        // Reset so that a tap in this test is never paired with a tap left over from an earlier
        // test and taken as a double tap.
        VoiceUtil.time = 0;
        engine.setSpeechOnCloud(false);
        // The theme list fills after the server answers; the bound of four expects the server to
        // define at least four themes.
        TestSupport.waitFor(() -> engine.getConfig().getTheme().size() >= 4);
    }

    @Test
    public void settingsScreenSwitchesSpeedsSizesThemesAndBack() {
        OldFixSettingActivity first = Robolectric.buildActivity(OldFixSettingActivity.class).setup().get();
        // The back button finishes the screen; a second screen is built for the rest of the test.
        first.findViewById(R.id.btn_back).performClick();
        assertTrue(first.isFinishing());

        OldFixSettingActivity screen = Robolectric.buildActivity(OldFixSettingActivity.class).setup().get();
        screen.findViewById(R.id.switch_oldfix).performClick();
        assertTrue(engine.isOldFixEnable());
        // Checked after care mode is on: the voice switch can be clicked and turns voice on.
        assertTrue(screen.findViewById(R.id.switch_voice).isClickable());
        screen.findViewById(R.id.switch_voice).performClick();
        assertTrue(engine.isVoiceEnable());

        // Worked values: speeds low 0.75, mid 1.0 and fast 1.25; sizes normal 1.0, larger 1.15 and
        // big 1.3.
        click(screen, R.id.switch_voice_low);
        assertEquals(0.75f, engine.getVoiceSpeed(), 0f);
        click(screen, R.id.switch_voice_fast);
        assertEquals(1.25f, engine.getVoiceSpeed(), 0f);
        // Choosing fast unchecks low, so only one speed is checked at a time.
        assertFalse(((RadioButton) screen.findViewById(R.id.switch_voice_low)).isChecked());
        click(screen, R.id.switch_voice_mid);
        assertEquals(1.0f, engine.getVoiceSpeed(), 0f);
        click(screen, R.id.switch_size_big);
        assertEquals(1.3f, engine.getTextScale(), 0f);
        click(screen, R.id.switch_size_larger);
        assertEquals(1.15f, engine.getTextScale(), 0f);
        click(screen, R.id.switch_size_normal);
        assertEquals(1.0f, engine.getTextScale(), 0f);

        // Theme rows exist only after the looper runs and the RecyclerView lays them out.
        shadowOf(Looper.getMainLooper()).idle();
        RadioButton dark = themeButton(screen, "黑底白字");
        // The button is found by its display name, but the default stored is the theme's name,
        // "dark".
        dark.performClick();
        assertEquals("dark", engine.getConfig().getDefaultTheme());
        shadowOf(Looper.getMainLooper()).idle();
        themeButton(screen, "黑底白字").setChecked(false); // the only selected theme
        shadowOf(Looper.getMainLooper()).idle();
        // Unchecking the only selected theme is refused: a toast appears and the button is checked
        // again.
        assertEquals("至少选择一个主题", ShadowToast.getTextOfLatestToast());
        assertTrue(themeButton(screen, "黑底白字").isChecked());

        screen.findViewById(R.id.switch_oldfix).performClick();
        assertFalse(engine.isOldFixEnable());
    }

    @Test
    public void recycledThemeRowLeavesItsOldThemeAlone() {
        // Set before binding, so any change to the default during binding would show.
        engine.setDefaultTheme("dark");
        ConfigEntity.ThemeEntity shown = new ConfigEntity.ThemeEntity("a", "#000000", "#ffffff");
        ConfigEntity.ThemeEntity next = new ConfigEntity.ThemeEntity("b", "#ffffff", "#000000");
        next.setSelect(true);
        ThemeSelectAdapter adapter = new ThemeSelectAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(shown, next));
        // One holder is bound to two positions in turn; rebinding it for "b" must not fire the
        // listener of "a", so "a" stays unselected, "b" stays selected and the default stays
        // "dark".
        ThemeSelectAdapter.ViewHolder holder = adapter.onCreateViewHolder(new RecyclerView(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1); // the row of "a" is recycled for "b"
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dark", engine.getConfig().getDefaultTheme());
        assertFalse(shown.isSelect());
        assertTrue(next.isSelect());
    }

    @Test
    public void floatingPanelTogglesAndOpensSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View fold = activity.findViewById(R.id.img_fold);
        View unFold = activity.findViewById(R.id.img_unFold);
        // The panel starts folded: the unfolded view is hidden until the fold button is tapped.
        assertEquals(View.GONE, unFold.getVisibility());
        fold.performClick();
        assertEquals(View.VISIBLE, unFold.getVisibility());
        unFold.performClick();
        assertEquals(OldFixSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        fold.performClick();
        assertEquals(View.GONE, unFold.getVisibility());
    }

    @Test
    public void careModeRestylesSettingsScreenRespectingTags() {
        // Theme, scale and care mode are set before the activity exists, so the restyle on start
        // uses "dark" and 1.3.
        engine.setDefaultTheme("dark");
        engine.setTextScale(1.3f);
        engine.openOldFix();
        // Only created, so tags can be set on views before start and resume apply the restyle.
        ActivityController<OldFixSettingActivity> controller = Robolectric.buildActivity(OldFixSettingActivity.class).create();
        OldFixSettingActivity screen = controller.get();
        TextView title = screen.findViewById(R.id.iv_back);
        TextView voice = screen.findViewById(R.id.switch_voice);
        TextView back = screen.findViewById(R.id.btn_back);
        TextView big = screen.findViewById(R.id.switch_size_big);
        voice.setTag(R.id.skin_tag_id, "old:ignore_color:1");
        // Tag rules tested: ignore_color keeps a view's colour but scales it, ignore_scale keeps
        // its size but recolours it, and ignore_all on a parent, set as the plain tag, keeps both
        // for the child.
        back.setTag(R.id.skin_tag_id, "old:ignore_scale:1");
        ((View) big.getParent()).setTag("old:ignore_all:1");
        // The title's size is the baseline for all three checked views, so they are expected to
        // start at the same text size.
        float size = title.getTextSize();
        int voiceColor = voice.getCurrentTextColor();
        int bigColor = big.getCurrentTextColor();

        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) title.getBackground()).getColor());
        // Worked example: a 40 px title becomes 52 px at scale 1.3.
        assertEquals(size * 1.3f, title.getTextSize(), 0.01f);
        assertEquals(voiceColor, voice.getCurrentTextColor());
        assertEquals(size * 1.3f, voice.getTextSize(), 0.01f);
        assertEquals(Color.WHITE, back.getCurrentTextColor());
        assertEquals(size, back.getTextSize(), 0.01f);
        assertEquals(bigColor, big.getCurrentTextColor());
        assertEquals(size, big.getTextSize(), 0.01f);
    }

    @Test
    public void careModeStartsAndEndsWebViewScript() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) TestSupport.appView(activity).getView();
        engine.setDefaultTheme("dark");
        // Argument order differs from the script: 120 and 110 become brightness and contrast, the
        // third value 10 becomes sepia and the fourth 20 grayscale.
        engine.setEyeParams(120, 110, 10, 20);
        engine.openOldFix();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening care mode sends theme, voice, rate and font scale settings, then the filter,
        // then start, as one script.
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("aria.appEvents.setTheme('dark');aria.appEvents.setVoiceEnable(false);"
                + "aria.appEvents.setVoiceRate(1.0);aria.appEvents.setFontScale(1.0);"
                + "aria.appEvents.PreventMode({brightness:120,contrast:110,grayscale:20,sepia:10});aria.appEvents.start();"));

        engine.closeOldFix();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing sends only the end call, so the last evaluated script is exactly that.
        assertEquals("javascript:aria.appEvents.end();", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void listRowsScrolledIntoViewAreHooked() {
        // Care mode is turned on first, since the hook applies to views in that mode.
        engine.openOldFix();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        ListView list = new ListView(controller.get());
        // Sixty rows force scrolling, and getView ignores convertView, so rows shown after the
        // scroll are new views that have to be hooked afresh.
        list.setAdapter(new ArrayAdapter<String>(controller.get(), 0, Collections.nCopies(60, "row")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(parent.getContext());
                row.setText(getItem(position));
                return row;
            }
        });
        controller.get().setContentView(list);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(30);
        shadowOf(Looper.getMainLooper()).idle();
        // The jump to position 30 has taken effect, so the children checked next were all created
        // after scrolling.
        assertEquals(30, list.getFirstVisiblePosition());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertNotNull(list.getChildAt(i).getTag(R.id.skin_tag_id));
        }
    }

    @Test
    public void hookedWebViewOpensTheTappedLink() {
        WebView web = new WebView(RuntimeEnvironment.getApplication());
        web.loadUrl("https://www.example.com/");
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://www.example.com/next"));
        // The proxy answers any method call with the tapped Uri, so no real request class is
        // needed.
        WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("https://www.example.com/next"));
        // The hooked client handles the tap itself, returning true and loading the hit-test link
        // in the same web view.
        assertTrue(new PageViewFind.HookWebViewClient().shouldOverrideUrlLoading(web, tap));
        assertEquals("https://www.example.com/next", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void tapSpeaksThenDoubleTapClicksAndGesturesMove() {
        engine.openOldFix();
        engine.openVoice();
        OldFixSettingActivity screen = Robolectric.buildActivity(OldFixSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView back = screen.findViewById(R.id.iv_back);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();

        // With voice on, the first tap speaks instead of clicking: the view gets a
        // GradientDrawable highlight and the screen stays open.
        back.performClick();
        assertTrue(back.getBackground() instanceof GradientDrawable);
        // The spoken text is a role prefix, "文本:" for plain text, followed by the view's text.
        assertEquals("文本:‹ 返回", shadowOf(tts).getLastSpokenText());
        assertFalse(screen.isFinishing());

        VoiceUtil.time = 0;
        // From the back button, gesture 7 moves the selection to the care-mode switch and gesture
        // 5 moves it back; each gesture speaks the newly chosen view.
        HookSetOnClickListenerHelper.chooseViewByGesture(screen, 7);
        assertEquals("开关:关怀模式", shadowOf(tts).getLastSpokenText());
        VoiceUtil.time = 0;
        HookSetOnClickListenerHelper.chooseViewByGesture(screen, 5);
        assertEquals("文本:‹ 返回", shadowOf(tts).getLastSpokenText());

        // Both backgrounds come from one constant state and so share their GradientDrawable state;
        // stroking big must change only its own copy.
        LayerDrawable shared = new LayerDrawable(new Drawable[]{new GradientDrawable()});
        View big = screen.findViewById(R.id.switch_size_big);
        View normal = screen.findViewById(R.id.switch_size_normal);
        big.setBackground(shared.getConstantState().newDrawable());
        normal.setBackground(shared.getConstantState().newDrawable());
        int unbordered = strokeWidth(normal);
        // The content description is what gets spoken after the role prefix.
        big.setContentDescription("大字");
        VoiceUtil.time = 0;
        HookSetOnClickListenerHelper.doStrokeAndSpeakView(big);
        assertTrue(shadowOf(tts).getLastSpokenText(), shadowOf(tts).getLastSpokenText().endsWith(":大字"));
        assertNotEquals(unbordered, strokeWidth(big));
        assertEquals(unbordered, strokeWidth(normal));

        // time was not reset here, so this tap counts as a double tap with the previous one.
        back.performClick(); // second tap within 800 ms runs the original click
        assertTrue(screen.isFinishing());
    }

    @Test
    public void localSpeechKeepsTheChineseVoice() {
        // With Chinese reported as available, a successful init sets that locale and speaks the
        // text given to the constructor.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        new TextSpeechManager(RuntimeEnvironment.getApplication(), "文本:返回");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.CHINESE, shadowOf(tts).getCurrentLanguage());
        assertEquals("文本:返回", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void voicePlayersEndOnceAndAreReleased() {
        // prepared never comes: the host's MediaPlayer has no PlaybackParams for the prepared listener
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, -1));
        VoiceUtil voice = VoiceUtil.getInstance();
        int[] ended = {0};
        voice.setCompleteListener(() -> ended[0]++);
        voice.playMusic("https://www.example.com/a.mp3");
        shadowOf(Looper.getMainLooper()).idle();
        // The complete listener has not fired before playback completes.
        assertEquals(0, ended[0]);
        shadowOf(voice.getMediaPlayer1()).invokeCompletionListener();
        assertEquals(1, ended[0]);
        // Removed so the raw plays below do not count as ends.
        voice.removeCompleteListener();

        // Any resource id will do here; playRaw reports true once playback is set up.
        assertTrue(voice.playRaw(R.drawable.ic_check));
        MediaPlayer paused = voice.getMediaPlayer1();
        voice.pauseMusic();
        // Starting a new raw play releases the paused player, leaving it in the END state.
        assertTrue(voice.playRaw(R.drawable.ic_check));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
    }

    @Test
    public void speechOnCloudGoesToSignedTtsUrl() throws Exception {
        // A default media info, so setting the cloud URL as data source succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Released so the player read later is the one created for this tap.
        VoiceUtil.getInstance().release();
        engine.openOldFix();
        engine.openVoice();
        engine.setSpeechOnCloud(true); // what TextSpeechManager does when the device has no Chinese voice

        OldFixSettingActivity screen = Robolectric.buildActivity(OldFixSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.iv_back).performClick();
        // The cloud player gets its data source off the test thread, so the wait covers both its
        // creation and its source.
        TestSupport.waitFor(() -> VoiceUtil.getInstance().getMediaPlayer1() != null
                && shadowOf(VoiceUtil.getInstance().getMediaPlayer1()).getDataSource() != null);

        String url = dataSource(VoiceUtil.getInstance().getMediaPlayer1());
        // Worked layout: base URL + "/api/services/Accessibility/TTS/Mp3?text=" + URL-encoded
        // base64 of the spoken text + "&appId=eapp-demo&timestamp=" + digits + "&token=" + hash.
        String prefix = engine.getBaseUrl() + "/api/services/Accessibility/TTS/Mp3?text=";
        assertTrue(url, url.startsWith(prefix));
        String text = URLDecoder.decode(url.substring(prefix.length(), url.indexOf("&appId=")), StandardCharsets.UTF_8);
        assertEquals("文本:‹ 返回", new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8));
        // The regular expression keeps only the digits between "&timestamp=" and the next "&".
        long timestamp = Long.parseLong(url.replaceAll(".*&timestamp=(\\d+)&.*", "$1"));
        // The token is recomputed from public key, private key and timestamp with DesUtils.GetSha1
        // and must end the URL.
        assertTrue(url.endsWith("&appId=eapp-demo&timestamp=" + timestamp + "&token="
                + DesUtils.GetSha1("eapp-demo", "eapp-demo-secret", timestamp)));
    }

    private static void click(OldFixSettingActivity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Only rows currently laid out are searched; text is compared with contentEquals because
     * getText returns a CharSequence.
     */
    private static RadioButton themeButton(OldFixSettingActivity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.recycler_theme);
        for (int i = 0; i < list.getChildCount(); i++) {
            RadioButton button = ((ViewGroup) list.getChildAt(i)).findViewById(R.id.themeSelect);
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no theme " + text);
    }

    /** The stroke width in the shared state of the view's first background layer. */
    private static int strokeWidth(View view) {
        try {
            // Reads the shared constant state, so the check sees whether stroking split the shared
            // state or changed it for every view.
            Object state = ((LayerDrawable) view.getBackground()).getDrawable(0).getConstantState();
            Field field = state.getClass().getDeclaredField("mStrokeWidth");
            field.setAccessible(true);
            return field.getInt(state);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String dataSource(MediaPlayer player) throws Exception {
        // Robolectric's DataSource keeps the URL string in a private field.
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        return (String) field.get(shadowOf(player).getDataSource());
    }
}
