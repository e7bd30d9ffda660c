package com.torlanex.jlongg.main.util;

import android.app.Activity;

import com.jz.common.webview.H5Helper;
import com.jz.common.webview.H5ParamsBean;

/** Opens the app's pages for the older code. */
public class ActionStartUtils {

    /** The address in the app's web page. */
    public static void actionStartToWeb(Activity activity, String url) {
        H5ParamsBean params = new H5ParamsBean();
        params.setH5Url(url);
        H5Helper.openH5Page(activity, params);
    }
}
