// Stand-in for the QQ SDK (com.tencent.tauth), which is not served with the members ShareHelper
// calls. The QQ app is another app's share service and is not rebuilt: a share starts an Intent
// carrying the share Bundle, where the QQ app would take over, and reports nothing back.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** The action of the Intent that a share starts. */
    public static final String ACTION_SHARE = "com.tencent.tauth.action.SHARE";
    /** "qq" or "qzone": where the share goes. */
    public static final String EXTRA_TARGET = "share_target";
    public static final String EXTRA_PARAMS = "share_params";

    private static boolean permissionGranted;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "qq", params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "qzone", params);
    }

    private void share(Activity activity, String target, Bundle params) {
        activity.startActivity(new Intent(ACTION_SHARE)
                .putExtra("app_id", appId)
                .putExtra("permission_granted", permissionGranted)
                .putExtra(EXTRA_TARGET, target)
                .putExtra(EXTRA_PARAMS, params));
    }
}
