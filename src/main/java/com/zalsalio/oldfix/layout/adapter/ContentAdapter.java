/*
 * Shows a list of WebSitEntity.WebDetail rows as tabs and lets a click mark a single one as
 * selected. getView draws each row from the item's select flag. A row click clears the flag on
 * every item and sets it on the clicked one. It then asks the list to redraw and tells the
 * registered TitleTabListener the position and the item's code.
 */
package com.zalsalio.oldfix.layout.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.entity.WebSitEntity;

import java.util.List;

public class ContentAdapter extends BaseAdapter {

    private TitleTabListener titleTabListener;
    /**
     * Held by reference and not copied, so the click handler writes select flags straight into the
     * caller's items.
     */
    List<WebSitEntity.WebDetail> data;

    public ContentAdapter(List<WebSitEntity.WebDetail> data) {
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
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WebSitEntity.WebDetail item = data.get(position);
        if (convertView == null) {
            // A row is inflated only when no recycled row is offered; a reused row is rebound by
            // the steps below.
            convertView = View.inflate(parent.getContext(), R.layout.item_tab_content, null);
        }

        TextView content = convertView.findViewById(R.id.content);
        content.setText(item.getDisplayName());
        if (item.isSelect()) {
            content.setBackgroundResource(R.drawable.shape_tab_bg);
            content.setTextColor(parent.getResources().getColor(R.color.app_white));
        } else {
            content.setBackgroundResource(R.drawable.shape_content_bg);
            content.setTextColor(parent.getResources().getColor(R.color.app_black));
        }

        // A new listener is set on every bind because a recycled row would otherwise still point
        // at the item it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 选中具体设置的字段
                for (WebSitEntity.WebDetail webDetail : data) {
                    webDetail.setSelect(false);
                }
                item.setSelect(true);
                notifyDataSetChanged();
                if (titleTabListener != null) {
                    titleTabListener.tabSelected(position);
                    // The second argument is the item's code, not its display name.
                    titleTabListener.contentSelected(position, item.getCode());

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

        default void contentSelected(int index, String title) {
        }
    }

}
