/*
 * Wraps two network calls, login and WeChat binding. Each passes the caller's parameter map
 * unchanged to an annotated API service and returns the response stream, set to subscribe on the
 * IO scheduler.
 */
package com.torlanex.userimpl.repo

import com.torlanex.userimpl.net.MApiOfAuthEncrypt
import com.torlanex.userimpl.net.MApiOfUser
import com.torlanex.userimpl.ui.login.v2.LoginResultBean
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class LoginRepository {

    /**
     * Login goes through MApiOfAuthEncrypt rather than MApiOfUser.
     */
    fun performLogin(params: Map<String, Any>): Observable<RespRoot<LoginResultBean>> {
        return ApiManager.getAnnotationApiService(MApiOfAuthEncrypt::class.java).login(params)
            .subscribeOn(Schedulers.io())
    }

    fun bindWechat(params: Map<String, Any>): Observable<RespRoot<Any>> {
        return ApiManager.getAnnotationApiService(MApiOfUser::class.java).bindWechat(params)
            .subscribeOn(Schedulers.io())
    }

}
