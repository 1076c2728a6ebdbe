/*
 * Browses one folder of the app's assets as a list and reacts to taps according to the kind of
 * file. onCreate takes the folder from the "assets" intent extra, or uses "www" when it is
 * missing, and showRy lists the folder's entries through WwwFilesRecyclerViewAdapter, whose click
 * callbacks come back here. A folder opens a new instance of this activity for the subfolder, and
 * an image shows in a full-screen dialog. Audio plays through the single mMediaPlayer field,
 * archives only raise a toast, and other files go to ConfigFileActivity under the same "assets"
 * key. A long tap reports the entry's size.
 */
package com.elnodex.dev.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnodex.dev.ConfigFileActivity;
import com.elnodex.dev.MainUtils;

import java.io.IOException;
import java.io.InputStream;

public class WwwActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private WwwFilesRecyclerViewAdapter mListAdapter;
    /**
     * The view whose click finishes this activity, which returns to the parent folder's instance
     * when this level was opened through startFilesFold.
     */
    private TextView configfile_back;
    //音频播放
    private MediaPlayer mMediaPlayer;
    //图片显示
    private ImageView image;
    /**
     * Each image tap replaces this with a new full-screen dialog, and tapping the image dismisses
     * it.
     */
    private Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name at runtime through getIdentifier against
        // this package, so renaming those resources breaks the lookups.
        setContentView(getResources().getIdentifier("activity_www", "layout", getPackageName()));
        recyclerView = findViewById(getResources().getIdentifier("wrecyclerview", "id", getPackageName()));
        configfile_back = findViewById(getResources().getIdentifier("wconfigfile_back", "id", getPackageName()));
        configfile_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the top-level launch lacks the extra, because startFilesFold always passes the
        // subfolder path under "assets".
        String folder =getIntent().getStringExtra("assets");
        if(folder!=null){
            showRy(folder);
        }else{
            folder = "www";
            showRy(folder);
        }
    }
    /***
     * 展示RecyclerView列表
     */
    private void showRy(final String folder) {
        // The listener below indexes this same array by adapter position, so it must be the array
        // handed to the adapter.
        final String[] files = MainUtils.getAssetsfiles(getBaseContext(),folder);
        Log.e("break","文件数量"+files.length);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        mListAdapter = new WwwFilesRecyclerViewAdapter(getApplicationContext(),files);
        recyclerView.setAdapter(mListAdapter);
        mListAdapter.setOnItemClickListener(new WwwFilesRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, Context context) {
                // Asset paths are joined with "/": for example, folder "www" and entry "logo.png"
                // give "www/logo.png", which is the path later passed to AssetManager.open.
                String newFoldPath = folder+"/"+files[position];
                String lastName = MainUtils.lastName(files[position]);
                   // The result of lastName picks the action: "/" marks a folder, and any ending
                   // not listed falls through to ConfigFileActivity.
                   switch (lastName){
                       case "/"://文件夹
                           startFilesFold(newFoldPath);
                           break;
                       case ".zip":
                       case ".rar":
                       case ".7z":
                       case ".ar":
                       case ".bz":
                       case ".car":
                           Toast.makeText(getBaseContext(),"特殊类型的文件，无法打开",Toast.LENGTH_LONG).show();
                           break;
                       case ".png":
                       case ".bmp":
                       case ".jpeg":
                       case ".jpg":
                       case ".webp":
                       case ".svg":
                           imageShow(newFoldPath);
                           break;
                       case ".mp3":
                       case ".wav":
                       case ".wma":
                       case ".flac":
                       case ".midi":
                       case ".ape":
                       case ".aac":
                       case ".cda":
                       case ".m4a":
                           // Unlike the other cases, the audio path comes from the list that
                           // MainUtils.getAllDataFilePath returns for the folder, indexed by the
                           // same position as files, and not from newFoldPath.
                           String audioUrlPath = MainUtils.getAllDataFilePath(folder).get(position);//获取音频文件绝对路径
                           playSound(audioUrlPath);
                           break;
                       default:
                           openFileToSystemByPath(newFoldPath);
                           break;
                   }
            }
            @Override
            public void onLongClick(int position) {
                String newFoldPath = folder+"/"+files[position];
                // The size is looked up from the joined asset path, the same path a tap would
                // open.
                String fileSize = MainUtils.getItemFileSize(newFoldPath);
                Toast.makeText(getBaseContext(),"文件大小为："+fileSize,Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * 播放音频
     * @param audioUrlPath 音频资源连接地址
     */
    private void playSound(String audioUrlPath) {
        // The player of an earlier tap is released before the new one is made.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        // Each tap gets a fresh player, and this field is the only reference that onDestroy can
        // release.
        mMediaPlayer = new MediaPlayer();
        // An IOException from setDataSource or prepare is logged, the player released, and
        // nothing plays.
        try {
            mMediaPlayer.setDataSource(audioUrlPath); //设置音频文件地址
            // prepare() runs synchronously, so the source is ready, or an IOException has been
            // thrown, before the listeners below are attached.
            mMediaPlayer.prepare(); //准备播放
            //媒体流准备好的回调
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //开始播放
                    mp.start();
                    Toast.makeText(getBaseContext(),"正在播放",Toast.LENGTH_LONG).show();
                }
            });
            //播放结束的回调
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //判断是否播放完毕
                    if (!mp.isPlaying()){
                        //释放音频资源
                        mp.release();
                        Toast.makeText(getBaseContext(),"播放完成",Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any player still held when the screen is destroyed, and clears the field so no
        // later code touches the released player.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    //显示图片
    private void imageShow(String path){
        //style 在values的style文件
        dialog = new Dialog(this,getResources().getIdentifier("FullActivity","style", getPackageName()));
        //该句的主要意思就是将对话框填充整个手机屏幕
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        image = getImageView(path);
        dialog.setContentView(image);        //设置对话框内容
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 这个方法从assets中的文件获取图片
     */
    private ImageView getImageView(String path) {

        //1.创建ImageView
        ImageView iv = new ImageView(this);
        //配置ImageView
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        iv.setLayoutParams(layoutParams);

        //3.获取AssetManager

        AssetManager am = getApplicationContext().getAssets();

        //通过AssetManager打开一个输入流，读取图片内容
        InputStream is = null;
        // If opening fails, is stays null and only the stack trace is printed, so decoding below
        // runs with a null stream.
        try {
            is = am.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //使用BitmapDrawable方法，对输入流里面的数据进行图片加工，投影
        try (InputStream in = is) {
            iv.setImageDrawable(BitmapDrawable.createFromStream(in, null));
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The ImageView is returned whether or not loading succeeded, so imageShow always has a
        // view to show and to dismiss on tap.
        return iv;

    }

    /**
     * 在ConfigFileActivity中打开文件
     *
     * @param path 带着文件名字的assets路径
     */
    public void openFileToSystemByPath(String path) {
        // The path travels as the "assets" extra, the same key onCreate reads, so the target
        // receives the asset path including the file name.
        Intent intent = new Intent(getApplicationContext(),ConfigFileActivity.class);
        intent.putExtra("assets",path);
        startActivity(intent);
    }
    /**
     * 这个方法点击文件夹的时候调用，方便级联打开文件夹,打开下一层文件夹
     */
    private void startFilesFold(String folderName) {
        //这个方法获取当前文件夹，现在进入下个文件夹中，因为再次递归查找
        Intent intent = new Intent(getApplicationContext(), WwwActivity.class);
        intent.putExtra("assets", folderName);
        // The folder is listed here only to test whether it is empty; the new activity lists it
        // again in its own showRy. An empty folder gets a toast and no new screen.
        String[] files = MainUtils.getAssetsfiles(getBaseContext(), folderName);
        if (files.length == 0) {
            Toast.makeText(getBaseContext(),"文件夹为空",Toast.LENGTH_LONG).show();
        } else {
            startActivity(intent);
        }
    }
}
