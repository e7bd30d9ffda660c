package com.jz.common.bean

import com.google.gson.annotations.SerializedName
import com.jz.common.dialog.appupdate.AppUpdateInfo

// Answers of the common layer's calls (MApiOfCommon). Each holds the fields its readers in the
// build use; an answer nobody reads yet is kept whole as its type only.

/** 版本更新: the newest version the backend offers this install. */
class AppVersionUpdateBean(
    @SerializedName("version") var version: String? = null,
    @SerializedName("content") var content: String? = null,
    @SerializedName("download_url") var downloadUrl: String? = null,
    /** 1: the user must update to go on. */
    @SerializedName("is_force") var isForce: Int = 0,
) {
    /** The dialog's info for this answer, as the app's update prompt fills it (manual: the user asked). */
    fun toUpdateInfo(manual: Boolean) = AppUpdateInfo().also {
        it.forceUpdate = isForce == 1
        it.manualUpdate = manual
        it.updateContent = content
        it.updateVersion = version
        it.downloadUrl = downloadUrl
    }
}

/** A yes/no status (1 yes). */
class StatusBean(@SerializedName("status") var status: Boolean = false)

/**
 * 活动自定义配置 (activity custom configs, by type: 6 quick call, 7 mass send; annual configs by
 * scene): the packages on sale with their description and buying notes, the uses left of the
 * normal equity and of the annual plan. Parcelled as its JSON (the purchase sheets take it as
 * an argument).
 */
class ActivityCustomConfigsBean(
    @SerializedName("privileges") var privileges: List<PackageDetailsBean>? = null,
    @SerializedName("privilege_desc") var privilegeDesc: String? = null,
    @SerializedName("buy_notes") var buyNotes: String? = null,
    @SerializedName("normal_equity_rest_num") var normalEquityRestNum: Int = 0,
    @SerializedName("annual_consume_num") var annualConsumeNum: Int = 0,
) : android.os.Parcelable {
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = dest.writeString(com.google.gson.Gson().toJson(this))
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<ActivityCustomConfigsBean> {
            override fun createFromParcel(source: android.os.Parcel): ActivityCustomConfigsBean =
                com.google.gson.Gson().fromJson(source.readString(), ActivityCustomConfigsBean::class.java) ?: ActivityCustomConfigsBean()
            override fun newArray(size: Int): Array<ActivityCustomConfigsBean?> = arrayOfNulls(size)
        }
    }
}
/** 微信绑定状态: 1 the user follows the service account. */
class BindWxBean(@SerializedName("is_bind_official_account") var is_bind_official_account: Int = 0) {
    /** Whether the official account is followed (1). */
    fun is_bind_official_account(): Boolean = is_bind_official_account == 1
}
/** 通话套餐活动: whether the activity runs (switch_status 1) and whether the user counts as a newcomer to it (is_newcomer 1). */
class CallPlanInfoRespBean(
    @SerializedName("switch_status") var switchStatus: Int = 0,
    @SerializedName("is_newcomer") var isNewcomer: Int = 0,
)
/** 企业认证信息 (service/user/company/info): the user's company and where its certification stands. */
class CompanyInfoBean(@SerializedName("company_info") var company_info: CompanyInfo? = null) {
    /** check_status: 1 审核中, 2 已认证, 3 未通过 (0 or none: never applied). */
    class CompanyInfo(
        @SerializedName("id") var id: Long = 0,
        @SerializedName("name") var name: String? = null,
        @SerializedName("check_status") var checkStatus: Int = 0,
    )

    companion object {
        @JvmStatic
        fun isCertified(info: CompanyInfo?): Boolean = info?.checkStatus == 2

        @JvmStatic
        fun isChecking(info: CompanyInfo?): Boolean = info?.checkStatus == 1
    }
}
class ExchangeWechatStatus { var wechat: String? = null }
class MyJobExpireBean(var list: List<JobExpireData>? = null)
class MyJobPreViewBean
/** 我的招工: one page of the user's recruitments; next_state the next page's key (empty: the last). */
data class MyRecruitBean(
    var project_list: List<MyRecruitItemBean>? = null,
    var next_state: String? = null,
    var enterprise_job_num: Int = 0,
    var vip_deadline: Long = 0,
) : android.os.Parcelable {
    /** Parcelled as its JSON (the lists' own marks, not sent, are left behind). */
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = dest.writeString(com.google.gson.Gson().toJson(this))
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<MyRecruitBean> {
            override fun createFromParcel(source: android.os.Parcel): MyRecruitBean =
                com.google.gson.Gson().fromJson(source.readString(), MyRecruitBean::class.java) ?: MyRecruitBean()
            override fun newArray(size: Int): Array<MyRecruitBean?> = arrayOfNulls(size)
        }
    }
}
/** 系统弹窗状态: the popups asked for, by window (service/system/popup/status). */
class PopupStatusBean(@SerializedName("status_infos") var statusInfo: PopupStatusInfo? = null)
/** 统一支付: the order the backend made (order_sn) and what the paying app takes to pay it (order_info). */
class RechargeVirtualCurrencyRespBean(
    @SerializedName("order_sn") var orderSn: String? = null,
    @SerializedName("order_info") var orderInfo: String? = null,
)
/** 自有验证码校验: whether the page's captcha passed. */
class SelfCaptchaResultBean(@SerializedName("status") var status: Boolean = false)
class UserRiskTagsBean {
    /** Whether the user must verify their real name before going on. */
    @SerializedName("need_authenticate") var needAuthenticate: Boolean? = null
}
/** 录音转文字结果: the cities and work types the backend found in what was said (originContent). */
class VoiceRecognizerResultBean(
    var originContent: String? = null,
    @SerializedName("city_list") var cityList: List<VoiceRecognizerResultCityBean>? = null,
    @SerializedName("work_type_list") var workTypeList: List<VoiceRecognizerResultWorkTypeBean>? = null,
)

/** A place named in the speech, down to the level named (county empty for a city). */
class VoiceRecognizerResultCityBean(var province: String? = null, var city: String? = null, var county: String? = null)

class VoiceRecognizerResultWorkTypeBean(var id: Long? = null, var name: String? = null)
