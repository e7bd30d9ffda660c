/*
 * Holds login-screen state as LiveData and runs the login-related network calls. Each request gets
 * its API interface from ApiManager, subscribes on the io scheduler, observes on the main thread
 * and adds its disposable to mCompositeDisposable. It also turns agreement titles inside a
 * SpannableStringBuilder into clickable spans coloured by txtColor, which the fragment sets before
 * the text is shown.
 */
package com.torlanex.userimpl.ui.login

import android.app.Application
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.userimpl.bean.YpMiniProgramData
import com.torlanex.userimpl.net.MApiOfUser
import com.torlanex.userimpl.net.MApiOfUserEncrypt
import com.torlanex.userimpl.ui.login.v2.LoginServiceUtil
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel

import com.user.UserARouteNavigationUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.regex.Pattern

class LoginViewModel(application: Application) : EasyAndroidViewModel(application) {

    private fun getRole(): String {
        return LoginServiceUtil.getRole()
    }

    /**
     * Read on every redraw by the spans from initBuilder, so a later change shows up on the next
     * repaint.
     */
    var txtColor: Int = 0

    //验证码是否返回 true 已发送 false 发送失败
    val telCode = MutableLiveData<Boolean>()

    /**
     * Observed by LoginMoreFragment and shown as a short toast.
     */
    val showToast = MutableLiveData<String>()

    //登录状态
    val loginStatus = MutableLiveData<LoginStatus>()

    //账号异常
    val accountException = MutableLiveData<AccountException>()

    //微信登录，需要进行绑定，进行绑定的code
    val loginWxBind = MutableLiveData<String>()
    /**
     * changeString is compiled as a regex. The 《》 brackets are not metacharacters, so the titles
     * match literally. In "同意《隐私协议》" the match runs from start 2 to end 8, and every occurrence in
     * the text gets its own span.
     */
    fun initBuilder(builder: SpannableStringBuilder, changeString: String, jumpUrl: String) {
        val patternAgreement = Pattern
            .compile(changeString)
        val matcherAgreement = patternAgreement
            .matcher(builder.toString())
        while (matcherAgreement.find()) {
            val start = matcherAgreement.start()
            val end = matcherAgreement.end()
            //协议点击
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    UserARouteNavigationUtil.openPrivateH5Page(jumpUrl)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Replaces the default link colour with txtColor and removes the underline.
                    ds.color = txtColor
                    ds.isUnderlineText = false
                }
            }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * 发送验证码
     * @param tel String
     */
    fun getNoteCode(tel: String) {
        // The request body sends the phone under "telph" with a fixed type of 1.
        val map: HashMap<String?, Any?> = HashMap()
        map["telph"] = tel
        map["type"] = 1
        val mApiUser = ApiManager.getAnnotationApiService(MApiOfUserEncrypt::class.java)
        // The loading and error-tip transformers both receive this view model, so they can report
        // through it.
        val observable = mApiUser.getNoteCode(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
        mCompositeDisposable!!.add(
            observable.subscribe(Consumer { data ->
                if (data.success()) {
                    // A business failure and a network error both post false, so observers cannot
                    // tell the two apart.
                    telCode.postValue(true)
                } else {
                    telCode.postValue(false)
                }
            }, Consumer { error ->
                telCode.postValue(false)
            })
        )
    }

    fun markEvent(
        page: String,
        type: Int,
        isFist: Boolean,
        result: Boolean,
        title: String
    ) {
        // The fifth argument is always 0L, and the other values are passed through unchanged.
        LoginServiceUtil.markEvent(
            page, type, isFist, result, 0L, title
        )

    }

    /**
     * The private mutable backing field is exposed only as read-only LiveData.
     */
    private val _mYpMiniProgramData = MutableLiveData<YpMiniProgramData>()
    val mYpMiniProgramData: LiveData<YpMiniProgramData> = _mYpMiniProgramData

    /**
     * 获取小程序参数
     */
    fun getYpMiniAppParams() {
        val observable = ApiManager.getAnnotationApiService(MApiOfUser::class.java)
            .getYpMiniAppParams()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        mCompositeDisposable!!.add(
            observable.subscribe(Consumer { data: RespRoot<YpMiniProgramData> ->
                if (data.success()) {
                    // Only a successful response with non-null data posts a value; failures and
                    // errors leave the previous value in place.
                    data.data?.let {
                        _mYpMiniProgramData.postValue(it)
                    }
                }
            }, Consumer { error: Throwable ->

            })
        )
    }
}
