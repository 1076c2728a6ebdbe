/*
 * Lets the user switch the engine's mode, voice, voice speed and text scale on or off and pick a
 * theme, reading and writing the OldFixEngine singleton. onCreate takes the engine config.
 * initView then restores every control from the engine and config, and only after that does
 * initListener attach the listeners. Each listener writes one setting to the engine and then calls
 * refreshConfig with the engine's config so the change takes effect. The six radio buttons share
 * one listener, which keeps each group of three exclusive by hand.
 */
package com.zalsalio.oldfix;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsalio.oldfix.constant.FontSize;
import com.zalsalio.oldfix.engine.OldFixEngine;
import com.zalsalio.oldfix.entity.ConfigEntity;
import com.zalsalio.oldfix.layout.adapter.ThemeSelectAdapter;

public class OldFixSettingActivity extends AppCompatActivity {
    Switch switchMaterial;
    Switch switchVoiceMaterial;

    RadioButton switchVoiceLowMaterial;
    RadioButton switchVoiceMidMaterial;
    RadioButton switchVoiceFastMaterial;

    Button btnBack;

    RadioButton switchSizeNormalMaterial;
    RadioButton switchSizeLargerMaterial;
    RadioButton switchSizeBigMaterial;
    RecyclerView mRecyclerTheme;
    ThemeSelectAdapter adapter;
    /**
     * Config fetched once in onCreate; initView reads its scale and the size buttons write the
     * newly chosen scale back into it.
     */
    ConfigEntity argsConfig;
    RelativeLayout container;

    /**
     * Last scale chosen on this screen; it starts at NORMAL and only the three size buttons change
     * it.
     */
    float currentFont = FontSize.NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be fetched before initView, which reads the stored scale from argsConfig.
        argsConfig = OldFixEngine.getInstance().getConfig();
        setContentView(R.layout.activity_old_fix);
        initView();
        // Listeners are attached only after initView has set the initial checked states, so those
        // setChecked calls reach no listener and push nothing back to the engine.
        initListener();
    }

    private void initView() {
        switchMaterial = findViewById(R.id.switch_oldfix);
        switchVoiceMaterial = findViewById(R.id.switch_voice);
        // While the engine's mode is off, the voice and size controls stay visible but ignore
        // clicks; the master switch listener changes this later.
        switchVoiceMaterial.setClickable(OldFixEngine.getInstance().isOldFixEnable());
        switchVoiceLowMaterial = findViewById(R.id.switch_voice_low);
        switchVoiceLowMaterial.setClickable(OldFixEngine.getInstance().isOldFixEnable());
        switchVoiceMidMaterial = findViewById(R.id.switch_voice_mid);
        switchVoiceMidMaterial.setClickable(OldFixEngine.getInstance().isOldFixEnable());
        switchVoiceFastMaterial = findViewById(R.id.switch_voice_fast);
        switchVoiceFastMaterial.setClickable(OldFixEngine.getInstance().isOldFixEnable());


        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            finish();
        });
        switchSizeNormalMaterial = findViewById(R.id.switch_size_normal);
        switchSizeNormalMaterial.setClickable(OldFixEngine.getInstance().isOldFixEnable());
        switchSizeLargerMaterial = findViewById(R.id.switch_size_larger);
        switchSizeLargerMaterial.setClickable(OldFixEngine.getInstance().isOldFixEnable());
        switchSizeBigMaterial = findViewById(R.id.switch_size_big);
        switchSizeBigMaterial.setClickable(OldFixEngine.getInstance().isOldFixEnable());
        mRecyclerTheme = findViewById(R.id.recycler_theme);
        container = findViewById(R.id.rl_container);

        // Picks the size button from the stored scale, highest threshold first: a scale at or
        // above MAX checks big, one at or above MID checks larger, and anything lower checks
        // normal.
        float font = argsConfig.getScale();
        if (font >= FontSize.MAX) {
            switchSizeNormalMaterial.setChecked(false);
            switchSizeLargerMaterial.setChecked(false);
            switchSizeBigMaterial.setChecked(true);
        } else if (font >= FontSize.MID && font < FontSize.MAX) {
            switchSizeNormalMaterial.setChecked(false);
            switchSizeLargerMaterial.setChecked(true);
            switchSizeBigMaterial.setChecked(false);
        } else {
            switchSizeNormalMaterial.setChecked(true);
            switchSizeLargerMaterial.setChecked(false);
            switchSizeBigMaterial.setChecked(false);
        }

        // Before the adapter is built, marks the theme whose name equals the configured default as
        // selected; the other entries keep whatever flag they already have.
        for (ConfigEntity.ThemeEntity themeEntity : OldFixEngine.getInstance().getConfig().getTheme()){
            if(themeEntity.getName().equals(OldFixEngine.getInstance().getConfig().getDefaultTheme())){
                themeEntity.setSelect(true);
            }
        }

        adapter = new ThemeSelectAdapter(OldFixSettingActivity.this, OldFixEngine.getInstance().getConfig().getTheme());
        // Themes are laid out in a two-column grid.
        GridLayoutManager manager = new GridLayoutManager(OldFixSettingActivity.this, 2);
        mRecyclerTheme.setLayoutManager(manager);
        mRecyclerTheme.setAdapter(adapter);

        if (OldFixEngine.getInstance().isOldFixEnable()) {
            switchMaterial.setChecked(true);
        }
        if (OldFixEngine.getInstance().isVoiceEnable()) {
            switchVoiceMaterial.setChecked(true);
        }
        // Matches speed exactly: 1.0 checks mid and 0.75 checks low. Every other value, such as
        // the 1.25 the fast button stores, checks fast. Exact float comparison matches because the
        // listener stores these same literals.
        float speed = OldFixEngine.getInstance().getVoiceSpeed();
        if (speed == 1.0f) {
            switchVoiceMidMaterial.setChecked(true);
            switchVoiceLowMaterial.setChecked(false);
            switchVoiceFastMaterial.setChecked(false);
        } else if (speed == 0.75f) {
            switchVoiceMidMaterial.setChecked(false);
            switchVoiceLowMaterial.setChecked(true);
            switchVoiceFastMaterial.setChecked(false);
        } else {
            switchVoiceMidMaterial.setChecked(false);
            switchVoiceLowMaterial.setChecked(false);
            switchVoiceFastMaterial.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initListener() {
        // A second back control; like btnBack, it only finishes the activity.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OldFixSettingActivity.this.finish();
            }
        });

        switchMaterial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the mode on opens it, applies the current config and makes all voice and
                // size controls clickable.
                if (isChecked) {
                    OldFixEngine.getInstance().openOldFix();
                    OldFixEngine.getInstance().refreshConfig(OldFixEngine.getInstance().getConfig());
                    switchVoiceMaterial.setClickable(true);

                    switchSizeBigMaterial.setClickable(true);
                    switchSizeNormalMaterial.setClickable(true);
                    switchSizeLargerMaterial.setClickable(true);

                    switchVoiceLowMaterial.setClickable(true);
                    switchVoiceMidMaterial.setClickable(true);
                    switchVoiceFastMaterial.setClickable(true);
                } else {
                    // Turning the mode off closes it, and recreate() rebuilds the activity, so
                    // initView runs again and reads the engine's new state for every control.
                    OldFixEngine.getInstance().closeOldFix();
                    recreate();
                    switchVoiceMaterial.setClickable(false);

                    switchSizeBigMaterial.setClickable(false);
                    switchSizeNormalMaterial.setClickable(false);
                    switchSizeLargerMaterial.setClickable(false);

                    switchVoiceLowMaterial.setClickable(false);
                    switchVoiceMidMaterial.setClickable(false);
                    switchVoiceFastMaterial.setClickable(false);
                }
            }
        });

        switchVoiceMaterial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    OldFixEngine.getInstance().openVoice();
                } else {
                    OldFixEngine.getInstance().closeVoice();
                }
                // The config is applied after either branch, so the engine picks up the new voice
                // state.
                OldFixEngine.getInstance().refreshConfig(OldFixEngine.getInstance().getConfig());
            }
        });

        // All six radio buttons use the one shared listener, which dispatches on the view id.
        switchVoiceLowMaterial.setOnCheckedChangeListener(onCheckedChangeListener);
        switchVoiceMidMaterial.setOnCheckedChangeListener(onCheckedChangeListener);
        switchVoiceFastMaterial.setOnCheckedChangeListener(onCheckedChangeListener);

        switchSizeNormalMaterial.setOnCheckedChangeListener(onCheckedChangeListener);
        switchSizeLargerMaterial.setOnCheckedChangeListener(onCheckedChangeListener);
        switchSizeBigMaterial.setOnCheckedChangeListener(onCheckedChangeListener);

    }

    /**
     * Shared handler for both radio groups. A checked button unchecks the other two in its group
     * and stores its value. Unchecking a sibling calls this handler again with isChecked false,
     * which stores nothing. Example: tapping fast unchecks mid and low and sets speed 1.25.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (compoundButton.getId() == R.id.switch_voice_low) {
                if (isChecked) {
                    switchVoiceMidMaterial.setChecked(false);
                    switchVoiceFastMaterial.setChecked(false);
                    OldFixEngine.getInstance().setVoiceSpeed(0.75f);
                }
            } else if (compoundButton.getId() == R.id.switch_voice_mid) {
                if (isChecked) {
                    switchVoiceLowMaterial.setChecked(false);
                    switchVoiceFastMaterial.setChecked(false);
                    OldFixEngine.getInstance().setVoiceSpeed(1.0f);
                }
            } else if (compoundButton.getId() == R.id.switch_voice_fast) {
                if (isChecked) {
                    switchVoiceMidMaterial.setChecked(false);
                    switchVoiceLowMaterial.setChecked(false);
                    OldFixEngine.getInstance().setVoiceSpeed(1.25f);
                }
            } else if (compoundButton.getId() == R.id.switch_size_normal) {
                if (isChecked) {
                    switchSizeLargerMaterial.setChecked(false);
                    switchSizeBigMaterial.setChecked(false);
                    currentFont = FontSize.NORMAL;
                    // The scale goes both to the engine and to argsConfig, so argsConfig keeps the
                    // latest choice for later reads.
                    OldFixEngine.getInstance().setTextScale(currentFont);
                    argsConfig.setScale(currentFont);
                }
            } else if (compoundButton.getId() == R.id.switch_size_larger) {
                if (isChecked) {
                    switchSizeNormalMaterial.setChecked(false);
                    switchSizeBigMaterial.setChecked(false);
                    currentFont = FontSize.MID;
                    OldFixEngine.getInstance().setTextScale(currentFont);
                    argsConfig.setScale(currentFont);
                }
            } else if (compoundButton.getId() == R.id.switch_size_big) {
                if (isChecked) {
                    switchSizeNormalMaterial.setChecked(false);
                    switchSizeLargerMaterial.setChecked(false);
                    currentFont = FontSize.MAX;
                    OldFixEngine.getInstance().setTextScale(currentFont);
                    argsConfig.setScale(currentFont);
                }
            }
            // Runs on every callback, checked or not, so one tap in a group can reach
            // refreshConfig up to three times: once for the tapped button and once for each
            // sibling unchecked.
            OldFixEngine.getInstance().refreshConfig(OldFixEngine.getInstance().getConfig());
        }
    };
}
