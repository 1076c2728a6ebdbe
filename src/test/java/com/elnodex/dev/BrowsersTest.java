/*
 * Runs the developer file browser and the assets browser under Robolectric. It checks their rows
 * and icons, and what a click or long click on each kind of entry does. The first test fills a
 * folder with one file per type and follows each click into a viewer, dialog, player, toast or
 * nested browser. The second lists the www asset folder and opens index.html.
 */
package com.elnodex.dev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnodex.dev.fileSystem.FileSystemActivity;
import com.elnodex.dev.www.WwwActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BrowsersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fileBrowserOpensEachKindOfEntry() throws Exception {
        // FileSystemActivity, started without extras, is expected to list this folder; the seven
        // rows counted below are the files written here plus sub.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName());
        File sub = new File(dir, "sub");
        sub.mkdirs();
        // One byte each, since these entries are checked only for how they open, not for their
        // content.
        for (String name : new String[]{"c.mp3", "d.mp4", "e.zip", "f.pdf"}) {
            Files.write(new File(dir, name).toPath(), new byte[]{0});
        }
        // Halving 2000x1600 gives 1000x800; that width is asserted once the picture is shown.
        ImageIO.write(new BufferedImage(2000, 1600, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "b.png")); // a camera-sized picture
        // Five bytes, so the viewer shows "hello" and the long-click size reads 5B.
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // Gives every data source empty media info, so the shadow MediaPlayer accepts the mp3.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        ActivityController<FileSystemActivity> controller = Robolectric.buildActivity(FileSystemActivity.class).setup();
        FileSystemActivity browser = controller.get();
        RecyclerView rows = browser.findViewById(id("recyclerview"));
        // Runs posted main-thread work so the rows exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Rows come in name order: a.txt 0, b.png 1, c.mp3 2, d.mp4 3, e.zip 4, f.pdf 5 and sub 6,
        // since "sub" sorts after "f.pdf". getChildAt(i) stands for position i because all seven
        // rows are laid out.
        assertEquals(7, rows.getAdapter().getItemCount());
        assertEquals("a.txt", ((TextView) rows.getChildAt(0).findViewById(id("rv_file"))).getText().toString());
        assertIcon(rows.getChildAt(0), "txt");
        assertIcon(rows.getChildAt(6), "filefold");
        assertIcon(rows.getChildAt(5), "pdf");

        rows.getChildAt(0).performClick(); // a.txt
        Intent text = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfigFileActivity.class.getName(), text.getComponent().getClassName());
        // The started intent is replayed into a real ConfigFileActivity to check what it displays.
        ConfigFileActivity viewer = Robolectric.buildActivity(ConfigFileActivity.class, text).setup().get();
        assertEquals("hello", ((TextView) viewer.findViewById(id("config_content"))).getText().toString());

        rows.getChildAt(0).performLongClick();
        assertEquals("文件大小为：5B", ShadowToast.getTextOfLatestToast());

        rows.getChildAt(1).performClick(); // b.png
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's picture is read from the private field image.
        Bitmap shown = ((BitmapDrawable) ((ImageView) field(browser, "image")).getDrawable()).getBitmap();
        assertEquals(1000, shown.getWidth()); // half size still covers the 320x470 screen

        rows.getChildAt(2).performClick(); // c.mp3
        MediaPlayer player = (MediaPlayer) field(browser, "mMediaPlayer");
        // Firing the prepared listener must start the player, which is read by reflection, and
        // show a toast.
        shadowOf(player).invokePreparedListener(); // the player's "prepared" event
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals("正在播放", ShadowToast.getTextOfLatestToast());
        rows.getChildAt(2).performClick(); // again: the first player is let go
        // A second click ends the first player and stores a new one, which is kept to check that
        // it is released on destroy.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        MediaPlayer second = (MediaPlayer) field(browser, "mMediaPlayer");

        rows.getChildAt(3).performClick(); // d.mp4
        Intent video = shadowOf(app).getNextStartedActivity();
        // The intent carries the absolute file path in "sign", and GSYVideoActivity passes it on
        // to its VideoView.
        assertEquals(new File(dir, "d.mp4").getAbsolutePath(), video.getStringExtra("sign"));
        GSYVideoActivity player2 = Robolectric.buildActivity(GSYVideoActivity.class, video).setup().get();
        VideoView videoView = player2.findViewById(id("video"));
        assertEquals(video.getStringExtra("sign"), shadowOf(videoView).getVideoPath());

        rows.getChildAt(4).performClick(); // e.zip
        assertEquals("特殊类型的文件，无法打开", ShadowToast.getTextOfLatestToast());

        rows.getChildAt(5).performClick(); // f.pdf
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // A content Uri, not a file path, is handed to the viewer.
        assertEquals("content", view.getData().getScheme());

        rows.getChildAt(6).performClick(); // sub/, empty
        assertEquals("文件夹为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Once sub holds a file, the same row opens a nested browser, so emptiness is checked at
        // click time.
        Files.write(new File(sub, "x.txt").toPath(), new byte[]{0});
        rows.getChildAt(6).performClick();
        Intent folder = shadowOf(app).getNextStartedActivity();
        assertEquals(FileSystemActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(sub.getAbsolutePath(), folder.getStringExtra("sign"));

        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void assetsBrowserListsWwwAndOpensThePage() throws Exception {
        WwwActivity browser = Robolectric.buildActivity(WwwActivity.class).setup().get();
        RecyclerView rows = browser.findViewById(id("wrecyclerview"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getAdapter().getItemCount());
        // www holds two entries, and the list is as tall as its two rows together.
        assertEquals(2 * rows.getChildAt(0).getLayoutParams().height, rows.getLayoutParams().height);
        View page = rows.getChildAt(1);
        assertEquals("index.html", ((TextView) page.findViewById(id("rv_file"))).getText().toString());
        assertIcon(page, "html");

        page.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The asset path is relative to the assets root, with no leading slash.
        assertEquals("www/index.html", intent.getStringExtra("assets"));
        ConfigFileActivity viewer = Robolectric.buildActivity(ConfigFileActivity.class, intent).setup().get();
        // Read from the source tree, which assumes the tests run from the module folder.
        String html = new String(Files.readAllBytes(Paths.get("src/main/assets/www/index.html")), StandardCharsets.UTF_8);
        assertEquals(html, ((TextView) viewer.findViewById(id("config_content"))).getText().toString());

        page.performLongClick();
        // The size counts UTF-8 bytes, not characters.
        assertEquals("文件大小为：" + html.getBytes(StandardCharsets.UTF_8).length + "B", ShadowToast.getTextOfLatestToast());
    }

    private int id(String name) {
        // Resolves by name, like the activities under test; 0 means there is no such id.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void assertIcon(View row, String mipmap) {
        ImageView icon = row.findViewById(id("rv_img"));
        // Robolectric records which resource a drawable was loaded from, so the icon is compared
        // by mipmap id.
        assertEquals(app.getResources().getIdentifier(mipmap, "mipmap", app.getPackageName()),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
