/*
 * Adds a bordered, spoken selection to ordinary views. hook swaps a view's click listener, through
 * reflection on View's internal listener holder, for a ProxyOnClickListener wrapping the original.
 * doStrokeAndSpeakView borders the chosen view or a suitable ancestor and hands its text to
 * VoiceUtil, while chooseViewByGesture and flushViewToNext walk a flat list of the page's views to
 * move that selection. Three static weak references hold the shared state: the bordered view,
 * which resetStroke clears before the next border is drawn, and the current and last selections
 * that navigation continues from. Everything here touches views, which Android allows only on the
 * UI thread.
 */
package com.zalsalio.oldfix.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.engine.CacheEngine;
import com.zalsalio.oldfix.engine.OldFixEngine;
import com.zalsalio.oldfix.entity.ConfigEntity;
import com.zalsalio.oldfix.utils.DesUtils;
import com.zalsalio.oldfix.utils.PLog;
import com.zalsalio.oldfix.utils.VoiceUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HookSetOnClickListenerHelper {

    /**
     * View whose background carries the border now; set by realDoStrokeByView, read by
     * resetStroke. Being weak, it does not keep a closed page's view alive.
     */
    static WeakReference<View> viewWeakReference;
    /**
     * Selection that gesture navigation moves from; doStrokeAndSpeakView sets it to the spoken
     * view, not to the ancestor that got the border.
     */
    private static WeakReference<View> currentSingleView;
    /**
     * Position flushViewToNext continues after; chooseViewToNextOrToLast also reuses it during its
     * scan to remember the view before the current one.
     */
    private static WeakReference<View> lastSingleView;

    /**
     * A null context throws inside the try and is only printed; WebViews are left alone, and other
     * views are made clickable first so touches on them produce clicks.
     */
    public static void hook(Context context, final View view, ConfigEntity configEntity) {
        try {
            if (context == null) {
                throw new NullPointerException("context is not init");
            }
            if (view instanceof WebView) {
                return;
            }
            if (!view.isClickable()){
                view.setClickable(true);
            }
            hook(context, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the listener in View's hidden ListenerInfo with a proxy around it; the original is
     * null when the view had none. A later setOnClickListener writes the same field and drops the
     * proxy, so this must run after the app sets its own listener. If any reflective step throws,
     * it is printed and the view keeps its listener.
     */
    public static void hook(Context context, final View v) {
        try {
            // 1 首先获取mListenerInfo对象
            Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object mListenerInfo = getListenerInfo.invoke(v);

            // 2 通过mListenerInfo对象，获取mOnClickListener对象
            Class listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
            Field mOnClickListener = listenerInfoClass.getDeclaredField("mOnClickListener");
            mOnClickListener.setAccessible(true);
            View.OnClickListener originOnClickListener = (View.OnClickListener) mOnClickListener.get(mListenerInfo);

            // 3 hook
            mOnClickListener.set(mListenerInfo, new ProxyOnClickListener(originOnClickListener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rounds half up for positive values: at density 2.75, 2 dp gives 2 × 2.75 + 0.5 = 6.0, so 6
     * px; at density 1.5 it gives 3.5, truncated to 3.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The tag is read from the skin_tag_id slot, else from the plain tag's toString, and parsed by
     * PageViewFind.parseTag; only an aria_atomic entry equal to "1" gives true, while no tag, no
     * key or any other value gives false.
     */
    private static boolean isShowInGroup(View view) {
        String tag = (String) view.getTag(R.id.skin_tag_id);
        if (TextUtils.isEmpty(tag) && view.getTag() != null) {
            tag = view.getTag().toString();
        }
        if (!TextUtils.isEmpty(tag)) {
            HashMap<String, String> tagHash = PageViewFind.parseTag(tag);
            if (tagHash.containsKey("aria_atomic")) {
                return "1".equals(tagHash.get("aria_atomic"));
            }
        }
        return false;
    }

    /**
     * The depth is checked before it is raised, so calls at depth 0 to 3 test the view and its
     * three nearest ancestors, and the fifth call returns null. A parent that is not a View, as at
     * the top of the tree, also ends the walk with null.
     */
    private static View doStrokeByView(View view, int it) {
        if (it > 3) {
            return null;
        }
        it += 1;
        //获取父节点
        if (isShowInGroup(view)) {
            return view;
        }

        if (view.getParent() instanceof View) {
            view = (View) view.getParent();
            return doStrokeByView(view, it);
        }
        return null;
    }

    /**
     * Same four-level walk upward, but it stops at the first clickable view, so a clickable
     * starting view is returned as is.
     */
    private static View doStrokeByViewDisClickAble(View view, int it) {
        if (it > 3) {
            return null;
        }
        it += 1;
        //获取父节点
        if (view.isClickable()) {
            return view;
        }

        if (view.getParent() instanceof View) {
            view = (View) view.getParent();
            return doStrokeByViewDisClickAble(view, it);
        }
        return null;
    }

    /**
     * 真正绘制选择框
     *
     * @param view          view
     * @param configEntity 配置信息
     */
    private static void realDoStrokeByView(View view, ConfigEntity configEntity) {

        // resetStroke runs even when the voice section is closed, so the previous border is
        // cleared either way; a new border is drawn only when it is open.
        String stroke = configEntity.getFocusBorderColor();
        resetStroke();
        Drawable drawable = view.getBackground();

        if (configEntity.getVoice().isOpen()) {
            // A plain colour becomes a GradientDrawable of the same colour with a 2 dp border and
            // 5 px corners; a colour string Color.parseColor rejects is caught here and the
            // background stays as it was.
            if (drawable instanceof ColorDrawable) {
                try {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(((ColorDrawable) drawable).getColor());
                    gradientDrawable.setStroke(dip2px(view.getContext(), 2), Color.parseColor(stroke));
                    gradientDrawable.setCornerRadius(5);
                    view.setBackground(gradientDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable.mutate()).setStroke(dip2px(view.getContext(), 2), Color.parseColor(stroke));
                // getCornerRadius exists only from API 24; below that the shape keeps its radius,
                // and from 24 on a square shape gets 5 px corners.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (((GradientDrawable) drawable).getCornerRadius() <= 0) {
                        ((GradientDrawable) drawable.mutate()).setCornerRadius(5);
                    }
                }

            } else if (drawable instanceof StateListDrawable) {

                // Only the drawable for the view's present state is bordered; after a state change
                // the other state's drawable shows without it.
                Drawable current = ((StateListDrawable) drawable).getCurrent();
                if (current instanceof GradientDrawable) {
                    ((GradientDrawable) current.mutate()).setStroke(dip2px(view.getContext(), 2), Color.parseColor(stroke));
                    ((GradientDrawable) current.mutate()).setCornerRadius(5);
                }
            } else if (drawable instanceof LayerDrawable) {
                GradientDrawable layerDrawable = null;
                // mutate keeps the stroke from reaching other views that share the layers' state.
                LayerDrawable ld = (LayerDrawable) drawable.mutate();
                int len = ld.getNumberOfLayers();
                // With several GradientDrawable layers, the loop keeps the last one, and only that
                // layer is bordered.
                for (int i = 0; i < len; i++) {
                    if (ld.getDrawable(i) instanceof GradientDrawable) {
                        layerDrawable = (GradientDrawable) ld.getDrawable(i);
                    }
                }
                if (layerDrawable != null) {
                    layerDrawable.setStroke(dip2px(view.getContext(), 2), Color.parseColor(stroke));
                    layerDrawable.setCornerRadius(5);
                }
            } else if (drawable != null) {
                // 1.创建图层2，设置边框
                GradientDrawable gradientDrawable = new GradientDrawable();
                // Any other background stays as the bottom layer with a bordered shape stacked
                // above it; resetStroke later finds that shape as the layer to clear.
                gradientDrawable.setStroke(dip2px(view.getContext(), 2), Color.parseColor(stroke));
                gradientDrawable.setCornerRadius(5);

                // 将两个图层放到数组中
                Drawable[] drawables = {drawable, gradientDrawable};

                // 2.创建层叠对象
                LayerDrawable layerDrawable = new LayerDrawable(drawables);

                // 将层叠对象设置为view的背景
                view.setBackground(layerDrawable);

            }
            // A separate check rather than part of the chain above, because that chain's last
            // branch takes only non-null drawables; a view with no background gets a border-only
            // shape.
            if (drawable == null) {
                OldGradientDrawable gradientDrawable = new OldGradientDrawable();
                gradientDrawable.setStroke(dip2px(view.getContext(), 2), Color.parseColor(stroke));
                gradientDrawable.setCornerRadius(5);
                // A transparent fill, so only the border shows.
                gradientDrawable.setColor(Color.TRANSPARENT);
                view.setBackground(gradientDrawable);
            }
            // Recorded only when voice is open, so resetStroke clears this view next; it will find
            // the new background, not the old drawable.
            viewWeakReference = new WeakReference<>(view);
        }
    }

    /**
     * Sets a zero stroke width on the same kind of layer realDoStrokeByView bordered; a colour
     * background needs no branch, since drawing already replaced it with a GradientDrawable.
     * Nothing happens if no view was bordered or the view has been collected.
     */
    public static void resetStroke() {
        if (viewWeakReference != null && viewWeakReference.get() != null) {
            Drawable drawable = viewWeakReference.get().getBackground();
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable.mutate()).setStroke(0, -1);
            } else if (drawable instanceof StateListDrawable) {
                Drawable current = ((StateListDrawable) drawable).getCurrent();
                if (current instanceof GradientDrawable) {
                    ((GradientDrawable) current.mutate()).setStroke(0, -1);
                }

            } else if (drawable instanceof LayerDrawable) {
                GradientDrawable layerDrawable = null;
                LayerDrawable ld = (LayerDrawable) drawable;
                int len = ld.getNumberOfLayers();
                for (int i = 0; i < len; i++) {
                    if (ld.getDrawable(i) instanceof GradientDrawable) {
                        layerDrawable = (GradientDrawable) ld.getDrawable(i);
                    }
                }
                if (layerDrawable != null) {
                    layerDrawable.setStroke(0, -1);
                    layerDrawable.setCornerRadius(5);
                }
            }
        }
    }


    /**
     * Spoken text is the type name, a colon and the content, with type from
     * CacheEngine.getLanguages keyed by the lower-cased simple class name, e.g. "appcompatbutton"
     * for AppCompatButton. A content description wins over widget text; an empty EditText falls
     * back to its hint, giving "type:" when neither exists; a view that is not a text widget
     * yields an empty string, which is still passed on. VoiceUtil gets a Base64 form from DesUtils
     * along with the plain text.
     */
    private static void playTxt(View view) {
        if (OldFixEngine.getInstance().isVoiceEnable()) {
            String type = CacheEngine.getInstance().getLanguages(view.getClass().getSimpleName().toLowerCase());
            String txt;
            if (!TextUtils.isEmpty(view.getContentDescription())) {
                txt = type + ":" + view.getContentDescription();
            } else {
                if (view instanceof EditText || view instanceof AppCompatEditText) {
                    EditText editText = (EditText) view;
                    if (!TextUtils.isEmpty(editText.getText())) {
                        txt = type + ":" + editText.getText().toString();
                    } else {
                        String hint = "";
                        if (!TextUtils.isEmpty(editText.getHint())) {
                            hint = editText.getHint().toString();
                        }
                        txt = type + ":" + hint;
                    }
                } else if (view instanceof Button || view instanceof AppCompatButton) {
                    Button button = (Button) view;
                    if (button.getText() != null) {
                        txt = type + ":" + button.getText().toString();
                    } else {
                        txt = "";
                    }
                } else if (view instanceof CheckBox || view instanceof AppCompatCheckBox) {
                    CheckBox button = (CheckBox) view;
                    if (button.getText() != null) {
                        txt = type + ":" + button.getText().toString();
                    } else {
                        txt = "";
                    }
                } else if (view instanceof RadioButton || view instanceof AppCompatRadioButton) {
                    RadioButton button = (RadioButton) view;
                    if (button.getText() != null) {
                        txt = type + ":" + button.getText().toString();
                    } else {
                        txt = "";
                    }
                } else if (view instanceof Switch) {
                    Switch button = (Switch) view;
                    if (button.getText() != null) {
                        txt = type + ":" + button.getText().toString();
                    } else {
                        txt = "";
                    }
                } else if (view instanceof ToggleButton) {
                    ToggleButton button = (ToggleButton) view;
                    if (button.getText() != null) {
                        txt = type + ":" + button.getText().toString();
                    } else {
                        txt = "";
                    }
                } else if (view instanceof TextView || view instanceof AppCompatTextView) {
                    TextView textView = (TextView) view;
                    if (textView.getText() != null) {
                        txt = type + ":" + textView.getText().toString();
                    } else {
                        txt = "";
                    }
                } else {
                    txt = "";
                }
            }

            // txt already holds the content description when there is one.
            VoiceUtil.getInstance().inputText(DesUtils.text2Base64(txt), txt);
        }
    }


    /**
     * 1.绘制边框（部分框框套框框问题）
     * 2.去读出语音
     * 3.一个为选定
     *
     * @param view view
     */
    public static void doStrokeAndSpeakView(View view) {
        // Does nothing while voice is off. The border goes to the nearest of the view and three
        // ancestors marked aria_atomic, else the nearest clickable one, else the view itself. Both
        // selection references then hold the original view, not the bordered ancestor, so
        // navigation keeps its place in the flat list.
        if (OldFixEngine.getInstance().isVoiceEnable()) {
            View v = doStrokeByView(view, 0);
            if (v == null) {
                v = doStrokeByViewDisClickAble(view, 0);
            }
            if (v == null) {
                realDoStrokeByView(view, OldFixEngine.getInstance().getConfig());
            } else {
                realDoStrokeByView(v, OldFixEngine.getInstance().getConfig());
            }
            currentSingleView = new WeakReference<>(view);
            lastSingleView = new WeakReference<>(view);
            operateView(view);
        }
    }


    /**
     * Builds and hands on the text exactly as playTxt does; doStrokeAndSpeakView calls it once the
     * border is drawn.
     */
    private static void operateView(View view){
        if (OldFixEngine.getInstance().isVoiceEnable()) {
            String type = CacheEngine.getInstance().getLanguages(view.getClass().getSimpleName().toLowerCase());
            String txt;
            if (!TextUtils.isEmpty(view.getContentDescription())) {
                txt = type + ":" + view.getContentDescription();
            } else {
                if (view instanceof EditText || view instanceof AppCompatEditText) {
                    EditText editText = (EditText) view;
                    if (!TextUtils.isEmpty(editText.getText())) {
                        txt = type + ":" + editText.getText().toString();
                    } else {
                        String hint = "";
                        if (!TextUtils.isEmpty(editText.getHint())) {
                            hint = editText.getHint().toString();
                        }
                        txt = type + ":" + hint;
                    }
                } else if (view instanceof Button || view instanceof AppCompatButton) {
                    Button button = (Button) view;
                    if (button.getText() != null) {
                        txt = type + ":" + button.getText().toString();
                    } else {
                        txt = "";
                    }
                } else if (view instanceof CheckBox || view instanceof AppCompatCheckBox) {
                    CheckBox button = (CheckBox) view;
                    if (button.getText() != null) {
                        txt = type + ":" + button.getText().toString();
                    } else {
                        txt = "";
                    }
                } else if (view instanceof RadioButton || view instanceof AppCompatRadioButton) {
                    RadioButton button = (RadioButton) view;
                    if (button.getText() != null) {
                        txt = type + ":" + button.getText().toString();
                    } else {
                        txt = "";
                    }
                } else if (view instanceof Switch) {
                    Switch button = (Switch) view;
                    if (button.getText() != null) {
                        txt = type + ":" + button.getText().toString();
                    } else {
                        txt = "";
                    }
                } else if (view instanceof ToggleButton) {
                    ToggleButton button = (ToggleButton) view;
                    if (button.getText() != null) {
                        txt = type + ":" + button.getText().toString();
                    } else {
                        txt = "";
                    }
                } else if (view instanceof TextView || view instanceof AppCompatTextView) {
                    TextView textView = (TextView) view;
                    if (textView.getText() != null) {
                        txt = type + ":" + textView.getText().toString();
                    } else {
                        txt = "";
                    }
                } else {
                    txt = "";
                }
            }

            // txt already holds the content description when there is one.
            VoiceUtil.getInstance().inputText(DesUtils.text2Base64(txt), txt);
        }
    }

    /**
     * 刷新页面，从上次选择的view之后选出下一个view并绘制边框
     *
     * @param list 全部view
     */
    public static void flushViewToNext(List<View> list) {
        // Moves the border to the view after lastSingleView without speaking. If that view is gone
        // or not in the list, isFoundLast starts true and the first view is chosen. With [A, B, C]
        // and B last, A is skipped, B sets the flag and C is bordered; with C last, nothing
        // follows and nothing changes. With OldFixEngine off or voice closed, nothing is selected.
        boolean isLoop = false;
        // 判断当前选择的view在过滤后是否存在
        if (lastSingleView == null || lastSingleView.get() == null) {
            isLoop = true;
        } else {
            isLoop = !findView(list, lastSingleView);
        }
        if (isLoop) {
            // 之前选择控件已经被过滤了，从头开始
            lastSingleView = null;
        }

        boolean isFoundLast = isLoop;

        for (View view : list) {
            if (lastSingleView != null && view == lastSingleView.get()) {
                isFoundLast = true;
                continue;
            }
            if (isFoundLast && OldFixEngine.getInstance().isOldFixEnable() && OldFixEngine.getInstance().getConfig().getVoice().isOpen()) {
                View v = doStrokeByView(view, 0);
                if (v == null) {
                    v = doStrokeByViewDisClickAble(view, 0);
                }
                if (v == null) {
                    realDoStrokeByView(view, OldFixEngine.getInstance().getConfig());
                } else {
                    realDoStrokeByView(v, OldFixEngine.getInstance().getConfig());
                }
                lastSingleView = new WeakReference<>(view);
                break;
            }
        }
    }


    /**
     * 根据手势选择view
     *
     * @param action 手势类型
     */
    public static void chooseViewByGesture(Activity activity, int action) {
        // Collects every descendant of the content frame and drops the frame itself so it is never
        // selected. Action 5 selects the previous view, 7 the next, and 4 or 6 go inside the
        // current selection only when it is a ViewGroup; other codes are logged.
        View contentView = activity.findViewById(android.R.id.content);
        List<View> views = new ArrayList<>();
        PageViewFind.findAllByRoot((ViewGroup) contentView, views);
        views.remove(contentView);
        switch (action) {
            case 4:
            case 6:
                if (currentSingleView != null && currentSingleView.get() != null) {
                    View view = currentSingleView.get();
                    if (view instanceof ViewGroup) {
                        chooseViewToInside((ViewGroup) view);
                    }
                }
                break;
            case 5:
                //向上一个选择
                chooseViewToNextOrToLast(views, false);
                break;
            case 7:
                //向下一个选择
                chooseViewToNextOrToLast(views, true);
                break;
            default:
                PLog.e("无定义操作手势");
                break;
        }
    }

    private static void chooseViewToInside(ViewGroup view) {
    }

    /**
     * Pre-order: each child is added before its own children, so root → [A → [A1], B] gives [A,
     * A1, B]; root itself is never added.
     */
    public static void findAllByRoot(ViewGroup root, List<View> result) {
        int childNum = root.getChildCount();
        for (int i = 0; i < childNum; i++) {
            result.add(root.getChildAt(i));
            if (root.getChildAt(i) instanceof ViewGroup) {
                findAllByRoot((ViewGroup) root.getChildAt(i), result);
            }
        }
    }


    /**
     * 选择下一个可以选择的view
     * 1.判断当前之前选择对象存不存在，不存在从头开始，
     * 2.存在的话从最后一个之后开始
     *
     * @param views 全部过滤过的view
     * @param isNextOrLast true 选下一个，false 选上一个
     */
    private static void chooseViewToNextOrToLast(List<View> views, boolean isNextOrLast) {
        // Previous is only known once current is reached, so lastSingleView trails one step
        // behind. With [A, B, C] and B current: A is remembered, B sets the flag, and at C next
        // selects C while previous selects A. With A current, previous re-selects views.get(0), A
        // itself; with C current, nothing follows, so neither direction moves. With no valid
        // current view, both select the first view. With OldFixEngine off, nothing is selected.
        boolean isFound = false;
        boolean isFoundLast = false;
        // 判断当前选择的view在过滤后是否存在
        if (currentSingleView == null || currentSingleView.get() == null) {
            isFound = true;
        } else {
            isFound = !findView(views, currentSingleView);
        }
        if (isFound) {
            // 之前选择控件已经被过滤了，从头开始
            currentSingleView = null;
            lastSingleView = null;
            isFoundLast = true;
        }

        // Holds the view before the current one, which the previous direction chooses.
        lastSingleView = null;
        for (View view : views) {
            if (currentSingleView != null) {
                if (view == currentSingleView.get()) {
                    // 上一个选择控件
                    isFoundLast = true;
                    continue;
                }
            }
            if (isFoundLast && OldFixEngine.getInstance().isOldFixEnable()) {
                if (isNextOrLast) {
                    doStrokeAndSpeakView(view);
                } else {
                    View toPlayView;
                    if (lastSingleView == null || lastSingleView.get() == null) {
                        toPlayView = views.get(0);
                    } else {
                        toPlayView = lastSingleView.get();
                    }
                    doStrokeAndSpeakView(toPlayView);
                }
                break;
            }
            lastSingleView = new WeakReference<>(view);
        }
    }

    /**
     * Compares by identity, so an equal but distinct view does not count as found.
     */
    private static boolean findView(List<View> views, WeakReference<View> tViewWeakReference) {
        for (View view : views) {
            if (view == tViewWeakReference.get()) {
                return true;
            }
        }
        return false;
    }
}
