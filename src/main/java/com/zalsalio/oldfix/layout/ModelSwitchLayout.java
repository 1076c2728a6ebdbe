/*
 * Shows a 10-second countdown and then swaps the full layout for a compact one, handing the view
 * to OldFixEngine.bindItemView. A Handler bound to the creating thread reposts the same runnable
 * every second, so nothing counts down until startTimer is called. Clicks on either layout's root
 * go to the ModelSwitchListener, if one is set.
 */
package com.zalsalio.oldfix.layout;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.engine.OldFixEngine;

public class ModelSwitchLayout extends RelativeLayout implements View.OnClickListener {

    TextView tvTime;

    private Handler mHandler = new Handler();

    private ModelSwitchListener modelSwitchListener;

    private int total = 10;

    public ModelSwitchLayout(Context context) {
        super(context);
        init();
    }

    public ModelSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ModelSwitchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.model_switch_layout, this);
        tvTime = findViewById(R.id.tv_time);
        tvTime.setText(total + "s");
        findViewById(R.id.tv_root).setOnClickListener(this);
    }

    public void startTimer() {
        total = 10;
        mHandler.postDelayed(runnable, 1000);
    }

    @Override
    public void onClick(View v) {
        if (modelSwitchListener != null) {
            modelSwitchListener.switchOld();
        }
    }

    public void setModelSwitchListener(ModelSwitchListener modelSwitchListener) {
        this.modelSwitchListener = modelSwitchListener;
    }

    public interface ModelSwitchListener{
        void switchOld();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The first run comes one second after startTimer. With total at 10 the label goes 9s
            // down to 0s, and the eleventh run, about 11 seconds in, finds 0 and switches layouts.
            if (total <= 0) {
                removeAllViews();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                // Width becomes WRAP_CONTENT so the compact layout is not stretched to the old
                // width. getLayoutParams must return non-null params here, as it does once the
                // view has been added to a parent.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                setLayoutParams(layoutParams);
                inflate(getContext(), R.layout.model_switch_layout_min, ModelSwitchLayout.this);
                // The compact root gets the same click handler, so switchOld still fires after the
                // switch.
                findViewById(R.id.rl_root_min).setOnClickListener(ModelSwitchLayout.this);
                OldFixEngine.getInstance().bindItemView(ModelSwitchLayout.this);
            } else {
                total--;
                tvTime.setText(total + "s");
                mHandler.postDelayed(runnable, 1000);
            }

        }
    };
}
