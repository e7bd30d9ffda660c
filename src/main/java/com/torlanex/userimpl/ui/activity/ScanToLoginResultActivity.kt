/*
 * Shows the result of a scanned login QR code and lets the user confirm or cancel that login.
 * onCreate sets up the layout and status bar and wires the buttons. It then starts
 * reportQrCodeScanned, which calls requestQrCodeScanned off the main thread and shows either the
 * success panel or the failure panel. The confirm button calls login, which issues requestLogin
 * and closes the screen on success. Both coroutines run in lifecycleScope, share one
 * LoadingDialog, and dismiss it in both their success and failure branches before touching views.
 */
package com.torlanex.userimpl.ui.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.jz.common.meerkat.MeerkatElder
import com.jz.scaffold.popup.dialog.LoadingDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.userimpl.databinding.UserActivityScanToLoginResultBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScanToLoginResultActivity : AppCompatActivity() {

    companion object {
        const val ARG_URI_STRING = "uri_string"
        private const val QUERY_LOGIN_KEY = "login_key"
    }

    private val uriString: String
        get() = intent.getStringExtra(ARG_URI_STRING) ?: ""

    private val loginKey: String?
        get() {
            val uri = uriString
            return try {
                Uri.parse(uri).getQueryParameter(QUERY_LOGIN_KEY)
            } catch (e: Exception) {
                null
            }
        }

    /**
     * Inflated on first access, which is setContentView in onCreate, and reused for every later
     * view access.
     */
    private val viewBinding: UserActivityScanToLoginResultBinding by lazy {
        UserActivityScanToLoginResultBinding.inflate(layoutInflater)
    }
    /**
     * Both requests call show and dismiss on this one instance.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        ImmersionBar.with(this)
            .statusBarView(viewBinding.vStatusBarPlaceolder)
            .statusBarColor(com.jz.userimpl.R.color.scaffold_bg_light)
            .statusBarDarkFont(true)
            .init()

        setViewListener()
        // Runs on every onCreate with no check of savedInstanceState, so recreating the activity
        // sends the scan report again.
        reportQrCodeScanned()
    }

    private fun setViewListener() {
        viewBinding.navigationBar.navbarLeftLayoutView?.setOnClickListener {
            MeerkatElder.onEvent("click_button") {}
            finish()
        }
        // login only launches a coroutine, so the event call below runs right away without waiting
        // for the request.
        viewBinding.btConfirm.setOnClickListener {
            login()
            MeerkatElder.onEvent("click_button") {}
        }
        viewBinding.btCancel.setOnClickListener {
            finish()
            MeerkatElder.onEvent("click_button") {}
        }
    }

    private fun reportQrCodeScanned() {
        lifecycleScope.launch {
            loadingDialog.show()
            // runCatching wraps the whole IO call, so an exception thrown by requestQrCodeScanned
            // lands in onFailure instead of crashing the coroutine.
            runCatching {
                withContext(Dispatchers.IO) {
                    requestQrCodeScanned(this@ScanToLoginResultActivity)
                }
            }.onSuccess {
                loadingDialog.dismiss()
                if (it.success()) {
                    viewBinding.llSuccess.visibility = View.VISIBLE
                    viewBinding.llFailure.visibility = View.GONE

                    MeerkatElder.onEvent("visit_page") {}
                } else {
                    viewBinding.llSuccess.visibility = View.GONE
                    viewBinding.llFailure.visibility = View.VISIBLE
                    // A null or blank msg falls back to the fixed retry text, so the failure panel
                    // never shows an empty message.
                    viewBinding.tvFailureMessage.text = it.msg?.takeIf { msg -> msg.isNotBlank() } ?: "请返回重试"
                }
            }.onFailure {
                loadingDialog.dismiss()
                // On an exception both panels are hidden and the screen closes after a toast,
                // while an unsuccessful reply keeps the failure panel open.
                viewBinding.llFailure.visibility = View.GONE
                viewBinding.llSuccess.visibility = View.GONE

                JgjCommonToast.instance()
                    .showShortToast(this@ScanToLoginResultActivity, "网络错误", -1)
                finish()
            }
        }
    }

    private fun login() {
        lifecycleScope.launch {
            loadingDialog.show()
            runCatching {
                withContext(Dispatchers.IO) {
                    requestLogin(this@ScanToLoginResultActivity)
                }
            }.onSuccess {
                loadingDialog.dismiss()
                // Only a successful login closes the screen; an unsuccessful reply leaves it open,
                // so the user can press confirm again.
                if (it.success()) {
                    finish()
                } else {
                    // A null or blank msg is replaced by the fixed network error text.
                    JgjCommonToast.instance().showShortToast(this@ScanToLoginResultActivity, it.msg?.takeIf { msg -> msg.isNotBlank() } ?: "网络错误", -1)
                }
            }.onFailure {
                loadingDialog.dismiss()
                JgjCommonToast.instance()
                    .showShortToast(this@ScanToLoginResultActivity, "网络错误", -1)
            }
        }
    }
}
