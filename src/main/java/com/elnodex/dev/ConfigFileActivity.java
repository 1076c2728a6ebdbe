/*
 * Displays a text file's contents in a TextView. The "assets" extra names an asset, read through
 * MainUtils.assetPath; otherwise the "sign" extra is opened as a file path. The whole stream is
 * decoded by DesUtils.is2String, and read errors are shown as text in place of the contents.
 */
package com.elnodex.dev;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalsalio.oldfix.utils.DesUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the text of one file: extra "assets" (an asset path) or "sign" (a file path).
 */
public class ConfigFileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and views are resolved by name at runtime; getIdentifier returns 0 for a name
        // that does not exist.
        setContentView(getResources().getIdentifier("activity_config_file", "layout", getPackageName()));
        findViewById(getResources().getIdentifier("config_back", "id", getPackageName())).setOnClickListener(v -> finish());
        TextView content = findViewById(getResources().getIdentifier("config_content", "id", getPackageName()));

        String asset = getIntent().getStringExtra("assets");
        try {
            // When both extras are set, "assets" wins; is2String closes the stream once it has
            // read it.
            InputStream in = asset != null
                    ? getAssets().open(MainUtils.assetPath(asset))
                    : new FileInputStream(getIntent().getStringExtra("sign"));
            content.setText(DesUtils.is2String(in));
        } catch (IOException e) {
            content.setText(e.toString());
        }
    }
}
