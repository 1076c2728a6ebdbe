/*
 * Configures the OldFixEngine singleton once per process, in Application.onCreate so it is ready
 * before any activity. The server address and both keys are taken from string resources.
 */
package com.elnodex.eapp;

import android.app.Application;

import com.zalsalio.oldfix.engine.OldFixEngine;
import com.zalsalio.oldfix.entity.ConfigBuilder;

/**
 * Starts the care-mode engine with the configuration server's address and keys from res/values.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OldFixEngine.getInstance().init(this, new ConfigBuilder()
                .setBaseUrl(getString(R.string.oldfix_base_url))
                .setPubKey(getString(R.string.oldfix_pub_key))
                .setPriKey(getString(R.string.oldfix_pri_key)));
    }
}
