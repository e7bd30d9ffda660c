/*
 * Holds relative endpoint paths as const val strings so they can appear in Retrofit annotation
 * arguments, which accept only compile-time constants. None starts with a slash, so Retrofit
 * appends each to the base URL's path rather than replacing that path. One constant can back
 * several methods: YP_MINI_APP_PARMA backs two posts, GET_SHIELD_FILTER_CONFIG_UPDATE backs a GET
 * and a POST, and seven constants serve both MApiOfUser and MApiOfUserEncrypt. Changing one of
 * those strings moves every method that uses it. COMPANY_DETAIL's {company_id} segment must be
 * filled by a matching @Path parameter, as getCompanyDetail does.
 */
package com.torlanex.userimpl.net

/**
 * 用户 接口地址
 *
 */
object PathOfUser {

    /** 登录 */
    const val AUTH_LOGIN = "service/auth/login"

    /** 获取登录验证码；注册手机获取注册验证码 */
    const val API_LOGIN_NOTE_CODE = "service/auth/vcode"

    /**
     * These three v2/ paths and the one after them lack the service/ prefix that most constants
     * here carry, so against the same base URL they resolve into a different path tree.
     */
    const val API_LOGIN_PHONE = "v2/Signup/flashLoginNew"
    const val API_LOGIN_PHONE_NUMBER = "v2/signup/login"
    const val API_LOGIN_WX = "v2/signup/wxlogin"
    const val GET_CODE_TO_FIND_ACCOUNT = "v2/signup/getVcodeToFindAccount"
    /**
     * These four have neither a version nor the service/ prefix. Each string is sent exactly as
     * written as the relative URL, so spelling and case must match the server's path.
     */
    const val GET_USER_INFO_CONFIG = "user/get-user-info-config"
    const val GET_WX_STATUS = "wxchat/get-wx-status"
    const val GET_WX_UNBIND = "wxchat/get-wx-unbound"
    const val SET_WORK_STATUS = "jlwork/workstatus"

    /** 用户信息授权 */
    const val UPDATE_USER_INFO = "service/user/info"

    /** 编辑用户信息配置 */
    const val UPDATE_USER_INFO_CONFIG = "user/edit-user-info-config"

    /** 微信绑定 */
    const val BIND_WECHAT = "service/user/wechat/v2/bind"

    /** 获取微信二维码 */
    const val GET_WX_QR_CODE = "service/util/wx/qr-code"

    /** 获取小程序信息 */
    const val YP_MINI_APP_PARMA = "service/auth/notice-turn-on"

    /** 账号注销：注销账号 */
    const val ACCOUNT_LOGOUT = "service/auth/account/logout"

    /** 账号注销：账号注销*/
    const val ACCOUNT_CANCELLATION = "service/auth/account/cancellation"

    /** 账号注销：获取注销原因列表 */
    const val ACCOUNT_CANCEL_REASON_LIST = "service/auth/account/cancel-reason-list"


    /** 找回账号，提交手机号去获取问题 */
    const val FIND_ACCOUNT_QUESTION = "service/auth/findaccount/getquestion"

    /** 找回账号， 刷新问题*/
    const val REFRESH_FIND_ACCOUNT_QUESTION = "service/auth/findaccount/refresh/ques"

    /** 找回账号，提交问题去校验找回账号 */
    const val FIND_ACCOUNT_VALIDATION = "service/auth/findaccount/check"

    /** 找回账号， 改绑手机号，忘记密码加验证码 */
    const val FIND_ACCOUNT_CHANGE_PHONE = "service/auth/findaccount/change-telephone"

    /** 更改手机号时获取短信验证码 */
    const val API_UPDATE_TELEPHONE_NOTE_CODE = "service/auth/account/get/code"

    /** 更改手机号接口 */
    const val API_UPDATE_TELEPHONE = "service/auth/account/modify/telephone"

    /** 更改手机号接口(新逻辑：先校验老手机号，再更换新手机号) */
    const val API_UPDATE_TELEPHONE_NEW = "service/auth/account/change-telephone"

    /** 获取系统弹窗参数*/
    const val SYSTEM_POPUP_STATUS = "service/system/popup/status"

    /** 签到*/
    const val SIGN = "service/activity/jifen/sign"

    /**
     * 获取剩余资产：余额、代金券数量
     */
    const val GET_RESIDUAL_ASSETS = "service/user/self/residue-asset"

    /**
     * 获取拓客礼包信息
     *  is_open 是否开启 1-是
     *  total 总名额
     *  sold 已售卖名额
     *  price 礼包售价
     *  original_price 原价
     */
    const val ACTIVITY_ECONOMICAL_PACKAGES = "service/activity/economical/packages"

    /**
     * 获取AI找伴活动的拓客礼包信息
     *  is_open 是否开启 1-是
     *  total 总名额
     *  sold 已售卖名额
     *  price 礼包售价
     *  original_price 原价
     */
    const val ACTIVITY_CHAT_FREE_PACKAGES = "service/activity/clcd/configs"


    /**
     * 用户手机号屏蔽过滤配置查询
     */
    const val GET_SHIELD_FILTER_CONFIG_UPDATE = "service/util/shielding-and-filtering"

    /**
     * 获取禁止事项列表
     */
    const val USER_TEL_CONTENT_REASON = "service/system/content/tel-content"

    /**
     * 获取我的发布招工信息
     */
    const val GET_MY_PUBLISH_RECRUIT = "service/jobs/self-list"

    /**获取用户简要信息*/
    const val USER_INFO_SIMPLE = "service/user/self/info-simple"

    /**我的页面模块功能聚合配置*/
    const val QUERY_MINE_BLOCK_FUNC = "service/user/self/my-services"

    /**用户信息扩展*/
    const val QUERY_USER_INFO_EXTRA = "service/user/self/info"

    /**获取企业详情信息*/
    const val COMPANY_DETAIL = "service/user/company/detail/{company_id}"

    /**获取企业所属行业枚举数据*/
    const val COMPANY_INDUSTRY_ENUMS = "service/user/company/industry/enums"

    /**获取企业规模枚举数据*/
    const val COMPANY_CATEGORY_ENUMS = "service/user/company/category/enums"

    /**运营管理、设为假工*/
    const val SET_WORKER_STATUS = "service/worker/status"

    /**扫码登录*/
    const val LOGIN_WITH_SCAN = "service/auth/qrcode/confirm/login"

    /**扫码登录，报告已扫码*/
    const val REPORT_LOGIN_QRCODE_SCANNED = "service/auth/qrcode/scan"

    /**获取企业信息*/
    const val COMPANY_INFO = "service/user/company/info"
}
