/*
 * Lays out NaviEntity.Tab items as rounded buttons, one of which a click marks as selected. Each
 * bind builds a fresh GradientDrawable, filled for the selected tab and outlined for the rest. A
 * click clears every tab's flag and sets the clicked one. It then redraws the list and reports the
 * position and the tab's title to the TitleTabListener.
 */
package com.zalsalio.oldfix.layout.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.entity.NaviEntity;
import com.zalsalio.oldfix.manager.HookSetOnClickListenerHelper;

import java.util.List;

public class ModelAdapter extends BaseAdapter {

    private TitleTabListener titleTabListener;
    List<NaviEntity.Tab> data;

    public ModelAdapter(List<NaviEntity.Tab> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NaviEntity.Tab item = data.get(position);
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_model, null);
        }

        TextView content = convertView.findViewById(R.id.content);
        content.setText(item.getTitle());
        // A new drawable per bind keeps rows from sharing one mutable background. The radius is
        // HookSetOnClickListenerHelper.dip2px applied to 8.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(HookSetOnClickListenerHelper.dip2px(parent.getContext(), 8));

        if (item.isSelect()) {
            gradientDrawable.setColor(parent.getResources().getColor(R.color.old_tab_select));
            content.setBackgroundDrawable(gradientDrawable);
            content.setTextColor(parent.getResources().getColor(R.color.app_white));
        } else {
            // Unselected tabs get a 3-pixel outline in the selected colour over a white fill.
            gradientDrawable.setStroke(3, parent.getResources().getColor(R.color.old_tab_select));
            gradientDrawable.setColor(parent.getResources().getColor(R.color.app_white));
            content.setBackgroundDrawable(gradientDrawable);
            content.setTextColor(parent.getResources().getColor(R.color.app_black));
        }


        // Rebinding replaces the listener, so a recycled row acts on the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (NaviEntity.Tab tab : data) {
                    tab.setSelect(false);
                }
                item.setSelect(true);
                notifyDataSetChanged();
                if (titleTabListener != null) {
                    titleTabListener.tabSelected(position);
                    // Unlike ContentAdapter, the second argument here is the title itself.
                    titleTabListener.contentSelected(position, item.getTitle());

                }
            }
        });
        return convertView;
    }

    public void setContentTabListener(TitleTabListener listener) {
        titleTabListener = listener;
    }

    public interface TitleTabListener {
        void tabSelected(int index);
        /**
         * This is a default no-op, so a listener only has to implement tabSelected.
         */
        default void contentSelected(int index, String title){

        }
    }

}
