/*
 * Walks an activity's or view's hierarchy depth first to collect views and prepare them for the
 * engine. addChildView reads a string tag of the form old:key:value|..., which parseTag splits and
 * tagToStr rebuilds. It records a TextView's text size in that tag and leaves out views tagged
 * ignore_all=1, together with the subtree of an ignored ViewGroup. It also sets scroll listeners
 * on ListView and RecyclerView so visible items are rebound, and gives each WebView a
 * HookWebViewClient, which runs the engine's JavaScript plugin when a page finishes loading. The
 * checkAllViewInPage and findAllByRoot walks only collect children, with no tagging or hooks.
 */
package com.zalsalio.oldfix.manager;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsalio.oldfix.BuildConfig;
import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.constant.Constants;
import com.zalsalio.oldfix.engine.OldFixEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * activity组件查找，hook
 */
public class PageViewFind {

    /**
     * 分析当前页面全部组件
     */
    public static List<View> getAllViewByPage(Activity activity) {
        // Collects the content frame itself plus every descendant that is not ignored, in
        // pre-order.
        List<View> views = new ArrayList<View>();
        // 根view
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        addChildView(rootView, views);
        return views;
    }

    /**
     * Same walk as the Activity overload, but it starts from the given view, which is itself
     * included unless its tag ignores it.
     */
    public static List<View> getAllViewByPage(View rootView) {
        List<View> views = new ArrayList<View>();
        // 根view
        addChildView(rootView, views);
        return views;
    }

    /**
     * 分析每个view，将在当前页面出现过的view全部组件都添加到集合中
     */
    public static void addChildView(View vGroup, List<View> views) {
        /**
         * 以下为需要过滤字段
         */
        Object tag = vGroup.getTag(R.id.skin_tag_id);// 获取指定的动态化标记
        // The skin tag wins over the plain tag; with neither set, the tag becomes an empty string,
        // which parses to no attributes.
        if(tag == null){
            tag = vGroup.getTag() == null ?"":vGroup.getTag();
        }
        if (vGroup instanceof TextView) { // 处理文字字体大小
            TextView textView = (TextView) vGroup;
            // A TextView whose tag is some other kind of object skips font marking and the ignore
            // check, and is collected.
            if (tag == null || tag instanceof String) {
                // 需要动态化或动态化类型不是Object
                if (tag == null) {// 没有动态化标记，说明是新出现的
                    // 默认设置正常标记
                    String size = textView.getTextSize() + "";
                    textView.setTag(R.id.skin_tag_id, "old:font_size:" + size);
                } else { // 查看是否有字大小的标记
                    HashMap<String, String> attrs = parseTag((String) tag);
                    // The first visit writes the current pixel size into the tag, and later walks
                    // find font_size already present and leave it alone. Example: an untagged
                    // TextView of size 42.0 gets the skin tag old:font_size:42.0|.
                    if (!attrs.containsKey("font_size")) { // 字号没有标记的情况
                        // 设置字号标记
                        String temp = textView.getTextSize() + "";
                        attrs.put("font_size", temp);
                        // 添加字号标记过字号标记，视为初始化完成，继续判断不过滤字段
                        textView.setTag(R.id.skin_tag_id, tagToStr(attrs));
                    }
                    // The ignore check comes after the font_size write, so an ignored TextView is
                    // still marked but not collected.
                    if (attrs.containsKey("ignore_all") && "1".equals(attrs.get("ignore_all"))) {
                        return;
                    }
                }
            }

        } else if (vGroup instanceof ViewGroup && tag instanceof String) {
            HashMap<String, String> attrs = parseTag((String) tag);
            // An ignored ViewGroup returns before the child loop, so its whole subtree is left out
            // of the list.
            if (attrs.containsKey("ignore_all") && "1".equals(attrs.get("ignore_all"))) {
                return;
            }
        }
        // 未被忽略的view加入集合
        views.add(vGroup);
        // Setting the listener replaces any scroll listener the list already had, and the cast
        // requires the view's context to be an Activity.
        if (vGroup instanceof ListView) {
            final ListView listView = (ListView) vGroup;
            ((Activity) vGroup.getContext()).runOnUiThread(() -> listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (view.getAdapter() != null) {
                        // Loop indexes are adapter positions, and subtracting firstVisibleItem
                        // gives the child index; for example, first 10 and count 3 visit children
                        // 0 to 2.
                        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                            if (i < totalItemCount) {
                                try {
                                    // resetStroke runs before every single item bind, and a
                                    // failure on one item is printed while the loop goes on.
                                    HookSetOnClickListenerHelper.resetStroke(); // 直接使用缓存方案
                                    // 容错
                                    OldFixEngine.getInstance().bindItemView(listView.getChildAt(i - firstVisibleItem));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }));


        }
        // RecyclerView.setOnScrollListener fills a single listener slot, unlike
        // addOnScrollListener, so a listener set the same way before is replaced.
        if (vGroup instanceof RecyclerView) {
            final RecyclerView listView = (RecyclerView) vGroup;
            ((Activity) vGroup.getContext()).runOnUiThread(() -> listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Items are rebound once when scrolling stops, not on every scroll frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {// 滑动结束
                        if (recyclerView.getAdapter() != null) {
                            // Only children currently attached to the layout manager are rebound,
                            // and exceptions from any one child are swallowed silently.
                            int total = recyclerView.getLayoutManager().getChildCount();
                            for (int i = 0; i < total; i++) {
                                try {
                                    HookSetOnClickListenerHelper.resetStroke(); // 直接使用缓存方案
                                    OldFixEngine.getInstance().bindItemView(recyclerView.getLayoutManager().getChildAt(i));
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }));

        }
        if (vGroup instanceof WebView) {
            // hook webView
            WebView webView = (WebView) vGroup;
            hookWebView(webView);
        }
        // ListView and RecyclerView are ViewGroups too, so their attached item views are also
        // walked and collected here.
        if (vGroup instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) vGroup;
            for (int i = 0; i < vg.getChildCount(); i++) {
                addChildView(vg.getChildAt(i), views);
            }
        }
    }

    private static void hookWebView(WebView webView) {
        // Enabling contents debugging is a static switch for every WebView in the process; it runs
        // only in debug builds on API 19 and up, where the method exists.
        if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((Activity) webView.getContext()).runOnUiThread(() -> WebView.setWebContentsDebuggingEnabled(true));
        }
        try {
            // getMethod finds the public setWebViewClient of the runtime class, so a subclass
            // override is the one called; on any failure the stack trace is printed and the walk
            // goes on.
            webView.getClass().getMethod("setWebViewClient", WebViewClient.class).invoke(webView, new HookWebViewClient());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class HookWebViewClient extends WebViewClient {
        public HookWebViewClient() {

        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // 页面加载完成时执行
            int mode;
            // The mode follows the engine's enable flag at load time, and a plugin engine is
            // created and inflated again for every finished page.
            if(OldFixEngine.getInstance().isOldFixEnable()){
                mode = Constants.OldModel.OLD_ADVANCE;
            }else{
                mode = Constants.OldModel.NORMAL;
            }
            OldFixEngine.getInstance().createJsPluginEngine(webView, url, mode).inflate(mode);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            WebView.HitTestResult result = view.getHitTestResult();
            // With no hit result, or an UNKNOWN_TYPE one, returning false lets the WebView load
            // the request itself. Otherwise the requested URL is loaded through view.loadUrl.
            if (result == null) {
                return false;
            }
            if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                return false;
            }
            // This overload is only called on API 24 and up; returning true marks the request as
            // handled, so the WebView does not load it a second time.
            view.loadUrl(request.getUrl().toString());
            return true;

        }
    }


    /**
     * 解析动态化标记
     */
    public static HashMap<String, String> parseTag(String string) {
        // Segments are split on a literal pipe, since the brackets stop it acting as regex
        // alternation. Only segments that start with old and have exactly three colon parts are
        // kept, and a later duplicate key overwrites an earlier one. Example:
        // old:font_size:42.0|old:ignore_all:1|x:y:z gives font_size=42.0 and ignore_all=1.
        HashMap<String, String> attrs = new HashMap<>();
        if (TextUtils.isEmpty(string)) {
            return attrs;
        }
        // String.split drops the empty segment after a trailing pipe, so tags built by tagToStr
        // parse cleanly.
        String[] tags = string.split("[|]");
        for (String tag : tags) {
            if (tag.startsWith("old")) {
                String[] keyValue = tag.split(":");
                if (keyValue.length == 3) {
                    attrs.put(keyValue[1], keyValue[2]);
                }
            }
        }
        return attrs;
    }

    /**
     * 将属性集合转为tag标记
     */
    public static String tagToStr(HashMap<String, String> attrs) {
        // Inverse of parseTag: each entry becomes old:key:value followed by a pipe, so the result
        // ends with | and is empty for a null or empty map. Entry order follows HashMap iteration,
        // and a key or value containing : or | would not parse back to the same pair.
        StringBuffer buffer = new StringBuffer();
        if (attrs != null) {
            Iterator<String> iterator = attrs.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                buffer.append("old:");
                buffer.append(key);
                buffer.append(":");
                buffer.append(attrs.get(key));
                buffer.append("|");
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the content frame's descendants without the frame itself, with no tag checks, no
     * listeners and no WebView hook.
     */
    public static List<View> checkAllViewInPage(Activity activity) {

        List<View> views = new ArrayList<>();
        ViewGroup root = activity.findViewById(android.R.id.content);
        scanChildView(root, views);
        return views;
    }


    public static List<View> checkAllViewInPage(ViewGroup context) {

        List<View> views = new ArrayList<>();
        scanChildView(context, views);
        return views;
    }

    /**
     * List containers (ListView, RecyclerView, GridView) are added but not entered, so their item
     * views are left out.
     */
    private static void scanChildView(ViewGroup root, List<View> views) {
        for (int i = 0; i < root.getChildCount(); i++) {
            views.add(root.getChildAt(i));
            if (root.getChildAt(i) instanceof ViewGroup
                    && !(root.getChildAt(i) instanceof ListView)
                    && !(root.getChildAt(i) instanceof RecyclerView)
                    && !(root.getChildAt(i) instanceof GridView)) {
                scanChildView((ViewGroup) root.getChildAt(i), views);
            }
        }
    }

    /**
     * Appends every descendant of root, list contents included, to the caller's list without
     * clearing it; root itself is not added.
     */
    public static void findAllByRoot(ViewGroup root, List<View> views) {

        for (int i = 0; i < root.getChildCount(); i++) {
            views.add(root.getChildAt(i));
            if (root.getChildAt(i) instanceof ViewGroup) {
                findAllByRoot((ViewGroup) root.getChildAt(i), views);
            }
        }
    }
}
