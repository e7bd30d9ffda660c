package com.torlanex.userimpl.net;

import com.jz.basic.network.annotation.BaseUrlDec;
import com.jz.basic.network.annotation.InterceptorDec;
import com.jz.common.net.interceptor.RespSystemErrorInterceptor;
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor;
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor;
import com.jz.scaffold.keel.bean.RespRoot;
import com.torlanex.userimpl.bean.UserSetConfig;
import com.torlanex.userimpl.bean.UserWechatBean;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The user part's calls on the app's older API (paths without the service/ prefix): the user's
 * settings of its profile and the WeChat service account binding.
 */
@BaseUrlDec("https://api.app.example/")
@InterceptorDec({
        SystemParamsFillToFormInterceptor.class,
        SystemParamsFillToHeaderInterceptor.class,
        RespSystemErrorInterceptor.class,
})
public interface NApiOfUser {

    /** 获取用户信息配置 (type 1: the profile's visibility). */
    @POST(PathOfUser.GET_USER_INFO_CONFIG)
    Observable<RespRoot<UserSetConfig>> getUserInfoConfig(@Body RequestBody body);

    /** 编辑用户信息配置 */
    @POST(PathOfUser.UPDATE_USER_INFO_CONFIG)
    Observable<RespRoot<Object>> updateUserInfoConfig(@Body RequestBody body);

    /** 微信服务号绑定状态 */
    @POST(PathOfUser.GET_WX_STATUS)
    Observable<RespRoot<UserWechatBean>> getOpenWechatStatus();

    /** 解绑微信 */
    @POST(PathOfUser.GET_WX_UNBIND)
    Observable<RespRoot<Object>> unBindWx(@Body Map<String, Object> params);
}
