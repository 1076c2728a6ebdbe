/*
 * Eye-care settings panel: a grid of six named presets plus four ProgressLayout sliders, whose
 * values live in four int fields that are sent together to OldFixEngine.setEyeParams. Choosing a
 * preset writes its values into the fields and then onto the sliders. Each slider that moves calls
 * back into change, which updates one field, sends all four to the engine and notifies the
 * ConfigChangeListener. The chosen preset title is persisted through CacheEngine.
 */
package com.zalsalio.oldfix.layout.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.engine.CacheEngine;
import com.zalsalio.oldfix.engine.OldFixEngine;
import com.zalsalio.oldfix.entity.NaviEntity;
import com.zalsalio.oldfix.layout.adapter.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class EyeLayout extends RelativeLayout implements ProgressLayout.SeekBarListener {

    private GridView  gridView;

    private ProgressLayout progressDuibi;

    private ProgressLayout progressLiangdu;

    private ProgressLayout progressLvjing;

    private ProgressLayout progressHuidu;

    /**
     * Current values of the four sliders. change always sends all four, so each must hold its
     * latest value and not only the one being dragged.
     */
    private int  itemLvJing;

    private int  itemDuiBi;

    private int  itemLiangDu;

    private int  itemHuiDu;

    private ConfigChangeListener configChangeListener;

    public EyeLayout(Context context) {
        super(context);
        init();
    }

    public EyeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EyeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Index of the last tapped preset. It starts at -1 so the first tap is always applied; tapping
     * the same preset again is ignored.
     */
    private int lastPos=-1;
    /**
     * In each preset, index 0 goes to LiangDu, 1 to DuiBi, 2 to HuiDu and 3 to LvJing, as
     * doProgress reads them.
     */
    private int [] black = new int[]{60,150,0,0,1};
    private int [] defau = new int[]{100,100,0,0,1};
    private int [] hightbrightness = new int[]{150,150,0,0,1};
    private int [] hightcontrast = new int[]{100,190,0,0,1};
    private int [] softish = new int[]{100,70,15,25,1};
    private int [] hightgrayscale = new int[]{100,120,70,20,1};

    private void init() {
        inflate(getContext(), R.layout.layout_eye, this);
        gridView = findViewById(R.id.gv_model);
        progressLiangdu = findViewById(R.id.progress_lianggdu);
        progressDuibi = findViewById(R.id.progress_duibi);
        progressLvjing = findViewById(R.id.progress_lvjing);
        progressHuidu = findViewById(R.id.progress_huidu);
        progressLiangdu.setSeekBarListener(this);
        progressDuibi.setSeekBarListener(this);
        progressLvjing.setSeekBarListener(this);
        progressHuidu.setSeekBarListener(this);
        final List<NaviEntity.Tab> modelList = new ArrayList<>();
        modelList.add(new NaviEntity.Tab("默认"));
        modelList.add(new NaviEntity.Tab("黑暗模式"));
        modelList.add(new NaviEntity.Tab("柔和模式"));
        modelList.add(new NaviEntity.Tab("高亮模式"));
        modelList.add(new NaviEntity.Tab("高对比模式"));
        modelList.add(new NaviEntity.Tab("灰度模式"));
        boolean select = false;
        String model = CacheEngine.getInstance().getModel();
        // Marks the preset whose title equals the cached one; with no match, or no cached title,
        // the first preset is marked instead.
        for (NaviEntity.Tab item : modelList) {
            if(!TextUtils.isEmpty(model)&&model.equals(item.getTitle())){
                item.setSelect(true);
                select=true;
            }
        }
        if(!select){
            modelList.get(0).setSelect(true);
        }
        ModelAdapter modelAdapter = new ModelAdapter(modelList);
        gridView.setAdapter(modelAdapter);

        // This runs before configChangeListener can be set, so any slider callbacks it triggers
        // reach the engine but not the listener.
        tabSelectedByClick(0,modelList.get(0));
        doProgress(defau);

        modelAdapter.setContentTabListener(new ModelAdapter.TitleTabListener() {
            @Override
            public void tabSelected(int position) {
                if(lastPos==position){
                    return;
                }
                CacheEngine.getInstance().setModel(modelList.get(position).getTitle());
                tabSelectedByClick(position,modelList.get(position));
                lastPos=position;
            }
        });

    }

    /**
     * Positions follow the order of modelList in init; any other position leaves the sliders
     * unchanged.
     */
    private void tabSelectedByClick(int position, NaviEntity.Tab tab) {
        switch (position) {
            case 0:
                doProgress(defau);
                break;
            case 1:
                doProgress(black);
                break;
            case 2:
                doProgress(softish);
                break;
            case 3:
                doProgress(hightbrightness);
                break;
            case 4:
                doProgress(hightcontrast);
                break;
            case 5:
                doProgress(hightgrayscale);
                break;
        }

    }

    /**
     * Fields are assigned before the sliders move because each setProgress that changes a value
     * calls back into change, which sends every field. With softish {100,70,15,25}, HuiDu becomes
     * 15 and LvJing 25, so the engine receives setEyeParams(100,70,25,15).
     */
    private void doProgress(int[] model) {
        itemLiangDu = model[0];
        itemDuiBi = model[1];
        itemHuiDu = model[2];
        itemLvJing = model[3];
        progressLiangdu.setProgress(model[0]);
        progressDuibi.setProgress(model[1]);
        progressHuidu.setProgress(model[2]);
        progressLvjing.setProgress(model[3]);
    }

    @Override
    public void change(int model, int progress) {
        // The final branch catches HuiDu and any unknown model value.
        if (model == ProgressLayout.Model.LiangDu) {
            itemLiangDu = progress;
        } else if (model == ProgressLayout.Model.DuiBi) {
            itemDuiBi = progress;
        } else if (model == ProgressLayout.Model.LvJing) {
            itemLvJing=progress;
        } else {
            itemHuiDu = progress;
        }
        // The argument order here is LiangDu, DuiBi, LvJing, HuiDu, which differs from the order
        // of the preset arrays.
        OldFixEngine.getInstance().setEyeParams(itemLiangDu,itemDuiBi,itemLvJing,itemHuiDu);

        if(configChangeListener!=null){
            configChangeListener.change();
        }
    }
    public void setConfigChangeListener(ConfigChangeListener configChangeListener) {
        this.configChangeListener = configChangeListener;
    }

}
