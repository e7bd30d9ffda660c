package com.torlanex.jlongg.main.util;

import com.jz.basic.network.ApiManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/** The older API's one HTTP client; the hosts it is given move with the app's API setting as the declared hosts do. */
public class SingsHttpUtils {
    private static HttpUtils http;

    public static synchronized HttpUtils getHttp() {
        if (http == null) {
            http = new HttpUtils() {
                @Override
                public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
                    super.send(method, ApiManager.mapUrl(url), params, callBack);
                }
            };
        }
        return http;
    }
}
