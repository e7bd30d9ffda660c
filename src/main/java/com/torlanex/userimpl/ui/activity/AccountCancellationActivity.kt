/*
 * Shows the account-deletion screen: a warning text colored with the theme, a list of reasons
 * loaded through the view model, and a free-text field. The apply button checks the input and
 * opens a confirmation dialog that yields a code, then sends the cancellation request. Two
 * view-model live values drive the rest. The reason list fills the adapter. A successful
 * cancellation result logs out, opens login and finishes with RESULT_OK, while a failed one shows
 * the server message as a toast.
 */
package com.torlanex.userimpl.ui.activity

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.applog.tracker.Tracker
import com.torlanex.userimpl.ui.adapter.CancelAccountReasonAdapter
import com.torlanex.userimpl.ui.dialog.DialogAccountCancel
import com.torlanex.userimpl.viewmodel.AccountCancellationViewModel
import com.jz.basic.tools.ThemeUtils
import com.jz.common.compat.service.ILogoutService
import com.jz.common.compat.service.LoginNavigationService
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.userimpl.databinding.UserActivityAccountCancellationBinding

//弃用
@Deprecated(message = "从来没用过", replaceWith = ReplaceWith(expression = "AccountUnsubscribeActivity"))
class AccountCancellationActivity : BasicActivity<AccountCancellationViewModel>() {
    /**
     * LazyThreadSafetyMode.NONE skips locking. The adapter is first read in initView, and
     * getSelectUnSubscribeCodes reads its data later on taps.
     */
    private val reasonAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CancelAccountReasonAdapter(this)
    }
    private val mViewBinding by lazy(LazyThreadSafetyMode.NONE) {
        UserActivityAccountCancellationBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): AccountCancellationViewModel {
        return AccountCancellationViewModel(application)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        mIStatusBar.setStatusBarColor(android.R.color.white)
        initView()
        initData()
        observerData()
    }


    private fun initView() {

        mViewBinding.navbarView.setOnNavbarLeftClickListener { v: View? ->
            Tracker.onClick(v)
            finish()
        }
        val themeColor = ThemeUtils.themeColor2String(this)
        // The string from ThemeUtils goes into each font color attribute, so the bullet dots
        // follow the theme color, and Html.fromHtml turns each br tag into a line break.
        mViewBinding.tvContent.setText(Html.fromHtml("<font color='$themeColor'>·</font> 注销账号不可恢复" +
                "<br><font color='$themeColor'>·</font> 注销账号后该账号所有相关数据，包括记工数据、个人找活名片、招工信息等都会被清空，请谨慎处理" +
                "<br><font color='$themeColor'>·</font> 广大工友都在使用建筑工地招聘，建筑工地招聘的功能将会越来越完善，服务也会越做越好，期待你的继续使用！"))


        mViewBinding.rvReasonView.layoutManager = LinearLayoutManager(this)
        mViewBinding.rvReasonView.adapter = reasonAdapter

        val mButton = mViewBinding.btnApply
        mButton.setOnClickListener(object : View.OnClickListener {
            // The timestamp lives inside this listener object, so the throttle belongs to this
            // button alone. The first tap always passes because now minus 0 is over 1000. A gap of
            // exactly 1000 ms is still dropped because the test is strict.
            private var lastClickTime = 0L

            // ignores repeated taps within 1000 ms
            override fun onClick(v: View?) {
                val now = System.currentTimeMillis()
                if (now - lastClickTime > 1000) {
                    lastClickTime = now
                    apply()
                }
            }
        })

    }

    private fun initData() {
        mViewModel.getAccountCancelReasonList()

    }

    private fun observerData() {
        mViewModel.cancelReasonListLive.observe(this) {
            reasonAdapter.setData(it)
            // After setData the whole list is refreshed, so every row rebinds to the new reasons.
            reasonAdapter.notifyDataSetChanged()
        }
        // Success means the account is gone, so the session is cleared; on failure the user stays
        // here and sees the server message.
        mViewModel.cancelAccountResult.observe(this) { respRoot: RespRoot<Any> ->
            if (respRoot.success()) {
                logOut()
            } else
                JgjCommonToast.instance().showShortToast(this, respRoot.msg, -2)
        }
    }

    private fun logOut() {
        ServiceHelper.getServiceProvider(ILogoutService::class.java)?.logout()
        ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.startLoginActivity()
        // RESULT_OK tells the screen that started this one that cancellation finished.
        setResult(RESULT_OK)
        finish()
    }

    fun apply() {
        val suggest = mViewBinding.etOther.text.toString().trim()
        val selectReason = getSelectUnSubscribeCodes()
        // TextUtils.isEmpty treats null as empty. Both null (empty reason list) and "" (nothing
        // checked) count as no reason, so a user with one checked reason and no text passes.
        if (TextUtils.isEmpty(suggest) && TextUtils.isEmpty(selectReason)) {
            JgjCommonToast.instance().showShortToast(this, "请反馈你的注销原因", -2)
            return
        }
        // Length is measured after trim. Typing " a " gives "a" and is rejected, while an empty
        // suggestion skips this check.
        if (!TextUtils.isEmpty(suggest) && suggest.length < 2) {
            JgjCommonToast.instance().showShortToast(this, "至少须填写2个字", -2)
            return
        }
        DialogAccountCancel.showDialog(this) {
            // The dialog may hand back a null code, which is sent as "".
            cancelAccount(selectReason, suggest, it ?: "")
        }
    }

    /**
     * Joins the names of checked reasons with commas; checking A and C gives "A,C". It returns
     * null only for an empty list, and "" when rows exist but none is checked.
     */
    private fun getSelectUnSubscribeCodes(): String? {
        val list = reasonAdapter.data
        if (list.size == 0) return null
        val sb = StringBuilder()
        for (temp in list) {
            if (temp.isCheck) {
                sb.append(if (TextUtils.isEmpty(sb.toString())) temp.name else "," + temp.name)
            }
        }
        return sb.toString()
    }

    private fun cancelAccount(selectReason: String?, suggest: String, code: String) {
        val params = HashMap<String, Any?>()
        params["code"] = "0"
        params["vcode"] = code
        // The reason is the selected names followed by ";" and the suggestion. For example,
        // "A,C;text" with both, ";text" with only a suggestion, and "A,C" with only reasons.
        params["reason"] = (selectReason ?: "") + if (suggest.isNotEmpty()) ";$suggest" else ""
        mViewModel.accountCancellation(params)
    }

}
