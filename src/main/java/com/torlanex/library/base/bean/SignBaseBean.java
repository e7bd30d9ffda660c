package com.torlanex.library.base.bean;

import java.io.Serializable;

/** A labour group of a project as the sign-in pages hand it on: its ids, name and the site's sign-in range. */
public class SignBaseBean implements Serializable {
    private String group_id;
    private String group_name;
    private String pro_id;
    private CoordinateInfo coordinate_info;
    private boolean selected;

    /** The site's centre ("lng,lat") and the radius in metres within which a sign-in counts. */
    public static class CoordinateInfo implements Serializable {
        private String coordinate;
        private int pro_scope;

        public String getCoordinate() { return coordinate; }
        public int getPro_scope() { return pro_scope; }
    }

    public String getGroup_id() { return group_id; }
    public void setGroup_id(String group_id) { this.group_id = group_id; }
    public String getGroup_name() { return group_name; }
    public void setGroup_name(String group_name) { this.group_name = group_name; }
    public String getPro_id() { return pro_id; }
    public void setPro_id(String pro_id) { this.pro_id = pro_id; }
    public CoordinateInfo getCoordinate_info() { return coordinate_info; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
