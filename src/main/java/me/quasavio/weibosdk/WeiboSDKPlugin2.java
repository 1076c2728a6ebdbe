/*
 * Cordova plugin that accepts every action but reads no arguments and sends no callback result.
 */
package me.quasavio.weibosdk;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class WeiboSDKPlugin2 extends CordovaPlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // Returns true unconditionally, so Cordova never treats an action as invalid.
        return true;
    }
}
