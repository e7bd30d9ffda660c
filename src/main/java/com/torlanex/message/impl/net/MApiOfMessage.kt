package com.torlanex.message.impl.net

import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.messageimpl.bean.dto.JgjGroupInfoDto
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The message module's API (appmain: written from the repositories and view models that call it).
 * Request bodies are JSON.
 */
@BaseUrlDec("https://mapi.service.example/")
interface MApiOfMessage {

    /**
     * The user's conversations, one page (pg, pagesize), newest first; group_ids limits it to those
     * groups.
     */
    @POST("service/chat/list")
    fun getChatList(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<MutableList<JgjGroupInfoDto>>>

    /** Opens the single chat with user uid (role, optional is_pay, pid, scene); is_new tells whether it is new. */
    @POST("service/chat/single")
    fun createSingleChat(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<JgjGroupInfoDto>>
}
