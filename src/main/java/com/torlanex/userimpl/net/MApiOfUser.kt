/*
 * Declares the user module's Retrofit endpoints against PathOfUser constants, each wrapping its
 * result in RespRoot. Most calls return an RxJava Observable that sends nothing until subscribed;
 * UserConfiguration.update subscribes on an io thread and observes on the main thread. The suspend
 * calls return RespRoot directly and must run inside a coroutine. UserConfiguration obtains an
 * instance through ApiManager.getAnnotationApiService with this interface's class. Some paths back
 * more than one method: two methods post to YP_MINI_APP_PARMA, and GET_SHIELD_FILTER_CONFIG_UPDATE
 * is read with GET and written with POST.
 */
package com.torlanex.userimpl.net

import com.google.gson.JsonElement
import com.torlanex.userimpl.bean.CancellationReasonList
import com.torlanex.userimpl.bean.CompanyCategoryEnumsBean
import com.torlanex.userimpl.bean.CompanyDetailBean
import com.torlanex.userimpl.bean.CompanyIndustryEnumsBean
import com.torlanex.userimpl.bean.ContactReasonDataBean
import com.torlanex.userimpl.bean.EconomicalPackagesBean
import com.torlanex.userimpl.bean.QuestionListBean
import com.torlanex.userimpl.bean.QuestionResult
import com.torlanex.userimpl.bean.ResidueAssetsBean
import com.torlanex.userimpl.bean.ShieldFilterStatusBean
import com.torlanex.userimpl.bean.SystemPopupStatusBean
import com.torlanex.userimpl.bean.UpdateUserInfoResultBean
import com.torlanex.userimpl.bean.UserInfoSimpleBean
import com.torlanex.userimpl.bean.UserWechatBean
import com.torlanex.userimpl.bean.YpMiniProgramData
import com.torlanex.userimpl.bean.dto.BlockFuncGroupDto
import com.torlanex.userimpl.bean.dto.UserInfoExtraDto
import com.torlanex.userimpl.bean.dto.req.ScanToLoginReq
import com.torlanex.userimpl.bean.dto.resp.CompanyInfoResp
import com.torlanex.userimpl.ui.recruitbrowse.MyPublishRecruitBean
import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.ApiGrayscaleTestInterceptor
import com.jz.common.net.interceptor.ApiTrackInterceptor
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Unlike MApiOfUserEncrypt and MApiOfAuthEncrypt, this list has no ReqEncryptInterceptor or
 * RespDecryptInterceptor. Methods that share a path with MApiOfUserEncrypt therefore reach the
 * same endpoint through a different interceptor chain, and which chain runs depends only on the
 * interface the caller builds.
 */
@BaseUrlDec("https://mapi.service.example/")
@InterceptorDec(
    SystemParamsFillToFormInterceptor::class,
    SystemParamsFillToHeaderInterceptor::class,
    RespSystemErrorInterceptor::class,
    ApiTrackInterceptor::class,
    ApiGrayscaleTestInterceptor::class,
)
interface MApiOfUser {

    /**
     * 获取用户简要信息
     */
    @GET(PathOfUser.USER_INFO_SIMPLE)
    fun getUserInfoSimple(@Query("fields") fields: String?): Observable<RespRoot<UserInfoSimpleBean>>

    /**
     * 请求网络获取注销账号信息
     */
    @GET(PathOfUser.ACCOUNT_CANCEL_REASON_LIST)
    fun getAccountCancelReasonList(): Observable<RespRoot<List<CancellationReasonList>>>

    /**
     * 提交申请注销账号
     */
    @POST(PathOfUser.ACCOUNT_CANCELLATION)
    fun accountCancellation(@Body paramsMap: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any>>

    /**
     * 注销账号
     */
    @POST(PathOfUser.ACCOUNT_LOGOUT)
    fun accountLogout(): Observable<RespRoot<Any>>

    /**
     * 微信信息绑定
     */
    @PUT(PathOfUser.BIND_WECHAT)
    fun bindWechat(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any>>

    /**
     * 改绑手机号，忘记密码加验证码
     * 找回账号 （修改手机号）
     */
    @POST(PathOfUser.FIND_ACCOUNT_CHANGE_PHONE)
    fun changePhone(@Body map: Map<String, String>): Observable<RespRoot<Any>>

    /**
     * 找回账号，提交手机号去获取问题
     */
    @POST(PathOfUser.FIND_ACCOUNT_QUESTION)
    fun findAccountQuestion(@Body map: HashMap<String, String>): Observable<RespRoot<QuestionListBean>>

    /**
     * 找回账号，刷新问题
     */
    @POST(PathOfUser.REFRESH_FIND_ACCOUNT_QUESTION)
    fun refreshFindAccountQuestion(@Body map: HashMap<String, String>): Observable<RespRoot<QuestionListBean>>

    /**
     * 找回账号，提交问题去校验找回账号
     */
    @POST(PathOfUser.FIND_ACCOUNT_VALIDATION)
    fun findAccountVerification(@Body map: HashMap<String, Any>): Observable<RespRoot<QuestionResult>>

    /**
     * 个人信息授权
     */
    @POST(PathOfUser.UPDATE_USER_INFO)
    fun updateUserInfo(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<RespRoot<UpdateUserInfoResultBean>>

    /**
     * 获取微信二维码
     */
    @POST(PathOfUser.GET_WX_QR_CODE)
    fun getWechatQrCode(): Observable<RespRoot<UserWechatBean>>

    /**
     * android自动打开小程序请求的接口
     */
    @POST(PathOfUser.YP_MINI_APP_PARMA)
    fun getYpMiniAppParams(): Observable<RespRoot<YpMiniProgramData>>

    /**
     * 获取小程序信息
     */
    @POST(PathOfUser.YP_MINI_APP_PARMA)
    suspend fun suspendGetYpMiniAppParams(): RespRoot<YpMiniProgramData>

    /**
     * 更改手机号，老手机发送验证码
     * @param map
     * @return
     */
    @POST(PathOfUser.API_UPDATE_TELEPHONE_NEW)
    fun updateTelephoneNew(@Body map: HashMap<String?, Any?>?): Observable<RespRoot<Any>>

    /**
     * 更改手机号接口，先获取短信验证码
     * @param map
     * @return
     */
    @POST(PathOfUser.API_UPDATE_TELEPHONE_NOTE_CODE)
    fun getNoteCodeWhenUpdateTelephone(@Body map: HashMap<String?, Any?>?): Observable<RespRoot<Any>>

    /**
     * 更改手机号接口
     * @param map
     * @return
     */
    @POST(PathOfUser.API_UPDATE_TELEPHONE)
    fun updateTelephone(@Body map: HashMap<String?, Any?>?): Observable<RespRoot<Any>>

    /**
     * 获取短信验证码
     * @param map
     * @return
     */
    @POST(PathOfUser.API_LOGIN_NOTE_CODE)
    fun getNoteCode(@Body map: HashMap<String?, Any?>?): Observable<RespRoot<Any>>

    /**
     * 获取系统弹窗状态
     * 1-离职提醒 2-主动求职提醒 3-上传简历奖励 4-升级弹窗
     * @param windows
     * @return
     */
    @GET(PathOfUser.SYSTEM_POPUP_STATUS)
    fun getSystemPopupStatus(@Query("windows") windows: String?): Observable<RespRoot<SystemPopupStatusBean>>

    /**
     * 签到
     *
     * @param paramsMap
     * @return
     */
    @POST(PathOfUser.SIGN)
    fun sign(@Body paramsMap: Map<String, @JvmSuppressWildcards Any>?): Observable<RespRoot<CompanyDetailBean>>

    /**
     * 获取禁止事项列表
     * @return
     */
    @GET(PathOfUser.USER_TEL_CONTENT_REASON)
    fun getUserTelContentReason(@Query("reply_obj") replyObj: Int): Observable<RespRoot<MutableList<ContactReasonDataBean>>>

    /**
     * 获取我的发布招工信息
     * @param pg
     * @param pagesize
     * @param opt
     * @return
     */
    @GET(PathOfUser.GET_MY_PUBLISH_RECRUIT)
    fun getRecruitBrowseRecord(@Query("pg") pg: Int, @Query("pagesize") pagesize: Int, @Query("opt") opt: Boolean): Observable<RespRoot<MyPublishRecruitBean>>

    /**
     * 获取剩余资产：余额
     * @return
     */
    @GET(PathOfUser.GET_RESIDUAL_ASSETS)
    fun getResidualAssets(): Observable<RespRoot<ResidueAssetsBean>>

    /**
     * 获取经济人拓客礼包信息
     * @return
     */
    @GET(PathOfUser.ACTIVITY_ECONOMICAL_PACKAGES)
    fun getActivityEconomicalPackages(): Observable<RespRoot<EconomicalPackagesBean>>

    /**
     * 获取AI找伴活动的拓客礼包信息
     * @return
     */
    @GET(PathOfUser.ACTIVITY_CHAT_FREE_PACKAGES)
    fun getActivityChatFreePackages(): Observable<RespRoot<EconomicalPackagesBean>>

    /**
     * 灰度屏蔽过滤配置
     * @return
     */
    @GET(PathOfUser.GET_SHIELD_FILTER_CONFIG_UPDATE)
    fun getShieldSwitch(): Observable<RespRoot<ShieldFilterStatusBean>>

    /**
     * 灰度屏蔽过滤配置更新
     * @return
     */
    @POST(PathOfUser.GET_SHIELD_FILTER_CONFIG_UPDATE)
    fun setShieldSwitch(@Body body: RequestBody?): Observable<RespRoot<Any>>

    /**
     * 运营管理、设为假工
     */
    @PUT(PathOfUser.SET_WORKER_STATUS)
    fun setWorkerStatus(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<RespRoot<Any>>

    /**
     * 我的页面模块功能聚合配置
     */
    @GET(PathOfUser.QUERY_MINE_BLOCK_FUNC)
    fun queryMineBlockFunc(): Observable<RespRoot<BlockFuncGroupDto>>

    /**
     * 用户信息扩展*/
    @GET(PathOfUser.QUERY_USER_INFO_EXTRA)
    fun queryUserInfoExtra(): Observable<RespRoot<UserInfoExtraDto>>

    /**
     * 获取企业详情信息
     */
    @GET(PathOfUser.COMPANY_DETAIL)
    fun getCompanyDetail(@Path("company_id") companyId: Long): Observable<RespRoot<CompanyDetailBean>>

    /**
     * 获取企业所属行业枚举数据
     */
    @GET(PathOfUser.COMPANY_INDUSTRY_ENUMS)
    fun getCompanyIndustryEnums(): Observable<RespRoot<CompanyIndustryEnumsBean>>

    /**
     * 获取企业规模枚举数据
     */
    @GET(PathOfUser.COMPANY_CATEGORY_ENUMS)
    fun getCompanyCategoryEnums(): Observable<RespRoot<CompanyCategoryEnumsBean>>

    /**
     * Returns JsonElement? as data, so the confirmation result comes back unparsed and callers
     * choose what to read. Being suspend, it yields the RespRoot or throws on an HTTP or network
     * failure instead of emitting an error to a subscriber.
     */
    @POST(PathOfUser.LOGIN_WITH_SCAN)
    suspend fun loginWithScan(@Body req: ScanToLoginReq)
    : RespRoot<JsonElement?>

    /**
     * Sends the same ScanToLoginReq body type as loginWithScan but to REPORT_LOGIN_QRCODE_SCANNED,
     * so one request object can serve both calls.
     */
    @POST(PathOfUser.REPORT_LOGIN_QRCODE_SCANNED)
    suspend fun reportLoginQrcodeScanned(@Body req: ScanToLoginReq)
    : RespRoot<JsonElement?>

    /**
     * Unlike getCompanyDetail, it takes no company id. Unlike the Observable calls, it performs
     * the request when invoked rather than on subscription.
     */
    @GET(PathOfUser.COMPANY_INFO)
    suspend fun queryCompanyInfo(): RespRoot<CompanyInfoResp>

}
