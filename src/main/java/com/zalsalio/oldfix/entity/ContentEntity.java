/*
 * Plain holder for one view's content record: version, id, tag names, an md5 file name,
 * description text, and region, focus and existing-id flags, each with a getter and a setter. The
 * constructor sets every field except existAccId, which stays false until setExistAccId is called.
 * toString likewise prints every field except existAccId.
 */
package com.zalsalio.oldfix.entity;

public class ContentEntity {

    public boolean isExistAccId() {
        return existAccId;
    }

    public void setExistAccId(boolean existAccId) {
        this.existAccId = existAccId;
    }

    private boolean existAccId;
    private String ver;
    private String accId;
    private String tagName;
    private String tagDisplayName;
    private String md5FileName;
    private String desContent;
    private boolean isRegion;

    public boolean isRegion() {
        return isRegion;
    }

    public void setRegion(boolean region) {
        isRegion = region;
    }

    public boolean isFocusEnable() {
        return focusEnable;
    }

    public void setFocusEnable(boolean focusEnable) {
        this.focusEnable = focusEnable;
    }

    private boolean focusEnable;

    /**
     * Argument order matters because six of the eight are Strings. Swapping tagName and
     * tagDisplayName, for example, still compiles.
     */
    public ContentEntity(String ver, String accId, String tagName, String tagDisplayName, String md5FileName, String desContent, boolean isRegion, boolean focusEnable) {
        this.ver = ver;
        this.accId = accId;
        this.tagName = tagName;
        this.tagDisplayName = tagDisplayName;
        this.md5FileName = md5FileName;
        this.desContent = desContent;
        this.isRegion = isRegion;
        this.focusEnable = focusEnable;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagDisplayName() {
        return tagDisplayName;
    }

    public void setTagDisplayName(String tagDisplayName) {
        this.tagDisplayName = tagDisplayName;
    }

    public String getMd5FileName() {
        return md5FileName;
    }

    public void setMd5FileName(String md5FileName) {
        this.md5FileName = md5FileName;
    }

    public String getDesContent() {
        return desContent;
    }

    public void setDesContent(String desContent) {
        this.desContent = desContent;
    }

    @Override
    public String toString() {
        // Text for logging only. Booleans are quoted like strings and values are not escaped, so
        // the result is not JSON.
        return "ContentEntity{" +
                "ver='" + ver + '\'' +
                ", accId='" + accId + '\'' +
                ", tagName='" + tagName + '\'' +
                ", tagDisplayName='" + tagDisplayName + '\'' +
                ", md5FileName='" + md5FileName + '\'' +
                ", desContent='" + desContent + '\'' +
                ", isRegion='" + isRegion + '\'' +
                ", focusEnable='" + focusEnable + '\'' +
                '}';
    }
}
