/*
 * Drives an account-recovery flow against the user APIs: it fetches security questions by phone,
 * optionally refreshes them, submits an answer, requests an SMS code and rebinds the phone number.
 * Each method builds a request, runs it through the shared subscribeIo, loading and error-display
 * extensions, and publishes the outcome through one of the LiveData fields for the view to
 * observe. A question fetch must succeed before a refresh, since the refresh reuses the token of
 * the last posted QuestionListBean. Every subscription is passed to add on the base view model.
 */
package com.torlanex.userimpl.ui.findbackaccount

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.torlanex.userimpl.bean.QuestionListBean
import com.torlanex.userimpl.bean.QuestionResult
import com.torlanex.userimpl.net.ApiOfUser
import com.torlanex.userimpl.net.MApiOfUserEncrypt
import com.jz.basic.network.ApiManager
import com.jz.scaffold.extension.checkResponseAndUnpack
import com.jz.scaffold.extension.showBusinessError
import com.jz.scaffold.extension.showLoading
import com.jz.scaffold.extension.showSystemError
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.Observable

class FindBackAccountViewModel(app: Application) : EasyAndroidViewModelKt(app) {

    /**
     * Holds the latest question set, and its token is what refreshFindAccountQuestion sends.
     */
    val questions = MutableLiveData<QuestionListBean>()
    val verify = MutableLiveData<QuestionResult>()
    val msgCode = MutableLiveData<Boolean>()
    val changePhone = MutableLiveData<Boolean>()
    /**
     * Only the two question requests post here; the other three calls post nothing when they fail.
     */
    val exception = MutableLiveData<Throwable>()

    /**
     *获取找回账号问题
     */
    fun getFindAccountQuestion(phone: String, number: String?, cids: String) {
        // Building the map inside fromCallable defers it until subscription, so it runs within the
        // same request chain.
        val disposable = Observable.fromCallable {
            val params = HashMap<String, String>()
            params["telephone"] = phone
            // idcard is sent only when number is neither null nor empty; otherwise the key is left
            // out.
            if (!number.isNullOrEmpty()) {
                params["idcard"] = number
            }
            params["type"] = cids
            params
        }.flatMap {
            ApiManager.getAnnotationApiService(MApiOfUserEncrypt::class.java)
                .findAccountQuestion(it)
        }.subscribeIo().showLoading(this).showBusinessError(this).showSystemError(this)
            .checkResponseAndUnpack().subscribe({
                // postValue allows the result to be set from a background thread.
                questions.postValue(it)
            }, {
                exception.postValue(it)
            })
        add(disposable)
    }

    /**
     * 刷新找回账号问题
     */
    fun refreshFindAccountQuestion() {
        // With no loaded questions there is no token, so the refresh returns without making a
        // request.
        questions.value ?: return
        val disposable =
            ApiManager.getAnnotationApiService(MApiOfUserEncrypt::class.java)
                .refreshFindAccountQuestion(HashMap<String, String>().apply {
                    put("token", questions.value!!.token)
                }).subscribeIo()
                .showLoading(this).showBusinessError(this).showSystemError(this)
                .checkResponseAndUnpack().subscribe({
                    questions.postValue(it)
                }, {
                    exception.postValue(it)
                })
        add(disposable)
    }


    /**
     * 发送回答
     *
     */
    fun findAccountVerification(token: String, cids: String, phone: String? = null) {
        val disposable= Observable.fromCallable {
            val map = HashMap<String, Any>()
            map["token"] = token
            // A non-numeric cids throws inside fromCallable, so the failure becomes a stream error
            // rather than an exception at the call site.
            map["cid"] = cids.toInt()
            if (!phone.isNullOrEmpty()) {
                map["telephone"] = phone
            }
            map
        }.flatMap{
                ApiManager.getAnnotationApiService(MApiOfUserEncrypt::class.java).findAccountVerification(it)
        }.subscribeIo().showLoading(this).showBusinessError(this).showSystemError(this).subscribe {
                if (it.success()) {
                    verify.postValue(it.data)
                }
            }
         add(disposable)
    }

    /**
     * 获取手机验证码
     */
    fun getMsgCode(phone: String) {
        // Unlike the other calls, this one uses the ApiOfUser service and passes the phone
        // directly.
        val disposable= ApiManager.getAnnotationApiService(ApiOfUser::class.java)
            .getMsgCode(phone).subscribeIo().showLoading(this).showBusinessError(this).showSystemError(this)
            .subscribe {
                if (it.success()) {
                    msgCode.postValue(true)
                }
            }
        add(disposable)
    }

    /**
     * 换绑手机号
     */
    fun changePhone(phone: String, code: String, token: String) {
        val disposable= Observable.fromCallable {
            mapOf(
                "vcode" to code,
                "token" to token,
                "telephone" to phone
            )}.flatMap{
                ApiManager.getAnnotationApiService(MApiOfUserEncrypt::class.java)
                    .changePhone(it)
            }.subscribeIo().showLoading(this).showBusinessError(this).showSystemError(this).subscribe {
                // Posts true only when the server reports success; a failed rebind leaves
                // changePhone unchanged.
                if (it.success()) {
                    changePhone.postValue(true)
                }
            }
        add(disposable)
    }
}
