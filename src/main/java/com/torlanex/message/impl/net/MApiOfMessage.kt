package com.torlanex.message.impl.net

import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.ApiGrayscaleTestInterceptor
import com.jz.common.net.interceptor.ApiTrackInterceptor
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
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
@InterceptorDec(
    SystemParamsFillToHeaderInterceptor::class,
    SystemParamsFillToFormInterceptor::class,
    RespSystemErrorInterceptor::class,
    ApiTrackInterceptor::class,
    ApiGrayscaleTestInterceptor::class,
)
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

    /** A chat's messages older than msg_id (0: the newest), one page. */
    @GET("service/chat/message/roam")
    fun getRoamMessageList(@Query("group_id") groupId: Long, @Query("msg_id") msgId: Long): Observable<RespRoot<com.torlanex.messageimpl.bean.dto.JgjOffLineMessageDto>>

    /** Agrees (or refuses) to an exchange of WeChat or phone in a chat (group_id, status, msg_id). */
    @POST("service/chat/exchange")
    fun exChangeWeChat(@Body params: Map<String, @JvmSuppressWildcards Long>): Observable<RespRoot<Any>>

    /** The chat page's call button for a conversation and role. */
    @GET("service/chat/call-button")
    fun getMessageCallButtonAndContact(@Query("group_id") groupId: String, @Query("role") role: Int): Observable<RespRoot<com.torlanex.messageimpl.bean.MessageCallButtonContact>>

    /** Sets the status of exchange requests (msg_ids, status). */
    @POST("service/chat/message/status")
    fun updateMessageStatus(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any>>

    /** The last message of the group the user uid has read. */
    @GET("service/chat/message/last-read")
    fun getLastReadMsgId(@Query("group_id") groupId: Long, @Query("uid") uid: Long): Observable<RespRoot<Any>>

    /** The sending state of the user's messages (msg_ids). */
    @POST("service/chat/message/send-status")
    fun getMsgSendStatus(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<MutableList<com.torlanex.messageimpl.bean.dto.JgjMessageInfoDto>>>

    /** The reasons a recruiter may give for an unsuitable worker. */
    @GET("service/chat/uninterested-reasons")
    fun getWorkerUnInterReason(): Observable<RespRoot<com.jz.common.keel.model.dto.ListPack<com.torlanex.messageimpl.bean.MessageUninterestedReasonBean>>>

    /** Changes a conversation's attributes (group_id, pid, scene …); answers its extension. */
    @POST("service/chat/group/attribute")
    fun updateGroupAttribute(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<com.torlanex.messageimpl.bean.dto.ExtendInfo>>

    /** The user's blocked users, one page (page, pagesize). */
    @GET("service/chat/blacklist")
    fun getBlacklist(@Query("page") page: Int, @Query("pagesize") pageSize: Int): Observable<RespRoot<com.torlanex.messageimpl.bean.BlacklistPackBean>>

    /** Takes the user uid off the blacklist. */
    @POST("service/chat/blacklist/remove")
    fun removeBlacklist(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any>>

    /** A worker's card (the user's own for the resume message): uid. */
    @GET("service/resume/detail")
    fun getWorkerDetail(@Query("uid") uid: String): Observable<RespRoot<com.google.gson.JsonObject>>

    /** The user's recruitments for the recruiter's block bar (pg, pagesize, status "1" online, job_type, nextState). */
    @GET("service/jobs/v2/self-list")
    fun getBlockInfo(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<com.torlanex.messageimpl.bean.MessageBlockInfoBean>>

    /** Asks the AI reply in a conversation (group_id, reply_uid, role). */
    @POST("service/chat/ai-reply")
    fun getAiWorkReply(@Body params: Map<String, @JvmSuppressWildcards Long?>): Observable<RespRoot<Any>>

    /** A conversation's setting (group_id, data: a JSON object of stick_on_top or is_no_disturbed). */
    @POST("service/chat/setting")
    fun updateChatSetting(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any>>

    /** Blocks user uid of conversation group_id (the blacklist). */
    @POST("service/chat/blacklist/add")
    fun blockUser(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any>>

    /** The recruitment a recruiter (service_uid) and a worker (worker_uid) talk about: its pid (0 none). */
    @GET("service/chat/recruitment-id")
    fun queryRecruitmentId(@Query("service_uid") serviceUid: Long?, @Query("worker_uid") workerUid: Long?): Observable<RespRoot<Any>>

    /**
     * The messages sent to the user while the long connection was down, oldest first: class_type 1
     * the chats', 2 the system's. Each is handed out once.
     */
    @GET("service/chat/message/offline")
    fun getOffLineMessage(@Query("class_type") classType: Int): Observable<RespRoot<com.torlanex.messageimpl.bean.dto.JgjOffLineMessageDto>>

    /** The risk words a chat's messages are checked against (kept on the phone). */
    @GET("service/chat/shield-words")
    fun getShieldWords(): Observable<RespRoot<com.torlanex.messageimpl.po.JgjShieldWords>>
}
