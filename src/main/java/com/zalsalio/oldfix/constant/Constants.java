/*
 * Shared keys and integer levels. It holds two extra-data keys, a host string, the OldModel levels
 * 1 to 3, and the TagEntity markers. Per their comments, three of those markers exclude a view
 * subtree from color changes, scale changes, or both.
 */
package com.zalsalio.oldfix.constant;

public class Constants {

    public static final String DUBUG_URL = "p.demo.example";

    public static final String EXT_DATA_URL = "ext_data_url";

    public static final String EXT_OLD_MODEL = "ext_old_model";


    /**
     * Three levels numbered 1, 2 and 3, with NORMAL as the lowest.
     */
    public static class OldModel{
        //无
        public static final int NORMAL = 1;
        //基本
        public static final int OLD_NORMAL = 2;
        //高级
        public static final int OLD_ADVANCE = 3;
    }



    public static class TagEntity{

        /**
         *  1 不对该视图下所有视图进行颜色、缩放修改处理。
         */
        public static final String ignoreAll = "ignore_all";

        /**
         *  2 不对该视图下所有视图进行颜色修改处理。
         */
        public static final String ignoreColor = "ignore_color";

        /**
         *  3 不对该视图下所有视图进行缩放修改处理。
         */
        public static final String ignoreScale = "ignore_scale";

        public static final String ariaAtomic = "aria_atomic";

    }
}
