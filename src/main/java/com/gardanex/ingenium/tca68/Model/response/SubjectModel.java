package com.gardanex.ingenium.tca68.Model.response;

/**
 * A subject tag of the test, and whether it is the one selected.
 */
public class SubjectModel {

    private String tagName;
    private boolean selected;

    public SubjectModel(String tagName, boolean selected) {
        this.tagName = tagName;
        this.selected = selected;
    }

    public String getTagName() {
        return tagName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
