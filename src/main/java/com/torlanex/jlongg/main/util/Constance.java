package com.torlanex.jlongg.main.util;

import com.torlanex.jlongg.R;

/** The old app's shared constants, as its pages still name them. */
public class Constance {
    /** Status and navigation bar colours (colour resources) of the white and the light grey pages. */
    public static final int STATUS_BAR_BG_COLOR_CUSTOM_white = R.color.scaffold_color_ffffff;
    public static final int STATUS_BAR_BG_COLOR_CUSTOM_fafafa = R.color.appmain_color_fafafa;

    /** Keys of values kept in the "jlongg" store (their names are the keys). */
    public enum enum_parameter {
        ROLETYPE, TOKEN
    }
}
