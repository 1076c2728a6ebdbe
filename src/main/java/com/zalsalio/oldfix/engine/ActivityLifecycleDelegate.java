/*
 * Hooks every activity's lifecycle to connect each screen to the accessibility layer. On create,
 * it registers the activity with the IActivityLifecycle, reports a page change and attaches a
 * fragment lifecycle delegate. That delegate is kept in fragmentLifecycles under the activity's
 * toString(), so onActivityDestroyed can find and unregister it. On resume, it may add a polling
 * overlay, which the pause removes again. Outside OldFixSettingActivity it also adds a floating
 * settings panel once per activity, and activityList tracks that activity until it is destroyed.
 * The fields are shared by all activities, so only the latest overlay and the latest panel are
 * referenced at any time.
 */
package com.zalsalio.oldfix.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zalsalio.oldfix.OldFixSettingActivity;
import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.constant.Constants;
import com.zalsalio.oldfix.manager.PageViewFind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityLifecycleDelegate implements Application.ActivityLifecycleCallbacks {
    /**
     * Receives the register, unregister and page-change calls; it is set once, in the constructor.
     */
    IActivityLifecycle activityLifecycle;

    /**
     * The overlay added on the latest resume in polling mode; null when none is attached.
     */
    TextView customMoveButton;
    /**
     * Maps activity.toString() to the support or framework fragment delegate registered for that
     * activity. An entry exists only while the activity lives and only if a delegate was created
     * for it.
     */
    HashMap<String, Object> fragmentLifecycles = new HashMap<>();
    /**
     * Activities that already carry the floating panel, so later resumes of the same activity add
     * no second panel.
     */
    List<Activity> activityList = new ArrayList<>();
    /**
     * The panel most recently inflated, whichever activity received it.
     */
    View setLayout;

    public ActivityLifecycleDelegate(IActivityLifecycle activityLifecycle) {
        this.activityLifecycle = activityLifecycle;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // addOnWindowFocusChangeListener exists only from API 18, hence the version check.
        View contentView = activity.findViewById(android.R.id.content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            contentView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean b) {

                }
            });
        }

        //此处触发的是 App 本身的 Activity 创建回调
        activityLifecycle.register(activity);


        // Runs on every creation, so an activity re-created after a configuration change is
        // reported again.
        activityLifecycle.notifyPageChange(activity);
        // A FragmentActivity gets an androidx delegate. Any other activity gets a framework
        // delegate, but only on API 26 and above, where the framework FragmentManager offers
        // registerFragmentLifecycleCallbacks. Below API 26, plain activities get no fragment
        // tracking.
        if (activity instanceof FragmentActivity) {
            SupportFragmentLifecycleDelegate supportDelegate = new SupportFragmentLifecycleDelegate(activityLifecycle);

            fragmentLifecycles.put(activity.toString(), supportDelegate);

            //注册Fragment生命周期监听
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            // The true flag makes the delegate also receive callbacks for nested child fragments.
            manager.registerFragmentLifecycleCallbacks(supportDelegate, true);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                FragmentLifecycleDelegate delegate = new FragmentLifecycleDelegate(activityLifecycle);

                fragmentLifecycles.put(activity.toString(), delegate);

                //注册Fragment生命周期监听
                android.app.FragmentManager manager = activity.getFragmentManager();
                manager.registerFragmentLifecycleCallbacks(delegate, true);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

        // On every resume in polling mode, a fresh transparent 300x200 px overlay is put at the
        // top centre. Tapping it collects the page's views and queries the engine. Only the most
        // recent overlay stays referenced, until the pause.
        if(OldFixEngine.getInstance().isOldFixEnable() && OldFixEngine.getInstance().getPolling()){
            // The view is built on the application context, so its context is not the activity.
            // The click lambda still captures the activity until the pause removes the view.
            customMoveButton = new TextView(activity.getApplicationContext());
            FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The size is set in raw pixels, not dp, so the touch area's physical size changes
            // with screen density.
            buttonParams.width = 300;
            buttonParams.height = 200;
            buttonParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            customMoveButton.setBackgroundColor(Color.TRANSPARENT);
            customMoveButton.setGravity(Gravity.CENTER);
            customMoveButton.setLayoutParams(buttonParams);
            // Each tap rescans the page, so views added after the resume are included.
            customMoveButton.setOnClickListener(view -> {

                List<View> list = PageViewFind.checkAllViewInPage(activity);
                OldFixEngine.getInstance().queryPageWidget(list);
            });
            // The overlay is added as the last child of the decor view, so it is drawn above the
            // activity's own content at the top of the window.
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(customMoveButton);
        }

        // The check compares simple class names, so the settings screen never shows the panel that
        // opens it. Any other activity class with the same simple name is skipped as well.
        if (!activity.getClass().getSimpleName().equals(OldFixSettingActivity.class.getSimpleName())) {
            createFloatActionButtons(activity);
        }
    }

    private void createFloatActionButtons(Activity activity) {
        // This method runs on every resume; this check limits each activity to one panel.
        if (activityList.contains(activity)) {
            return;
        }

        activityList.add(activity);
        // The panel is inflated with a null parent, so its placement comes from the layout params
        // built just below, not from the XML root.
        setLayout = activity.getWindow().getLayoutInflater().inflate(R.layout.layout_set, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // Anchors the panel to the bottom right, lifted 300 px above the bottom edge.
        layoutParams.bottomMargin = 300;
        activity.addContentView(setLayout, layoutParams);
        // The tag reads "old:ignore_all:1", pairing TagEntity.ignoreAll with OldModel.NORMAL.
        setLayout.setTag("old:" + Constants.TagEntity.ignoreAll + ":"+ Constants.OldModel.NORMAL);

        ImageView imgFold = setLayout.findViewById(R.id.img_fold);
        ImageView imgUnFold = setLayout.findViewById(R.id.img_unFold);

        // The fold icon toggles the other icon between VISIBLE and GONE; INVISIBLE counts as
        // hidden, so it becomes VISIBLE.
        imgFold.setOnClickListener(view -> {
            imgUnFold.setVisibility(imgUnFold.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });
        // Opens the settings screen from the current activity.
        imgUnFold.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, OldFixSettingActivity.class));
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Removes only the overlay created on the latest resume, and lets it go.
        if (customMoveButton != null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.removeView(customMoveButton);
            customMoveButton = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //此处触发的是 App 本身的 Activity 销毁回调
        activityLifecycle.unregister(activity);
        // Drops the destroyed activity so the list holds no reference to it.
        activityList.remove(activity);
        setLayout = null; // the panel holds its activity

        // This branch mirrors the one in onActivityCreated, so each delegate is unregistered from
        // the same kind of FragmentManager it was registered with. The map entry is removed before
        // that type check.
        if (activity instanceof FragmentActivity) {
            //移除Fragment生命周期监听
            Object lifecycle = fragmentLifecycles.remove(activity.toString());
            // A missing entry is null and fails instanceof, so nothing is unregistered for it.
            if (lifecycle instanceof SupportFragmentLifecycleDelegate) {
                ((FragmentActivity) activity).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks((SupportFragmentLifecycleDelegate) lifecycle);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //移除Fragment生命周期监听
                Object lifecycle = fragmentLifecycles.remove(activity.toString());
                if (lifecycle instanceof FragmentLifecycleDelegate) {
                    activity.getFragmentManager().unregisterFragmentLifecycleCallbacks((FragmentLifecycleDelegate) lifecycle);
                }
            }
        }
    }

    /**
     * This and the remaining pre/post callbacks have empty bodies and change nothing.
     */
    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPreStarted(Activity activity) {

    }

    @Override
    public void onActivityPostStarted(Activity activity) {

    }

    @Override
    public void onActivityPreResumed(Activity activity) {

    }

    @Override
    public void onActivityPostResumed(Activity activity) {

    }

    @Override
    public void onActivityPrePaused(Activity activity) {

    }

    @Override
    public void onActivityPostPaused(Activity activity) {

    }

    @Override
    public void onActivityPreStopped(Activity activity) {

    }

    @Override
    public void onActivityPostStopped(Activity activity) {

    }

    @Override
    public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {

    }
}
