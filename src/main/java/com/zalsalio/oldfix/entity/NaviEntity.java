/*
 * Wraps Tab, a navigation tab model holding a title, a selection flag and the list of
 * WebSitEntity.WebDetail entries shown under it.
 */
package com.zalsalio.oldfix.entity;

import java.util.List;

public class NaviEntity {
    public static final class Tab {

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        /**
         * Defaults to false. Nothing here keeps only one tab selected.
         */
        private boolean isSelect;

        public void setTitle(String title) {
            this.title = title;
        }

        public List<WebSitEntity.WebDetail> getContentList() {
            return contentList;
        }

        public void setContentList(List<WebSitEntity.WebDetail> contentList) {
            this.contentList = contentList;
        }

        /**
         * 获取标题栏名称
         *
         * @return 标题栏的名称
         */
        public String getTitle() {
            return title;
        }

        /**
         * 构造方法，用以设置标题栏名称
         *
         * @param title 标题栏标题
         */
        public Tab(String title) {
            this.title = title;
        }

        /**
         * 标题栏名称
         */
        private String title;

        /**
         * Null until setContentList is called, because the constructor sets only the title.
         */
        private List<WebSitEntity.WebDetail> contentList;
    }
}
