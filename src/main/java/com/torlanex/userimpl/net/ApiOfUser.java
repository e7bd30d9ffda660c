/*
 * A Retrofit service the network layer builds from its annotations: one form-encoded POST that
 * sends the phone number as the "telephone" field and answers with a RespRoot<Object> on an
 * Observable. The base URL and interceptors come from the annotations, not from the caller.
 */
package com.torlanex.userimpl.net;

import com.jz.basic.network.annotation.BaseUrlDec;
import com.jz.basic.network.annotation.InterceptorDec;
import com.jz.common.net.interceptor.RespSystemErrorInterceptor;
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor;
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor;
import com.jz.scaffold.keel.bean.RespRoot;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The user part's calls on the app's older API that need no session: the find-back code. */
@BaseUrlDec("https://api.app.example/")
@InterceptorDec({
        // Same three interceptors, in the same order, as NApiOfUser, so both services get their
        // requests and answers handled alike.
        SystemParamsFillToFormInterceptor.class,
        SystemParamsFillToHeaderInterceptor.class,
        RespSystemErrorInterceptor.class,
})
public interface ApiOfUser {

    /** 找回账号：向新手机号发送验证码 */
    @FormUrlEncoded
    @POST(PathOfUser.GET_CODE_TO_FIND_ACCOUNT)
    Observable<RespRoot<Object>> getMsgCode(@Field("telephone") String telephone);
}
