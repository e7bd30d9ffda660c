/*
 * Builds the UMeng one-click phone-number login UI in two forms: a full page via configToPage and
 * a sized dialog via configToDialog. Each call first clears the custom views registered on the
 * helper, then fills a UMAuthUIConfig.Builder with logo, number, slogan, login button, switch
 * text, checkbox, privacy text and a privacy alert that is switched off. It then hands the built
 * config and a forwarding click listener to the helper. Widths are derived from getScreenWidthDp,
 * the button text from stored flags in getLoginButtonText, and the agreement links from
 * getPrivacyUrl and getProtocolUrl. Only the page form adds custom views: a guide banner and a
 * contact-service label.
 */
package com.torlanex.userimpl.ui.login.v2

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torlanex.userimpl.bean.YpMiniProgramDataHolder
import com.torlanex.userimpl.utils.WeChatMiniProgramTools
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.DrawableTools
import com.jz.basic.tools.ThemeUtils
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.utils.CallPhoneUtils
import com.jz.common.utils.StrUtil
import com.jz.scaffold.dp
import com.jz.userimpl.R
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.view.UMAuthRegisterViewConfig
import com.umeng.umverify.view.UMAuthUIConfig

/**
 * Holds no fields, so every call rebuilds the whole configuration from its arguments and from the
 * values it reads at call time.
 */
@SuppressLint("UseCompatLoadingForDrawables")
object UMVerifyUIConfigurator {
    /**
     * Sets the auth UI config and click listener first, then registers two custom views on the
     * helper. The banner opens a WeChat mini program, and the contact label leaves the page and
     * dials the configured number. A null listener means SDK click events are received but
     * dropped.
     */
    fun configToPage(
        context: Context,
        helper: UMVerifyHelper,
        ypMiniProgramGuideBanner: ImageView,
        ypMiniProgramDataHolder: YpMiniProgramDataHolder?,
        listener: ((String?, Context?, String?) -> Unit)?
    ) {
        // Clearing both kinds of registration keeps views added by an earlier call from showing
        // again; this matters because configToDialog runs the same clearing and then adds no views
        // of its own.
        helper.removeAuthRegisterXmlConfig()
        helper.removeAuthRegisterViewConfig()

        // 针对Android O前后进行了屏幕旋转方向的适配
        val orientation =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_BEHIND else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        // Read once here and placed into the privacy end sentence below.
        val appName = context.resources.getString(R.string.app_name)
        val builder = UMAuthUIConfig.Builder()

        builder.apply {
            setNavHidden(true)

            setLightColor(true)

            // 授权页主logo的配置
            setLogoOffsetY(32)
            setLogoWidth(100)
            setLogoHeight(100)
            setLogoImgDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.user_ic_phone_number_login
                )
            )
            // 授权页号码栏的配置
            setNumFieldOffsetY(220)
            setNumberTypeface(Typeface.DEFAULT_BOLD)
            setNumberSizeDp(20)

            // 授权页品牌标语相关配置
            setSloganOffsetY(245)
            setSloganTextSizeDp(12)
            // The ARGB literal is a Long because it exceeds Int range; toInt keeps the bits and
            // gives the opaque grey the SDK expects as an Int.
            setSloganTextColor(0xff999999.toInt())

            // 授权页登录按钮偏移量以及文字配置
            setLogBtnOffsetY(290)
            // The width is a fraction of the screen width in dp, truncated; for example, a 360 dp
            // screen gives 360 × 0.76 = 273.6, which becomes 273.
            setLogBtnWidth((getScreenWidthDp(context) * 0.76).toInt())
            setLogBtnHeight(44)
            setLogBtnTextSizeDp(16)
            // Evaluated on every configuration, so a change to the stored flags shows up the next
            // time this method runs.
            setLogBtnText(getLoginButtonText())
            setLogBtnTextColor(Color.WHITE)
            setLogBtnBackgroundDrawable(
                ThemeUtils.getDrawable(
                    context,
                    R.drawable.user_bg_01add6_for_longin
                )
            )

            // 授权页其他登录方式切换按钮的配置
            setSwitchOffsetY(358)
            setSwitchAccText("其他方式登录")

            // 选择框配置
            setPrivacyOffsetY(426)
            setUncheckedImgDrawable(
                DrawableTools.getVectorDrawable(
                    context,
                    R.drawable.user_vector_icon_danx_wx
                )
            )
            setCheckedImgDrawable(
                DrawableTools.getVectorDrawable(
                    context,
                    R.drawable.user_vector_icon_danx_yx
                )
            )
            setCheckBoxWidth(16)
            setCheckBoxHeight(16)

            // 隐私协议的详细配置
            setPrivacyTextSize(11)
            setVendorPrivacyPrefix("《")
            setVendorPrivacySuffix("》")
            // These connectors join the vendor agreement and the two app agreements in the privacy
            // sentence.
            setPrivacyConectTexts(arrayOf("和", "、"))
            // Both URLs are built on each call from the current context.
            setAppPrivacyOne("《隐私协议》", getPrivacyUrl(context))
            setAppPrivacyTwo("《用户服务协议》", getProtocolUrl(context))
            setPrivacyEnd("并授权" + appName + "App获得本机号码")
            setAppPrivacyColor(
                ContextCompat.getColor(context, R.color.scaffold_fg_dark_3),
                ContextCompat.getColor(context, R.color.scaffold_primary)
            )
            setProtocolAction("protocolAction")
        }


        builder.setPackageName(context.packageName)
        builder.setLogBtnToastHidden(true)


        builder.apply {
            // 不显示隐私协议弹窗
            setPrivacyAlertIsNeedShow(false)

            // 隐私协议弹窗相关页面配置

            // 弹窗的宽高以及背景色的配置
            setPrivacyAlertWidth((getScreenWidthDp(context) * 0.8).toInt())
            // These alert settings stay in the config, but setPrivacyAlertIsNeedShow(false) above
            // keeps the alert hidden, so they apply only if that flag is turned on.
            setPrivacyAlertHeight(220)
            setPrivacyAlertCornerRadiusArray(intArrayOf(12, 12, 12, 12))

            setPrivacyAlertContentBaseColor(Color.WHITE)
            setPrivacyAlertTitleBackgroundColor(Color.WHITE)
            setPrivacyAlertBackgroundColor(Color.WHITE)

            // 设置协议内容和关闭按钮的边距
            setPrivacyAlertContentHorizontalMargin(24)

            // 设置弹窗关闭按钮
            setPrivacyAlertCloseImgWidth(24)
            setPrivacyAlertCloseImgHeight(24)
            setPrivacyAlertCloseImagDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.scaffold_ic_cross_dark5_16dp
                )
            )

            setPrivacyAlertContentTextSize(14)
            // 设置隐私协议弹窗的边距
            setPrivacyAlertContentVerticalMargin(16)
            setPrivacyAlertBtnVerticalMargin(16)
            setPrivacyAlertBtnHorizontalMargin(16)

            // 设置弹窗的按钮属性
            setPrivacyAlertBtnBackgroundImgDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.scaffold_bgs_button_filled_primary_r6dp
                )
            )
            setPrivacyAlertBtnHeigth(40)
            // The button is narrower than the alert by 48, twice the 24 content margin; for
            // example, a 360 dp screen gives 288 − 48 = 240.
            setPrivacyAlertBtnWidth((getScreenWidthDp(context) * 0.8).toInt() - 48)
            setPrivacyAlertBtnTextColor(Color.WHITE)

        }
        // 屏幕旋转适配
        builder.setScreenOrientation(orientation)

        // create runs only after every setter, including orientation, so later builder calls would
        // not reach the helper.
        val authUIConfig = builder.create()
        helper.setAuthUIConfig(authUIConfig)
        helper.setUIClickListener { code, clickContext, jsonStr ->
            listener?.invoke(code, clickContext, jsonStr)
        }
        // Inside apply, the banner's size and layout params are set before setView hands it to the
        // builder.
        val authContentConfig: UMAuthRegisterViewConfig = UMAuthRegisterViewConfig.Builder()
            .setRootViewId(0)
            .apply {
                // The top margin becomes 220 + 404.dp, with baseY added as given.
                configDaltaToGuideBanner(ypMiniProgramGuideBanner, 220)
            }.setView(ypMiniProgramGuideBanner).setCustomInterface {
                //自定义点击事件处理
                val targetContext = it ?: context
                // A null holder or null data yields a null miniInfo, and that value is passed on
                // as it is.
                val miniInfo = ypMiniProgramDataHolder?.ypMiniProgramData?.miniInfo
                WeChatMiniProgramTools.openWxMiniProgram(targetContext, miniInfo)
            }.build()
        // Each custom view is stored under its own key; the clearing at the start of the next call
        // removes both.
        helper.addAuthRegistViewConfig("yp_mini_program_guide", authContentConfig)

        val yP110View: UMAuthRegisterViewConfig = UMAuthRegisterViewConfig.Builder()
            .setRootViewId(0)
            .setView(callService(context)).
            setCustomInterface {
                // The login page is closed before dialing, so it is not left open behind the phone
                // app.
                helper.quitLoginPage()
                // The number comes from SetupConfigManager.getCustomTelConfig() at click time, not
                // when this view is configured.
                CallPhoneUtils.callPhone(context, SetupConfigManager.getCustomTelConfig())
            }
            .build()
        helper.addAuthRegistViewConfig("call_service", yP110View)
    }

    /**
     * Shares the page's content settings but gives the dialog a width and height and smaller
     * offsets (0 up to 258). It registers no custom views, so after the clearing step neither the
     * banner nor the contact label appears.
     */
    fun configToDialog(
        context: Context,
        helper: UMVerifyHelper,
        listener: ((String?, Context?, String?) -> Unit)?
    ) {
        helper.removeAuthRegisterXmlConfig()
        helper.removeAuthRegisterViewConfig()

        // 针对Android O前后进行了屏幕旋转方向的适配
        val orientation =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_BEHIND else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        val appName = context.resources.getString(R.string.app_name)
        val builder = UMAuthUIConfig.Builder()

        builder.apply {
            // For example, a 360 dp screen gives 360 × 0.87 = 313.2, so the dialog is 313 wide and
            // 370 high.
            setDialogWidth((getScreenWidthDp(context) * 0.87).toInt())
            setDialogHeight(370)

            setLogoOffsetY(0)
            setLogoWidth(64)
            setLogoHeight(64)
            setLogoImgDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.user_ic_phone_number_login
                )
            )
            // 授权页号码栏的配置
            setNumFieldOffsetY(80)
            setNumberTypeface(Typeface.DEFAULT_BOLD)
            setNumberSizeDp(25)

            // 授权页品牌标语相关配置
            setSloganOffsetY(110)
            setSloganTextSizeDp(12)
            setSloganTextColor(0xff999999.toInt())

            // 授权页登录按钮偏移量以及文字配置
            setLogBtnOffsetY(150)
            setLogBtnWidth((getScreenWidthDp(context) * 0.76).toInt())
            setLogBtnHeight(44)
            setLogBtnTextSizeDp(16)
            setLogBtnText(getLoginButtonText())
            setLogBtnTextColor(Color.WHITE)
            setLogBtnBackgroundDrawable(
                ThemeUtils.getDrawable(
                    context,
                    R.drawable.user_bg_01add6_for_longin
                )
            )

            // 授权页其他登录方式切换按钮的配置
            setSwitchOffsetY(216)
            setSwitchAccText("其他方式登录")
            setPrivacyOffsetY(258)

            // 选择框配置
            setUncheckedImgDrawable(
                DrawableTools.getVectorDrawable(
                    context,
                    R.drawable.user_vector_icon_danx_wx
                )
            )
            setCheckedImgDrawable(
                DrawableTools.getVectorDrawable(
                    context,
                    R.drawable.user_vector_icon_danx_yx
                )
            )
            setCheckBoxWidth(16)
            setCheckBoxHeight(16)

            // 隐私协议的详细配置
            setPrivacyTextSize(11)
            setVendorPrivacyPrefix("《")
            setVendorPrivacySuffix("》")
            setPrivacyConectTexts(arrayOf("和", "、"))
            setAppPrivacyOne("《隐私协议》", getPrivacyUrl(context))
            setAppPrivacyTwo("《用户服务协议》", getProtocolUrl(context))
            setPrivacyEnd("并授权" + appName + "App获得本机号码")
            setAppPrivacyColor(
                ContextCompat.getColor(context, R.color.scaffold_fg_dark_3),
                ContextCompat.getColor(context, R.color.scaffold_primary)
            )
            setProtocolAction("protocolAction")
        }

        builder.setPackageName(context.packageName)
        builder.setLogBtnToastHidden(true)


        builder.apply {
            // 不显示隐私协议弹窗
            setPrivacyAlertIsNeedShow(false)

            // 隐私协议弹窗相关页面配置

            // 弹窗的宽高以及背景色的配置
            setPrivacyAlertWidth((getScreenWidthDp(context) * 0.8).toInt())
            setPrivacyAlertHeight(220)
            setPrivacyAlertCornerRadiusArray(intArrayOf(12, 12, 12, 12))

            setPrivacyAlertContentBaseColor(Color.WHITE)
            setPrivacyAlertTitleBackgroundColor(Color.WHITE)
            setPrivacyAlertBackgroundColor(Color.WHITE)

            // 设置协议内容和关闭按钮的边距
            setPrivacyAlertContentHorizontalMargin(24)

            // 设置弹窗关闭按钮
            setPrivacyAlertCloseImgWidth(24)
            setPrivacyAlertCloseImgHeight(24)
            setPrivacyAlertCloseImagDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.scaffold_ic_cross_dark5_16dp
                )
            )

            setPrivacyAlertContentTextSize(14)
            // 设置隐私协议弹窗的边距
            setPrivacyAlertContentVerticalMargin(16)
            setPrivacyAlertBtnVerticalMargin(16)
            setPrivacyAlertBtnHorizontalMargin(16)

            // 设置弹窗的按钮属性
            setPrivacyAlertBtnBackgroundImgDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.scaffold_bgs_button_filled_primary_r6dp
                )
            )
            setPrivacyAlertBtnHeigth(40)
            setPrivacyAlertBtnWidth((getScreenWidthDp(context) * 0.8).toInt() - 48)
            setPrivacyAlertBtnTextColor(Color.WHITE)

        }
        // 屏幕旋转适配
        builder.setScreenOrientation(orientation)

        val authUIConfig = builder.create()
        helper.setAuthUIConfig(authUIConfig)
        helper.setUIClickListener { code, clickContext, jsonStr ->
            listener?.invoke(code, clickContext, jsonStr)

        }
    }


    /**
     * Both reads default to true, so an empty store gives the new-user text. The first read takes
     * the extra "jlongg" argument and the second does not.
     */
    private fun getLoginButtonText(): String {
        val isPackageFirstLoginSign =
            DataStoreProxy.instance().getValue("package_first_login_sign", true, "jlongg")

        // 仅在首次登录标记为真时才读取新人登录开关
        return if (isPackageFirstLoginSign && DataStoreProxy.instance().getValue("NEW_USER_LOGIN_SWITCH", true)) {
            "首次登录领取新人优惠"
        } else {
            "一键极速登录"
        }
    }


    @SuppressLint("SetTextI18n")
    private fun callService(context: Context): View {
        val textView = TextView(context)
        textView.text = "联系客服"
        textView.setTextColor(0xff999999.toInt())
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
        // The icon sits in the top slot, so it shows above the text.
        textView.setCompoundDrawablesWithIntrinsicBounds(
            null, ContextCompat.getDrawable(
                context,
                R.drawable.user_ic_onekey_login_call_service
            ), null, null
        )
        val rl_params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        rl_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        rl_params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        rl_params.setMargins(0, 0, 0, 48.dp)
        textView.layoutParams = rl_params
        return textView
    }

    /**
     * Lets the banner span the width less 16 dp on each side, with its height following the image
     * aspect ratio up to 120 dp.
     */
    private fun configDaltaToGuideBanner(imageView: ImageView, baseY: Int) {
        imageView.maxHeight = 120.dp
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // ImageView honours maxHeight only when adjustViewBounds is on; for example, a 2:1 image
        // that is 328 dp wide would be 164 high but is capped at 120.
        imageView.adjustViewBounds = true
        val margingParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        margingParams.leftMargin = 16.dp
        margingParams.rightMargin = 16.dp
        // The banner is placed below the page content by a fixed top margin, since the root view
        // id is 0.
        margingParams.topMargin = baseY + 404.dp
        imageView.layoutParams = margingParams
    }

    /**
     * 获取协议URL
     */
    fun getProtocolUrl(context: Context): String {
        // Only helpid differs from the privacy URL; hideheader is fixed at 1, and ghost is set
        // from StrUtil.getPakeName(context).
        return "https://h5.protocol.example/protocol/common?helpid=206&hideheader=1&ghost=${
            StrUtil.getPakeName(
                context
            )
        }"
    }

    /**
     * 获取隐私URL
     */
    fun getPrivacyUrl(context: Context): String {
        // Shares its host, path and the other parameters with getProtocolUrl.
        return "https://h5.protocol.example/protocol/common?helpid=243&hideheader=1&ghost=${
            StrUtil.getPakeName(context)
        }"
    }

    /**
     * Dividing pixels by density converts to dp in Float; for example, 1080 px at density 3.0
     * gives 360 dp. All width fractions above start from this value.
     */
    private fun getScreenWidthDp(context: Context): Float {
        val displayMetrics = context.resources.displayMetrics
        return displayMetrics.widthPixels / displayMetrics.density
    }
}
