/*
 * Builds a fresh xUtils RequestParams for each older-API call, copying every global static header
 * onto it and then adding the session token, read through the registered token service, as a
 * "token" header.
 */
package com.torlanex.jlongg.main.util;

import android.content.Context;

import com.daltato.net.NetConfig;
import com.jz.common.interfaci.token.ITokenManager;
import com.jz.scaffold.keel.service.ServiceHelper;
import com.lidroid.xutils.http.RequestParams;

import java.util.Map;

/** The older API's request parameters: every one carries the app's static headers and the session token. */
public class RequestParamsToken {

    public static RequestParams getExpandRequestParams(Context context) {
        RequestParams params = new RequestParams();
        Map<String, String> headers = NetConfig.INSTANCE.getGlobalStaticHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                params.addHeader(e.getKey(), e.getValue());
            }
        }
        ITokenManager tokenManager = ServiceHelper.Companion.getServiceProvider(ITokenManager.class);
        String token = tokenManager == null ? null : tokenManager.readToken(context);
        // A missing token service or an empty token sends the request without the token header
        // rather than failing.
        if (token != null && !token.isEmpty()) {
            params.addHeader("token", token);
        }
        return params;
    }
}
