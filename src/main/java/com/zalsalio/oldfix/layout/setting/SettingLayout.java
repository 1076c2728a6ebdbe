/*
 * Settings panel that holds theme, font, voice and eye sub-panels under a row of four tabs and
 * shows the sub-panel for the selected tab. It registers itself as the ConfigChangeListener of
 * every sub-panel and forwards each change, plus theme selections from ThemeLayout, to a single
 * SettingListener. The close button hides the whole panel.
 */
package com.zalsalio.oldfix.layout.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.entity.NaviEntity;
import com.zalsalio.oldfix.layout.adapter.TabTitleAdapter;
import com.zalsalio.oldfix.layout.adapter.ThemeAdapter;
import com.zalsalio.oldfix.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class  SettingLayout extends RelativeLayout implements ConfigChangeListener {

    HorizontalListView tabListView;

    private List<NaviEntity.Tab> tabData = new ArrayList<>();

    private TabTitleAdapter tabTitleAdapter;

    private ThemeLayout themeLayout;

    private FontLayout fontLayout;

    private VoiceLayout voiceLayout;

    private EyeLayout eyeLayout;

    /**
     * Outward callback. It may stay null, in which case theme choices and config changes go no
     * further than this panel.
     */
    private SettingListener settingListener;

    public void setSettingListener(SettingListener settingListener) {
        this.settingListener = settingListener;
    }

    public SettingLayout(Context context) {
        super(context);
        init();
    }

    public SettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SettingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_setting, this);
         tabListView = findViewById(R.id.lv_tab);
         themeLayout = findViewById(R.id.theme_layout);
         fontLayout = findViewById(R.id.font_layout);
         voiceLayout = findViewById(R.id.voice_layout);
         eyeLayout = findViewById(R.id.eye_layout);
        themeLayout.setConfigChangeListener(this);
        fontLayout.setConfigChangeListener(this);
        eyeLayout.setConfigChangeListener(this);
        voiceLayout.setConfigChangeListener(this);

         // Tab order must match the positions tested in doSwitchTab: 0 theme, 1 font, 2 voice, 3
         // eye.
         tabData.add(new NaviEntity.Tab("主题"));
         tabData.add(new NaviEntity.Tab("字体"));
        tabData.add(new NaviEntity.Tab("语速"));
        tabData.add(new NaviEntity.Tab("护眼"));

        // Only the tab model is marked here. doSwitchTab is not called, so initial sub-panel
        // visibility comes from the inflated layout.
        tabData.get(0).setSelect(true);

        tabTitleAdapter = new TabTitleAdapter(tabData);

        tabListView.setAdapter(tabTitleAdapter);

        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });

        tabTitleAdapter.setTitleTabListener(new TabTitleAdapter.TitleTabListener() {
            @Override
            public void tabSelected(int position) {
                doSwitchTab(position);
            }
        });

        // ThemeLayout fires this callback before its config change, so a SettingListener sees
        // themeSelected first and then configChange.
        themeLayout.setThemeListener(new ThemeAdapter.ThemeListener() {
            @Override
            public void themeSelected(String theme) {
                if(settingListener!=null){
                    settingListener.themeSelected(theme);
                }
            }
        });

    }

    /**
     * Each sub-panel is tested on its own, so exactly one is VISIBLE for positions 0 to 3 and all
     * four are hidden for any other position.
     */
    private void doSwitchTab(int position) {
        if(position==0){
            // The theme list is rebuilt from the engine config each time its tab is shown, before
            // it becomes visible.
            themeLayout.refresh();
            themeLayout.setVisibility(VISIBLE);
        }else {
            themeLayout.setVisibility(GONE);
        }
        if(position==1){
            fontLayout.setVisibility(VISIBLE);
        }else {
            fontLayout.setVisibility(GONE);
        }
        if(position==2){
            voiceLayout.setVisibility(VISIBLE);
        }else {
            voiceLayout.setVisibility(GONE);
        }
        if(position==3){
            eyeLayout.setVisibility(VISIBLE);
        }else {
            eyeLayout.setVisibility(GONE);
        }
    }

    @Override
    public void change() {
        if(settingListener!=null){
            settingListener.configChange();
        }
    }

}
