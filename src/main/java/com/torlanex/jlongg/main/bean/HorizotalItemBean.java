/*
 * Holds one grid cell's display data. The name, tag and icon are fixed at construction, while the
 * value text, its colour and the red-tip text can be changed later through setters. The red-dot,
 * animated-badge and click flags have only getters, so within this class they keep their initial
 * values: false, false and true.
 */
package com.torlanex.jlongg.main.bean;

import android.graphics.drawable.Drawable;

/** One cell of the record-work page's menu grids: its name, tag (what it opens), icon and badges. */
public class HorizotalItemBean {
    private final String menu;
    private final int menuTag;
    private final Drawable menuDrawable;
    private String value;
    /**
     * valueColor starts at 0, which as an Android colour int is fully transparent, until
     * setValueColor is called.
     */
    private int valueColor;
    private String red_tips;
    private boolean show_little_red_dot;
    private boolean showActiveGifBadge;
    private boolean click = true;

    public HorizotalItemBean(String menu, int menuTag, Drawable menuDrawable) {
        this.menu = menu;
        this.menuTag = menuTag;
        this.menuDrawable = menuDrawable;
    }

    public String getMenu() {
        return menu;
    }

    public int getMenuTag() {
        return menuTag;
    }

    public Drawable getMenuDrawable() {
        return menuDrawable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getValueColor() {
        return valueColor;
    }

    public void setValueColor(int valueColor) {
        this.valueColor = valueColor;
    }

    public String getRed_tips() {
        return red_tips;
    }

    public void setRed_tips(String red_tips) {
        this.red_tips = red_tips;
    }

    public boolean isShow_little_red_dot() {
        return show_little_red_dot;
    }

    public boolean isShowActiveGifBadge() {
        return showActiveGifBadge;
    }

    public boolean isClick() {
        return click;
    }
}
