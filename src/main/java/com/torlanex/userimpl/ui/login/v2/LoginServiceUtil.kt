/*
 * Gathers login-screen helpers in a stateless singleton. They read and cache values through
 * DataStoreProxy, hand login results and welcome-page closing to an ILoginService provider when
 * one is registered, and push grayscale header pairs to ApiGrayscaleTester. They also show the
 * agreement, permanent-ban and pending-deregistration dialogs, send tracking events and error
 * logs, and turn agreement titles into clickable links. Each method works on its own, and no call
 * order is needed. The only data two methods share is the phone-number cache key, written by
 * cacheLoginPhoneNumber and read by getLoginPhoneNumber.
 */
package com.torlanex.userimpl.ui.login.v2

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.collection.ArrayMap

import com.torlanex.userimpl.ui.login.LoginStatus
import com.torlanex.userimpl.utils.PrivacyAgreementUrl
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.ThemeUtils
import com.jz.basic.tools.date.DateUtils
import com.jz.common.compat.service.ILoginService
import com.jz.common.compat.util.MobLinkSceneUtil
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.net.ApiGrayscaleTester
import com.jz.common.utils.CallPhoneUtils
import com.jz.common.utils.ErrorLogReportHelper
import com.jz.common.utils.LogConfig
import com.jz.common.utils.LogProducerUtil
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.userimpl.R
import com.user.UserARouteNavigationUtil

import java.util.regex.Pattern

import kotlin.jvm.JvmStatic

object LoginServiceUtil {


    const val ACCOUNT_DISABLED_CODE = 10105
    const val ACCOUNT_LOGGING_OUT_CODE = 10037

    /**
     * Returns "0" when no role value has been stored.
     */
    fun getRole():String{
        return DataStoreProxy.instance().getValue("ROLETYPE", "0","jlongg")
    }

    fun getInviteCode():String{
        // A null invite code becomes an empty string, so callers never receive null.
        return MobLinkSceneUtil.getInviteCode()?:""
    }
    /**
     * 同步登录信息数据到其他模块中
     */
    fun syncLoginSucceedData(loginResultBean : LoginResultBean) {
        // When no ILoginService provider is registered, nothing is synced and no error is raised;
        // otherwise the whole bean is serialized to JSON before it is handed over.
        ServiceHelper.getServiceProvider(ILoginService::class.java)?.let {
            val json = JsonProxy.instance().toJson(loginResultBean)
            it.syncData(json)
        }
    }

    fun finishWelcomePage(activity: Activity?) {
        // Does nothing when no provider is registered; a null activity is passed through
        // unchanged.
        ServiceHelper.getServiceProvider(ILoginService::class.java)?.let {
            it.finishWelcomePage(activity)
        }
    }

    /**
     * Entries with a null or empty key are dropped, and null values are kept; for example
     * [(a,1),(null,2),("",3)] becomes {a=1}. A null list resets with an empty map, and any
     * exception is printed and swallowed so the caller's flow continues.
     */
    fun resetHeader(apiGaryKVS: List<LoginStatus.ApiGaryKV>?){
        try {
            val map = ArrayMap<String, String?>()
            apiGaryKVS?.filter { !it.key.isNullOrEmpty() }
                ?.forEach {
                    // The filter above has already removed null keys, so the non-null assertion
                    // cannot throw here.
                    map[it.key!!] = it.value
                }
            ApiGrayscaleTester.getSInstance().resetHeader(map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 隐私协议提示弹窗
     */
    fun showAgreementTipsDialog(
        context: Context?,
        tipsContent: String?,
        dialogViewClickListener: (View) -> Unit
    ) {
        if (context == null) return
        // A null or empty tips text falls back to the default sentence built from the app name.
        val contentStr = if (tipsContent.isNullOrEmpty()) {
            "阅读并同意${context.resources.getString(R.string.app_name)}《隐私协议》及《用户服务协议》后可以继续登录"
        } else {
            tipsContent
        }
        val title = "欢迎使用${context.resources.getString(R.string.app_name)}"

        val simpleActionDialog = SimpleActionDialog.Builder(context)
            .setContent(contentStr)
            .setNegativeButtonText("取消")
            .setPositiveButtonText("已阅读并同意")
            .setTitle(title)
            .setActionButtonEccentricity(0.5f)
            .setOnNegativeClickListener { dialog, _ ->
                dialog.dismiss()
            }.setOnPositiveClickListener {dialog,view->
                dialog.dismiss()
                // The caller's callback runs only for the positive button, and only after the
                // dialog is dismissed; the negative button just dismisses.
                dialogViewClickListener(view)
            }.build()
        simpleActionDialog.show()
    }

    /**
     * 显示账号被永久封号弹窗
     */
    fun showAccountExceptionTipsDialog(context: Context?, dialogViewClickListener: ((View)->Unit)? = null) {
        if (context == null) return
        val popupWindow = TextContentDoubleUnfilledBtWctDialog.Builder{
            TextContentDoubleUnfilledBtWctDialog(context)
        }
            .setContentText("当前账号已被永久封号，若有疑问请联系客服了解详情")
            .setBottomStartBtText("取消".tintWeakColor(context))
            .setBottomEndBtText("联系客服".tintPrimaryColor(context))
            .setTitleText("温馨提示")
            .setOnDialogViewClickListener{ popup, view ->
                popup.dismissPopup()
                // When a callback is supplied, it receives every button click and the built-in
                // dialing is skipped. Without one, only the end button ("联系客服") dials the
                // configured customer-service number.
                if (dialogViewClickListener != null) dialogViewClickListener.invoke(view) else if (view.id == R.id.bt_bottom_end) {
                    CallPhoneUtils.callPhone(context, SetupConfigManager.getCustomTelConfig())
                }
            }
            .build()
        popupWindow.show()
    }

    /**
     * 账号注销中
     */
    fun showAccountLoggingOutTipsDialog(context: Context?) {
        if (context == null) return
        val popupWindow = TextContentDoubleUnfilledBtWctDialog.Builder{
            TextContentDoubleUnfilledBtWctDialog(context)
        }
            .setContentText("该账号已申请注销，审核期间不能登录使用。如有疑问，请联系客服")
            .setBottomStartBtText("联系客服".tintWeakColor(context))
            .setBottomEndBtText("知道了".tintPrimaryColor(context))
            .setTitleText("温馨提示")
            .setOnDialogViewClickListener{ popup, view ->
                popup.dismissPopup()
                // The buttons are the other way round from the ban dialog: here the start button
                // is the contact-service one and dials, while the end button only dismisses.
                if (view.id == R.id.bt_bottom_start) {
                    CallPhoneUtils.callPhone(context, SetupConfigManager.getCustomTelConfig())
                }
            }
            .build()
        popupWindow.show()
    }


    /**
     * 埋点登录
     */
    fun markEvent(page: String?,type:Int, isFist:Boolean, result:Boolean,userId: Long = 0L,title: String?) {
        // Forwards all arguments unchanged; userId is 0 when the caller leaves it out.
        AppMarKEventUtil.initialize().clickLogin(page,type, isFist, result,userId,title)
    }
    /**
     * 埋点登录
     */
    fun markEventLoginInDialog(userId: Long,title: String) {
        // The page path, type 1 and source "main" are fixed here, so only the user id and title
        // vary between calls.
        AppMarKEventUtil.initialize().clickLoginInDialog("/find/work",title,1,"main",userId)
    }

    @JvmStatic
    fun reportSanYanInitLog(errorInfo: String, errorCode: Int?, levelCode: String?,is_login:String) {
        // Reported under the event name "sanyan_init"; the error code may be null.
        ErrorLogReportHelper.sendErrorLog("sanyan_init", errorCode, errorInfo, levelCode,is_login)
    }

    @JvmStatic
    fun reportSanYanLoginLog(errorInfo: String, levelCode: String?,loginFailedWay: String = "-1") {
        // Gives "-1" when nobody is logged in; otherwise "1" for a new user and "0" for an
        // existing one.
        val is_new =  if (UserManager.isLogin()) {
              if (UserManager.isNewUser()) "1" else "0"
        } else "-1"

        val builder = LogProducerUtil.getInstance().setLevel(LogProducerUtil.LogLevel.ERROR)
            .putContent("event", "sanyan_login")
            .putContent("formatTime", DateUtils.getTodayDate("yyyy-MM-dd HH:mm:ss"))
            .putContent("exception", errorInfo)
            .putContent("level_code", levelCode)
            .putContent("variant", "release")
            .putContent("appVersion", LogConfig.getInstance().getAppVersionName() + "." + LogConfig.getInstance().getAppVersionCode())
            .putContent("is_new",is_new)
            .putContent("login_failed_way",loginFailedWay)
        builder.sendLog()
    }

    @JvmStatic
    fun cacheLoginPhoneNumber(phoneNumber: String){
        // An empty argument falls back to the logged-in user's phone. When both are empty, nothing
        // is written and any earlier cached number stays.
        val phoneNum = if (phoneNumber == "") {
            UserManager.getUserPhone()
        } else {
            phoneNumber
        }
        if (!phoneNum.isNullOrEmpty()) {
            DataStoreProxy.instance().putValue("login_phone_number_cache",phoneNum)
        }
    }

    @JvmStatic
    fun getLoginPhoneNumber() :String{
        // Returns an empty string when no number has been cached.
        return DataStoreProxy.instance().getValue("login_phone_number_cache","")
    }

    fun setAgreementStyle(context: Context?, tvAgreement:TextView) {
        if (context == null) return
        val textColor = ThemeUtils.getThemeColor(context, R.attr.colorPrimary)
        // Both agreement titles are linked inside one builder before it is assigned to the view.
        // Setting LinkMovementMethod afterwards is what lets the ClickableSpans receive taps.
        val stringBuilder = SpannableStringBuilder(context.getString(R.string.user_login_agreement))
        var jumpUrl = PrivacyAgreementUrl.getPrivacyAgreement(context)
        var changeString = "《隐私协议》"
        setAgreementStringBuilder(textColor, stringBuilder, changeString, jumpUrl)
        jumpUrl = PrivacyAgreementUrl.getUserAgreement(context)
        changeString = "《用户服务协议》"
        setAgreementStringBuilder(textColor, stringBuilder, changeString, jumpUrl)
        tvAgreement.text = stringBuilder
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setAgreementStringBuilder(textColor: Int, stringBuilder: SpannableStringBuilder, changeString: String, jumpUrl: String) {
        // changeString is compiled as a regex, but the 《》 characters have no special meaning, so
        // it matches literally. Each occurrence in the text gets its own span that opens jumpUrl.
        // Adding spans does not change the characters, so matching against this one string
        // snapshot stays valid for the whole loop.
        val matcher = Pattern.compile(changeString).matcher(
            stringBuilder.toString()
        )
        while (matcher.find()) {
            stringBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    UserARouteNavigationUtil.openPrivateH5Page(jumpUrl)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // The super call applies the default link styling first, and the color and
                    // underline settings below then override it.
                    super.updateDrawState(ds)
                    ds.color = textColor // 设置文字颜色为主题色
                    ds.isUnderlineText = false // 去掉下划线
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }
}
