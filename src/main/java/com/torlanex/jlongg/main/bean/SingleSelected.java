package com.torlanex.jlongg.main.bean;

/** One option of a single-choice list: its text, whether it is chosen, whether it is the last row, and its value. */
public class SingleSelected {
    private final String name;
    private boolean selected;
    private final boolean last;
    private final String value;

    public SingleSelected(String name, boolean selected, boolean last, String value) {
        this.name = name;
        this.selected = selected;
        this.last = last;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLast() {
        return last;
    }

    public String getValue() {
        return value;
    }
}
