/*
 * Gathers the app's shared server calls into one singleton. Each method fetches a service
 * interface from ApiManager.getAnnotationApiService for a given API class and calls one endpoint
 * on it. Most methods return an RxJava Observable already set to subscribe on the IO scheduler, so
 * callers add their own observeOn and subscribe. The two banner methods instead subscribe
 * internally and report to a callback on the main thread, and one queryRightsInfo overload is a
 * suspend function that returns the response directly. A few methods also read or write state held
 * by manager objects, such as first-launch status, device id and WeChat attention status.
 */
package com.jz.common.keel.repo

import androidx.collection.ArrayMap

import com.google.gson.JsonElement
import com.jz.basic.network.ApiManager
import com.jz.common.bean.ActivityCustomConfigsBean
import com.jz.common.bean.AppVersionUpdateBean
import com.jz.common.bean.BindWxBean
import com.jz.common.bean.CallPlanInfoRespBean
import com.jz.common.bean.CompanyInfoBean
import com.jz.common.bean.EnterpriseEquityBean
import com.jz.common.bean.ExchangeWechatStatus
import com.jz.common.bean.MyJobExpireBean
import com.jz.common.bean.MyJobPreViewBean
import com.jz.common.bean.MyRecruitBean
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.bean.PopupStatusBean
import com.jz.common.bean.RechargeVirtualCurrencyRespBean
import com.jz.common.bean.SelfCaptchaResultBean
import com.jz.common.bean.StatusBean
import com.jz.common.bean.UserRightsInfoBean
import com.jz.common.bean.UserRiskTagsBean
import com.jz.common.bean.UserSelfTodoBean
import com.jz.common.bean.VoiceRecognizerResultBean
import com.jz.common.bean.dto.CompletionGuideReq
import com.jz.common.bean.dto.InfoCompleteGuideResp
import com.jz.common.bean.message.UserFollowChatBean
import com.jz.common.bean.message.WorkerPopWindowConfigBean
import com.jz.common.bean.repurchase.RepurchaseDiscountInfoBean
import com.jz.common.bean.shieldfilter.ShieldFilterStatusBean
import com.jz.common.contact.bean.ContactedEvaluationResultBean
import com.jz.common.contact.bean.EvaluationConfigBean
import com.jz.common.dialog.buydialog.BuyWorkBeanApi
import com.jz.common.keel.model.dto.ChooseRoleResult
import com.jz.common.keel.model.dto.MiniAppQrcodeBean
import com.jz.common.keel.model.dto.PaymentConfigInfoBean
import com.jz.common.keel.model.dto.UploadFilesNewResultBean
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.common.keel.model.dto.checkdialog.DialogCheckResult
import com.jz.common.keel.model.dto.integral.IntegralConfig
import com.jz.common.keel.model.dto.setupconfig.PublishRecruitmentConfig
import com.jz.common.keel.model.dto.setupconfig.RawSystemConfig
import com.jz.common.keel.model.dto.setupconfig.SetupConfigBean
import com.jz.common.keel.net.ApiOfAppLinks
import com.jz.common.keel.net.ApiOfCommon
import com.jz.common.keel.net.MApiCryptoOfCommon
import com.jz.common.keel.net.MApiOfCommon
import com.jz.common.keel.net.MApiOfCommonEncrypt
import com.jz.common.keel.net.NApiOfCommon
import com.jz.common.mamanger.DeviceIdManager
import com.jz.common.mamanger.FirstLaunchManager
import com.jz.common.mamanger.LinkSkipSourceManager
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.GaoDeLocation
import com.jz.scaffold.keel.bean.RespRoot

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.TreeSet

import okhttp3.RequestBody

import retrofit2.http.Body

object CommonRepository {

    /**
     * 通过经纬度 获取-地址位置
     */
    @JvmStatic
    fun getNetworkLocation(): Observable<GaoDeLocation> {
        // The result type is GaoDeLocation itself, not a RespRoot wrapper, so callers get no
        // success() flag to check.
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java).getNetworkLocation()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取手机验证码
     */
    @JvmStatic
    fun getPhoneCode(phone: String, type: Int): Observable<RespRoot<Any>> {
        // phone and type are forwarded unchanged. The Any payload leaves only RespRoot's own
        // status fields for callers to inspect.
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java).getPhoneCode(
            phone, type
        ).subscribeOn(Schedulers.io())
    }

    /**
     * 检查弹窗条件
     */
    @JvmStatic
    fun checkShowDialogCondition(types: String): Observable<RespRoot<DialogCheckResult>> {
        // types is sent as a single string, so combining several dialog types into it is the
        // caller's job.
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java)
            .checkShowDialogCondition(types).subscribeOn(Schedulers.io())
    }

    /**
     * 获取枚举配置
     */
    @JvmStatic
    fun getRawSystemConfigByKey(keys: String = ""): Observable<RespRoot<RawSystemConfig>> {
        // An empty keys string is replaced by SetupConfigManager.getRawSystemConfigAllKeys(), and
        // a non-empty value is sent as is. For example, getRawSystemConfigByKey() asks for every
        // known key, while getRawSystemConfigByKey("a") asks only for "a".
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java).getRawSystemConfigByKey(
            keys.takeIf { it.isNotEmpty() }
                ?: SetupConfigManager.getRawSystemConfigAllKeys()
        ).subscribeOn(Schedulers.io())
    }

    /**
     * 获取系统配置
     */
    @JvmStatic
    fun getSystemConfig(field: String = ""): Observable<RespRoot<SetupConfigBean>> {
        // An empty jump source is passed as null instead of as an empty string.
        val jumpSource = LinkSkipSourceManager.getSource().takeIf { it.isNotEmpty() }
        // First-launch state is read once when the Observable is built, not when it is subscribed,
        // and the doOnNext check below uses this captured value.
        val isFirstLaunch = FirstLaunchManager.isFirstLaunch()
        // The device id is attached only on the first launch; on later launches null is passed.
        val deviceId = if (isFirstLaunch) DeviceIdManager.getDeviceId() else null

        val apiService = ApiManager.getAnnotationApiService(MApiOfCommon::class.java)

        // field falls back to SetupConfigManager.getSystemConfigAllField() when it is empty, the
        // same pattern as getRawSystemConfigByKey.
        val o = apiService.getSystemConfig(
            field = field.takeIf { it.isNotEmpty() } ?: SetupConfigManager.getSystemConfigAllField(),
            operationSource = jumpSource,
            deviceId = deviceId
        ).doOnNext {

            // 首次启动且请求成功后才标记为已启动
            if (isFirstLaunch && it != null && it.success()) {
                // The launch is marked only after a successful response, so a failed or erroring
                // first request leaves the flag unset and the next call sends the device id again.
                // This step runs before any observeOn the caller adds.
                FirstLaunchManager.markLaunched()
            }
        }.subscribeOn(Schedulers.io())

        return o
    }


    /**
     * 标准化配置中心
     */
    @JvmStatic
    fun getPublishRecruitmentConfig(): Observable<RespRoot<PublishRecruitmentConfig>> {
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java).getPublishRecruitmentConfig()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 轮播图/更新廊信息
     */
    @JvmStatic
    fun getBannerInfo(
        position: String, resultCallBack: (data: BannerInfoResult?) -> Unit
    ): Disposable {
        // Unlike the Observable methods, this one subscribes at once and returns the Disposable.
        // The caller should dispose it when it no longer wants the result, or the callback can
        // still fire afterwards.
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java)
            .getBannerInfo(position)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A server-side failure and a missing data object are both reported as a null
                // callback argument, so the callback cannot tell them apart from a network error.
                if (it?.success() == true && it.data != null) {
                    resultCallBack.invoke(it.data)
                } else {
                    resultCallBack.invoke(null)
                }
            }, {
                // Errors become a null result. Without this handler, RxJava would send the error
                // to its global error handler.
                resultCallBack.invoke(null)
            })
    }

    /**
     * 获取轮播信息（不指定位置）
     */
    @JvmStatic
    fun getWorkInfo(resultCallBack: (data: BannerInfoResult?) -> Unit): Disposable {
        // Same flow as getBannerInfo, but it always sends an empty position string. The callback
        // gets data on success and null on every failure, on the main thread.
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java).getBannerInfo("")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it?.success() == true && it.data != null) {
                    resultCallBack.invoke(it.data)
                } else {
                    resultCallBack.invoke(null)
                }
            }, {
                resultCallBack.invoke(null)
            })
    }


    /**
     * 切换聊天角色身份
     */
    fun chooseUserRole(type: Int, page: Int): Observable<RespRoot<ChooseRoleResult>> {
        // type and page are forwarded unchanged.
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java)
            .chooseUserRole(type, page)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 上报积分任务状态
     * @param taskId （int）任务id
     * @param isStart （int）是否是开始任务
     */
    @JvmStatic
    fun reportIntegralTaskStatus(taskId: Int, isStart: Int? = null): Observable<RespRoot<Any>> {
        // isStart defaults to null, so a caller can report a task without saying whether it is a
        // start. Both values are forwarded as given.
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java)
            .reportIntegralTaskStatus(taskId, isStart)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 更换头像
     */
    fun modifyHeadPicture(pictureUrl: String): Observable<RespRoot<Any>> {
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java)
            .modifyHeadPicture(pictureUrl)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 根据任务id获取任务配置
     * @param taskId （ int） 任务id
     */
    @JvmStatic
    fun getIntegralConfig(taskId: Int): Observable<RespRoot<IntegralConfig>> {
        // The service method is named getIntegralTaskConfig, not getIntegralConfig, which matters
        // when searching for the endpoint.
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java)
            .getIntegralTaskConfig(taskId)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 上报埋点
     *
     * @param event_type      事件类型
     */
    @JvmStatic
    fun eventInnerMessage(event_type: Int): Observable<RespRoot<Any>> {
        // The single argument is wrapped in a map under the key event_type, so for event_type 3
        // the service receives {event_type=3}.
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java).eventInnerMessage(
            hashMapOf("event_type" to event_type)
        )
            .subscribeOn(Schedulers.io())
    }

    /**
     * 充值会员
     */
    @JvmStatic
    fun rechargeVirtualCurrency(params: Map<String, String>): Observable<RespRoot<RechargeVirtualCurrencyRespBean>> {
        // params is forwarded unchanged, so the caller must build every field the recharge
        // endpoint needs.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java).rechargeVirtualCurrency(params)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取通话套餐信息
     */
    @JvmStatic
    fun getCallPlanInfo(): Observable<RespRoot<CallPlanInfoRespBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java).getCallPlanInfo()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取支付渠道
     */
    @JvmStatic
    fun getPaymentTypes(): Observable<RespRoot<List<Int>>> {
        // The payload is a bare list of ints rather than a bean.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java).getPaymentTypes()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取工作者信息
     */
    @JvmStatic
    fun getWorkerInfo(): Observable<RespRoot<JsonElement>> {
        // The payload is left as a Gson JsonElement, so callers parse the worker fields
        // themselves. This is the only call here made through NApiOfCommon.
        return ApiManager.getAnnotationApiService(NApiOfCommon::class.java).getWorkerInfo()
            .subscribeOn(Schedulers.io())
    }
    /**
     * 获取企业名片
     */
    fun getCompanyInfo():Observable<RespRoot<CompanyInfoBean>>{
        // No subscribeOn is applied here, so the thread the request runs on depends on how the
        // caller subscribes.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java).getCompanyInfo()
    }

    /**
     * 获取企业股权
     */
    fun getEnterpriseEquity(): Observable<RespRoot<EnterpriseEquityBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java).getEnterpriseEquity()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取兼职某岗位的认证时长
     */
    @JvmStatic
    fun getGuaranteeDays(userId: Int): Observable<RespRoot<Any>> {
        // The user id is sent under the key uid in a one-entry map.
        val params = HashMap<String, Any>()
        params["uid"] = userId
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java).getGuaranteeDays(
            params
        ).subscribeOn(Schedulers.io())
    }

    /**
     * 更新工作者 微信值
     */
    @JvmStatic
    fun updateWorkerInfo(wechat: String): Observable<RespRoot<Any>> {
        // The new WeChat value is forwarded as a single argument. No local user state is updated
        // here, unlike in getWxBindStatus.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java).updateWorkerInfo(wechat)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 检验能否发起换微信
     * @param uid     对方id
     */
    @JvmStatic
    fun exchangeWechatStatus(uid: Int): Observable<RespRoot<ExchangeWechatStatus>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java).exchangeWechatStatus(
            uid
        )
            .subscribeOn(Schedulers.io())
    }

    /**
     * 通过轰炸，获取 项目列表
     */
    @JvmStatic
    fun getMassBombList(): Observable<RespRoot<MyRecruitBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java).getMassBombList()
            .subscribeOn(Schedulers.io())
    }

    /**
     * Builds the paging and filter map and sends it through the raw getMyRecruit(map) overload.
     * For status "8" it also rewrites each item's workTypeIds and showCity before the response
     * reaches the caller.
     */
    @JvmStatic
    fun getMyRecruit(
        page: Int, pagesize: Int, isPublish: Boolean? = null, status: String = "0", jobType: Int = 0
    ): Observable<RespRoot<MyRecruitBean>> {
        // pg, pagesize, status and job_type are always sent; status defaults to "0" and jobType to
        // 0.
        val params = mutableMapOf<String, Any>(
            "pg" to page, "pagesize" to pagesize, "status" to status, "job_type" to jobType
        )
        // check is added only when isPublish is non-null, so the default leaves it out of the
        // request entirely.
        isPublish?.let {
            params["check"] = it
        }
        // The map step runs on each emitted response and changes the items in place. It returns
        // the same RespRoot, so callers see the adjusted fields on the original objects.
        return getMyRecruit(params).map {
            // status 为 "8" 时对工种数据分组处理
            if (status == "8") {
                // Any other status value skips all of this and passes the response through
                // unchanged. A null project_list also leaves everything unchanged.
                val projectList = it.data.project_list
                // First pass: each item's lv3 tag codes become a sorted IntArray with no
                // duplicates, stored in workTypeIds. A code that does not parse as an int counts
                // as 0, so tags "12", "3", "12", "x" give [0, 3, 12]. An item with no tag list
                // gets an empty array, not null.
                projectList?.let {

                    // 将工种数据格式化处理
                    it.forEachIndexed { index, recruitItem ->
                        val workTypeIdTreeSet =
                            TreeSet<Int>() // TreeSet 可以对 key 进行排序（默认升序）
                        // 提取lv3岗位数据
                        val lv3WorkTypeTags = recruitItem.lv3_work_type_tags
                        // 判断tags
                        if (lv3WorkTypeTags != null) {
                            // 遍历提取 lv3岗位 code
                            lv3WorkTypeTags.forEachIndexed { itemIndex, itemBean ->
                                workTypeIdTreeSet.add(itemBean.code.toIntOrNull() ?: 0)
                            }
                        }
                        // 将排好id的数据直接set到列表数据
                        recruitItem.workTypeIds = workTypeIdTreeSet.toIntArray()
                    }

                    // 遍历清单，将工种相同的数据放在同一个 list 中
                    val sameWorkTypeList = mutableListOf<MutableList<MyRecruitItemBean>>()
                    // maxIndex is -1 for an empty list, and then the loop below does nothing.
                    val maxIndex = it.size - 1
                    // Second pass: an item with workTypeIds and showCity false starts a group and
                    // pulls in every later item whose array is equal. Those later items are then
                    // set to showCity true, so they cannot start groups of their own and each item
                    // ends up in at most one group. Two items with no lv3 tags both have empty
                    // arrays, so they are grouped together too.
                    it.forEachIndexed { index, recruitItem ->
                        val nextIndex = index + 1
                        // A fresh list is made for each item, and it is kept only if it ends up
                        // with more than one entry.
                        val sameWorkTypeItemList = mutableListOf<MyRecruitItemBean>()
                        val workTypeIds = recruitItem.workTypeIds
                        // An item whose showCity is already true, whether set by an earlier group
                        // or already true in the response, does not start a new group.
                        if (workTypeIds != null && !recruitItem.showCity) {
                            // 添加第一个属于的数据
                            sameWorkTypeItemList.add(recruitItem)
                            // 比较后续数据的id列表
                            if (index < maxIndex && nextIndex <= maxIndex) {
                                for (i in nextIndex..maxIndex) {
                                    val nextData = it[i]
                                    // contentEquals compares the arrays element by element.
                                    // Because both arrays were sorted in the first pass, tags
                                    // given as 12,3 and as 3,12 both match [3, 12].
                                    val result = workTypeIds.contentEquals(nextData.workTypeIds)
                                    // 判断内容是否一致
                                    if (result) {
                                        // Setting showCity on both items marks them as sharing
                                        // work types; the third pass may clear it again.
                                        recruitItem.showCity = true
                                        nextData.showCity = true
                                        sameWorkTypeItemList.add(nextData)
                                    }
                                    if (i == maxIndex) {
                                        break
                                    }
                                }
                            }
                        }
                        // An item with no match leaves this loop with showCity unchanged and is
                        // never added to a group.
                        if (sameWorkTypeItemList.size > 1) {
                            sameWorkTypeList.add(sameWorkTypeItemList)
                        }
                    }

                    // 遍历清单，同组数据city_code都相同时不展示城市
                    sameWorkTypeList.forEach { sameList ->
                        val sameCodeSet = mutableSetOf<String>()
                        // Third pass: a null city_code counts as the empty string, so two items
                        // without a city count as the same city.
                        sameList.forEach { data ->
                            val cityCode = data.city_code ?: ""
                            sameCodeSet.add(cityCode)
                        }
                        // If every member of a group has the same city code, the city is hidden
                        // again. For example, A and B with ids [3, 12] and city 110 both end with
                        // showCity false; if B had city 120, both would keep showCity true.
                        if (sameCodeSet.size == 1 && sameList.size > 1) {
                            sameList.forEach {
                                it.showCity = false
                            }
                        }
                    }
                }
            }
            it
        }
    }

    /**
     * Raw variant: it sends the map as given (a null value is left out) and applies none of the
     * status "8" regrouping.
     */
    @JvmStatic
    fun getMyRecruit(map: Map<String, Any?>): Observable<RespRoot<MyRecruitBean>> {
        // The unchecked cast to Map<String, Any> holds only because filterValues has already
        // removed every null value.
        @Suppress("UNCHECKED_CAST")
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java).getMyRecruit(map.filterValues { it != null } as Map<String, Any>)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取微信绑定状态
     */
    @JvmStatic
    fun getWxBindStatus(): Observable<RespRoot<BindWxBean>> {
        // On each successful response with data, the map step stores is_bind_official_account
        // through UserManager before the caller's subscriber sees it. A failed response is passed
        // on without changing the stored status.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java).getWxBindStatus()
            .subscribeOn(Schedulers.io()).map {
                if (it.success() && it.data != null) {
                    UserManager.saveWeChatAttentionStatus(it.data.is_bind_official_account)
                }
                it
            }
    }

    /**
     * 上报mobTechRegisterId 到服务端，推送到用户
     */
    @JvmStatic
    fun mobPushRegisterId(map: Map<String, String>): Observable<RespRoot<Any>> {
        // map is forwarded unchanged, with whatever keys and values the caller built.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java).mobPushRegisterId(map)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 社区 首页 AI推荐视频流 开关状态获取
     */
    @JvmStatic
    fun getShieldSwitch(): Observable<RespRoot<ShieldFilterStatusBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java).getShieldSwitch()
            .subscribeOn(Schedulers.io())
    }

    /**
     * Each switch is optional and passed through as given. A caller can change one switch, for
     * example setShieldSwitch(isShow = 1), and leave the others null.
     */
    fun setShieldSwitch(
        pubRecommend: Int? = null,
        isShow: Int? = null,
        contentRecommendation: Int? = null,
        informationRecommendation: Int? = null
    ): Observable<RespRoot<Any?>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java).setShieldSwitch(
            pubRecommend, isShow, contentRecommendation, informationRecommendation
        ).subscribeOn(Schedulers.io())
    }

    /**
     * 获取复购折扣信息
     * @param packageNum 会员包数量
     * @param scene 场景
     */
    fun getRepurchaseDiscountInfo(
        packageNum: Int, scene: Int?
    ): Observable<RespRoot<RepurchaseDiscountInfoBean>> {
        // Goes through BuyWorkBeanApi rather than the common services; a null scene is forwarded
        // as null.
        return ApiManager.getAnnotationApiService(BuyWorkBeanApi::class.java)
            .getRepurchaseDiscountInfo(packageNum, scene)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 语音识别结果(转文本)
     */
    fun getVoiceRecognitionResults(bodyMap: Map<String, String>): Observable<RespRoot<VoiceRecognizerResultBean>> {
        // bodyMap is forwarded unchanged as the request content.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getVoiceRecognitionResults(bodyMap)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取会员权益信息 集合
     */
    fun getUserRightsInfo(): Observable<RespRoot<UserRightsInfoBean>> {
        // type is fixed at 3 and the current device id is attached. Use queryRightsInfo to choose
        // type and withRole.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getUserRightsInfo(
                type = 3, deviceId = DeviceIdManager.getDeviceId()
            )
            .subscribeOn(Schedulers.io())
    }

    /**
     * 上传文件到NAS
     */
    fun uploadFilesToNAS(body: RequestBody): Observable<RespRoot<UploadFilesNewResultBean>> {
        // body must already be a complete OkHttp RequestBody; nothing is added to it here.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .uploadFilesToNAS(body)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 上传文件到OSS
     */
    fun uploadFilesToOSS(body: RequestBody): Observable<RespRoot<String>> {
        // Takes the same input as uploadFilesToNAS, but calls the service method uploadFileToOSS
        // and returns a plain String payload instead of a result bean.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .uploadFileToOSS(body)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取系统弹窗状态
     * @param keys (集合（|）字符串) 查询参数
     */
    fun getSystemPopupStatus(keys: String): Observable<RespRoot<PopupStatusBean>> {
        // keys is sent as one string as given, so joining several keys with the separator named in
        // the doc comment is the caller's job.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getSystemPopupStatus(keys)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 弹窗体验反馈
     * @param extra 扩展参数，为空时不上传
     */
    fun feedBackPopupStatus(
        key: String, extra: String?
    ): Observable<RespRoot<Any>> {
        // window_name is always sent and carries the key parameter.
        val params = mutableMapOf<String, Any>(
            "window_name" to key
        )
        // Only a null extra is left out; an empty string is still sent under extra.
        extra?.let { params["extra"] = it }

        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .feedBackPopupStatus(
                params
            )
            .subscribeOn(Schedulers.io())
    }

    /**
     * 图形验证码-获取
     *
     * @param map 参数
     */
    @JvmStatic
    fun getVerificationCode(@Body map: Map<String, Any>): Observable<RespRoot<Any>> {
        // The two captcha calls are the only ones here that go through MApiOfCommonEncrypt. Both
        // pass the map on unchanged.
        return ApiManager.getAnnotationApiService(MApiOfCommonEncrypt::class.java)
            .getVerificationCode(map)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 图形验证码-校验
     *
     * @param map 参数
     */
    @JvmStatic
    fun verifyVerificationCode(@Body map: Map<String, Any>): Observable<RespRoot<Any>> {
        return ApiManager.getAnnotationApiService(MApiOfCommonEncrypt::class.java)
            .verifyVerificationCode(map)
            .subscribeOn(Schedulers.io())
    }


    /**
     * 获取用户风险标签
     */
    fun getUserRiskTags(): Observable<RespRoot<UserRiskTagsBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getUserRiskTags()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 根据跳转源获取跳转链接/参数
     */
    @JvmStatic
    fun getAppLinksParams(url: String, from: String, uid: String?): Observable<Any> {
        // Returns Observable<Any> with no RespRoot wrapper, so callers must cast or inspect the
        // raw result themselves. uid may be null.
        return ApiManager.getAnnotationApiService(ApiOfAppLinks::class.java)
            .getAppLinksParams(url, from, uid)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 更新用户名
     */
    @JvmStatic
    fun updateUserName(name: String): Observable<RespRoot<Any>> {
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java)
            .updateUserName(
                name
            )
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取小程序二维码
     */
    @JvmStatic
    fun getMiniAppQrcode(map: Map<String, Any>): Observable<RespRoot<MiniAppQrcodeBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getMiniAppQrcode(
                map
            )
            .subscribeOn(Schedulers.io())
    }

    /**
     * fields is sent as given. Unlike getSystemConfig, there is no fallback for an empty string.
     */
    @JvmStatic
    fun getPaymentConfigInfo(fields: String): Observable<RespRoot<PaymentConfigInfoBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getPaymentConfigInfo(fields)
            .subscribeOn(Schedulers.io())
    }

    /**
     * withStars defaults to true and is forwarded unchanged.
     */
    fun getEvaluationWords(withStars: Boolean = true): Observable<RespRoot<EvaluationConfigBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getEvaluationWords(
                withStars
            )
            .subscribeOn(Schedulers.io())
    }

    /**
     * Values in map may be null and are not filtered out here, unlike in getMyRecruit(map).
     */
    fun submitContactedEvaluate(
        map: Map<String, Any?>,
    ): Observable<RespRoot<ContactedEvaluationResultBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .submitContactedEvaluate(map)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取用户自助待办消息
     */
    @JvmStatic
    fun getUserSelfTodoMessage(identity: String): Observable<RespRoot<UserSelfTodoBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getUserSelfTodoMessage(identity)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 工人报名处理接口
     * - sign_up_id 报名ID
     * - isSendMsg 是否给招聘方发送通知消息，默认是
     * - msgId 触发时候发给工人的消息ID，用于直接在消息上做按钮展示
     */
    @JvmStatic
    fun workerSignUpHandle(
        signUpId: String,
        applyInvite: Int,
        isSendMsg: Int = 1,
        msgId: Long = 0L
    ): Observable<RespRoot<Any>> {
        // signUpId goes to the service as its own argument, while the other fields travel in this
        // map.
        val map = mutableMapOf<String, Any>()
        map["apply_invite"] = applyInvite // 1 接受邀请，2 拒绝邀请
        // is_send_msg is always sent and defaults to 1.
        map["is_send_msg"] = isSendMsg
        // msg_id is sent only for a positive id, so the default 0L leaves it out; msgId = 42 adds
        // msg_id=42.
        if (msgId > 0) {
            map["msg_id"] = msgId
        }
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .workerSignUpHandle(signUpId, map)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取自招兼职即将到期、已到期的数据
     */
    fun getSelfJobListExpire(): Observable<RespRoot<MyJobExpireBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getSelfJobListExpire()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 自定义常用聊天语并设置回显
     * @param easyContact 是否开启简聊 （0=否 1=是
     * @param easyContactPeriod 常用时间段（只有开启才可以传）
     * @param replyContentId 回复内容 id
     */
    @JvmStatic
    fun updateUserEasyContactPeriod(
        easyContact: Int, easyContactPeriod: String, replyContentId: Int
    ): Observable<RespRoot<JsonElement>> {
        // All three values are forwarded unchanged through ApiOfCommon, and the payload is an
        // untyped JsonElement.
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java)
            .updateUserEasyContactPeriod(
                easyContact, easyContactPeriod, replyContentId
            ).subscribeOn(Schedulers.io())
    }

    /**
     * 根据用户信息获取是否需要弹窗提示发布兼职和是否是展示新兼职
     */
    fun getUserGuidePublish(): Observable<RespRoot<StatusBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getUserGuidePublish()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 标记已查看发布兼职新提示
     */
    fun setUserGuidePublish(): Observable<RespRoot<Any>> {
        // Counterpart of getUserGuidePublish: this records that the prompt has been seen and
        // returns no typed payload.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .setUserGuidePublish()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取配置
     */
    fun getActivityCustomConfigs(type: String): Observable<RespRoot<ActivityCustomConfigsBean>> {
        // type is a String here. getActivityAnnualConfigs takes an Int and calls a different
        // service method, though both return ActivityCustomConfigsBean.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getActivityCustomConfigs(type)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Sends the uid through ApiOfCommon in a one-entry ArrayMap.
     */
    fun removeBlacklist(uid: Long): Observable<RespRoot<Any>> {
        val map = ArrayMap<String, Any>().apply {
            put("uid", uid)
        }
        return ApiManager.getAnnotationApiService(ApiOfCommon::class.java)
            .removeBlacklist(map)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 换手机状态切换
     */
    fun setChangePhoneState(
        groupId: String,
        status: Int,
        msgId: Long
    ): Observable<RespRoot<Any>> {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["group_id"] = groupId
        map["status"] = status //状态（0=申请中(展示在待办里面) 1=同意 2=不同意 3=放弃）


        map["msg_id"] = msgId //当前聊天消息的id
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .updateChangePhoneState(groupId, status, msgId)
            .subscribeOn(Schedulers.io())
    }

    fun notifyUserImmediatelyContact(
        groupId: String,
        role: Int
    ): Observable<RespRoot<Any>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .notifyUserImmediatelyContact(groupId,role)
            .subscribeOn(Schedulers.io())
    }


    /**
     * The three nullable values are wrapped in a CompletionGuideReq body. No subscribeOn is
     * applied, so the caller chooses the thread.
     */
    fun needsInfoCompletionGuide(scene: Int?, beUid: Long?, groupId: Long?): Observable<RespRoot<InfoCompleteGuideResp>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .needsInfoCompletionGuide(CompletionGuideReq(scene, beUid, groupId))
    }

    /**
     * 用户消息详情-拨号按钮点击
     */
    fun userMsgDetailCallButton(
        groupId: String,
        role: Int
    ): Observable<RespRoot<Any>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .userMsgDetailCallButton(groupId,role)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取配置
     */
    fun getActivityAnnualConfigs(type: Int): Observable<RespRoot<ActivityCustomConfigsBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getActivityAnnualConfigs(type)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取岗位问候语
     *
     */
    fun getJobGreeting(): Observable<RespRoot<Any>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getJobGreeting()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取工作者问候语
     * @param uid 工作者Id
     *
     */
    fun getWorkerGreeting(uid: String): Observable<RespRoot<Any>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getWorkerGreeting(uid)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 是否开启有意向用户跟进话术
     *
     */
    @JvmStatic
    fun getUserFollowChat(): Observable<RespRoot<UserFollowChatBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getUserFollowChat()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 有意向用户跟进话术是否开启(立即开启)
     *  bodyMap 提交的参数
     */
    @JvmStatic
    fun updateUserFollowChat(bodyMap:Map<String, Any>): Observable<RespRoot<UserFollowChatBean>> {
        // bodyMap is forwarded as is, and the response carries a UserFollowChatBean.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .updateUserFollowChat(bodyMap)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取岗位聊天跟进语聊
     *
     */
    fun getUserFollowChatText(): Observable<RespRoot<Any>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getUserFollowChatText()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 判断是否需要验证工牌
     */
    fun getUserExchangeCheckWorkCard(
        userType: Int,
        groupId: String,
        checkType: Int
    ): Observable<RespRoot<Any>> {
        // All three values are forwarded unchanged, and the Any payload leaves interpretation to
        // the caller.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getUserExchangeCheckWorkCard(userType,groupId,checkType)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 发起交换手机/微信
     * userType 用户类型，1、工作者，5招聘-普通会员，3、招聘-企业非营业执照会员6招聘-厂家会员/跨越会员/4用户
     * type 1、微信 2、手机号
     */
    fun createUserExchangeRecord(bodyMap:Map<String, Any>): Observable<RespRoot<Any>> {
        // bodyMap must already hold the userType and type codes listed in the doc comment; this
        // method adds no fields and checks none.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .createUserExchangeRecord(bodyMap)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 同意 拒绝 用户交换微信 手机号  接口
     * userType 用户类型，1、工作者，5招聘-普通会员，3、招聘-企业非营业执照会员6招聘-厂家会员/跨越会员/4用户
     * type 交换类型：1、微信 2、手机号
     * operate 1同意，2拒绝
     */
    fun agreeOrRejectUserExchange(bodyMap:Map<String, Any>): Observable<RespRoot<Any>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .agreeOrRejectUserExchange(bodyMap)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取跟进聊天的工作者
     */
    fun getFollowChatWorker(bodyMap:Map<String, Any>): Observable<RespRoot<Any>> {
        // Routed through MApiCryptoOfCommon, as getMyJobViewRecords is; bodyMap is forwarded
        // unchanged.
        return ApiManager.getAnnotationApiService(MApiCryptoOfCommon::class.java)
            .getFollowChatWorker(bodyMap)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取我看过的岗位详情记录列表
     */
    fun getMyJobViewRecords(pg:Int,pagesize:Int): Observable<RespRoot<Any>> {
        // Paging goes as the pg and pagesize arguments. The service method is named
        // getMyJTobViewRecords, which matters when searching for it.
        return ApiManager.getAnnotationApiService(MApiCryptoOfCommon::class.java)
            .getMyJTobViewRecords(pg,pagesize)
            .subscribeOn(Schedulers.io())
    }
    /**
     * 获取我看过的岗位详情记录浏览情况
     */
    fun getMyJTobViewPreview(): Observable<RespRoot<MyJobPreViewBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getMyJTobViewPreview()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取工作者弹窗配置
     */
    @JvmStatic
    fun getWorkerPopWindowConfig(): Observable<RespRoot<WorkerPopWindowConfigBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getWorkerPopWindowConfig()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取邀请分享话术
     */
    @JvmStatic
    fun getShareInfo(
        map:Map<String, Any>
    ): Observable<RespRoot<Any>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getShareInfo(map)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 自人脸/自报名/自愿者申请校验码核查
     * @param map 校验参数
     */
    fun checkSelfCaptcha(map:Map<String, Any>): Observable<RespRoot<SelfCaptchaResultBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .checkSelfCaptcha(map)
            .subscribeOn(Schedulers.io())
    }

    /**
     * subVersion is forwarded unchanged through MApiOfCommon.
     */
    @JvmStatic
    fun getAppVersion(subVersion: Int): Observable<RespRoot<AppVersionUpdateBean>> {
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getAppVersion(subVersion)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取会员权益信息 集合
     */
    fun queryRightsInfo(
        type: Int, withRole: Int
    ): Observable<RespRoot<UserRightsInfoBean>> {
        // Lets the caller choose type and withRole and still attaches the device id; role is not
        // passed by this overload.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getUserRightsInfo(
                type = type, withRole = withRole, deviceId = DeviceIdManager.getDeviceId()
            )
            .subscribeOn(Schedulers.io())
    }

    /**
     * 标准化 招聘人员状态更新
     */
    fun setWorkerStatus(map: Map<String, Any>): Observable<RespRoot<Any>> {

        // No subscribeOn is applied here, so the caller decides the thread.
        return ApiManager.getAnnotationApiService(
            MApiOfCommon::class.java
        ).setWorkerStatus(map)
    }

    /**
     * 获取会员权益信息 集合
     */
    suspend fun queryRightsInfo(
        role: Int?, type: Int?, withRole: Int?
    ): RespRoot<UserRightsInfoBean> {
        // Suspend overload: it returns the RespRoot directly instead of an Observable. All three
        // filters may be null and are forwarded as null, and the device id is attached as in the
        // other rights queries. No dispatcher is set here, so it runs in the caller's coroutine
        // context.
        return ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .getUserRightsInfo(
                role = role, type = type, withRole = withRole,
                deviceId = DeviceIdManager.getDeviceId()
            )
    }


}
