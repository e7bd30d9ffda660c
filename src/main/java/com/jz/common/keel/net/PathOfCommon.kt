/*
 * Gathers the endpoint paths for common server requests as compile-time string constants in one
 * singleton object, so request declarations elsewhere can refer to them by name. Almost all values
 * are relative paths with no scheme or host, grouped by a leading segment such as service/user,
 * service/payment, service/jobs, service/system or service/activity. A few sit under other
 * top-level groups like jlsignup, jlupload, v2/signup, file and sensitive. GET_GAODE_LOCATION is a
 * complete https address for an IP location query rather than a relative path. Because every value
 * is const, it is inlined into callers at compile time, so changing one means recompiling each
 * module that uses it.
 */
package com.jz.common.keel.net

/**
 * Keeping the paths as const val members of an object lets them be used as annotation arguments,
 * which accept only compile-time constants. The object has no state and no methods, so reading a
 * constant never runs any code.
 */
object PathOfCommon {

    /**
     * 小程序二维码
     * */
    const val MINI_APP_QRCODE = "service/util/wx/qrcode"

    /**
     * 增加被屏蔽的手机号
     */
    const val BLOCK_FOR_YU_PAO = "service/system/block-to-daltato"

    /**
     * 删除黑名单
     * */
    const val REMOVE_BLACKLIST = "service/im/business/remove-black-user"

    /**
     * 获取开工帮用户聊天次数
     * */
    const val GET_USER_FOLLOW_CHAT_TEXT = "service/user/follow/chat/text"

    /**
     * 获取城市列表
     */
    const val ALL_CITY_DATA = "service/util/all-city"

    /**
     * 套餐预设价格列表
     */
    const val CHARGE_PACKAGE = "service/payment/charge-package"

    /**
     * 获取用户权益
     */
    const val USER_RIGHTS_INFO = "service/user/rights-info"

    /**
     * 代充值次数入口
     */
    const val USER_GET_FOLLOW_CHAT = "service/user/follow/chat"


    /**
     * 代充值次数用户列表
     */
    const val USER_GET_FOLLOW_CHAT_USER = "service/user/follow/chat/user"

    /**
     * 向开工帮端上报当前展示的新人引导类型
     * */
    const val CHAT_USER_GUIDE_PUBLISH = "service/user/guide/publish"

    // 获取招工者招工信息详情中代充值文案
    const val USER_GET_JOB_GREETING = "service/jobs/detail/greeting"

    // 获取招工者求职信息详情中代充值文案
    const val USER_GET_WORKER_GREETING = "service/worker/detail/greeting"

    /**
     * Relative path under the util group for the shielding and filtering settings. It has no
     * placeholder segments, so it can be used as is.
     */
    const val GET_SHIELD_FILTER_CONFIG_UPDATE = "service/util/shielding-and-filtering"

    /**
     * 关注用户列表收到的不克隆的消息数
     * */
    const val GET_FOLLOW_CHAT_WORKER = "service/worker/follow/chat/worker"

    //    获取横幅
    const val GET_BANNER_INFO = "service/system/banner"

    /**
     * 根据key获取原始系统配置
     * */
    const val GET_RAW_SYSTEM_CONFIG_BY_KEY = "service/system/config/raw"

    /**
     * 根据字段获取系统配置
     * */
    const val GET_SYSTEM_CONFIG_BY_FIELD = "service/system/config"


    /**
     * 用户待办消息
     */
    const val USER_SELF_TOTO_MESSAGE = "service/user/self/todo/message"

    /**
     * 录音转文字结果
     * */
    const val VOICE_RECOGNITION_RESULTS = "service/util/llm/recognize/city-worktype"

    /**
     * 上报MobPush注册ID
     */
    const val MOB_PUSH_REGISTER_ID = "service/user/mob-push-register-id/report"

    /**
     * 选择用户角色
     */
    const val CHOOSE_USER_ROLE = "service/user/self/user-type-change-record"

    /**
     * 联系求职者
     */
    const val USER_IMMEDIATELY_CONTACT = "service/user/immediately/contact"

    /**
     * 消息详情中拨打电话的权益
     */
    const val USER_MSG_DETAIL_CALL_BUTTON = "service/user/msg-detail/call-button"

    /**
     * 高德IP定位
     * */
    const val GET_GAODE_LOCATION = "https://restapi.amap.com/v3/ip?key=YOUR_AMAP_KEY"

    /**
     * 客户端数据埋点上传
     */
    const val EVENT_INNER_MESSAGE = "service/event/inner-msg"

    /**
     * 充值优惠信息
     */
    const val REPURCHASE_DISCOUNT_INFO = "service/payment/charge-info"

    /**
     * 用户兑换记录
     */
    const val USER_EXCHANGE_RECORD = "service/user/exchange"

    /**
     * 是否在兑换期内
     */
    const val USER_EXCHANGE_CHECK_WORK_CARD = "service/user/exchange/check_workcard"

    /**
     * “常用” 功能性选项配置 或 Tab的入口
     */
    const val SYSTEM_FUNC = "service/system/client-icon"

    /**
     * 绑定手机号
     */
    const val USER_EXCHANGE_PHONE = "service/user/exchange/phone"

    /**
     * 上传照片参数
     */
    const val UPLOAD_FILE = "file/upload"

    /**
     * 上传图片
     */
    const val UPLOAD_PICTURE = "jlupload/upload"

    /**
     * 付款参数
     */
    const val PAYMENT_CONFIG_INFO = "service/payment/pay-info"

    /**
     * 支付方式
     */
    const val PAYMENT_TYPES = "service/payment/pay-type"

    /**
     * 虚拟货币支付
     */
    const val PAYMENT_VIRTUAL_CURRENCY = "service/payment/unified-pay"

    /**
     * 获取验证码
     */
    const val GET_CODE = "v2/signup/getvcode"

    /**
     * 修改昵称
     */
    const val UPDATE_USER_NAME = "jlsignup/upuserinfo"

    /**
     * 上传文件到服务器
     */
    const val UPLOAD_FILE_TO_CDN = "service/util/file/upload-to-server"

    /**
     * 上传文件
     */
    const val UPLOAD_FILE_NEW = "service/util/file/upload"

    /**
     * 修改个人头像
     */
    const val MODIFY_HEAD_PICTURE = "service/user/self/user-head-pic"

    /**
     * 我发布的招工列表
     */
    const val GET_MY_PUBLISH_RECRUIT_V2 = "service/jobs/v2/self-list"

    /**
     * 修改招工/求职状态
     */
    const val SET_WORKER_STATUS = "service/worker/status"

    /**
     * 获取招聘者信息
     */
    const val GET_WORKER_INFO = "worker/get-worker-info"

    /**
     * 发布招工运营配置
     */
    const val PUBLISH_RECRUITMENT_OPERATION_CONFIG = "service/jobs/operation/pub/conf"

    /**
     * 完善信息引导规则
     * */
    const val NEEDS_INFO_COMPLETION_GUIDE = "service/msgfeed/user-improve-info-rule"

    /**
     * 敏感词
     */
    const val SAFETY_CONFIGURE = "sensitive/config"

    /**
     * 可联系求职者的评价词
     */
    const val CONTACTED_EVALUATION_WORDS = "service/jobs/evaluate/words"

    /**
     * 提交联系评价
     */
    const val SUBMIT_CONTACTED_EVALUATE = "service/jobs/evaluate"

    /**
     * 我的招工查看记录
     */
    const val GET_MY_JOB_VIEW_RECORDS = "service/worker/my-job/view/records"

    /**
     * 我的招工查看预览
     */
    const val GET_MY_JOB_VIEW_PREVIEW = "service/worker/my-job/view/preview"

    /**
     *  弹窗反馈
     */
    const val SYSTEM_POPUP_FEEDBACK = "service/system/popup/feedback"

    /**
     * 根据弹窗ID获取是否弹窗
     */
    const val SYSTEM_POPUP_STATUS = "service/system/popup/status"

    /**
     * 获取企业权益
     * */
    const val ENTERPRISE_EQUITY = "service/activity/enterprise/equity"

    /**
     * Holds a {id} placeholder segment, so the string cannot be requested directly; the id has to
     * be substituted into that segment first. It is also the only relative entry here that begins
     * with a slash.
     */
    const val WORKER_SIGN_UP_HANDLE = "/service/worker/sign-up/{id}/handle"//常用工人查看报名数量

    /**
     * Unlike WORKER_SIGN_UP_HANDLE just above, it has no leading slash and no placeholder, so the
     * value is complete as written.
     */
    const val GET_WORKER_POP_WINDOW_CONFIG = "service/worker/pop-window/config"//工人弹窗配置

    //    获取验证码
    const val GET_VERIFICATION_CODE = "service/auth/vcode"

    //    验证验证码
    const val VERIFY_VERIFICATION_CODE = "service/auth/vcode/verify"

    //    是否弹窗
    const val CHECK_SHOW_DIALOG_CONDITION = "service/util/app/check-alert"

    //    滑块验证
    const val CHECK_SELF_CAPTCHA = "service/util/slider/check"

    // 获取用户风控标签
    const val GET_USER_RISK_TAGS = "service/user/risk-tags"

    /**
     * 已过期的自发招工列表
     */
    const val WORKER_SELF_JOB_EXPIRE_LIST = "service/jobs/v2/self-list/expire"

    /**
     * 合规开关
     */
    const val COMPLIANCE_SWITCH = "service/system/compliance/switch"

    /**
     * 上报启动任务完成状态
     * */
    const val REPORT_INTEGRAL_TASK_STATUS = "service/activity/jifen/finish-task"

    /**
     * 积分任务配置
     * */
    const val GET_INTEGRAL_CONFIG = "service/activity/jifen/task-config"

    /**
     * 年度活动内容配置
     */
    const val ACTIVITY_ANNUAL_CONFIGS = "service/activity/annual/configs"

    /**
     * 自定义活动内容配置
     */
    const val ACTIVITY_CUSTOM_CONFIGS = "service/activity/custom/configs"

    /**
     * 我的任通电
     * */
    const val CALL_PLAN_INFO = "service/user/self/activities/anycall/info"

    /**
     * 获取充值优惠促销配置
     * */
    const val GET_TOPUP_PROMOTION = "service/activity/in-progress"
}
