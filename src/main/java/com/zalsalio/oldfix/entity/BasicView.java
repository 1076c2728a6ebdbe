/*
 * Lists basic widget kinds, each with a tag name and a Chinese display label. Tag names are not in
 * one case, for example textview beside EditText, so an exact comparison must use the stored
 * spelling. The setters change the enum constant itself, for the whole process.
 */
package com.zalsalio.oldfix.entity;

public enum BasicView {
    TextView("textview", "文本框"),
    ImageView("imageview", "图片"),
    EditText("EditText", "文本输入框"),
    ImageButton("ImageButton", "图片按钮"),
    CheckBox("checkbox", "多选框"),
    RadioButton("radiobutton", "单选按钮"),
    SeekBar("SeekBar", "拖动条"),
    ProgressBar("progressbar", "进度条")
    ;
    private String tagName;
    private String tagDisplayName;
    private BasicView(String tagName, String tagDisplayName) {
        this.tagName = tagName;
        this.tagDisplayName = tagDisplayName;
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
}
