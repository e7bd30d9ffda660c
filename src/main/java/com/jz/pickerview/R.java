package com.jz.pickerview;

@SuppressWarnings("ALL")
public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int wheelview_dividerColor = 0x7f04095c;
    public static final int wheelview_dividerWidth = 0x7f04095d;
    public static final int wheelview_divider_visible = 0x7f04095e;
    public static final int wheelview_gravity = 0x7f04095f;
    public static final int wheelview_lineSpacingMultiplier = 0x7f040960;
    public static final int wheelview_textColorCenter = 0x7f040961;
    public static final int wheelview_textColorOut = 0x7f040962;
    public static final int wheelview_textSize = 0x7f040963;
  }

  public static final class color {
    private color() {}

    public static final int pickerview_bgColor_default = 0x7f0604ea;
    public static final int pickerview_bgColor_overlay = 0x7f0604eb;
    public static final int pickerview_bg_topbar = 0x7f0604ec;
    public static final int pickerview_timebtn_nor = 0x7f0604ed;
    public static final int pickerview_timebtn_pre = 0x7f0604ee;
    public static final int pickerview_topbar_title = 0x7f0604ef;
    public static final int pickerview_wheelview_textcolor_center = 0x7f0604f0;
    public static final int pickerview_wheelview_textcolor_divider = 0x7f0604f1;
    public static final int pickerview_wheelview_textcolor_out = 0x7f0604f2;
  }

  public static final class dimen {
    private dimen() {}

    public static final int pickerview_textsize = 0x7f0703f4;
    public static final int pickerview_topbar_btn_textsize = 0x7f0703f5;
    public static final int pickerview_topbar_height = 0x7f0703f6;
    public static final int pickerview_topbar_padding = 0x7f0703f7;
    public static final int pickerview_topbar_title_textsize = 0x7f0703f8;
  }

  public static final class id {
    private id() {}

    public static final int center = 0x7f0a02e5;
    public static final int left = 0x7f0a0bcb;
    public static final int right = 0x7f0a1252;
    public static final int wheel_day = 0x7f0a1f7c;
    public static final int wheel_hour = 0x7f0a1f7f;
    public static final int wheel_min = 0x7f0a1f80;
    public static final int wheel_month = 0x7f0a1f81;
    public static final int wheel_second = 0x7f0a1f83;
    public static final int wheel_year = 0x7f0a1f88;
  }

  public static final class layout {
    private layout() {}

    public static final int view_datepicker = 0x7f0d089b;
    public static final int view_timepicker = 0x7f0d08a0;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f1301ce;
    public static final int pickerview_cancel = 0x7f13061a;
    public static final int pickerview_day = 0x7f13061b;
    public static final int pickerview_hours = 0x7f13061c;
    public static final int pickerview_minutes = 0x7f13061d;
    public static final int pickerview_month = 0x7f13061e;
    public static final int pickerview_seconds = 0x7f13061f;
    public static final int pickerview_submit = 0x7f130620;
    public static final int pickerview_year = 0x7f130621;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] pickerview = {
      0x7f040542, 0x7f040543, 0x7f040544, 0x7f040545,
      0x7f040546, 0x7f040547, 0x7f04095c, 0x7f04095d,
      0x7f04095e, 0x7f04095f, 0x7f040960, 0x7f040961,
      0x7f040962, 0x7f040963
    };
    public static final int pickerview_pickerview_dividerColor = 0;
    public static final int pickerview_pickerview_gravity = 1;
    public static final int pickerview_pickerview_lineSpacingMultiplier = 2;
    public static final int pickerview_pickerview_textColorCenter = 3;
    public static final int pickerview_pickerview_textColorOut = 4;
    public static final int pickerview_pickerview_textSize = 5;
    public static final int pickerview_wheelview_dividerColor = 6;
    public static final int pickerview_wheelview_dividerWidth = 7;
    public static final int pickerview_wheelview_divider_visible = 8;
    public static final int pickerview_wheelview_gravity = 9;
    public static final int pickerview_wheelview_lineSpacingMultiplier = 10;
    public static final int pickerview_wheelview_textColorCenter = 11;
    public static final int pickerview_wheelview_textColorOut = 12;
    public static final int pickerview_wheelview_textSize = 13;
  }
}
