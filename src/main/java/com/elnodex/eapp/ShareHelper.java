/*
 * Builds share requests for the WeChat, QQ/Qzone and Weibo client SDKs from JSON handed in by a
 * Cordova plugin, and sends them. A lazily created singleton holds a context and a three-thread
 * pool, both set by initShare, which must run before any call that shows a toast, loads a file or
 * submits to the pool. For WeChat, a scene is chosen first; the WXMediaMessage is then built off
 * the calling thread from text, thumbnail and media fields, with images and files loaded through
 * getFileInputStream. QQ and Weibo calls fill a Bundle or text object and hand it to the SDK, with
 * QQ calls posted to the UI thread and their outcomes shown as toasts by shared listeners. When a
 * CallbackContext is passed, errors are reported through it; otherwise they go to toasts or the
 * log.
 */
package com.elnodex.eapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

import xu.li.cordova.wechat.Util;

/**
 * All callers share one instance through getIntance, so its instance fields are shared by every
 * share call: a later initShare replaces the context that all later toasts and file loads use.
 */
public class ShareHelper {
    /**
     * Assigned only inside getIntance and never reset in this class.
     */
    private static ShareHelper shareHelper;
    /**
     * Read by the listener toasts, by getFileInputStream for assets and downloads, and by
     * saveBitmapToFile; it is null until initShare runs.
     */
    private Context mContext;
    /**
     * This redirect URL and the comma-joined scope list below are passed with the app key into a
     * new AuthInfo on every shareToWeibo call.
     */
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";
    /**
     * 微信
     */
    protected static IWXAPI wxAPI;

    /**
     * Holds the thumbnail location for the QQ path without a callback; the background check thread
     * in the Qzone branch reads it from this field and not from a local variable.
     */
    private String image;

    /**
     * 微博分享处理器
     */
    static public WbShareHandler shareHandler;

    // 线程池管理网络请求
    private ExecutorService fixedThreadPool;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test under the class lock stops two first callers from each building one. The
     * returned instance has no context and no pool until initShare is called.
     */
    public static ShareHelper getIntance() {
        if (shareHelper == null) {
            synchronized (ShareHelper.class) {
                if (shareHelper == null) {
                    shareHelper = new ShareHelper();

                }
            }
        }

        return shareHelper;
    }

    // ------------------------------------------------初始化分享------------------------------------------
    public void initShare(Context context) {

        // The pool is created only on the first call, so repeated calls keep the same three
        // threads. shareMethod and shareToWeibo submit to it whenever a CallbackContext is given,
        // so initShare must run before them.
        if (fixedThreadPool == null) {
            fixedThreadPool = Executors.newFixedThreadPool(3);
        }

        // Overwritten on every call, so the newest context is the one used by later toasts and
        // file loading.
        this.mContext = context;


    }

    // --------------------------------------------------------微信分享-----------------------------------------------------------------

    /**
     * @param shareTypeNumber 分享类型（未使用）
     * @param jsonObject      微信所需要的参数
     * @param callbackContext 成功失败回调（此参数为null，则在新线程中分享，否则在线程池中分享）
     */
    public void weChatShare(
            int shareTypeNumber, JSONObject jsonObject, Context context, CallbackContext callbackContext) throws JSONException {
        // The boolean from shareMethod is dropped. A JSONException raised while reading scene or
        // message on the calling thread is printed here and not passed on.
        try {
            shareMethod(jsonObject, context, callbackContext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param params          微信所需参数
     * @param callbackContext 成功失败回调（此参数为null，则在新线程中分享，否则在线程池中分享）
     */

    public boolean shareMethod(JSONObject params, Context context, CallbackContext callbackContext) throws JSONException {

        // getWxAPI caches the API statically, so only the first context ever passed in is used to
        // create it.
        final IWXAPI api = getWxAPI(context);

        // Returns true even when the app is missing; the caller learns of it only through
        // callbackContext.error, and without a callback only the log records it.
        if (!api.isWXAppInstalled()) {
            Log.e("微信未安装", "");
            if (callbackContext != null) {
                callbackContext.error("未安装微信");
            }
            return true;
        }

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // buildTransaction ignores its argument and returns the current time in milliseconds as a
        // string, so the transaction id is just a timestamp.
        req.transaction = buildTransaction("miniProgram");

        JSONObject messageParams;
        JSONObject media;
        // Message and media are read here only to choose the transaction. Their absence is
        // tolerated at this point, but buildSharingMessage requires both unless params has a
        // top-level text field.
        if (params.has("message")) {
            messageParams =  params.getJSONObject("message");
            if (messageParams.has("media")) {
                media = messageParams.getJSONObject("media");
                int mediaType = media.has("type") ? media.getInt("type") : 8;
                // A media object with no type field counts as type 8 here, so it also gets a fresh
                // timestamp.
                if (mediaType == 8) {
                    req.transaction = buildTransaction("miniProgram");
                }
            }
        }
        // A missing scene and any value other than 0, 1 or 2 both end up on the timeline. For
        // example, scene 5 takes the default branch.
        if (params.has("scene")) {
            int type = params.getInt("scene");
            switch (type) {
                case 0:
                    req.scene = SendMessageToWX.Req.WXSceneSession; //好友会话
                    break;
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline; //朋友圈
                    break;
                case 2:
                    req.scene = SendMessageToWX.Req.WXSceneFavorite; //收藏
                    break;
                default:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline; //朋友圈
                    break;
            }
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline; //朋友圈
        }

        // Building the message can download files and decode bitmaps, so it always runs off the
        // calling thread: on a new thread when there is no callback, and on the shared pool
        // otherwise. Both paths fill the same final req and send it through the same api.
        if (callbackContext == null) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        req.message = buildSharingMessage(params);
                    } catch (JSONException e) {
                        Log.e("Cordova.Plugin.Wechat", "Failed to build sharing message.", e);
                        // this thread has no Looper: the toast is shown from the main thread
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "微信分享失败", Toast.LENGTH_LONG).show());
                        return;
                    }

                    // The boolean from sendReq is the only result this code looks at; nothing
                    // later from the client is handled here.
                    if (api.sendReq(req)) {
                        Log.i("Cordova.Plugin.Wechat", "Message has been sent successfully.");
                    } else {
                        Log.i("Cordova.Plugin.Wechat", "Message has been sent unsuccessfully.");
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "微信分享失败", Toast.LENGTH_LONG).show());
                    }
                }
            }).start();
        } else {
            fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        req.message = buildSharingMessage(params);
                    } catch (JSONException e) {
                        Log.e("Cordova.Plugin.Wechat", "Failed to build sharing message.", e);
                        // A JSON error is reported as a JSON_EXCEPTION status, and a refused send
                        // as the error string below; success sends nothing to the callback.
                        callbackContext.sendPluginResult(
                                new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                        return;
                    }

                    if (api.sendReq(req)) {
                        Log.i("Cordova.Plugin.Wechat", "Message has been sent successfully.");
                    } else {
                        Log.i("Cordova.Plugin.Wechat", "Message has been sent unsuccessfully.");
                        callbackContext.error("发送请求失败");
                    }
                }
            });

        }
        // true means only that the build and send were scheduled, not that they succeeded.
        return true;
    }

    /**
     * @return 把微信jsonObject转换微信类型
     */
    protected WXMediaMessage buildSharingMessage(JSONObject params) throws JSONException {
        // A top-level text field takes priority: the message becomes plain text and message/media
        // are not read. Otherwise message, media, title and description are all required, and
        // getString throws JSONException for any missing key.
        Log.d("Cordova.Plugin.Wechat", "Start building message.");
        WXMediaMessage message = new WXMediaMessage();
        WXMediaMessage.IMediaObject mediaObject = null;

        if (params.has("text")) {
            final WXTextObject textObject = new WXTextObject();
            mediaObject = textObject;

            textObject.text = params.getString("text");
            message.description = textObject.text;
        } else {
            final JSONObject messageParams = params.getJSONObject("message");
            final JSONObject mediaParams = messageParams.getJSONObject("media");

            message.title = messageParams.getString("title");
            message.description = messageParams.getString("description");

            // The thumbnail comes from the thumb field, scaled so its longer side is at most 320
            // pixels. If thumb is absent or unreadable, a fixed icon URL is downloaded instead,
            // blocking this worker thread.
            Bitmap thumb = getThumbnail(messageParams, "thumb");
            if (thumb == null) {
                thumb = getBitmap("https://static.example/icon.png");
            }
            if (thumb != null) {
                // The bitmap is recycled straight after setThumbImage, so it must not be reused
                // further down.
                message.setThumbImage(thumb);
                thumb.recycle();
            }

            final int type = mediaParams.has("type") ? mediaParams.getInt("type") : 7; // 默认是7，URL类型
            // Type 7 and any type not listed below reach the default webpage case. Case 8 may
            // return its own message early.
            switch (type) {
                case 1:
                    final WXAppExtendObject appExtendObject = new WXAppExtendObject();
                    mediaObject = appExtendObject;

                    // Both keys are required; a missing one throws JSONException out of the
                    // builder.
                    appExtendObject.extInfo = mediaParams.getString("extInfo");
                    appExtendObject.filePath = mediaParams.getString("url");

                    break;

                case 2:
                    final WXEmojiObject emojiObject = new WXEmojiObject();
                    mediaObject = emojiObject;
                    // If the stream cannot be opened, or reading it fails (the failure is only
                    // printed), emojiData stays unset and the emoji object is still attached.
                    final InputStream inputStream2 = getFileInputStream(mediaParams.getString("emotion"));
                    if (inputStream2 != null) {
                        try {
                            emojiObject.emojiData = Util.readBytes(inputStream2);
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                case 3:
                    final WXFileObject fileObject = new WXFileObject();
                    mediaObject = fileObject;
                    // Same rule as the emoji case: the file object is attached even when its bytes
                    // could not be read.
                    final InputStream inputStream3 = getFileInputStream(mediaParams.getString("file"));
                    if (inputStream3 != null) {
                        try {
                            fileObject.fileData = Util.readBytes(inputStream3);
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                case 4:
                    // With maxSize 0, getBitmap skips scaling, so the image is used at full size.
                    // If it cannot be loaded, the message is sent without a media object.
                    final Bitmap imageObject = getBitmap(mediaParams,"image",0);
                    if (imageObject != null) {
                        mediaObject = new WXImageObject(imageObject);
                        imageObject.recycle();
                    } else {
                        mediaObject = null;
                    }

                    break;

                case 5:
                    final WXMusicObject musicObject = new WXMusicObject();
                    mediaObject = musicObject;

                    // Both URLs are required and are passed to the client as given; nothing is
                    // downloaded for music or video.
                    musicObject.musicUrl = mediaParams.getString("musicUrl");
                    musicObject.musicDataUrl = mediaParams.getString("musicDataUrl");

                    break;

                case 6:
                    final WXVideoObject videoObject = new WXVideoObject();
                    mediaObject = videoObject;

                    videoObject.videoUrl = mediaParams.getString("videoUrl");

                    break;

                // On success, this case builds a new message around the mini-program object and
                // returns it directly. The message built above, including its thumbnail, is
                // discarded, and thumbData takes the raw bytes behind hdImageData without any
                // scaling.
                case 8:
                    final WXMiniProgramObject miniObject = new WXMiniProgramObject();
                    try {

                        miniObject.webpageUrl = mediaParams.getString("webpageUrl");
                        miniObject.miniprogramType = mediaParams.getInt("miniprogramType");
                        miniObject.userName = mediaParams.getString("userName");
                        miniObject.path = mediaParams.getString("path");
                        miniObject.withShareTicket = mediaParams.getBoolean("withShareTicket");


                        message = new WXMediaMessage(miniObject);
                        message.title = messageParams.getString("title");
                        message.description = messageParams.getString("description");
                        message.thumbData = Util.readBytes(getFileInputStream(mediaParams.getString("hdImageData")));
                        return message;


                    } catch (Exception e) {
                        // Any exception in the block above, including a missing key, is logged and
                        // falls through to break. The earlier message is then returned with a null
                        // media object, because mediaObject is never set in this case.
                        Log.e("Cordova.Plugin.Wechat", e.getMessage());
                    }
                    break;

                default:
                    // Requires webpageUrl. For example, a media object with no type but with a
                    // webpageUrl gives a webpage share with the title, description and thumbnail
                    // read above.
                    mediaObject = new WXWebpageObject(mediaParams.getString("webpageUrl"));
                    break;
            }
        }

        // For the text path this is the text object. After a failed image or mini-program build it
        // is null.
        message.mediaObject = mediaObject;

        return message;
    }
    // ---------------------------------------------------------QQ分享------------------------------------------------------------------------------
    public void shareNews(JSONObject jsonObject,
                          final int shareNum,
                          final Activity context,
                          CordovaInterface cordova,
                          final CallbackContext callbackContext,
                          CordovaPlugin plugin
    ) {
        // A new Tencent instance is created with the given activity on every call. shareNum 0
        // shares to QQ through shareToQQ, 1 shares to Qzone through shareToQzone, and any other
        // value does nothing. Whether a callbackContext is given decides which branch below reads
        // the message.
        final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);        // qq互联移动APP ID
        Tencent.setIsPermissionGranted(true);

        // The caller must supply a message object: optJSONObject gives null when it is absent, and
        // every read below assumes it is present.
        JSONObject message = jsonObject.optJSONObject("message");

        if (null == callbackContext) {
            try {

                String shareTitle = message.getString("title");
                // An empty title falls back to the default. A missing title key, however, throws
                // JSONException, and the whole share is skipped with only a stack trace.
                if (TextUtils.isEmpty(shareTitle)) shareTitle = "新闻分享";


                // In this branch the thumbnail is always this fixed https URL. It is also copied
                // into the shared image field, where the Qzone check thread reads it.
                String shareThumbnailUrl = "https://static.example/icon.png";
                image = shareThumbnailUrl;
                final Bundle params = new Bundle();

                switch (shareNum) {
                    case 0: {

                        params.putInt("req_type", 1);
                        // 检查链接是否为http链接
                        if (!URLUtil.isHttpUrl(shareThumbnailUrl) && !URLUtil.isHttpsUrl(shareThumbnailUrl)) {

                            params.putString("imageLocalUrl", null);
                        } else {

                            params.putString("imageUrl", shareThumbnailUrl);
                        }
                        params.putString("title", shareTitle);
                        // In this branch the url is used as both target and summary; a missing url
                        // throws JSONException.
                        params.putString("targetUrl", message.getString("url"));
                        params.putString("summary", message.getString("url"));
                        // The SDK call is posted to the activity's UI thread, and its outcome
                        // later arrives as a toast from qqShareListener.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTencent.shareToQQ(context, params, qqShareListener);

                            }
                        });

                    }
                    break;


                    case 1: {

// 检查链接是否为http链接
                        if (URLUtil.isHttpUrl(shareThumbnailUrl) || URLUtil.isHttpsUrl(shareThumbnailUrl)) {
                            // For an http(s) thumbnail, a background thread opens and closes a
                            // connection only to check that it is reachable, and shows a toast if
                            // that fails. The share below does not wait for this check and passes
                            // the URL itself.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        HttpURLConnection cn = (HttpURLConnection) new URL(image).openConnection();
                                        cn.setDoInput(true);
                                        cn.connect();
                                        cn.getInputStream().close();
                                        cn.disconnect();

                                    } catch (IOException e) {
                                        context.runOnUiThread(() -> Toast.makeText(context, "微信分享失败", Toast.LENGTH_LONG).show());
                                    }
                                }

                            }).start();
                        } else {

                            // 是base64

                            if (isBase64(shareThumbnailUrl)) {
                                // A string that decodes to an image is written to a cache file and
                                // that path is shared; saveBitmapToFile gives null when storage is
                                // unavailable.
                                image = saveBitmapToFile(decodeBase64ToBitmap(shareThumbnailUrl));
                            } else if (shareThumbnailUrl.startsWith("/")) {
                                // 是本地图片
                                image = new File(shareThumbnailUrl).getAbsolutePath();

                            } else {
                                image = null;
                            }

                        }
                        // Qzone takes a list of image locations; here the list holds exactly one
                        // entry, which may be null.
                        ArrayList<String> imgUrls = new ArrayList<String>();
                        imgUrls.add(image);

                        params.putInt("req_type", 1);
                        params.putString("title", shareTitle);
                        params.putString("summary", message.getString("url"));
                        params.putString("targetUrl", message.getString("url"));
                        params.putStringArrayList("imageUrl", imgUrls);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mTencent.shareToQzone(context, params, qZoneShareListener);


                            }
                        });

                    }
                    break;
                    default:
                        break;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            // With a callback, every field has a fallback: title falls back to a default,
            // description to url, thumbnailUrl to the fixed icon and url to an empty string. A
            // message with neither description nor url still throws JSONException, which is
            // reported as a parameter error.
            try {
                String shareTitle = message.has("title") ? message.getString("title") : "新闻分享";
                String shareContent = message.has("description") ? message.getString("description") : message.getString("url") ;
                String shareImage = message.has("thumbnailUrl") ? message.getString("thumbnailUrl") : "https://static.example/icon.png";
                String shareRedirectUrl = message.has("url") ? message.getString("url") : "";

                final Bundle params = new Bundle();
                switch (shareNum) {

                    case 0: {

                        params.putInt("req_type", 1);
// 检查链接是否为http链接
                        if (!URLUtil.isHttpUrl(shareImage) && !URLUtil.isHttpsUrl(shareImage)) {

                            params.putString("imageLocalUrl", null);
                        } else {

                            params.putString("imageUrl", shareImage);
                        }
                        params.putString("title", shareTitle);
                        params.putString("targetUrl", shareRedirectUrl);
                        params.putString("summary", shareContent);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTencent.shareToQQ(context, params, qqShareListener);

                            }
                        });
                        // Registers the plugin to receive the activity result when the share
                        // activity returns. The branch without a callback never registers and
                        // relies on the listener toasts alone.
                        cordova.setActivityResultCallback(plugin);

                    }
                    break;

                    case 1: {

                        // processImage turns the thumbnail into a local file path: http(s) URLs
                        // are downloaded and saved, base64 strings are decoded and saved, absolute
                        // paths are kept, and anything else gives null. The download runs on
                        // whichever thread called shareNews.
                        String tempImage = processImage(shareImage);
                        ArrayList<String> imgUrls = new ArrayList<>();
                        imgUrls.add(tempImage);

                        params.putInt("req_type", 1);
                        params.putString("title", shareTitle);
                        params.putString("summary", shareContent);
                        params.putString("targetUrl", shareRedirectUrl);
                        params.putStringArrayList("imageUrl", imgUrls);


                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                mTencent.shareToQzone(context, params, qZoneShareListener);


                            }
                        };
                        Activity activity = cordova.getActivity();
                        // The share is posted through the activity from cordova rather than the
                        // activity passed in; either way it runs on the UI thread.
                        activity.runOnUiThread(runnable);
                        cordova.setActivityResultCallback(plugin);

                    }
                    break;

                    default:
                        break;
                }


            } catch (JSONException e) {
                // Only JSON errors reach the callback. Completion, cancellation and SDK errors are
                // shown as listener toasts and never go through callbackContext.
                callbackContext.error("参数错误！");
            }
        }
    }


    /**
     * Shared by both shareToQQ calls. Each outcome is shown as a toast built from mContext, so
     * initShare must have supplied a context; warnings are ignored.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(mContext, "qq分享取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(mContext, "qq分享完成！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(mContext, "qq分享失败！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWarning(int arg0) {
        }

    };
    /**
     * Counterpart of qqShareListener for both shareToQzone calls, under the same context
     * requirement.
     */
    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(mContext, "qq空间分享取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(mContext, "qq空间分享完成！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(mContext, "qq空间分享失败！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWarning(int arg0) {
        }

    };
    /**
     * Every callback only writes an empty log entry; warnings are ignored.
     */
    IUiListener addToQQFavoritesListener = new IUiListener() {
        @Override
        public void onCancel() {
            Log.e("", "");
        }

        @Override
        public void onComplete(Object response) {
            Log.e("", "");
        }

        @Override
        public void onError(UiError e) {
            Log.e("", "");
        }

        @Override
        public void onWarning(int arg0) {
        }

    };

    // ---------------------------------------------------------sina分享------------------------------------------------------------------------------

    public boolean shareToWeibo(JSONObject jso, final Activity context, final CallbackContext callbackContext) {
        // The SDK is installed and the handler registered on every call. The handler itself is
        // created once and kept statically, bound to the first activity passed in.
        AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", REDIRECT_URL, SCOPE);
        WbSdk.install(context, authInfo);
        if (shareHandler == null) {
            shareHandler = new WbShareHandler(context);
        }
        shareHandler.registerApp();

        // Without a callback, the message is sent on the calling thread; with one, it goes through
        // the pool. Either way true is returned at once, and success is never reported to
        // callbackContext.
        if (null == callbackContext) {
            sendMultiMessage(callbackContext, jso);
        } else {
            fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    sendMultiMessage(callbackContext, jso);
                }
            });
        }
        return true;
    }


    /**
     * 使用微博客户端分发微博
     */
    private void sendMultiMessage(CallbackContext callbackContext, JSONObject messageJso) {

        // Only a text object is attached: the description (or the title when there is none), a
        // space, then the url. For example, with title "T" and no description or url, the text is
        // "T " with a trailing space.
        WeiboMultiMessage message = new WeiboMultiMessage();

        try {
            // 标题
            String mTitle = messageJso.has("title") ? messageJso.getString("title") : "新闻分享";
            // 分享连接
            String mRedirectUrl =
                    messageJso.has("url") ? messageJso.getString("url") : "";
            String mDisc = messageJso.has("description") ? messageJso.getString("description") : mTitle;

            TextObject textObject = new TextObject();
            textObject.text = mDisc + " " + mRedirectUrl;
            textObject.title = mTitle;
            message.textObject = textObject;
            // The false flag is passed straight through. shareHandler must already exist and be
            // registered, which shareToWeibo ensures before calling here.
            shareHandler.shareMessage(message, false);

        } catch (JSONException e) {
            if (callbackContext != null) {
                callbackContext.error("分享失败");
            }
        }


    }
    private String getAppName() {
        return "AppName";
    }

    /**
     * Returns null for a failed download, undecodable data, unavailable storage or a relative
     * path. shareNews puts that null straight into the image list.
     */
    private String processImage(String path) {
// 检查链接是否为http链接
        if (URLUtil.isHttpUrl(path) || URLUtil.isHttpsUrl(path)) {
            Bitmap image = getBitmapFromURL(path);
            return saveBitmapToFile(image);
        } else if (isBase64(path)) {
            Bitmap image = decodeBase64ToBitmap(path);
            return saveBitmapToFile(image);
        } else {
// 本地路径
            if (path.startsWith("/")) {
                return new File(path).getAbsolutePath();
            }
            return null;
        }
    }
    /**
     * Blocking download. The stream is closed by try-with-resources and the connection is
     * disconnected in finally, both before the bitmap is returned. An IO failure gives null, and
     * so does content that BitmapFactory cannot decode.
     */
    public static Bitmap getBitmapFromURL(String url){


        try {

            HttpURLConnection cn = (HttpURLConnection) new URL(url).openConnection();
            cn.setDoInput(true);
            cn.connect();
            try (InputStream is = cn.getInputStream()) {
                return BitmapFactory.decodeStream(is);
            } finally {
                cn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 获取缩略图的Bitmap对象。
     *
     * @param params        参数
     * @param propertyName  属性名称
     * @return 缩略图的Bitmap对象。
     */
    protected Bitmap getThumbnail(final JSONObject params, final String propertyName) {
        // 320 caps the longer side. getBitmap also recompresses a scaled result whose pixel buffer
        // is larger than 320 / 10 = 32 KB, that is 32 * 1024 = 32768 bytes.
        return getBitmap(params, propertyName, 320);
    }

    /**
     * 创建一个用以唯一标识一个请求的ID.
     *
     * @param type 请求的类型.
     * @return ID.
     */
    private String buildTransaction(final String type) {
        // The type argument does not enter the result; the id is the current millisecond count as
        // a decimal string.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 获取微信API的实例
     *
     * @return 微信API的实例。
     */
    public static IWXAPI getWxAPI(final Context context) {
        // Created once with the first context given and kept statically; the context passed on
        // later calls is not used.
        if (wxAPI == null) {
            wxAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        }

        return wxAPI;
    }

    /**
     * 获取Bitmap文件对象。
     *
     * @param params       参数。
     * @param propertyName 属性名称。
     * @param maxSize      最大尺寸。
     * @return Bitmap对象。
     */
    protected Bitmap getBitmap(
            final JSONObject params, final String propertyName, final int maxSize) {
        // Returns null when the property is absent, when the stream cannot be opened, or when JSON
        // or IO fails. Otherwise it decodes the whole image and, if maxSize is positive and either
        // side exceeds it, scales the image down keeping its aspect ratio.
        try {
            if (!params.has(propertyName)) {
                return null;
            }

            final InputStream inputStream = getFileInputStream(params.getString(propertyName));
            if (inputStream == null) {
                return null;
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // options is passed only so that the decode fills in outWidth and outHeight; it does
            // not limit the decode itself.
            Bitmap origin = BitmapFactory.decodeStream(inputStream, null, options);
            if ((maxSize > 0) && ((options.outWidth > maxSize) || (options.outHeight > maxSize))) {
                Log.d("Cordova.Plugin.Wechat", String.format(
                        "Bitmap was decoded, dimension: %d x %d, max allowed size: %d.",
                        options.outWidth, options.outHeight, maxSize));
                int width;
                int height;

                // Example with maxSize 320: a 1280x720 image is wider than tall, so width is 320
                // and height is 320*720/1280 = 180. A 600x900 image gets height 320 and width
                // 320*600/900 = 213 after integer division.
                if (options.outWidth > options.outHeight) {
                    width = maxSize;
                    height = maxSize * options.outHeight / options.outWidth;
                } else {
                    height = maxSize;
                    width = maxSize * options.outWidth / options.outHeight;
                }

                final Bitmap scale = Bitmap.createScaledBitmap(origin, width, height, true);
                origin.recycle();
                origin = scale;
                // Compares the scaled pixel buffer in bytes with maxSize/10 KB. A 320x180
                // ARGB_8888 bitmap uses 320*4*180 = 230400 bytes, above 32768, so it is re-encoded
                // as JPEG by compressImage.
                if (scale.getRowBytes() * scale.getHeight() > maxSize / 10 * 1024) {
                    origin = compressImage(scale, maxSize / 10);
                }
            }

            inputStream.close();

            return origin;
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取文件对应的输入流。
     *
     * @param path 不为空的文件路径。
     * @return 文件对应的输入流。
     */
    protected InputStream getFileInputStream(String path) {
        InputStream inputStream = null;

        try {
            if (URLUtil.isHttpUrl(path) || URLUtil.isHttpsUrl(path)) {
                final File file = Util.downloadAndCacheFile(mContext, path);
                if (file == null) {
                    Log.d("Cordova.Plugin.Wechat", String.format("File could not be downloaded from %s.", path));
                    return null;
                }

                inputStream = new FileInputStream(file);
                Log.d("Cordova.Plugin.Wechat", String.format("File was downloaded and cached to %s.",
                        file.getAbsolutePath()));
            } else if (path.startsWith("data:image")) {
                // Everything after the first comma is the base64 payload: for
                // "data:image/png;base64,<payload>" only <payload> is decoded.
                byte[] imageAsBytes = Base64.decode(
                        path.substring(path.indexOf(",") + 1).getBytes(), Base64.DEFAULT);
                inputStream = new ByteArrayInputStream(imageAsBytes);
                Log.d("Cordova.Plugin.Wechat", "Image is in base64 format.");
            } else if (path.startsWith("external://")) { // 以`external://`开始
                final String filePath =
                        Environment.getExternalStorageDirectory().getAbsolutePath()
                                + path.substring(11);
                inputStream = new FileInputStream(filePath);
                Log.d("Cordova.Plugin.Wechat", String.format("File is located on external storage at %s.",
                        filePath));
            } else if (!path.startsWith("/")) { // 不以`/`开始，认为是相对于 asset 的路径。
                // A path such as "www/img/a.png" is opened from the APK assets through the
                // application context.
                inputStream = mContext.getApplicationContext()
                        .getAssets()
                        .open(path);
                Log.d("Cordova.Plugin.Wechat", String.format("File is located in assets folder at %s.", path));
            } else { // 不以任何字符串作为前缀，则认为是文件绝对路径
                inputStream = new FileInputStream(path);
                Log.d("Cordova.Plugin.Wechat", String.format("File is located at %s.", path));
            }
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * 压缩图片到指定的大小。
     *
     * @param origin 原始图片
     * @param limit  大小，单位KB。
     * @return 压缩后的数据。
     */
    protected Bitmap compressImage(final Bitmap origin, final Integer limit) {
        // Starts at JPEG quality 100 and lowers it by 10 until the encoded size, in whole KB
        // rounded down, is at most limit. The result is a new bitmap decoded from those JPEG
        // bytes, and origin is left to the caller.
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        origin.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        // Because of integer division, 33689 bytes counts as 33689 / 1024 = 32 KB and already
        // meets a limit of 32.
        while ((bos.toByteArray().length / 1024) > limit) {
            quality -= 10;

            bos.reset();
            origin.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }

        return BitmapFactory.decodeStream(new ByteArrayInputStream(bos.toByteArray()),
                null, null);
    }

    /**
     * Writes the bitmap as PNG to the file from getOutputMediaFile and returns its absolute path,
     * or null when the image is null, no file could be chosen, or writing fails; Android ignores
     * the 90 quality value for PNG.
     */
    private String saveBitmapToFile(Bitmap image) {
        // no picture (a download that failed) gives no file
        if (image == null) {
            return null;
        }
        File pictureFile = getOutputMediaFile(mContext);
        if (pictureFile == null) {
            return null;
        }
        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
        } catch (FileNotFoundException e) {
            Log.d(CordovaActivity.TAG, "File not found: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.d(CordovaActivity.TAG, "Error accessing file: " + e.getMessage());
            return null;
        }

        return pictureFile.getAbsolutePath();
    }

    /**
     * Uses the app's external cache directory, creating it when needed, and returns null when it
     * is unavailable or cannot be created.
     */
    private File getOutputMediaFile(Context context) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = context.getExternalCacheDir();
        if (mediaStorageDir == null) {
            return null; // external storage not available
        }
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        // Names are timestamps to the minute, so two saves within the same minute get the same
        // path and the later write replaces the earlier one.
        String registeredFilename = "Cordova_" + timeStamp + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + registeredFilename);
    }

    /**
     * A string counts as base64 only if it decodes and the bytes form an image that BitmapFactory
     * can read; a decode error gives false. The image is decoded here and then again by
     * decodeBase64ToBitmap.
     */
    private boolean isBase64(String imagePath) {
        try {
            byte[] imageAsBytes = Base64.decode(imagePath, Base64.DEFAULT);
            Bitmap image = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            return image != null;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Expects bare base64 with no data: prefix; bytes that are not an image give null.
     */
    private Bitmap decodeBase64ToBitmap(String imagePath) {
        byte[] imageAsBytes = Base64.decode(imagePath, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }
    /**
     * Blocking download used for the fallback thumbnail. A URL that is not HTTP fails the cast
     * and, like any other exception, yields null.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            // The content length is read before connect(); getContentLength already opens the
            // connection, so the connect() that follows has no further effect.
            int length = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // without a Content-Length header, length is -1: the default buffer size is used
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

}
