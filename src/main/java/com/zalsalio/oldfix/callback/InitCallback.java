/*
 * Hands back a theme name together with the parsed theme entries.
 */
package com.zalsalio.oldfix.callback;

import com.zalsalio.oldfix.entity.ConfigEntity;

import java.util.List;

public interface InitCallback {
    void getConfigSuccess(String themeName, List<ConfigEntity.ThemeEntity> entities);
}
