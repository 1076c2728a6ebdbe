/*
 * Font-size picker with three options, each made of a TextView, a check ImageView and a label
 * TextView. Tapping an option stores its FontSize in CacheEngine, applies it as the OldFixEngine
 * text scale, redraws all three options from the engine's current scale and notifies the
 * ConfigChangeListener. doFontView styles one option as selected and the other two as unselected.
 */
package com.zalsalio.oldfix.layout.setting;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.constant.FontSize;
import com.zalsalio.oldfix.engine.CacheEngine;
import com.zalsalio.oldfix.engine.OldFixEngine;
import com.zalsalio.oldfix.manager.HookSetOnClickListenerHelper;

public class FontLayout extends LinearLayout {

    /**
     * Option views come in matching triples; normal, ivNormal and labNormal must always be passed
     * to doCheck together, and likewise for the other two.
     */
    TextView normal;
    TextView max;
    TextView maxPlus;

    ImageView ivMaxPlus;
    ImageView ivMax;
    ImageView ivNormal;

    TextView labNormal;
    TextView labMax;
    TextView labMaxPlus;

    ConfigChangeListener configChangeListener;

    public FontLayout(Context context) {
        super(context);
        init();
    }

    public FontLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_font, this);
        normal = findViewById(R.id.tv_normal);
        max = findViewById(R.id.tv_max);
        maxPlus = findViewById(R.id.tv_max_plus);

        ivMax = findViewById(R.id.iv_max);
        ivMaxPlus = findViewById(R.id.iv_max_plus);
        ivNormal = findViewById(R.id.iv_normal);

        labNormal  = findViewById(R.id.lab_normal);
        labMax  = findViewById(R.id.lab_max);
        labMaxPlus = findViewById(R.id.lab_max_plus);
        // Draws the initial highlight from the engine's scale, not the cached value, before any
        // listener has been set.
        doFontView();

        // rl_max_plus selects FontSize.MAX and rl_max selects FontSize.MID, so the view ids and
        // the constants are offset by one step.
        findViewById(R.id.rl_max_plus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cache and engine are updated. doFontView reads only the engine, so skipping
                // setTextScale would leave the highlight on the old option.
                CacheEngine.getInstance().setFont(FontSize.MAX);
                OldFixEngine.getInstance().setTextScale(FontSize.MAX);
                doFontView();
                if(configChangeListener!=null){
                    configChangeListener.change();
                }
            }
        });
        findViewById(R.id.rl_max).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheEngine.getInstance().setFont(FontSize.MID);
                OldFixEngine.getInstance().setTextScale(FontSize.MID);
                doFontView();
                if(configChangeListener!=null){
                    configChangeListener.change();
                }
            }
        });
        findViewById(R.id.rl_normal).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheEngine.getInstance().setFont(FontSize.NORMAL);
                OldFixEngine.getInstance().setTextScale(FontSize.NORMAL);
                doFontView();
                if(configChangeListener!=null){
                    configChangeListener.change();
                }
            }
        });

    }

    public void setConfigChangeListener(ConfigChangeListener configChangeListener) {
        this.configChangeListener = configChangeListener;
    }

    /**
     * Builds a new rounded drawable on every call so the three options never share background
     * state.
     */
    private void doCheck(TextView textView, boolean select, ImageView imageView, TextView labTab) {
        GradientDrawable shape = new GradientDrawable();
        // The radius is 8dp converted to pixels, so the corners keep the same physical size across
        // screen densities.
        shape.setCornerRadius(HookSetOnClickListenerHelper.dip2px(getContext(), 8.0f));
        // Selected means a fill of old_tab_select, white option text, a tinted label and a visible
        // check icon. Unselected means a 3-pixel outline in the same color, black text and label,
        // and an icon removed from layout with GONE.
        if(select){
            shape.setColor(getResources().getColor(R.color.old_tab_select));
            labTab.setTextColor(getResources().getColor(R.color.old_tab_select));
            textView.setTextColor(getResources().getColor(R.color.app_white));
            imageView.setVisibility(VISIBLE);
        }else {
            shape.setStroke(3,getResources().getColor(R.color.old_tab_select));
            textView.setTextColor(getResources().getColor(R.color.app_black));
            labTab.setTextColor(getResources().getColor(R.color.app_black));
            imageView.setVisibility(GONE);
        }
        textView.setBackgroundDrawable(shape);
    }

    private void doFontView() {
        // The exact float comparisons hold because only these same values are ever set here. Any
        // other scale, for example 1.2, falls through to highlight the 1.15 option.
        if(OldFixEngine.getInstance().getTextScale()==FontSize.MAX){
            // Each branch must style all three options, because an earlier highlight is only
            // cleared by an explicit unselected doCheck.
            doCheck(maxPlus,true,ivMaxPlus,labMaxPlus);
            doCheck(max,false, ivMax, labMax);
            doCheck(normal,false, ivNormal, labNormal);
        }else if(OldFixEngine.getInstance().getTextScale()==FontSize.NORMAL) {
            doCheck(normal,true, ivNormal, labNormal);
            doCheck(max,false, ivMax, labMax);
            doCheck(maxPlus,false, ivMaxPlus, labMaxPlus);
        }else {
            doCheck(max,true, ivMax, labMax);
            doCheck(normal,false, ivNormal, labNormal);
            doCheck(maxPlus,false, ivMaxPlus, labMaxPlus);
        }
    }

}
