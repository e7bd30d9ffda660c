/*
 * Shows whether the user's WeChat service is bound and lets them open it or unbind it. The screen
 * first uses the status passed in the intent, where 0 shows the unbound layout and 1 shows the
 * bound layout. It then asks the view model for the current status, saves it, and redraws the
 * screen if the status changed. When the status is 0 it also loads the mini program data that the
 * open button needs. Unbinding goes from the navbar "more" menu to a bottom sheet, then a confirm
 * dialog, then the view model. Leaving through onBackPressed hands the latest status back to the
 * caller.
 */
package com.torlanex.userimpl.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.torlanex.userimpl.bean.OpenServiceBottomMenu
import com.torlanex.userimpl.viewmodel.OpenWechatServiceViewModel
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.compat.service.IWorkDetailService
import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.bottomsheet.SingleSelectorBottomSheet
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserActivityOpenWechatServiceBinding

@Route(path = "/user_impl/OpenWechatService")
class OpenWechatServiceActivity : BasicActivity<OpenWechatServiceViewModel>() {

    private lateinit var mViewBinding: UserActivityOpenWechatServiceBinding

    /**
     * Any value other than 0 or 1 hides both layouts and clears the navbar's right action.
     */
    private var status = 0

    private var mUnBindDialog: TextContentDoubleUnfilledBtWctDialog? = null

    override fun createViewModel(): OpenWechatServiceViewModel =
        ViewModelProvider(this).get(OpenWechatServiceViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = UserActivityOpenWechatServiceBinding.inflate(layoutInflater)
        mIStatusBar.setStatusBarColor(android.R.color.white)
        setContentView(mViewBinding.root)
        // The default of 0 shows the unbound layout until the server reports the real status.
        status = intent.getIntExtra("status", 0)
        initView()
        initData()
    }

    private fun initView() {
        // This runs again from the status observer, so both branches replace the navbar click
        // listener rather than adding to it.
        mViewBinding.layoutUnbind.visibility = if (status == 0) View.VISIBLE else View.GONE
        mViewBinding.layoutBind.visibility = if (status == 1) View.VISIBLE else View.GONE
        if (status == 1) {
            mViewBinding.navbarView.setNavbarRightText("更多")
            mViewBinding.navbarView.setOnNavbarRightClickListener { showWorkStatusSelector() }
        } else {
            mViewBinding.navbarView.setNavbarRightText("")
            mViewBinding.navbarView.setOnNavbarRightClickListener { }
        }
        mViewBinding.tvOpenWechat.setOnClickListener {
            // Taps do nothing until getWxMiniProgram has posted data, and that request is made
            // only while status is 0.
            val bean = mViewModel.mOpenWechatLive.value ?: return@setOnClickListener
            // mark the mini program launch source in its path
            val launchPath = bean.path + (if (bean.path.contains("?")) "&" else "?") + "from=6"

            ComplianceAlertConfig.showIfNeeded(
                this,
                ComplianceAlertConfig.Scene.MINI_PROGRAM,
                "即将离开${ComplianceAlertConfig.getAppName(this)}，打开微信开通服务",
                {
                    val iPartService =
                        ServiceHelper.getServiceProvider(IWorkDetailService::class.java)
                    // If no IWorkDetailService provider is registered, the alert callback does
                    // nothing.
                    if (iPartService != null) {
                        val originalPath = bean.path
                        // The path is swapped only while serializing, so the JSON carries the
                        // launch path. Restoring it keeps the bean held by the LiveData unchanged,
                        // so later taps don't add from=6 twice.
                        bean.path = launchPath
                        val json = Gson().toJson(bean)
                        bean.path = originalPath
                        iPartService.startMiniProgram(json)
                    }
                }
            )
        }

        mViewBinding.navbarView.setOnNavbarLeftClickListener {
            onBackPressed()
        }
    }

    private fun initData() {
        mViewModel.getOpenWechatStatus()
        mViewModel.mOpenWechatStatus.observe(this) {
            // Each status the server reports is saved under WECHAT_STATUS, even when it matches
            // the current one.
            DataStoreProxy.instance().putValue(WECHAT_STATUS, it, "jlongg")
            // The layout is rebuilt only when the status actually changes.
            if (status != it) {
                status = it
                initView()
            }
            if (status == 0) {
                mViewModel.getWxMiniProgram()
            }
        }
        mViewModel.mUnBindWxLive.observe(this) {
            if (it) {
                JgjCommonToast.instance().showShortToast(this, "解绑成功", 1)
                DataStoreProxy.instance().putValue(WECHAT_STATUS, 0, "jlongg")
                // Setting status before onBackPressed makes the returned result report 0.
                status = 0
                onBackPressed()
            }
        }
    }

    private fun showWorkStatusSelector() {
        val optional: MutableList<OpenServiceBottomMenu> = ArrayList<OpenServiceBottomMenu>()
        optional.add(OpenServiceBottomMenu("解除绑定"))
        SingleSelectorBottomSheet.Builder<OpenServiceBottomMenu> { SingleSelectorBottomSheet(this) }
            .setTitleText("")
            .setBottomActionText("取消")
            .setOptional(optional)
            .setOnOptionalSelectListener { popup, _ ->
                popup.dismissPopup()
                unBindUser()
            }
            .setOnDialogViewClickListener { popup, _ -> popup.dismissPopup() }
            .build().show()
    }

    private fun unBindUser() {
        // The dialog is built on the first unbind request and reused after that.
        if (mUnBindDialog == null) {
            mUnBindDialog = TextContentDoubleUnfilledBtWctDialog.Builder<TextContentDoubleUnfilledBtWctDialog> {
                TextContentDoubleUnfilledBtWctDialog(
                    this
                )
            }.setContentText("解除绑定可能导致错过重要的工作信息和活动消息")
                .setBottomStartBtText(tintWeakColor("确定", this))
                .setBottomEndBtText(tintPrimaryColor("以后再说", this))
                .setTitleText("提示")
                .setOnDialogViewClickListener { popup, view ->
                    popup.dismissPopup()
                    // Only the start button, labelled as the confirm action, unbinds; the end
                    // button just closes the dialog.
                    if (view.id == R.id.bt_bottom_start) {
                        mViewModel.unBindWx()
                    }
                }
                .build()
        }
        mUnBindDialog?.show()
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("int_parameter", status)
        // The caller reads the status from the "int_parameter" extra under result code 264.
        setResult(264, intent)
        super.onBackPressed()
    }

    companion object {

        private const val WECHAT_STATUS = "wechat_bind_status"

        @JvmStatic
        fun actionStart(context: Activity, wechatBindStatus: Int) {
            val intent = Intent(context, OpenWechatServiceActivity::class.java)
            intent.putExtra("status", wechatBindStatus)
            // Request code 5 pairs with result code 264 set in onBackPressed.
            context.startActivityForResult(intent, 5)
        }
    }
}
