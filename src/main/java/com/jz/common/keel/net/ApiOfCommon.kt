package com.jz.common.keel.net

import com.google.gson.JsonElement
import com.jz.basic.network.ApiManager
import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.ApiGrayscaleTestInterceptor
import com.jz.common.net.interceptor.ApiTrackInterceptor
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.common.keel.model.dto.ChooseRoleResult
import com.jz.common.keel.model.dto.SafetyConfigureDto
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.common.keel.model.dto.checkdialog.DialogCheckResult
import com.jz.common.keel.model.dto.integral.IntegralConfig
import com.jz.common.keel.model.dto.setupconfig.PublishRecruitmentConfig
import com.jz.common.keel.model.dto.setupconfig.RawSystemConfig
import com.jz.common.utils.GaoDeLocation
import com.jz.scaffold.keel.bean.RespListPack
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The common layer's backend calls (the members its callers in the build use; the others join with
 * their callers).
 */
@BaseUrlDec("https://api.example/")
@InterceptorDec(
    SystemParamsFillToHeaderInterceptor::class,
    SystemParamsFillToFormInterceptor::class,
    RespSystemErrorInterceptor::class,
    ApiTrackInterceptor::class,
    ApiGrayscaleTestInterceptor::class,
)
interface ApiOfCommon {

    /** 安全配置: the block-word dictionary. */
    @get:GET("service/system/safety-configure")
    val safetyConfigure: Observable<RespRoot<SafetyConfigureDto>>

    /** 城市列表: the provinces, each with its cities and their districts (children). */
    @GET(PathOfCommon.ALL_CITY_DATA)
    fun getAllCityData(): Observable<RespRoot<RespListPack<JsonElement>>>

    /** 充值促销活动: the running top-up promotions (TopupPromotionConfigure). */
    @GET("service/activity/topup-promotion")
    fun getTopupPromotion(): Observable<RespRoot<RespListPack<com.jz.common.keel.model.dto.promotion.PromotionDto>>>

    /** 图片上传 (H5 pages' pictures): the uploaded pictures' addresses, in order. */
    @retrofit2.http.Multipart
    @POST(PathOfCommon.UPLOAD_PICTURE)
    fun uploadPictures(@retrofit2.http.Part files: MutableList<okhttp3.MultipartBody.Part?>?): Observable<RespRoot<MutableList<String?>?>?>

    /** 高德IP定位: the province and city of the device's network address (AMap's host, moved as the declared ones are). */
    @GET
    fun getNetworkLocation(@Url url: String = ApiManager.mapUrl(PathOfCommon.GET_GAODE_LOCATION)): Observable<GaoDeLocation>

    /** 获取手机验证码 */
    @FormUrlEncoded
    @POST(PathOfCommon.GET_CODE)
    fun getPhoneCode(@Field("telph") phone: String, @Field("type") type: Int): Observable<RespRoot<Any>>

    /** 是否弹窗: types is a comma list of the dialogs asked about. */
    @GET(PathOfCommon.CHECK_SHOW_DIALOG_CONDITION)
    fun checkShowDialogCondition(@Query("types") types: String): Observable<RespRoot<DialogCheckResult>>

    /** 根据key获取原始系统配置: keys is a comma list. */
    @GET(PathOfCommon.GET_RAW_SYSTEM_CONFIG_BY_KEY)
    fun getRawSystemConfigByKey(@Query("keys") keys: String): Observable<RespRoot<RawSystemConfig>>

    @GET(PathOfCommon.PUBLISH_RECRUITMENT_OPERATION_CONFIG)
    fun getPublishRecruitmentConfig(): Observable<RespRoot<PublishRecruitmentConfig>>

    /** 获取横幅: position is a comma list of banner positions (empty: all). */
    @GET(PathOfCommon.GET_BANNER_INFO)
    fun getBannerInfo(@Query("position") position: String): Observable<RespRoot<BannerInfoResult>>

    @FormUrlEncoded
    @POST(PathOfCommon.CHOOSE_USER_ROLE)
    fun chooseUserRole(@Field("type") type: Int, @Field("page") page: Int): Observable<RespRoot<ChooseRoleResult>>

    @FormUrlEncoded
    @POST(PathOfCommon.REPORT_INTEGRAL_TASK_STATUS)
    fun reportIntegralTaskStatus(@Field("task_id") taskId: Int, @Field("is_start") isStart: Int?): Observable<RespRoot<Any>>

    @FormUrlEncoded
    @POST(PathOfCommon.MODIFY_HEAD_PICTURE)
    fun modifyHeadPicture(@Field("head_pic") pictureUrl: String): Observable<RespRoot<Any>>

    @GET(PathOfCommon.GET_INTEGRAL_CONFIG)
    fun getIntegralTaskConfig(@Query("task_id") taskId: Int): Observable<RespRoot<IntegralConfig>>

    @POST(PathOfCommon.EVENT_INNER_MESSAGE)
    fun eventInnerMessage(@Body body: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any>>

    @FormUrlEncoded
    @POST(PathOfCommon.UPDATE_USER_NAME)
    fun updateUserName(@Field("username") name: String): Observable<RespRoot<Any>>

    /** 方便联系: the user's profile (service/user/info) with the three easy-contact values. */
    @FormUrlEncoded
    @POST("service/user/info")
    fun updateUserEasyContactPeriod(
        @Field("easy_contact") easyContact: Int,
        @Field("easy_contact_period") easyContactPeriod: String,
        @Field("reply_content_id") replyContentId: Int
    ): Observable<RespRoot<JsonElement>>

    @POST(PathOfCommon.REMOVE_BLACKLIST)
    fun removeBlacklist(@Body body: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any>>

    /** 动态功能: a page's functions the backend turns on (page "userinfo": the mine page's groups). */
    @GET("service/system/dynamic-func")
    fun getDynamicFunc(@Query("page") page: String, @Query("scene") scene: String?): Observable<RespRoot<com.jz.common.keel.model.dto.DynamicFuncDto>>
}
