/*
 * Titled slider whose mode, read from the progressModel attribute, sets the SeekBar range and the
 * title prefix. Every progress change, whether from the user or from setProgress, rewrites the
 * title as prefix plus value and forwards the mode and value to the SeekBarListener.
 */
package com.zalsalio.oldfix.layout.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsalio.oldfix.R;

public class ProgressLayout extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView title;
    /**
     * One of the Model constants. It stays 0 (LiangDu) when no attributes are given or the
     * attribute is absent.
     */
    private int      model;

    public ProgressLayout(Context context) {
        super(context);
        init(null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.progress_layout, this);
        seekBar = findViewById(R.id.progress);
        title = findViewById(R.id.tv_title);
        seekBar.setOnSeekBarChangeListener(this);
        // Without attributes the range is never set here, so the SeekBar keeps its default maximum
        // of 100 even though the mode is LiangDu.
        if (null != attrs) {
            TypedArray typedArray = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.OldProgress);
            model = typedArray.getInt(R.styleable.OldProgress_progressModel, 0);
            // LiangDu and DuiBi run from 0 to 200; LvJing, HuiDu and unknown modes run from 0 to
            // 100. The SeekBar clamps values above its maximum, so 150 on a 100 range becomes 100.
            if (model == Model.LiangDu) {
                seekBar.setMax(200);
            } else if (model == Model.DuiBi) {
                seekBar.setMax(200);
            }else if(model==Model.LvJing){
                seekBar.setMax(100);
            } else {
                seekBar.setMax(100);
            }
            // Recycling returns the TypedArray to the shared pool, so it must not be read after
            // this.
            typedArray.recycle();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String progressTitle;
        // Any model other than LiangDu, DuiBi and LvJing is HuiDu.
        if (model == Model.LiangDu) {
            progressTitle = "亮度：";
        } else if (model == Model.DuiBi) {
            progressTitle = "对比度：";
        } else if(model==Model.LvJing){
            progressTitle = "对棕褐色滤镜：";
        } else {
            progressTitle = "灰度：";
        }
        title.setText(progressTitle + progress);

        if (null != seekBarListener) {
            seekBarListener.change(model, progress);
        }

    }

    public void setProgress(int progress) {
        // The animated overload exists only from API 24, so older devices jump straight to the
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setProgress(progress, true);
        } else {
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setSeekBarListener(SeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    private SeekBarListener seekBarListener;

    public interface SeekBarListener {

        void change(int model, int progress);

    }

    public static final class Model {

        public static final int LiangDu = 0;
        public static final int DuiBi   = 1;
        public static final int LvJing = 2;
        public static final int HuiDu   = 3;

    }

}
