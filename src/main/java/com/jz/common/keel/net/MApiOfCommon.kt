/*
 * Declares the Retrofit service for the app's common endpoints: user and worker info, popups,
 * system config, payment, rights, evaluation, file upload and verification codes. The two
 * annotations on the interface give a base URL and a list of interceptor classes for the
 * com.jz.basic.network layer to apply to every call. Most methods return an RxJava Observable of
 * RespRoot, which Retrofit's RxJava call adapter runs when subscribed. The suspend methods return
 * RespRoot directly and must be called from a coroutine. Requests carry data as @Body maps or
 * objects, form fields, query parameters or a raw RequestBody. The two verification-code calls
 * also exist in MApiOfCommonEncrypt, where the encrypting interceptors apply instead.
 */
package com.jz.common.keel.net

import com.google.gson.JsonElement
import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.bean.ActivityCustomConfigsBean
import com.jz.common.bean.AppVersionUpdateBean
import com.jz.common.bean.BindWxBean
import com.jz.common.bean.CallPlanInfoRespBean
import com.jz.common.bean.CompanyInfoBean
import com.jz.common.bean.EnterpriseEquityBean
import com.jz.common.bean.ExchangeWechatStatus
import com.jz.common.bean.MiniProgramBean
import com.jz.common.bean.MyJobExpireBean
import com.jz.common.bean.MyJobPreViewBean
import com.jz.common.bean.MyRecruitBean
import com.jz.common.bean.PopupStatusBean
import com.jz.common.bean.RechargeVirtualCurrencyRespBean
import com.jz.common.bean.SelfCaptchaResultBean
import com.jz.common.bean.StatusBean
import com.jz.common.bean.UserRightsInfoBean
import com.jz.common.bean.UserRiskTagsBean
import com.jz.common.bean.UserSelfTodoBean
import com.jz.common.bean.VoiceRecognizerResultBean
import com.jz.common.bean.dto.BlockBySceneReq
import com.jz.common.bean.dto.CompletionGuideReq
import com.jz.common.bean.dto.InfoCompleteGuideResp
import com.jz.common.bean.message.UserFollowChatBean
import com.jz.common.bean.message.WorkerPopWindowConfigBean
import com.jz.common.bean.shieldfilter.ShieldFilterStatusBean
import com.jz.common.compliance.ComplianceSwitchBean
import com.jz.common.contact.bean.ContactedEvaluationResultBean
import com.jz.common.contact.bean.EvaluationConfigBean
import com.jz.common.keel.model.dto.MiniAppQrcodeBean
import com.jz.common.keel.model.dto.PaymentConfigInfoBean
import com.jz.common.keel.model.dto.UploadFilesNewResultBean
import com.jz.common.keel.model.dto.setupconfig.SetupConfigBean
import com.jz.common.keel.model.req.InnerMessageReq
import com.jz.common.net.interceptor.ApiGrayscaleTestInterceptor
import com.jz.common.net.interceptor.ApiTrackInterceptor
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * description 基础接口调用实现类
 */


@BaseUrlDec("https://api.example/")
@InterceptorDec(
    SystemParamsFillToHeaderInterceptor::class,
    SystemParamsFillToFormInterceptor::class,
    RespSystemErrorInterceptor::class,        // 数据为空异常拦截器
    ApiTrackInterceptor::class,
    ApiGrayscaleTestInterceptor::class,
)
@JvmSuppressWildcards
interface MApiOfCommon {

    /**
     * 获取小程序二维码
     * @return Observable<RespRoot<MiniAppQrcodeBean>>
     */
    @POST("service/util/wx/qrcode")
    fun getMiniAppQrcode(
        @Body bodyMap: Map<String, Any>
    ): Observable<RespRoot<MiniAppQrcodeBean>>

    /**
     * 获取找工作小程序信息
     */
    @GET("service/util/find-job/mini-program")
    fun getMiniProgram(): Observable<RespRoot<MiniProgramBean>>
    /**
     * 获取关注公众号信息
     * @return Observable<RespRoot<UserFollowChatBean>>
     */
    @GET(value = "service/user/follow/chat")
    fun getUserFollowChat(): Observable<RespRoot<UserFollowChatBean>>

    /**
     * 修改关注公众号文案
     * @param bodyMap Map<String, Any>
     * @return Observable<RespRoot<UserFollowChatBean>>
     */
    @PUT(value = "service/user/follow/chat/user")
    fun updateUserFollowChat(@Body bodyMap: Map<String, Any>):
            Observable<RespRoot<UserFollowChatBean>>

    /**
     * 关注公众号形泰
     * 查询新增还是修改
     */
    @GET(value = "service/user/follow/chat/text")
    fun getUserFollowChatText(): Observable<RespRoot<Any>>
    /**
     * The body is a map sent as a JSON object.
     */
    @POST("service/system/popup/feedback")
    fun feedBackPopupStatus(@Body bodyMap: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any>>
    /**
     * Every key goes into the single "windows" query value, so asking about several popups means
     * joining them into one string before the call. The status result pairs with
     * feedBackPopupStatus above, which posts back what happened to a popup.
     */
    @GET(value = "service/system/popup/status")
    fun getSystemPopupStatus(@Query("windows") keys: String): Observable<RespRoot<PopupStatusBean>>
    /**
     * 保证金提交
     */
    @POST(value = "service/util/is-operation-staff")
    fun getGuaranteeDays(@Body map: Map<String,Any> ): Observable<RespRoot<Any>>
    /**
     * 上报registration id
     */
    @POST(value = "service/user/mob-push-register-id/report")
    fun mobPushRegisterId(@Body bodyMap: Map<String, String>): Observable<RespRoot<Any>>


    /**
     * 查询交换联系方式状态
     */
    @GET(value = "/service/worker/info/exchangeWechatstatus")
    fun exchangeWechatStatus(@Query("uid") uid: Int): Observable<RespRoot<ExchangeWechatStatus>>

    /**
     * 发起交换联系方式请求
     */
    @POST(value = "service/user/exchange")
    fun createUserExchangeRecord(
        @Body bodyMap: Map<String, Any>
    ): Observable<RespRoot<Any>>

    /**
     * 同意或拒绝对方交换请求
     */
    @PUT(value = "service/user/exchange")
    fun agreeOrRejectUserExchange(
        @Body bodyMap: Map<String, Any>
    ): Observable<RespRoot<Any>>

    /**
     * 修改工人信息
     */
    @FormUrlEncoded
    @PUT(value = "service/worker/info/worker")
    fun updateWorkerInfo(
        @Field("wechat") wechat: String
    ): Observable<RespRoot<Any>>

    /**
     * 新版首页底部弹窗请求
     */
    @GET(value = "service/worker/pop-window/config")
    fun getWorkerPopWindowConfig(): Observable<RespRoot<WorkerPopWindowConfigBean>>

    /**
     * 发起端工人出现流失免费送一个月猜一猜功能按钮介入
     */
    @PUT(value = "service/user/exchange/phone")
    fun updateChangePhoneState(
        @Query("group_id") groupId: String,
        @Query("status") status: Int,
        @Query("msg_id") msgId: Long,
    ): Observable<RespRoot<Any>>

    /**
     * 查询当前用户的微信绑定状态
     * bind true 已绑定
     * false 未绑定
     */
    @GET(value = "service/user/wechat/bind/info")
    fun getWxBindStatus(): Observable<RespRoot<BindWxBean>>

    /**
     * 安全页面   查询开关状态
     */
    @GET(value = "service/util/shielding-and-filtering")
    fun getShieldSwitch(): Observable<RespRoot<ShieldFilterStatusBean>>

    /**
     * 修改屏蔽过滤开关状态
     */
    @FormUrlEncoded
    @POST(value = "service/util/shielding-and-filtering")
    fun setShieldSwitch(
        @Field("pub_recommend") pub_recommend: Int? = null,
        @Field("is_show") is_show: Int? = null,
        @Field("content_recommendation") content_recommendation: Int? = null,
        @Field("information_recommendation") information_recommendation: Int? = null
    ): Observable<RespRoot<Any?>>

    /**
     * 获取系统配置字段信息
     */
    @GET("service/system/config")    
    fun getSystemConfig(
        @Query("field") field: String,
        @Query("operation_source") operationSource: String? = null,
        @Query("ver_h5") h5Version: String? = null,
        @Query("device_id") deviceId: String? = null
    ): Observable<RespRoot<SetupConfigBean>>

    /**
     * 推荐瓜分拉群购功能
     */
    @GET(value = "service/jobs/mass-bomb/list")
    fun getMassBombList(): Observable<RespRoot<MyRecruitBean>>

    /**
     * 工人点击拉群购
     */
    @GET(value = "service/jobs/v2/self-list/expire")
    fun getSelfJobListExpire(): Observable<RespRoot<MyJobExpireBean>>

    /**
     * /service/worker/my-job/view/preview
     * 获取我的高薪推荐浏览量
     * @return Observable<RespRoot<MyJobPreViewBean>>
     */
    @GET(value = "service/worker/my-job/view/preview")
    fun getMyJTobViewPreview():
            Observable<RespRoot<MyJobPreViewBean>>

    /**
     * 获取我的发布列表
     */
    @GET(value = "service/jobs/v2/self-list")
    fun getMyRecruit(@QueryMap map: Map<String, Any>): Observable<RespRoot<MyRecruitBean>>



    /**
     * 获取企业权益
     * @return Observable<RespRoot<EnterpriseEquityBean>>
     */
    @GET(value = "service/activity/enterprise/equity")
    fun getEnterpriseEquity():
            Observable<RespRoot<EnterpriseEquityBean>>

    @GET("service/user/rights-info")
    fun getUserRightsInfo(
        @Query("type") type: Int,
        @Query("device_id") deviceId: String? = null
    ): Observable<RespRoot<UserRightsInfoBean>>

    /**
     * This is the coroutine form, and it returns the unwrapped RespRoot in place of an Observable.
     * Each nullable argument is left out of the query string when null, so passing role = null,
     * type = 1, withRole = null sends only type=1. Errors are thrown to the caller rather than
     * delivered through onError.
     */
    @GET("service/user/rights-info")
    suspend fun getUserRightsInfo(
        @Query("role") role: Int?,
        @Query("type") type: Int?,
        @Query("with_role") withRole: Int?,
        @Query("device_id") deviceId: String? = null
    ): RespRoot<UserRightsInfoBean>

    /**
     * This overload always sends both type and with_role; for example, (1, 2) becomes
     * ?type=1&with_role=2, with device_id added only when deviceId is non-null. Overload
     * resolution selects it for two Int arguments outside a coroutine.
     */
    @GET("service/user/rights-info")
    fun getUserRightsInfo(
        @Query("type") type: Int,
        @Query("with_role") withRole: Int,
        @Query("device_id") deviceId: String? = null
    ): Observable<RespRoot<UserRightsInfoBean>>

    /**
     * 获取用户风险标签
     * @return Observable<RespRoot<UserRiskTagsBean>>
     */
    @GET("service/user/risk-tags")
    fun getUserRiskTags() : Observable<RespRoot<UserRiskTagsBean>>

    /**
     * 获取企业信息
     * @return Observable<RespRoot<CompanyInfoBean>>
     */
    @GET("service/user/company/info")
    fun getCompanyInfo() : Observable<RespRoot<CompanyInfoBean>>
    /**
     * 获取通话套餐信息接口
     */
    @GET("service/user/self/activities/anycall/info")
    fun getCallPlanInfo() : Observable<RespRoot<CallPlanInfoRespBean>>
    /**
     * The payload is parsed as a bare list of integers. Their meaning is fixed by the server, so
     * callers compare them against values agreed with the backend.
     */
    @GET("service/payment/pay-type")
    fun getPaymentTypes(): Observable<RespRoot<List<Int>>>
    /**
     * fields is sent as a single query value, so several field names must already be combined into
     * one string by the caller.
     */
    @GET("service/payment/pay-info")
    fun getPaymentConfigInfo(@Query("fields") fields: String): Observable<RespRoot<PaymentConfigInfoBean>>

    /**
     * 通过火花充值
     * @param params Map<String, String>
     * @return Observable<RespRoot<RechargeVirtualCurrencyRespBean>>
     */
    @FormUrlEncoded
    @POST("service/payment/unified-pay")
    fun rechargeVirtualCurrency(
        @FieldMap params: Map<String, String>
    ): Observable<RespRoot<RechargeVirtualCurrencyRespBean>>

    /**
     * 根据活动类型获取活动配置
     * @return Observable<RespRoot<ActivityCustomConfigsBean>>
     */
    @GET(value = "service/activity/custom/configs")
    fun getActivityCustomConfigs(@Query("type") type: String):
            Observable<RespRoot<ActivityCustomConfigsBean>>

    /**
     * service/activity/annual/configs
     * 获取年度活动配置
     * @param type Int
     * @return Observable<RespRoot<ActivityCustomConfigsBean>>
     */
    @GET(value = "service/activity/annual/configs")
    fun getActivityAnnualConfigs(@Query("annual_equity_type") type: Int):
            Observable<RespRoot<ActivityCustomConfigsBean>>

    /**
     * 是否已评价
     */
    @GET(value = "service/user/immediately/contact")
    fun notifyUserImmediatelyContact(
        @Query("group_id") type: String,
        @Query("role") role: Int//2-工人，3-企业
    ): Observable<RespRoot<Any>>

    /**
     * 立即沟通化为灰色
     */
    @GET(value = "service/user/msg-detail/call-button")
    fun userMsgDetailCallButton(
        @Query("group_id") type: String,
        @Query("role") role: Int//2-工人，3-企业
    ): Observable<RespRoot<Any>>

    /**
     * 招聘招聘打招呼内容
     */
    @GET(value = "service/worker/detail/greeting")
    fun getWorkerGreeting(
        @Query("uid") type: String
    ): Observable<RespRoot<Any>>

    /**
     * 招聘招聘打招呼内容
     */
    @GET(value = "service/jobs/detail/greeting")
    fun getJobGreeting(): Observable<RespRoot<Any>>

    /**
     * 招聘单详情页面-打招呼
     */
    @POST(value = "/service/worker/sign-up/{id}/handle")
    fun workerSignUpHandle(
        @Path("id") id: String,
        @Body bodyMap: Map<String, Any>
    ): Observable<RespRoot<Any>>

    /**
     * Retrofit turns each map entry into its own query parameter using the entry value's string
     * form. A null value would make Retrofit throw while building the request, which the non-null
     * Any type keeps out. The payload is left as Any, so callers must inspect whatever structure
     * the converter produced.
     */
    @GET("service/util/share")
    fun getShareInfo(@QueryMap bodyMap: Map<String, Any>) : Observable<RespRoot<Any>>

    /**
     * This reads the compliance switches as a ComplianceSwitchBean and takes no parameters. The
     * request still passes through the interface's interceptors like every other call.
     */
    @GET("service/system/compliance/switch")
    fun getComplianceSwitch() : Observable<RespRoot<ComplianceSwitchBean>>

    /**
     * subVersion travels as the sub_version query value in decimal text, for example 5 becomes
     * sub_version=5. The returned AppVersionUpdateBean describes the update offered for that
     * sub-version.
     */
    @GET("service/system/app/version/update")
    fun getAppVersion(@Query("sub_version") subVersion: Int): Observable<RespRoot<AppVersionUpdateBean>>

    /**
     * This reads the publish-guide state. It shares its path with setUserGuidePublish below, and
     * only the HTTP method separates reading from setting.
     */
    @GET("service/user/guide/publish")
    fun getUserGuidePublish() : Observable<RespRoot<StatusBean>>

    @PUT("service/user/guide/publish")
    fun setUserGuidePublish() : Observable<RespRoot<Any>>

    /**
     * The map is serialized by the converter configured for this service. Which keys the server
     * expects is up to the caller, because no shape is enforced here.
     */
    @PUT("service/worker/status")
    fun setWorkerStatus(@Body map: Map<String, Any>): Observable<RespRoot<Any>>


    /**
     * 事件上报-站内消息
     */
    @POST(value = "service/event/inner-msg")
    suspend fun requestSendInnerMessage(
        @Body req: InnerMessageReq
    ): RespRoot<JsonElement>

    /**
     * 语音识别城市、工种
     */
    @POST("service/util/llm/recognize/city-worktype")
    fun getVoiceRecognitionResults(@Body bodyMap: Map<String, String>) : Observable<RespRoot<VoiceRecognizerResultBean>>

    /**
     * with_stars defaults to true and is sent as the text true or false. A Kotlin caller that
     * omits the argument still sends with_stars=true, because the default is filled in before the
     * Retrofit proxy is reached.
     */
    @GET(value = "service/jobs/evaluate/words")
    fun getEvaluationWords(@Query("with_stars") withStars: Boolean = true):
            Observable<RespRoot<EvaluationConfigBean>>

    /**
     * 评价详情
     */
    @POST("service/jobs/evaluate")
    fun submitContactedEvaluate(@Body bodyMap: Map<String, @JvmSuppressWildcards Any?>):
            Observable<RespRoot<ContactedEvaluationResultBean>>

    /**
     * 补全免费电话
     */
    @POST(value = "service/msgfeed/user-improve-info-rule")
    fun needsInfoCompletionGuide(@Body req: CompletionGuideReq):
            Observable<RespRoot<InfoCompleteGuideResp>>


    /**
     * 本地服务免费送一个月
     */
    @POST(value = "service/system/block-to-daltato")
    suspend fun queryBlockByScene(@Body req: BlockBySceneReq): RespRoot<JsonElement>

    /** 高级筛选是否阻断 (BlockUtils: the business code CODE_BLOCKED blocks). */
    @POST(value = "service/system/block-to-daltato/advanced-filter")
    suspend fun queryBlockByAdvancedFilter(): RespRoot<JsonElement>

    /** 开工豆数量 (BlockUtils: none left blocks). */
    @GET(value = "service/integral/kaigong-bean")
    suspend fun queryKaigongBean(): RespRoot<com.jz.common.bean.KaigongBeanAmountBean>

    /**
     * This posts to the same path as uploadFilesToNAS below, and the two differ only in how the
     * response payload is parsed: a plain String here, an UploadFilesNewResultBean there. The
     * RequestBody goes out unchanged, so the caller must build the full body, such as multipart
     * parts with their content type.
     */
    @POST(value = "service/util/file/upload")
    fun uploadFileToOSS(@Body body: RequestBody): Observable<RespRoot<String>>


    /**
     * 单文件上传
     * 上传服务器
     */

    @POST(value = "service/util/file/upload-to-server")
    fun uploadFiles(
        @Body body: RequestBody
    ): Observable<RespRoot<JsonElement>>

    /**
     * 单文件上传
     * 上传并返回nas以及ali
     */
    @POST(value = "service/util/file/upload")
    fun uploadFilesToNAS(
        @Body body: RequestBody
    ): Observable<RespRoot<UploadFilesNewResultBean>>


    /**
     * 查询身份
     */
    @GET(value = "service/user/exchange/check_workcard")
    fun getUserExchangeCheckWorkCard(
        @Query("user_type") userType: Int,
        @Query("group_id") groupId: String,
        @Query("check_type") checkType: Int,
    ): Observable<RespRoot<Any>>

    /**
     * 企业发布页获取用户待办信息
     */
    @GET(value = "service/user/self/todo/message")
    fun getUserSelfTodoMessage(
        @Query("role") identity: String,
    ): Observable<RespRoot<UserSelfTodoBean>>

    /**
     * 获取系统配置风险闪验
     */
    @POST("service/util/slider/check")
    fun checkSelfCaptcha(@Body bodyMap: Map<String, Any>): Observable<RespRoot<SelfCaptchaResultBean>>

    /**
     * 发送验证码
     */
    @POST("service/auth/vcode")
    fun getVerificationCode(
        @Body bodyMap: Map<String, Any>
    ): Observable<RespRoot<Any>>

    /**
     * 核验验证码
     */
    @POST("service/auth/vcode/verify")
    fun verifyVerificationCode(
        @Body bodyMap: Map<String, Any>
    ): Observable<RespRoot<Any>>


}
