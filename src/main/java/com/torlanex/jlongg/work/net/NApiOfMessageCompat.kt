/*
 * A Retrofit interface whose one GET call returns an RxJava Observable of the app's response
 * wrapper around ProChatList. Requests carry the system params in headers, and responses pass
 * through the system-error interceptor.
 */
package com.torlanex.jlongg.work.net

import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.jlongg.main.bean.GroupDiscussionInfo
import io.reactivex.Observable
import retrofit2.http.GET

/** The old chat's calls on the app's older API. */
@BaseUrlDec("https://api.app.example/")
@InterceptorDec(SystemParamsFillToHeaderInterceptor::class, RespSystemErrorInterceptor::class)
interface NApiOfMessageCompat {
    /** The user's project groups (项目群组). */
    @GET("chat/pro-chat-list")
    fun getProChatList(): Observable<RespRoot<ProChatList>>

    /**
     * Only wraps the list; a response without a list leaves it null.
     */
    class ProChatList {
        var list: List<GroupDiscussionInfo>? = null
    }
}
