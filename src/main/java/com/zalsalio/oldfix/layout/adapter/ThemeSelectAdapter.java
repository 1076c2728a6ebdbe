/*
 * Shows themes as radio buttons in a RecyclerView and turns a check into an OldFixEngine theme
 * change. onBindViewHolder labels each button and sets its checked state from the entity's select
 * flag. It allows clicks only while the engine reports old-fix mode as enabled. A check clears
 * every flag, sets the engine's default theme and refreshes the engine config. On a later turn of
 * the view's message queue it makes sure some theme is still selected and then redraws all rows.
 */
package com.zalsalio.oldfix.layout.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsalio.oldfix.R;
import com.zalsalio.oldfix.engine.OldFixEngine;
import com.zalsalio.oldfix.entity.ConfigEntity;

import java.util.ArrayList;
import java.util.List;

public class ThemeSelectAdapter extends RecyclerView.Adapter<ThemeSelectAdapter.ViewHolder> {

    /**
     * The empty list is replaced by the constructor's argument, which is kept by reference, so
     * flags set here are written into the caller's entities.
     */
    private List<ConfigEntity.ThemeEntity> themeEntities = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;

    public ThemeSelectAdapter(Context mContext, List<ConfigEntity.ThemeEntity> themeEntities) {
        this.mContext = mContext;
        this.themeEntities = themeEntities;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public ThemeSelectAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_theme_select, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeSelectAdapter.ViewHolder holder, int position) {
        final ConfigEntity.ThemeEntity themeEntity = themeEntities.get(position);
        // Falls back to the name when the display name is null or empty.
        holder.themeSelect.setText(TextUtils.isEmpty(themeEntities.get(position).getDisplayName()) ? themeEntities.get(position).getName(): themeEntities.get(position).getDisplayName());
        // A recycled holder still carries the listener of the row it showed before: drop it, so
        // that the state applied here does not reach that row's theme.
        holder.themeSelect.setOnCheckedChangeListener(null);
        holder.themeSelect.setChecked(themeEntities.get(position).isSelect());
        // With old-fix mode off the button ignores taps, but its checked state still follows the
        // flag.
        if (OldFixEngine.getInstance().isOldFixEnable()) {
            holder.themeSelect.setClickable(true);
        } else {
            holder.themeSelect.setClickable(false);
        }
        // The listener is set after setChecked, so the state applied during binding goes through
        // no listener.
        holder.themeSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a check changes the engine; an uncheck merely clears this entity's flag
                // below.
                if (isChecked){
                    for(ConfigEntity.ThemeEntity entity : themeEntities){
                        entity.setSelect(false);
                    }
                    OldFixEngine.getInstance().setDefaultTheme(themeEntity.getName());
                    // The engine's own current config is passed back to refreshConfig after the
                    // default theme has changed.
                    OldFixEngine.getInstance().refreshConfig(OldFixEngine.getInstance().getConfig());
                }
                themeEntity.setSelect(isChecked);
                // Deferred with post, so the selection check and the full rebind run after this
                // check-change callback has returned, not while the button is still dispatching
                // it.
                holder.themeSelect.post(()->{
                    // keep at least one theme selected
                    boolean isAllUnSelect = true;
                    for(ConfigEntity.ThemeEntity entity : themeEntities){
                        if(entity.isSelect()){
                            isAllUnSelect = false;
                            break;
                        }
                    }
                    if (isAllUnSelect) {
                        Toast.makeText(mContext, "至少选择一个主题", Toast.LENGTH_LONG).show();
                        // For example, if the only selected theme is unchecked, its flag goes
                        // false and no flag is left true, so it is set back and the redraw shows
                        // it checked again.
                        themeEntity.setSelect(true);
                    }
                    // Rebinding every row unchecks the other buttons, since each sits in its own
                    // row and no group links them.
                    notifyDataSetChanged();
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return themeEntities.size();
    }


    /**
     * Looks up the radio button once per inflated row, so binds reuse it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RadioButton themeSelect;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            themeSelect = itemView.findViewById(R.id.themeSelect);
        }
    }

}
