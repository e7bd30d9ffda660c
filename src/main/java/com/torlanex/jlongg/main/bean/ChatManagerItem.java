package com.torlanex.jlongg.main.bean;

/** One row of a settings-style list: its title, an arrow, a divider under it, and what it does. */
public class ChatManagerItem {
    private final String menu;
    private final boolean showArrow;
    private final boolean showLine;
    private final int businessType;

    public ChatManagerItem(String menu, boolean showArrow, boolean showLine, int businessType) {
        this.menu = menu;
        this.showArrow = showArrow;
        this.showLine = showLine;
        this.businessType = businessType;
    }

    public String getMenu() {
        return menu;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public int getBusinessType() {
        return businessType;
    }
}
