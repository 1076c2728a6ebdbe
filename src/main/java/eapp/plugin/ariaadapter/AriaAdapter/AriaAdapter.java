/*
 * Maps three JavaScript action names to native calls. Two of them start or stop the OldFixEngine
 * singleton on the UI thread, and the third opens OldFixSettingActivity. Any other name returns
 * false.
 */
package eapp.plugin.ariaadapter.AriaAdapter;

import android.content.Intent;

import com.zalsalio.oldfix.OldFixSettingActivity;
import com.zalsalio.oldfix.engine.OldFixEngine;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AriaAdapter extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        
        if(action.equals("startAriaAdapter")){
            // Plugin calls arrive on the bridge thread; page restyling must run on the UI thread.
            cordova.getActivity().runOnUiThread(() -> OldFixEngine.getInstance().openOldFix());
            // Returning true only acknowledges the action, because callbackContext is never given
            // a result.
            return true;
        }
        else if(action.equals("closeAriaAdapter")){
            cordova.getActivity().runOnUiThread(() -> OldFixEngine.getInstance().closeOldFix());
            return true;
        }
        else if(action.equals("openSettingVC")) {
            
            Intent intent = new Intent(cordova.getActivity(),OldFixSettingActivity.class);
            cordova.getActivity().startActivity(intent);

            return true;
        }
        // False tells Cordova the action name is unrecognized, so it reports an invalid action to
        // the JavaScript caller.
        return false;
    }
}
