/*
 * Starts Cordova's web page; super.onCreate runs first because it reads config.xml and sets
 * launchUrl.
 */
package com.elnodex.eapp;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The launcher: Cordova's page (content src of res/xml/config.xml) with its plugins.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
