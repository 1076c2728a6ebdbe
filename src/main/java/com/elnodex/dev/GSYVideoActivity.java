/*
 * Plays a video file in a VideoView with a MediaController for playback controls; the path comes
 * from the "sign" extra.
 */
package com.elnodex.dev;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video file of extra "sign".
 */
public class GSYVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_gsy_video", "layout", getPackageName()));
        VideoView video = findViewById(getResources().getIdentifier("video", "id", getPackageName()));
        video.setMediaController(new MediaController(this));
        video.setVideoPath(getIntent().getStringExtra("sign"));
        // Called right after the path is set; VideoView holds the start request until the media is
        // prepared.
        video.start();
    }
}
