/*
 * Shows a horizontal tab strip above a grid of site links, filled from a website list that is
 * fetched in the background. init wires both adapters to the shared tabData and contentData lists,
 * and later updates change those lists in place and then notify the adapters. On success each
 * WebSitEntity becomes a tab holding its site list, and the first tab is selected and shown.
 * Picking a tab swaps the grid's content, and picking a link hides the whole view and passes its
 * URL to the NavListener.
 */
package com.zalsalio.oldfix.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.engine.ApiCallBack;
import com.zalsalio.oldfix.engine.ConfigEngine;
import com.zalsalio.oldfix.engine.RequestEngine;
import com.zalsalio.oldfix.entity.NaviEntity;
import com.zalsalio.oldfix.entity.WebSitEntity;
import com.zalsalio.oldfix.layout.adapter.ContentAdapter;
import com.zalsalio.oldfix.layout.adapter.TabTitleAdapter;
import com.zalsalio.oldfix.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class NaviLayout extends RelativeLayout implements ApiCallBack<List<WebSitEntity>> {

    HorizontalListView tabListView;
    GridView contentListView;

    private TabTitleAdapter tabTitleAdapter;
    private ContentAdapter contentAdapter;

    /**
     * Handed to the adapters in init and afterwards only cleared and refilled, never reassigned.
     */
    private List<NaviEntity.Tab> tabData = new ArrayList<>();
    private List<WebSitEntity.WebDetail> contentData = new ArrayList<>();

    private NavListener navListener;

    public NaviLayout(Context context) {
        super(context);
        init();
    }

    public NaviLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NaviLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_navi, this);
        tabListView = findViewById(R.id.lv_tab);
        contentListView = findViewById(R.id.lv_content);
        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the view, so the loaded tabs and content stay in place for the next
                // time it is shown.
                NaviLayout.this.setVisibility(View.GONE);
            }
        });
        tabTitleAdapter = new TabTitleAdapter(tabData);
        tabListView.setAdapter(tabTitleAdapter);
        contentAdapter = new ContentAdapter(contentData);
        contentAdapter.setContentTabListener(new ContentAdapter.TitleTabListener() {
            // Tab callbacks from the content adapter are ignored; tab changes come through
            // tabTitleAdapter's listener below.
            @Override
            public void tabSelected(int position) {
            }

            @Override
            public void contentSelected(int position, String linkUrl) {
                // The view is hidden before the listener check, so it closes even when no
                // NavListener is set.
                NaviLayout.this.setVisibility(View.GONE);
                if(navListener != null){
                    navListener.refreshWebByUrl(linkUrl);
                }
            }
        });
        contentListView.setAdapter(contentAdapter);
        tabTitleAdapter.setTitleTabListener(new TabTitleAdapter.TitleTabListener() {
            @Override
            public void tabSelected(int position) {
                // position indexes tabData directly, so it must lie within the current tab count.
                NaviEntity.Tab tab = tabData.get(position);
                contentData.clear();
                contentData.addAll(tab.getContentList());
                contentAdapter.notifyDataSetChanged();
            }
        });
        // Called last so the adapters and listeners exist before any result arrives.
        initData();
    }

    private void initData() {
        RequestEngine.getInstance().getEasyThread().execute(new Runnable() {
            @Override
            public void run() {
                // getWebSiteList runs on the RequestEngine thread, with this layout passed in as
                // its result callback.
                ConfigEngine configEngine = new ConfigEngine();
                configEngine.getWebSiteList(NaviLayout.this.getContext(), NaviLayout.this);
            }
        });
    }

    @Override
    public void success(List<WebSitEntity> result) {
        // An empty result leaves the current tabs and grid untouched.
        if (result.size() > 0) {
            List<NaviEntity.Tab> tabList = new ArrayList<>();
            for (WebSitEntity webSitEntity : result) {
                NaviEntity.Tab tabEntity = new NaviEntity.Tab(webSitEntity.getDisplayName());
                tabEntity.setContentList(webSitEntity.getSiteLists());
                tabList.add(tabEntity);
            }
            refreshData(tabList);
        }
    }

    /**
     * Failures are ignored, so the view keeps what it showed before, which is empty on the first
     * load.
     */
    @Override
    public void error() {

    }

    private void refreshData(List<NaviEntity.Tab> tabList) {
        if (tabList.size() > 0) {
            // For example, results [A, B] give tabs A and B; A is marked selected and its sites
            // fill the grid before the tab strip is refreshed.
            NaviEntity.Tab tab = tabList.get(0);
            tab.setSelect(true);
            contentData.clear();
            contentData.addAll(tab.getContentList());
            contentAdapter.notifyDataSetChanged();
        }
        tabData.clear();
        tabData.addAll(tabList);
        tabTitleAdapter.notifyDataSetChanged();
    }

    public void setNavListener(NavListener navListener) {
        this.navListener = navListener;
    }

    public interface NavListener {
        void refreshWebByUrl(String url);
    }
}
