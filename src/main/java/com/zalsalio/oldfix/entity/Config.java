/*
 * Holds relative server paths as constants. WEB_PLUG ends with an open appId= query parameter that
 * still needs a value.
 */
package com.zalsalio.oldfix.entity;

public interface Config {

    String APP_CONFIG_URL = "/api/services/Accessibility/Configuration/AppGetAll";  //获取应用的配置信息
    String WEB_PLUG = "/dist/_aria.js?appId=";  //获取带入远程的js插件
    String CONFIG_COMMIT_URL = "/api/services/Accessibility/AppContentText/CreateAll";
    String WebSiteList = "/api/services/Accessibility/Configuration/GetSites";
    String Config_URL = "/api/services/Accessibility/Configuration/GetAll";
    String VOICE_STREAM = "/api/services/Accessibility/TTS/Create";
    String VOICE_STREAM_NEW = "/api/services/Accessibility/TTS/Mp3";
}
