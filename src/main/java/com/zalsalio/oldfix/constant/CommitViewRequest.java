/*
 * Extends the configuration request body with the list of captured views.
 */
package com.zalsalio.oldfix.constant;

import com.zalsalio.oldfix.entity.AppConfigRequestEntity;
import com.zalsalio.oldfix.entity.CreateViewEntity;

import java.util.List;

/**
 * Body of the signed request that posts a page's captured views; toString() is its JSON, the
 * items written by CreateViewEntity.toString().
 */
public class CommitViewRequest extends AppConfigRequestEntity {
    private List<CreateViewEntity> items;

    public void setItems(List<CreateViewEntity> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        String head = super.toString();
        // Replaces the parent's closing brace, so {"appId":"a","timestamp":1} becomes
        // {"appId":"a","timestamp":1,"items":[...]}. List.toString joins the items with ", ", and
        // a null list gives "items":null.
        return head.substring(0, head.length() - 1) + ",\"items\":" + items + "}";
    }
}
