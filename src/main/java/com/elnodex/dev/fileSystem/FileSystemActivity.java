/*
 * Lists the entries of one folder and opens each tapped entry according to its extension. The
 * folder comes from the "sign" extra, or is the app's own folder under Android/data on external
 * storage. Subfolders open a new instance of this activity, and audio plays in the shared
 * mMediaPlayer field, which onDestroy releases. Text-like files and videos open other activities,
 * images show in a full-screen dialog, archives only raise a toast, and anything else goes to
 * FilesType. A tapped position indexes both the name list from getAllDataFileName and the path
 * list from getAllDataFilePath for the same folder, so the two lists must give entries in the same
 * order.
 */
package com.elnodex.dev.fileSystem;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnodex.dev.ConfigFileActivity;
import com.elnodex.dev.FilesType;
import com.elnodex.dev.GSYVideoActivity;
import com.elnodex.dev.MainUtils;

import java.io.IOException;
import java.util.List;

public class FileSystemActivity extends AppCompatActivity {
    /**
     * Names in the shown folder; the adapter gets this same list, so a position reported by a
     * click indexes into it.
     */
    List<String> fileList = null;
    private RecyclerView recyclerView;
    private FilesRecyclerViewAdapter mListAdapter;
    private TextView configfile_back;
    private MediaPlayer mMediaPlayer;
    private Dialog dialog;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and ids are looked up by name at run time, and getIdentifier gives 0 when no
        // resource has that name.
        setContentView(getResources().getIdentifier("activity_file_system", "layout", getPackageName()));

        recyclerView = findViewById(getResources().getIdentifier("recyclerview", "id", getPackageName()));

        configfile_back = findViewById(getResources().getIdentifier("configfile_back", "id", getPackageName()));
        configfile_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set when startFileFold opens a subfolder; absent on the first launch, which falls back
        // to the default folder below.
        String path = getIntent().getStringExtra("sign");
        String folderPath;
        if (path != null) {
            folderPath = path;
        } else {
            folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName();
        }
        showRy(folderPath);
    }

    private void showRy(String path) {
        // Its size is read on the next line and again in the adapter constructor, so this result
        // must not be null.
        fileList = MainUtils.getAllDataFileName(path);
        Log.e("break", "文件数量" + fileList.size());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mListAdapter = new FilesRecyclerViewAdapter(getApplicationContext(), fileList);
        recyclerView.setAdapter(mListAdapter);
        //监听
        mListAdapter.setOnItemClickListener(new FilesRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, Context mContext) {
                //文件夹类型点击
                //文件类型点击
                switch (MainUtils.lastName(fileList.get(position))) {
                    case "/":
                        startFileFold(position, path);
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
                        // The full path list is fetched again on every tap, so each tap reads the
                        // folder from storage afresh.
                        playSound(MainUtils.getAllDataFilePath(path).get(position));
                        break;
                    case ".js":
                    case ".css":
                    case ".html":
                    case ".txt":
                    case ".xml":
                        Intent configIntent = new Intent(getApplicationContext(), ConfigFileActivity.class);
                        configIntent.putExtra("sign", MainUtils.getAllDataFilePath(path).get(position));
                        startActivity(configIntent);
                        break;

                    case ".png":
                    case ".bmp":
                    case ".jpeg":
                    case ".jpg":
                    case ".webp":
                    case ".svg":
                        imageShow(MainUtils.getAllDataFilePath(path).get(position));
                        break;
                    case ".video":
                    case ".avi":
                    case ".wmv":
                    case ".mpeg":
                    case ".mp4":
                    case ".m4v":
                    case ".mov":
                    case ".asf":
                    case ".flv":
                    case ".f4v":
                    case ".rmvb":
                    case ".rm":
                    case ".3gp":
                    case ".vob":
                        Intent videoIntent = new Intent(getApplicationContext(), GSYVideoActivity.class);
                        videoIntent.putExtra("sign", MainUtils.getAllDataFilePath(path).get(position));
                        startActivity(videoIntent);
                        break;
                    case ".zip":
                    case ".rar":
                    case ".7z":
                    case ".ar":
                    case ".bz":
                    case ".car":
                        // Archives are never opened here; the user only gets a message.
                        Toast.makeText(getBaseContext(), "特殊类型的文件，无法打开", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Log.e("break", "onClick: " + MainUtils.getAllDataFilePath(path).get(position));
                        // Every extension not listed above, including ones the adapter has icons
                        // for such as ".gif" or ".pdf", is handed to FilesType with the full path.
                        FilesType.getFileTypeIntent(getBaseContext(), MainUtils.getAllDataFilePath(path).get(position));
                }
            }

            @Override
            public void onLongClick(int position) {
                // A long press shows the size of the entry at the same position in the path list.
                String filePath = MainUtils.getAllDataFilePath(path).get(position);
                Toast.makeText(getBaseContext(), "文件大小为：" + MainUtils.getItemFileSize(filePath), Toast.LENGTH_LONG).show();

            }
        });
    }

    //播放音频文件
    private void playSound(String path) {
        // Each call makes a new player and stores it in the field, after releasing any earlier
        // one.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();

        try {
            mMediaPlayer.setDataSource(path);
            // prepare is synchronous: it blocks until the source is ready or throws the
            // IOException caught below.
            mMediaPlayer.prepare();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start(); //让MP3开始播放
                    Toast.makeText(getBaseContext(), "正在播放", Toast.LENGTH_LONG).show();
                }


            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!mp.isPlaying()) {
                        mp.release();
                        Toast.makeText(getBaseContext(), "播放完成", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // The field is cleared after release so that onDestroy does not release the same
            // player a second time.
            mMediaPlayer.release();
            mMediaPlayer = null;
            Toast.makeText(getBaseContext(), "音频无法播放", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any player still held so that audio does not outlive the activity.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Each call builds a new dialog and stores it in the field, so the click listener below can
     * dismiss it.
     */
    private void imageShow(String stringExtra) {
        //创建一个全屏的dialog
        dialog = new Dialog(this, getResources().getIdentifier("FullActivity", "style", getPackageName()));
        //获取布局属性
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //宽度全屏
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        //高度全屏
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        //最后将属性添加到布局中
        dialog.getWindow().setAttributes(params);
        image = getImageView(stringExtra);
        dialog.setContentView(image);
        //给imageview设置一个点击监听事件
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //显示
        dialog.show();
    }

    private ImageView getImageView(String stringExtra) {
        ImageView imageView = new ImageView(this);
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(linearParams);
        // decodeFile returns null for a file it cannot decode, which leaves the view empty rather
        // than failing. A picture larger than the screen is decoded at a power-of-two fraction
        // of its size that still covers the screen.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stringExtra, options);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        options.inSampleSize = 1;
        // Example: a 4320x7680 picture on a 1080x1920 screen gives 2160≥1080 and 3840≥1920, so the
        // size becomes 2; 1080≥1080 and 1920≥1920, so it becomes 4; then 540<1080 and the loop
        // stops, decoding at 1080x1920. If the bounds cannot be read, outWidth is -1 and the size
        // stays 1.
        while (options.outWidth / 2 / options.inSampleSize >= metrics.widthPixels
                && options.outHeight / 2 / options.inSampleSize >= metrics.heightPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(stringExtra, options));
        return imageView;
    }

    //打开子文件夹，文件夹为空时只提示
    private void startFileFold(int position, String path) {
        Intent intent = new Intent(getApplicationContext(), FileSystemActivity.class);
        intent.putExtra("sign", MainUtils.getAllDataFilePath(path).get(position));
        if (MainUtils.getAllDataFileName(MainUtils.getAllDataFilePath(path).get(position)).size() == 0) {
            Toast.makeText(getBaseContext(), "文件夹为空", Toast.LENGTH_LONG).show();
            return;
        } else {
            startActivity(intent);
        }
    }
}
