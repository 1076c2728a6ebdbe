package com.zalsalio.oldfix.engine;

import com.zalsalio.oldfix.entity.ConfigEntity;

/**
 *
 *         内部元素无障碍接口
 */

public interface IViewOldFix {

    /**
     * 换肤方法
     * @param isSkinEnable 是否换肤view w文本框的时候控制
     * @param themeAttr theme属性
     * @param scale 字体大小
     */
    void fitUI(boolean isSkinEnable, ConfigEntity.ThemeEntity themeAttr, float scale);
}
