/*
 * Lets the user pick one of three speech speeds and shows which one is active. init inflates
 * layout_voice, binds three options with their check icons and paints the current state. Each
 * click stores a fixed speed (0.8, 1.0 or 1.5) in both CacheEngine and OldFixEngine, repaints
 * through doVoiceSpeed, then tells the optional ConfigChangeListener. doVoiceSpeed reads the speed
 * back from OldFixEngine rather than taking it from the click, so the highlight follows what that
 * engine reports.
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
import com.zalsalio.oldfix.engine.CacheEngine;
import com.zalsalio.oldfix.engine.OldFixEngine;

/**
 * 语速配置
 */
public class VoiceLayout extends LinearLayout {

    /**
     * Optional observer, told only after the engines and the highlight are updated; while null,
     * clicks still update both engines and the view.
     */
    ConfigChangeListener configChangeListener;

    public VoiceLayout(Context context) {
        super(context);
        init();
    }

    public VoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors end here. The six views must be looked up before doVoiceSpeed runs,
     * since it changes every one of them, and the listeners are attached last, so the first paint
     * notifies no one.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_voice, this);
        slow = findViewById(R.id.tv_slow);
        normal = findViewById(R.id.tv_normal);
        fast = findViewById(R.id.tv_fast);
        slowIv = findViewById(R.id.ic_check_slow);
        normalIv = findViewById(R.id.ic_check_normal);
        fastIv = findViewById(R.id.ic_check_fast);
        doVoiceSpeed();

        slow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both engines get the same value so the stored setting and the engine's current
                // speed agree; the other two handlers differ only in the value.
                CacheEngine.getInstance().setVoice(0.8F);
                OldFixEngine.getInstance().setVoiceSpeed(0.8F);
                doVoiceSpeed();
                if (configChangeListener != null){
                    configChangeListener.change();
                }
            }
        });
        normal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheEngine.getInstance().setVoice(1.0F);
                OldFixEngine.getInstance().setVoiceSpeed(1.0F);
                doVoiceSpeed();
                if (configChangeListener != null){
                    configChangeListener.change();
                }
            }
        });
        fast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheEngine.getInstance().setVoice(1.5F);
                OldFixEngine.getInstance().setVoiceSpeed(1.5F);
                doVoiceSpeed();
                if (configChangeListener != null){
                    configChangeListener.change();
                }
            }
        });
    }

    /**
     * All three check icons are hidden first, then exactly one option gets the filled background,
     * white text and its icon, while the other two get the white outlined background and black
     * text; radius 20 and stroke 3 are pixels.
     */
    private void doVoiceSpeed() {
        float speed = OldFixEngine.getInstance().getVoiceSpeed();
        GradientDrawable selectDrawable = new GradientDrawable();
        selectDrawable.setColor(getResources().getColor(R.color.old_tab_select));
        selectDrawable.setCornerRadius(20);
        GradientDrawable unSelectDrawable = new GradientDrawable();
        unSelectDrawable.setCornerRadius(20);
        unSelectDrawable.setColor(getResources().getColor(R.color.app_white));
        unSelectDrawable.setStroke(3, getResources().getColor(R.color.old_tab_select));
        normalIv.setVisibility(GONE);
        slowIv.setVisibility(GONE);
        fastIv.setVisibility(GONE);
        // Exact float comparison works for the literals 1.0F and 1.5F the handlers set; any other
        // value, 0.8 or say 1.2, falls through to the slow branch, so one option is always shown
        // selected.
        if (speed == 1.0F) {
            normalIv.setVisibility(VISIBLE);
            normal.setBackgroundDrawable(selectDrawable);
            slow.setBackgroundDrawable(unSelectDrawable);
            fast.setBackgroundDrawable(unSelectDrawable);
            normal.setTextColor(getResources().getColor(R.color.app_white));
            slow.setTextColor(getResources().getColor(R.color.app_black));
            fast.setTextColor(getResources().getColor(R.color.app_black));
        } else if (speed == 1.5F) {
            fastIv.setVisibility(VISIBLE);
            fast.setBackgroundDrawable(selectDrawable);
            slow.setBackgroundDrawable(unSelectDrawable);
            normal.setBackgroundDrawable(unSelectDrawable);
            fast.setTextColor(getResources().getColor(R.color.app_white));
            slow.setTextColor(getResources().getColor(R.color.app_black));
            normal.setTextColor(getResources().getColor(R.color.app_black));
        } else {
            slowIv.setVisibility(VISIBLE);
            slow.setBackgroundDrawable(selectDrawable);
            fast.setBackgroundDrawable(unSelectDrawable);
            normal.setBackgroundDrawable(unSelectDrawable);
            slow.setTextColor(getResources().getColor(R.color.app_white));
            fast.setTextColor(getResources().getColor(R.color.app_black));
            normal.setTextColor(getResources().getColor(R.color.app_black));
        }
    }

    TextView slow;
    TextView normal;
    TextView fast;
    ImageView slowIv;
    ImageView normalIv;
    ImageView fastIv;

    /**
     * Only later clicks see the new listener; passing null stops notifications.
     */
    public void setConfigChangeListener(ConfigChangeListener configChangeListener) {
        this.configChangeListener = configChangeListener;
    }
}
