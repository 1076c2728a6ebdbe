/*
 * Plain holder for one named group of sites and its list of WebDetail entries, filled through
 * setters.
 */
package com.zalsalio.oldfix.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of sites from the server's site list; each WebDetail is a site whose code is its URL.
 */
public class WebSitEntity {
    private String displayName;
    /**
     * Starts as an empty list, so getSiteLists returns non-null unless setSiteLists(null) is
     * called.
     */
    private List<WebDetail> siteLists = new ArrayList<>();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<WebDetail> getSiteLists() {
        return siteLists;
    }

    public void setSiteLists(List<WebDetail> siteLists) {
        this.siteLists = siteLists;
    }

    /**
     * One site with its code and displayName; active and select are independent flags that default
     * to false.
     */
    public static class WebDetail {
        private String code;
        private String displayName;
        private boolean active;
        private boolean select;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
