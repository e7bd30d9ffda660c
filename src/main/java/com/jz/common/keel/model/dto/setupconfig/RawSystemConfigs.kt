package com.jz.common.keel.model.dto.setupconfig

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 全站配置(配置字段命名规则 "key值"_n 为新增说明下（ 防止冲突
 */
data class RawSystemConfigs(
    val ab_test_worker_611: RawSystemConfigData?,
    val first_work_record_integral: RawSystemConfigData?,
    val work_record_alert_gap: RawSystemConfigData?,//新版首页弹窗间隔时间ms
    val welfare_invite_givebeans_switch: RawSystemConfigData?, //邀请有礼开关  1:开， 0：关
    val ws_bank_open_award_count: RawSystemConfigData?, //完网开通奖励金币数
    val ws_bank_open_award_desc: RawSystemConfigData?, //完网开通奖励描述
    val ws_bank_open_award_unit: RawSystemConfigData?, //完网开通奖励单位
    val ws_bank_trans_award_desc: RawSystemConfigData?, //完网转入奖励描述
    val ws_bank_trans_award_unit: RawSystemConfigData?, //完网转入奖励单位
    val ws_bank_trans_award_count: RawSystemConfigData?, //完网转入奖励金币数
    val display_subscribe_after_jobs: RawSystemConfigData?, //工长角色精准搜索发好活之后显示订阅精准搜索功能
    val group_chat_button: RawSystemConfigData?, //人员名单群发消息按钮样式 0：普通按钮，1：付费按钮
    val text_salary_wangshangbank_open_tip: RawSystemConfigData?, //完网开通激励弹窗文案
    val xs_choose_verified: RawSystemConfigData?, //工头发布汇总相同文案精准曝光，增加付费身份证认证
    val xs_choose_bankcard: RawSystemConfigData?, //工头发布汇总相同文案精准曝光，增加付费银行卡认证

    //---------ai相关-----------------
    val change_jobs_count_of_day: RawSystemConfigData?, //ai换一换最一次加载
    val job_flow_apitype: RawSystemConfigData?, //ai信息流模式

    //---------------系统相关---------------------------------
    val job_notice_interval_time: RawSystemConfigData?, //任务需求提醒内部设置的间隔时间
    val app_theme: RawSystemConfigData?, //app主题
    val sls_level: RawSystemConfigData?, //流程化形成生产环境地址时等级字段
    val publish_card_group_a: RawSystemConfigData?, //  1：a组，2：b组

    val jgj_domain_whitelist: RawSystemConfigData?, //域名白名单

    val safe_phone_number_segments: RawSystemConfigData?, //安全的号码段前三位

    val packages_and_clipboard_switch: RawSystemConfigData?, //安全下载：复制剪切板地址包名开关 1:开 0:关

    var notify_the_authority: RawSystemConfigData?, //打开相机，位置，上传相册等权限，提示用户引导 1 要提示 0不提示
    var group_person_max_num: RawSystemConfigData?, //满员群人数
    var slogan_display_time: RawSystemConfigData?, //标语显示时间(天)
    var findjob_callphone_box_switch: RawSystemConfigData?, //付费强制弹框开关： 1:打开 0:关闭
    var client_click_limit_interval: RawSystemConfigData?, //点击多次打开更多入口
    var job_detail_verify_switch: RawSystemConfigData?, //实名认证指引 ["1 开"]
    //发现流
    val nearby_informaiton_flow_switch: RawSystemConfigData?,   //统一注册（1开，0旧版）
    val home_diamond_district_show_threshold: RawSystemConfigData?,   //版本阈值开关
    val stick_worker_free_call_times: RawSystemConfigData?,
    val privacy_pop_style_switch: RawSystemConfigData?,
    val find_work_show_uninterested_close_button: RawSystemConfigData?,
    val find_work_recommend_tip_interval_time: RawSystemConfigData?,
    val publish_recruit_remove_advertise: RawSystemConfigData?,
    val large_recharge_package:RawSystemConfigData?,
    val job_detail_tips_bottom: RawSystemConfigData?,
    val guide_position_n: RawSystemConfigData?,
    val h5CacheConfig: RawSystemConfigData?,

    //-------排行榜相关------------
    val jgj_banner_display_stay_time_for_rank: RawSystemConfigData?,//排行榜banner停留时间

    //-------发现流相关-------
    val daily_flow_switch: RawSystemConfigData?,//【勤聘】 发现流 改版分支开关 开：新版本 关：老版本


    val get_gps_permission_not_show_reason_dialog: RawSystemConfigData?,// 1:关闭弹窗  0:打开原因弹窗
    val findJob_resume_timer_seconds: RawSystemConfigData?,// 找活流模式定时器自动播放
    val clear_advertising_timer_seconds: RawSystemConfigData?,// 清理残体广告秒数
    val behalf_pay_type_switch_popup: RawSystemConfigData?,// 微信代发，工友领取渠道切换弹框
    val switch_role_type_group_b_n: RawSystemConfigData?,// 新的人群B切换身份到人群A的开关

    //认证蓝补与发金币优化
    val realname_auth_send_bean: RawSystemConfigData?,// 认证后立即送金豆按钮开关 1:开  0:关
    val jgj_force_auth_n_1: RawSystemConfigData?,// 需要一次强制实名认证，强制弹窗开关 1:开  0:关
    val jgj_force_auth_n_2: RawSystemConfigData?,// 需要二次强制实名认证，强制弹窗开关 1:开  0:关
    val jgj_join_local_group_n: RawSystemConfigData?,// 弹窗点击加入该群后视为弹窗被点击一次，不再弹出开关  1:开  0:关

    //我的银行卡一键认证
    val my_bank_auth_switch: RawSystemConfigData?,// 老版本 0，新版本 1

    //招聘方主页微信公众号跳转
    val jgj_attention_wechat_streamer_jump_link: RawSystemConfigData?,// 小程序跳转 0 小程序内跳转原生 1 原生跳转小程序内页面

    //feeds流 ab 保险气囊
    val app_crash_air_bag: RawSystemConfigData?,// 1:开  0:关

    //开启渠道
    val jgj_browse_recruit_get_resume_expose: RawSystemConfigData?,// 1:招聘方浏览 开启简历曝光

    val jgj_browse_worker_get_recruit_expose: RawSystemConfigData?,//1:工人浏览 开启招聘曝光

    @SerializedName("sdzp_work_home_synthesis_ab")
    val jgj_work_home_synthesis_ab: RawSystemConfigData?,//是否前置邀请渠道 0关闭 1开启

    val find_worker_show_uninterested_close_button: RawSystemConfigData?,//找工人不感兴趣 1显示 0不展示

    val jgj_connection_worker_alert_n: RawSystemConfigData?,//招聘方新推荐工人通知开关 1开 0关

    val jgj_browse_recruit_more_alert_n: RawSystemConfigData?,//招聘方浏览达到一定数量推荐弹窗 0关 1开
    val jgj_browse_recruit_less_alert_n: RawSystemConfigData?,//招聘方浏览达到一定数量推荐弹窗 0关 1开
    val jgj_browse_worker_guide_alert_n_switch: RawSystemConfigData?,//工友浏览引导弹窗n值

    val jgj_worker_home_look_worker_n: RawSystemConfigData?,//浏览方向 1：工友主页引导查看别的工友简历  0：关闭
    val jgj_worker_home_communicate_worker_n: RawSystemConfigData?,//沟通方向 1：工友主页引导查看别的工友简历  0：关闭

    val jgj_work_detail_look_recruit_get_award: RawSystemConfigData?,//多场景蓝点展示，工作详情页展示曝光「多领奖励」蓝补IBC  1开、0关
    val jgj_find_work_new_recruit_tips_stay_time: RawSystemConfigData?,//找活流停留多久出现框（秒）

    //多端一致：最佳体验优化-来电防骚扰
    val call_warm_reminder_switch: RawSystemConfigData?,//①：强制开关 ②：不强制开关

    val jgj_recruit_equity_tips_no_work_type: RawSystemConfigData?,//招聘方没有填写工种 权益提示文案
    val jgj_recruit_equity_tips_architecture_work_type_1: RawSystemConfigData?,//招聘方有 低价工种 权益提示文案
    val jgj_recruit_equity_tips_architecture_work_type_2: RawSystemConfigData?,//招聘方有 热门工种 权益提示文案
    val jgj_recruit_equity_tips_enterprise_work_type: RawSystemConfigData?,//招聘方有 企业工种 权益提示文案
    val jgj_find_work_change_work_status_dialog_config: RawSystemConfigData?,//工友搜索用户多次找活状态更改弹窗
    val easy_contact_intercept_switch: RawSystemConfigData?,//简易防骚扰电话拦截开关 1开
    val switch_new_user_ad: RawSystemConfigData?,// 新首页广告开关 1新2老

    val jgj_boss_exchange_worker_card_switch: RawSystemConfigData?,// 匹配多端一致发送名片节点的消息开关
    //能力下线:找工人标签设置
    @SerializedName("jgj_find_worker_filter_employment_type")
    val jgjFindWorkerFilterEmploymentType: RawSystemConfigData?,
    //能力下线：招聘方首页优化
    @SerializedName("jgj_publish_recruit_show_dialog_or_toast")
    val jgjPublishRecruitShowDialogOrToast: RawSystemConfigData?,
    @SerializedName("jgj_contact_real_alert_n_1")
    val jgjContactRealAlertN1: RawSystemConfigData?,
    @SerializedName("jgj_contact_real_alert_n_2")
    val jgjContactRealAlertN2: RawSystemConfigData?,
    //能力提供：找工人工种筛选点击防重
    @SerializedName("jgj_find_worker_repeat")
    val jgjFindWorkerRepeat: RawSystemConfigData?,
    @SerializedName("jgj_charge_page_active_tab_ab_test")
    val jgjChargePageActiveTabAbTest: RawSystemConfigData?,

    @SerializedName("share_button_off")
    val share_button_off: RawSystemConfigData?,//分享button开关

    @SerializedName("sdzp_open_wechat_notification")
    val sdzp_open_wechat_notification: RawSystemConfigData?,//开启微信通知

    @SerializedName("jgj_guide_improve_part_work")
    val partTimeSelectGuidePosition: RawSystemConfigData?,//找活流兼职选择引导

    @SerializedName("jgj_find_worker_insert_separator")//找工人列表分割线，插入分割线
    val resumeListDivider: RawSystemConfigData?,

    @SerializedName("sdzp_mine_save_money_hidden")//我的页面省钱入口隐藏
    val saveMoneyHidden: RawSystemConfigData?,

    @SerializedName("work_detail_guide_chat_pop_second")//招聘详情藏职页，沟通面板按手引导天数
    val workDetailGuideChatPopConfig: RawSystemConfigData?,

    @SerializedName("rec_work_type_switch")//工种选择推荐开关
    val competitiveWorkTypeSelectRecommend: RawSystemConfigData?,

    @SerializedName("resume_promotion_interval")//资源位投放-优质简历置顶的套餐购买弹窗间隔bean
    val resumePromotionInterval: RawSystemConfigData?,
    @SerializedName("popup_find_worker_vip_guide_config")
    val popupFindWorkerVipGuideConfig: RawSystemConfigData?,//套餐交互及权益平权：1.引导类弹窗--引导升级
    @SerializedName("popup_personal_center_vip_guide_config")
    val popupPersonalCenterVipGuideConfig: RawSystemConfigData?,//套餐交互及权益平权：1.引导类弹窗--引导升级
    @SerializedName("economical_construction_popup_switch")
    val economicalConstructionPopupSwitch: RawSystemConfigData?,//实验态：找工人引导开通省心套餐（发布职位与点击call）
    @SerializedName("user_savings_plan_trigger_fatigue_switch")
    val userSavingsPlanTriggerFatigueSwitch: RawSystemConfigData?,//用户省心计划弹窗疲劳度开关
    @SerializedName("enable_money_saving_package_coupon_popup_switch")
    val enableMoneySavingPackageCouponPopupWwitch: RawSystemConfigData?,//套餐交互及权益平权：【照招套】，【钱招券】及【省心券】弹窗开关
    @SerializedName("jgj_job_detail_popup_time_config")
    val jgjJobDetailPopupTimeConfig: RawSystemConfigData?,//职位详情弹窗时间配置
    @SerializedName("recruitment_details_open_economical_new")
    val recruitmentDetailsOpenEconomicalNew: RawSystemConfigData?,//招聘详情开通省心套餐引导
    @SerializedName("renewal_job_guide_purchase_vip_copywriting")
    val renewalJobGuidePurchaseVipCopyWriting: RawSystemConfigData?,//套餐交互及权益平权：相关业务文案优化
    @SerializedName("guide_to_supplement_realname_photo")
    val guideToSupplementRealNamePhoto: RawSystemConfigData?,//招聘方首页，引导认证手持照片开关（认证率优化）
    @SerializedName("Complete_job_type_popup_switch")
    val completeJobTypePopupSwitch: RawSystemConfigData?,//完善工种弹窗开关
    @SerializedName("jgj_publish_job_work_type_suggestions_config")
    val workTypeSuggestionsForPostJob: RawSystemConfigData?,//发布职位工种建议配置
    @SerializedName("findjob_validity_day")
    val recruitmentValidityDays: RawSystemConfigData?, //招聘有效期天数
    @SerializedName("implement_rights_blocking")
    val implementRightsBlocking: RawSystemConfigData?, //权益阻断策略
) : Serializable
