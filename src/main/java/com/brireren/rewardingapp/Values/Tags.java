/*
 * Holds one tag's label, set by the constructor, and a checked flag changed through setChecked.
 */
package com.brireren.rewardingapp.Values;

public class Tags {
    public String tagName;
    public boolean checked;

    public String getTagName() {
        return tagName;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Tags(String tagName) {
        this.tagName = tagName;
    }
}
