/*
 * Passes a request built with one HTTP library's parameters to the app's older client. It copies
 * the headers, query pairs and body pairs into the other library's parameter object and sends them
 * to the same URI. The outcome goes to a generic callback: the payload as T on success, or only
 * the message on failure.
 */
package com.torlanex.lib.network.request;

import android.content.Context;

import com.torlanex.jlongg.main.util.request.CommonHttpRequest;
import com.torlanex.lib.network.listener.CommonRequestCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import org.xutils.common.util.KeyValue;

/**
 * The old network library's POST: hands the request on to the app's older API client
 * ({@link CommonHttpRequest}), the payload read as the type, or a list of it when isList.
 */
public class CommonsHttpRequest {

    @SuppressWarnings("unchecked")
    public static <T> void commonRequest(Context context, Class<?> type, boolean isList, org.xutils.http.RequestParams params,
                                         boolean showLoading, final CommonRequestCallBack<T> callBack) {
        // Only each pair's key and text value cross over, and each pair keeps its kind: header,
        // query or body.
        RequestParams sent = new RequestParams();
        for (org.xutils.http.BaseParams.Header header : params.getHeaders()) {
            sent.addHeader(header.key, header.getValueStrOrEmpty());
        }
        for (KeyValue kv : params.getQueryStringParams()) {
            sent.addQueryStringParameter(kv.key, kv.getValueStrOrEmpty());
        }
        for (KeyValue kv : params.getBodyParams()) {
            sent.addBodyParameter(kv.key, kv.getValueStrOrEmpty());
        }
        CommonHttpRequest.commonRequest(context, params.getUri(), type, isList ? CommonHttpRequest.LIST : CommonHttpRequest.OBJECT,
                sent, showLoading, new CommonHttpRequest.CommonRequestCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        // The cast is unchecked because of erasure. T must match the type (or its
                        // list form) passed above, or a ClassCastException appears where the
                        // caller uses the value, not here.
                        callBack.onSuccess((T) object);
                    }

                    @Override
                    public void onFailure(HttpException error, String errormsg) {
                        // The HttpException is dropped; the caller gets only the message.
                        callBack.onFailure(errormsg);
                    }
                });
    }
}
