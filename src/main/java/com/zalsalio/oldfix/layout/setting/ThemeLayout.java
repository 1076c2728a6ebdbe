/*
 * List of themes from the OldFixEngine config, with selection marks on its entries and the chosen
 * name persisted in CacheEngine. init picks the selection and builds a new ThemeAdapter. The
 * adapter calls back into themeSelected, which updates the marks and forwards the name outward.
 */
package com.zalsalio.oldfix.layout.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zalsalio.oldfix.engine.CacheEngine;
import com.zalsalio.oldfix.engine.OldFixEngine;
import com.zalsalio.oldfix.entity.ConfigEntity;
import com.zalsalio.oldfix.layout.adapter.ThemeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ThemeLayout extends ListView implements ThemeAdapter.ThemeListener {

    private List<ConfigEntity.ThemeEntity> themeData = new ArrayList<>();

    private ThemeAdapter themeAdapter;

    public ThemeLayout(Context context) {
        super(context);
        init();
    }

    public ThemeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        List<ConfigEntity.ThemeEntity> theme = OldFixEngine.getInstance().getConfig().getTheme();

        String cacheTheme = CacheEngine.getInstance().getTheme();

        // Selection priority is an entry already marked in the config, then the entry named by the
        // cached theme, then the first entry. An empty list ends with nothing selected.
        boolean hasSelect = false;
        for (ConfigEntity.ThemeEntity item : theme) {
            if(item.isSelect()){
                hasSelect=true;
            }
        }
        if(!hasSelect&&!TextUtils.isEmpty(cacheTheme)){
            for (ConfigEntity.ThemeEntity item : theme) {
                if(cacheTheme.equals(item.getName())){
                    item.setSelect(true);
                    hasSelect=true;
                }
            }
        }

        if(!hasSelect&&theme.size()>0){
            theme.get(0).setSelect(true);
        }

        themeData.clear();

        // addAll copies references, so setSelect in themeSelected changes the same entity objects
        // that getTheme returned.
        themeData.addAll(theme);

        themeAdapter = new ThemeAdapter(themeData);

        themeAdapter.setThemeListener(this);

        this.setAdapter(themeAdapter);

    }

    ThemeAdapter.ThemeListener themeListener;

    public void setThemeListener(ThemeAdapter.ThemeListener themeListener) {
        this.themeListener = themeListener;
    }

    ConfigChangeListener configChangeListener;

    @Override
    public void themeSelected(String theme) {
        CacheEngine.getInstance().setTheme(theme);
        // Every entry is reset, so only entries whose name equals the chosen one stay marked.
        for (ConfigEntity.ThemeEntity entity : themeData) {
            if(entity.getName().equals(theme)){
                entity.setSelect(true);
            }else {
                entity.setSelect(false);
            }
        }
        themeAdapter.notifyDataSetChanged();
        // The config change is signalled only when a theme listener is also set.
        if(themeListener!=null){
            themeListener.themeSelected(theme);
            if(configChangeListener!=null){
                configChangeListener.change();
            }
        }
    }

    public void setConfigChangeListener(ConfigChangeListener configChangeListener) {
        this.configChangeListener = configChangeListener;
    }

    /**
     * Re-runs the whole init, which replaces the adapter and re-reads the config list.
     */
    public void refresh() {
        init();
    }
}
