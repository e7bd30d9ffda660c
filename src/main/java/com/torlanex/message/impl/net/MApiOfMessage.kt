package com.torlanex.message.impl.net

import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.messageimpl.bean.dto.JgjGroupInfoDto
import com.torlanex.messageimpl.bean.dto.JgjMessageConfigsDto
import com.torlanex.messageimpl.bean.dto.MyRecruitListDto
import com.torlanex.messageimpl.bean.dto.MessageTermsConfigDto
import com.jz.common.bean.UserSelfTodoBean
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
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

    /** The chat configuration: common phrases, per-message-type rules, business settings. */
    @POST("service/chat/configs")
    fun getChatConfigs(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<JgjMessageConfigsDto>>

    /** The user's own recruitments, one page (pg, pagesize, status, job_type). */
    @GET("service/jobs/v2/self-list")
    fun getMyRecruit(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<MyRecruitListDto>>

    /** The user's to-do messages for a role. */
    @GET("service/user/self/todo/message")
    fun getUserSelfTodoMessage(@Query("role") identity: String): Observable<RespRoot<UserSelfTodoBean>>

    /** The user's greetings and common phrases (action, term_type, id, content): see HttpMessageRepository. */
    @POST("service/chat/terms")
    fun configMessageTerms(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<MessageTermsConfigDto>>

    /** A help article by code (type 0): the chat page's anti-fraud guide. */
    @GET("service/system/help-article")
    fun getMessageHelpBean(@Query("code") code: String, @Query("type") type: String): Observable<RespRoot<com.torlanex.messageimpl.bean.item.MessageHelpBean>>
}
