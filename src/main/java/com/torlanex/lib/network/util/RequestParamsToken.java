package com.torlanex.lib.network.util;

import android.content.Context;

import org.xutils.http.RequestParams;

/** The old network library's parameters for an address: the headers of the app's older API (static headers and session token). */
public class RequestParamsToken {

    public static RequestParams getExpandRequestParams(Context context, String url) {
        RequestParams params = new RequestParams(url);
        for (String[] header : com.torlanex.jlongg.main.util.RequestParamsToken.getExpandRequestParams(context).getHeaders()) {
            params.addHeader(header[0], header[1]);
        }
        return params;
    }
}
