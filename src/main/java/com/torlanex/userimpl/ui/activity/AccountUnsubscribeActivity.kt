/*
 * Shows an account cancellation screen: the view model supplies grouped cancellation reasons and
 * asset counts. The user ticks reasons or types a note, then confirms through a checkbox and a
 * dialog. The view model's unsubscribe result triggers a local logout and a jump to login. A
 * scroll listener fades the header from transparent to white while darkening its icons, and
 * statusBarDarkFont remembers the applied status-bar font so ImmersionBar is only reconfigured on
 * a change.
 */
package com.torlanex.userimpl.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.userimpl.ui.adapter.AccountUnsubscribeReasonAdapter
import com.torlanex.userimpl.ui.dialog.DialogAccountCancel
import com.torlanex.userimpl.viewmodel.AccountUnsubscribeViewModel
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.common.compat.service.ILogoutService
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.utils.AndroidBug5497Workaround
import com.jz.scaffold.dp
import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.extension.toCnYMDTextOnSeconds
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicUiActivity
import com.jz.scaffold.keel.ui.viewBindings
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserActivityAccountUnsubscribeBinding
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.min
import okhttp3.internal.toHexString

class AccountUnsubscribeActivity : BasicUiActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, AccountUnsubscribeActivity::class.java))
        }
    }

    private val vb by viewBindings<UserActivityAccountUnsubscribeBinding>()

    internal val vm by viewModels<AccountUnsubscribeViewModel>()

    private val adapter by lazy { AccountUnsubscribeReasonAdapter() }

    /**
     * Starts true so that the forced setStatusBarFont(false) in initView differs from it and
     * actually applies light status-bar icons over the transparent header.
     */
    private var statusBarDarkFont: Boolean = true
    /**
     * subscribeData attaches the observers before initData asks the view model for the reasons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vb.root)
        AndroidBug5497Workaround.assistActivity(this)
        subscribeUI(vm)
        subscribeData()
        initView()
        initData()
    }

    private fun subscribeData() {
        vm.reasons.observe(this) {
            adapter.data = it.toMutableList()
            adapter.notifyDataSetChanged()
        }

        vm.assets.observe(this) {
            vb.tvCountBean.text = "${it.beans}"
            vb.tvCountIntegral.text = "${it.integral}"
            vb.tvCountBomb.text = "${it.bomb_position_num}"
            // An expiry of 0 is shown as a dash; any other value is treated as seconds and
            // formatted as a date.
            vb.tvVipTimeout.text = "企业vip到期时间：" + if (it.enterprise_vip_expire == 0L) "-" else it.enterprise_vip_expire.toCnYMDTextOnSeconds()
        }

        // Each service lookup is nullable, so a missing provider skips that step, but finish()
        // still runs.
        vm.unsubscribe.observe(this){
            ServiceHelper.getServiceProvider(ILogoutService::class.java)?.logout()
            ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.startLoginActivity()
            finish()
        }
    }

    private fun initView() {
        val viewStatusBarHolder = vb.viewStatusBarHolder
        val params = viewStatusBarHolder.layoutParams as ConstraintLayout.LayoutParams
        params.height = ImmersionBar.getStatusBarHeight(this)
        viewStatusBarHolder.layoutParams = params
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Registered only on API 23 and later, where View.setOnScrollChangeListener exists; on
            // older devices the header keeps its initial colors.
            vb.nsvBody.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                val alpha = min(abs(scrollY.toFloat()) / 100.dp, 1f)
                logE("alpha=$alpha")
                // The icon and title go from white to black as alpha rises: alpha 0.5 gives
                // channel value 127, so the color is 0xFF7F7F7F.
                val color = (255 * (1 - alpha)).toInt().let {
                    0xFF000000.toInt() or (it shl 16) or (it shl 8) or it
                }

                logE("color=${color.toHexString()}")

                val list = ColorStateList(
                    arrayOf(intArrayOf()),
                    intArrayOf(
                        color
                    ))

                vb.ivBack.imageTintList = list
                vb.tvTitle.setTextColor(list)

                // The background is white whose opacity follows alpha: 0.5 gives 0x7FFFFFFF, and 1
                // gives opaque white.
                vb.clTitle.setBackgroundColor(((255 * alpha).toInt() shl 24) or 0xFFFFFF)
                // Dark status-bar icons are used only once the header is fully opaque.
                setStatusBarFont(alpha == 1f)
            }
        }
        setStatusBarFont(false)
        vb.ivBack.setOnClickListener {
            finish()
        }

        vb.tvUnsubscribe.setOnClickListener {
            unsubscribe()
        }

        vb.rvReasons.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(SimpleSpaceDecoration(20.dp))
            adapter = this@AccountUnsubscribeActivity.adapter
            }

        // The cancel button is enabled only while the consent box is checked.
        vb.cbConfirm.setOnCheckedChangeListener { _, isChecked ->
            vb.tvUnsubscribe.isEnabled = isChecked
        }

        vb.cbConfirm.text = SpannableStringBuilder().apply {
            append("本人")
            append("已确认注销", StyleSpan(Typeface.BOLD), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            append("，并自愿放弃以上")
            append("所有资产及增值服务", StyleSpan(Typeface.BOLD), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }.let(::SpannedString)
    }


    private fun unsubscribe() {
        val other = vb.etOther.text.toString().trim()
        // Collects every checked entry from every reason group; joinToString uses each entry's
        // toString.
        val description = adapter.data.flatMap { it.list }
            .filter { it.isCheck }
            .joinToString(",")

        // At least one ticked reason or some typed text is required; the second branch rejects a
        // one-character note even when reasons are ticked.
        if (other.isEmpty() && description.isEmpty()) {
            showShortToast("请反馈你的注销原因", -2)
            return
        }else if (other.isNotEmpty() && other.length < 2){
            showShortToast("至少须填写2个字", -2)
            return
        }

        // The logout request is sent only if the user confirms in the dialog; its result comes
        // back through vm.unsubscribe.
        DialogAccountCancel.showDialog(this, unsubscribe = {
            vm.logout(description, other)
        })
    }


    private fun setStatusBarFont(dark: Boolean) {
        // Skips rebuilding the ImmersionBar setup when the requested shade is already applied,
        // because scroll events fire repeatedly.
        if (dark == statusBarDarkFont) return
        mIStatusBar.immersionBar
            .statusBarColor(R.color.scaffold_transparent)
            .transparentStatusBar()
            .statusBarDarkFont(dark)
            .fitsSystemWindows(false)
            .init()
        statusBarDarkFont = dark
    }


    private fun initData() {
        vm.getUnsubscribeReason()
    }
}
