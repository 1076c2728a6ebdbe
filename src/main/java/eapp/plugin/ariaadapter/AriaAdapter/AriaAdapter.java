package eapp.plugin.ariaadapter.AriaAdapter;

import android.content.Intent;

import com.zalsalio.oldfix.OldFixSettingActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AriaAdapter extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        
        if(action.equals("startAriaAdapter")){
            
            return true;
        }
        else if(action.equals("closeAriaAdapter")){
            
            return true;
        }
        else if(action.equals("openSettingVC")) {
            
            // Opens the settings screen on top of the hosting Cordova activity.
            Intent intent = new Intent(cordova.getActivity(),OldFixSettingActivity.class);
            cordova.getActivity().startActivity(intent);

            return true;
        }
        // Unknown actions return false, which Cordova reports back to the JavaScript side as an
        // invalid action.
        return false;
    }
}
