/*
 * Renders NaviEntity.Tab titles as a single-choice tab strip. A selected tab gets the tab
 * background drawable and yellow text, and the others a plain colour background and black text. A
 * click moves the select flag to the clicked tab, redraws all rows and passes only the index to
 * the TitleTabListener.
 */
package com.zalsalio.oldfix.layout.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.entity.NaviEntity;

import java.util.List;

public class TabTitleAdapter extends BaseAdapter {

    private TitleTabListener titleTabListener;
    /**
     * The list is shared with the caller, so the select flags changed on click are seen by anyone
     * else holding these tabs.
     */
    List<NaviEntity.Tab> data;

    public TabTitleAdapter(List<NaviEntity.Tab> data) {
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
            convertView = View.inflate(parent.getContext(), R.layout.item_tab_title, null);
        }

        TextView title = convertView.findViewById(R.id.title);
        title.setText(item.getTitle());
        if (item.isSelect()) {
            title.setBackgroundResource(R.drawable.shape_tab_bg);
            title.setTextColor(parent.getResources().getColor(R.color.text_yellow));
        } else {
            // A colour resource works as a background too, and it replaces the tab drawable a
            // reused row may still carry from showing a selected tab.
            title.setBackgroundResource(R.color.bg_normal);
            title.setTextColor(parent.getResources().getColor(R.color.app_black));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag first is what leaves exactly one tab selected after the
                // click.
                for (NaviEntity.Tab tab : data) {
                    tab.setSelect(false);
                }
                item.setSelect(true);
                notifyDataSetChanged();
                if (titleTabListener != null) {
                    titleTabListener.tabSelected(position);
                }
            }
        });
        return convertView;
    }

    public void setTitleTabListener(TitleTabListener listener) {
        titleTabListener = listener;
    }

    public interface TitleTabListener {
        /**
         * Only the index is reported; there is no title callback here.
         */
        void tabSelected(int index);
    }

}
