/*
 * Lists ConfigEntity.ThemeEntity items as coloured swatches, with a check mark on the selected
 * ones. The theme named "default" is drawn as a white, outlined swatch with a fixed label, and
 * every other theme is filled with its own background colour. A click redraws the list and hands
 * the theme's name to the ThemeListener. The adapter changes no select flag itself, so the check
 * marks move only when those flags are changed elsewhere.
 */
package com.zalsalio.oldfix.layout.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.entity.ConfigEntity;

import java.util.List;

public class ThemeAdapter extends BaseAdapter {

    private ThemeListener themeListener;
    List<ConfigEntity.ThemeEntity> data;

    public ThemeAdapter(List<ConfigEntity.ThemeEntity> data) {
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
        final ConfigEntity.ThemeEntity item = data.get(position);
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_theme, null);
        }

        TextView title = convertView.findViewById(R.id.title);
        ImageView check = convertView.findViewById(R.id.ic_check);
        title.setText(item.getDisplayName());
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The corner radius is 20 pixels, taken as is and not converted from dp as in
        // ModelAdapter.
        gradientDrawable.setCornerRadius(20.f);
        // The match is on the name, so for this one entry the display name set just above is
        // overwritten.
        if ("default".equals(item.getName())) {
            gradientDrawable.setStroke(2, parent.getResources().getColor(R.color.old_tab_select));
            gradientDrawable.setColor(parent.getResources().getColor(R.color.app_white));
            title.setText("默认");
            title.setTextColor(parent.getResources().getColor(R.color.old_tab_select));
        } else {
            title.setTextColor(parent.getResources().getColor(R.color.app_white));
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", for example
            // "#3366CC", and throws IllegalArgumentException for an unknown colour string.
            gradientDrawable.setColor(Color.parseColor(item.getBackgroundColor()));
        }
        if (item.isSelect()) {
            check.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so unselected rows give up the icon's space.
            check.setVisibility(View.GONE);
        }
        title.setBackgroundDrawable(gradientDrawable);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDataSetChanged();
                if (themeListener != null) {
                    themeListener.themeSelected(item.getName());
                }
            }
        });
        return convertView;
    }

    public void setThemeListener(ThemeListener listener) {
        themeListener = listener;
    }

    public interface ThemeListener {
        void themeSelected(String name);
    }

}
