/*
 * Carries one view's upload data, including file content as Base64 text. toString renders it as a
 * JSON object string with fileBase64 first.
 */
package com.zalsalio.oldfix.entity;

public class CreateViewEntity {
    private String accId;
    private String tagName;
    private String tagDisplayName;
    private String md5FileName;
    private String desContent;
    private String fileBase64;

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

    public String getFileBase64() {
        return fileBase64;
    }

    public void setFileBase64(String fileBase64) {
        this.fileBase64 = fileBase64;
    }

    @Override
    public String toString() {
        // Values are inserted without escaping. A null field other than desContent appears as the
        // text null inside quotes, while a null desContent gives an empty string.
        return "{" +
                "\"fileBase64\":\"" + fileBase64 + '\"' +
                ",\"accId\":\"" + accId + '\"' +
                ",\"tagName\":\"" + tagName + '\"' +
                ",\"tagDisplayName\":\"" + tagDisplayName + '\"' +
                ",\"md5FileName\":\"" + md5FileName + '\"' +
                ",\"desContent\":\"" + (desContent == null ? "" : desContent) + "\"" +
                '}';
    }
}
