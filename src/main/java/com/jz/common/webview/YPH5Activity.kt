/*
 * Hosts a web page in an activity, loading the URL carried by an H5ParamsBean extra into a bridge
 * web view that is taken from WebViewPool or newly built. onCreate parses the extra, styles the
 * system bars and navbar, then initWebView wires the native/JS helpers and JavaScript interfaces
 * and either loads the URL at once or first uploads an attached image, whose result later triggers
 * the load through subscribeData. Lifecycle events and the back key reach the page as named JS
 * functions sent through JsFuncHelper. Camera requests from the page go through two result
 * launchers that hand the captured file to the view model, while page callbacks through
 * IH5BridgeConnection drive progress, bar style, full screen and the activity's finish result.
 */
package com.jz.common.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.bytedance.applog.tracker.Tracker
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.jz.basic.databus.JgjDataBus
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.log.LogProxy
import com.jz.basic.tools.ThemeUtils
import com.jz.common.R
import com.jz.common.bean.h5bridge.EnterpriseGroupBombBean
import com.jz.common.compat.service.IWebViewService
import com.jz.common.databinding.CommonActivityH5YpBinding
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.selector.TakePhotoHelper
import com.jz.common.webview.faceverify.WBH5FaceVerifySDK
import com.jz.common.webview.jsfunc.JsFuncHelper
import com.jz.common.webview.nativefunc.NativeFuncHelper
import com.jz.common.webview.utils.WebViewPool
import com.jz.common.webview.utils.WebViewUtil
import com.jz.common.webview.x5.BridgeX5WebView
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.visible
import java.io.File
import java.lang.ref.WeakReference

/**
 * Implements IH5BridgeConnection so the page side can read the params bean, open the camera,
 * report progress and payment, and restyle the bars.
 */
class YPH5Activity : BasicActivity<H5ViewModel>(), IH5BridgeConnection {
    private lateinit var mViewBinding: CommonActivityH5YpBinding
    private var mH5ParamsBean: H5ParamsBean? = null
    private var mWebView: BridgeX5WebView? = null
    /**
     * Set by openSystemCamera before the camera starts; both result launchers read it when the
     * camera returns.
     */
    private var imgTempFile: File? = null
    /**
     * When true, the hardware back key is handed to the page as "androidBack" and never reaches
     * WebViewUtil or the default handling.
     */
    private var isAccount = false
    private var imgUrl: String? = null
    private var executedResumeMethod = false  //保证onResume只在webView初始化完成后才会执行回调
    private var backKeyFinishPage = false    //手机的返回键是否直接关闭当前页面
    private var mPaySucceed = false    //支付是否成功
    private var markPageName: String? = null    //BI统计的页面名称
    private var isReadNovel = false    //是否是看小说(有些地方展示需要变动,比如收藏,分享等)
    private var forwardPath:String? = null //BI分享
    private var isCA = false    //是否是CA下载图片(H5+"up_img"JsBridge拍照)

    /**
     * Empty when no params bean was passed; initWebView finishes the activity in that case.
     */
    val h5Url: String
        get() = mH5ParamsBean?.h5Url ?: ""

    /**
     * True when the URL contains "jgjview/atlas/list"; onPause then asks the page to run
     * "pauseMusic".
     */
    private val isJiGongAtlas: Boolean
        get() = h5Url.contains("jgjview/atlas/list")

    /**
     * Returns the BI page name set either by setReadNovelNavBarView or by the page through
     * setMarkPageName.
     */
    fun getMarkPageName(): String? {
        return markPageName
    }

    override fun createViewModel(): H5ViewModel {
        return ViewModelProvider(this)[H5ViewModel::class.java]
    }

    /**
     * initIntentData must run first because the status bar, navbar and web view setup all read the
     * flags and URL it parses.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = CommonActivityH5YpBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        initIntentData()
        initStatusBar()
        initNavBarView()
        initWebView()
    }

    /**
     * Re-initializes the helpers with this activity and its bridge before sending
     * "webViewRestart", so the call is made through this page's bridge.
     */
    override fun onRestart() {
        super.onRestart()
        initNativeJsFuncHelper()
        JsFuncHelper.executeJsFunc("webViewRestart", "1")
    }

    /**
     * The flag is false on the first resume after onCreate, so "webViewPageShow" is sent only on
     * later resumes, not while the page is still loading.
     */
    override fun onResume() {
        super.onResume()
        if (executedResumeMethod) {
            JsFuncHelper.executeJsFunc("webViewPageShow", "webViewPageShow")
        }
        executedResumeMethod = true
    }

    override fun onPause() {
        super.onPause()
        if (isJiGongAtlas) {
            JsFuncHelper.executeJsFunc("pauseMusic")
        }
    }

    /**
     * Pending native callbacks are dropped by clearing the map; for "my/idcard" pages an empty
     * string is posted on SHOW_SIGN_NAME_DIALOG. The web view is detached from the decor view and
     * container and handed back to WebViewPool for reuse.
     */
    override fun onDestroy() {
        super.onDestroy()
        NativeFuncHelper.jsFuncCallbackMap.clear()
        if (h5Url.contains("my/idcard")) {
            JgjDataBus.instance().with<String>(SHOW_SIGN_NAME_DIALOG).setData("")
        }
        (window.decorView as ViewGroup).removeAllViews()

        mWebView?.let {
            WebViewPool.recycleWebView(it)
        }
        mViewBinding.flContainer.removeAllViews()

    }

    /**
     * With backKeyFinishPage set the page closes at once; otherwise WebViewUtil decides from the
     * web view state.
     */
    override fun onBackPressed() {
        if (backKeyFinishPage) {
            finish()
        } else {
            WebViewUtil.onBackPressed(webView, this)
        }
    }

    /**
     * Account pages consume the back key and notify the page; otherwise WebViewUtil gets the first
     * chance, and only a false result falls through to the default key handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && isAccount) {
            JsFuncHelper.executeJsFunc("androidBack", "1")
            return true
        }
        val result = WebViewUtil.onKeyDown(webView, keyCode)
        return if (result) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Returns RESULT_OK only after onPayResult(true); otherwise the activity keeps its default
     * result.
     */
    override fun finish() {
        if (mPaySucceed) {
            setResult(RESULT_OK)
        }
        super.finish()
    }

    /**
     * Re-parses the new extras and reloads into the existing web view; status bar and navbar are
     * not rebuilt, so only the URL follows the new intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        initIntentData()
        webView.loadH5Url(h5Url)
    }

    /**
     * Result code 297 yields callback data built with code 0 and "成功", 4753 with code 10012 and
     * "失败". Any other code, or a missing IWebViewService, leaves the data empty and no callback
     * runs. The request code is the key into jsFuncCallbackMap, so it must match the one
     * registered when the page asked for the native call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var callbackData = ""
        when (resultCode) {
            297 -> {
                callbackData = ServiceHelper.getServiceProvider(IWebViewService::class.java)
                    ?.getCallbackData(this, 0, "成功") ?: ""

            }
            4753 -> {
                callbackData = ServiceHelper.getServiceProvider(IWebViewService::class.java)
                    ?.getCallbackData(this, 10012, "失败") ?: ""

            }
        }

        if (callbackData.isNotEmpty()) {
            //执行H5调用的原生回调函数
            val iJsFuncCallback =
                NativeFuncHelper.jsFuncCallbackMap[requestCode] as IJsFuncCallback?
            iJsFuncCallback?.onCallback(callbackData)
        }
    }

    override fun subscribeData() {
        super.subscribeData()
        mViewModel.mUploadPictureOuterPathLiveData.observe(this) { imgUrlList ->
            if (imgUrlList.isNullOrEmpty()) {
                webView.loadH5Url(h5Url)
            } else {
                webView.loadH5Url("$h5Url?pic=${imgUrlList[0]}")
            }
        }
        // The bus value is cast to Int, so anything else posted on this key throws here.
        JgjDataBus.instance().with<Any>(UPDATE_H5_UNREAD_COUNT).observeIn(this) { unreadCount ->
            updateUnreadCount(unreadCount as Int)
        }
        // After a login sync, the page receives the fresh login info through refreshLoginInfo.
        JgjDataBus.instance().with<Any>("login_succeed_sync_data").observeIn(this) {
            refreshLoginInfo()
        }

        CommonDataBusManager.observeRefreshEnterpriseGroupBombH5(this) {
            refreshEnterpriseGroupBombH5(it)
        }
    }

    /**
     * A missing extra leaves every flag false and h5Url empty, which makes initWebView finish the
     * page.
     */
    private fun initIntentData() {
        mH5ParamsBean = intent.getParcelableExtra(H5_PARAMS);
        isAccount = mH5ParamsBean?.isAccount ?: false
        backKeyFinishPage = mH5ParamsBean?.backKeyFinishPage ?: false
        isReadNovel = mH5ParamsBean?.isReadNovel ?: false
        forwardPath = mH5ParamsBean?.forwardPath
        imgUrl = mH5ParamsBean?.imgUrl
    }

    /**
     * Novel mode uses the primary-colored status bar with light text; every other page gets a
     * dark-text bar.
     */
    private fun initStatusBar() {
        if (isReadNovel) {
            getMIStatusBar().immersionBar
                .navigationBarColor(R.color.scaffold_fg_light_1)
                .navigationBarDarkIcon(false)
                .statusBarColor(R.color.scaffold_primary)
                .statusBarDarkFont(false)
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .fitsSystemWindows(true)
                .fullScreen(false)
                .keyboardEnable(true)
                .init()
        } else {
            getMIStatusBar().immersionBar
                .navigationBarColor(R.color.scaffold_fg_light_1)
                .navigationBarDarkIcon(false)
                .statusBarColor(R.color.scaffold_fg_dark_10)
                .statusBarDarkFont(true)
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .fitsSystemWindows(true)
                .fullScreen(false)
                .keyboardEnable(true)
                .init()
        }
    }

    /**
     * Creates the web view lazily on first access, reusing a pooled instance when one is cached;
     * after that the same instance is returned until onDestroy recycles it.
     */
    private val webView: BridgeX5WebView
        get() {
            if (null == mWebView) {
                mWebView = if (WebViewPool.existCacheWebView()) {
                    WebViewPool.getWebView(this, "")
                } else {
                    BridgeX5WebView(this)
                }
            }
            return mWebView!!
        }

    /**
     * The navbar is shown only when showTitle is true and the URL starts with "http"; novel mode
     * sets up its own navbar first.
     */
    private fun initNavBarView() {
        val navbarView = mViewBinding.navbarView
        navbarView.setOnNavbarLeftClickListener { finish() }
        if (isReadNovel) {
            setReadNovelNavBarView()
        }
        if (mH5ParamsBean?.showTitle == true) {
            navbarView.visible(h5Url.startsWith("http"))
            setFullScreen(false)
            navbarView.setNavbarTitleText(mH5ParamsBean?.title ?: "")
        }

    }

    /**
     * Stores the current time under "read_novel_time", reports the novel page show, and swaps the
     * navbar to the themed style whose right-side close button reports the click and finishes.
     */
    private fun setReadNovelNavBarView(){
        val navbarView = mViewBinding.navbarView
        markPageName = "/novel/framework"
        AppMarKEventUtil.initialize().novelShowPage("/novel/framework",forwardPath)
        val readNovelTimestamp = System.currentTimeMillis()
        DataStoreProxy.instance().getValue("read_novel_time",0L)
        DataStoreProxy.instance()
            .putValue("read_novel_time", readNovelTimestamp)

        navbarView.visible(true)
        navbarView.setBackgroundColor(ThemeUtils.getThemeColor(this, R.attr.colorPrimary))
        navbarView.removeNavbarLeftLayoutView()
        navbarView.setNavbarLeftIcon(
            R.drawable.scaffold_vector_navbar_back_primary,
            ContextCompat.getColor(this, R.color.scaffold_fg_light_1)
        )
        navbarView.setNavbarRightLayout(R.layout.common_read_novel_navbar_right)
        navbarView.setNavbarTitleText("看小说")
        navbarView.setNavbarTitleTextColor(ContextCompat.getColor(this, R.color.scaffold_fg_light_1))
        navbarView.setOnNavbarRightClickListener(View.OnClickListener {
            AppMarKEventUtil.initialize().novelClickBack("/novel/framework","关闭",forwardPath)
            finish()
        })

    }

    /**
     * Hardware acceleration is enabled and the shared status bar height recorded before anything
     * loads.
     */
    private fun initWebView() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        //设置statusBar高度(统一)
        WebViewUtil.mH5StatusBarHeight = ImmersionBar.getStatusBarHeight(this)

        // With no URL there is nothing to show, and the return keeps the web view from being
        // created or attached.
        if (h5Url.isEmpty()) {
            finish()
            return
        }

        LogProxy.instance().i(TAG, "---h5Url---$h5Url")
        handleTodayRecommend()
        // Helpers and JavaScript interfaces are registered before loading so scripts can reach
        // them during the first load.
        initNativeJsFuncHelper()
        addJavascriptInterface()
        initH5FaceVerify()
        // "chat" URLs clear the cache before loading; with an attached image only the user agent
        // is set here, and the URL loads once the upload result arrives in subscribeData.
        if (imgUrl.isNullOrEmpty()) {
            if (h5Url.contains("chat")) {
                webView.clearCache(true)
            }
            webView.loadH5Url(h5Url)
        } else {
            webView.configWebUserAgent(h5Url)
            uploadPicture(mutableListOf(imgUrl ?: ""),true)
        }

        // -1 is MATCH_PARENT for both width and height.
        mViewBinding.flContainer.addView(webView, ViewGroup.LayoutParams(-1, -1))
        webView.registerForActivityResult()
    }

    private fun initNativeJsFuncHelper() {
        // Hands the same activity and bridge helper to both NativeFuncHelper and JsFuncHelper.
        val activity = WeakReference<Activity>(this).get()
        val boxH5Interface = webView.bridgeHelper
        NativeFuncHelper.init(activity, boxH5Interface)
        JsFuncHelper.init(activity, boxH5Interface)
    }

    private fun initH5FaceVerify() {
        WBH5FaceVerifySDK.instance().setWebViewSetting(webView)
    }

    private fun addJavascriptInterface() {
        // "QuickApk" and "AndroidtoJS" each get their own JsCallNative instance bound to this
        // activity; "_appDataStore" exposes a JsInterfaceObject.
        webView.addJavascriptInterface(JsCallNative(this), "QuickApk")
        webView.addJavascriptInterface(JsCallNative(this), "AndroidtoJS")
        webView.addJavascriptInterface(JsInterfaceObject(), "_appDataStore")
    }

    /**
     * Registered as a property initializer so registration happens during construction, before the
     * activity is started, as the Activity Result API requires.
     */
    private val takePicturesResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) {
            result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            // Uploads only when the camera returned OK and the temp file actually exists.
            imgTempFile?.let {
                if (it.exists()) {
                    uploadPicture(mutableListOf(it.absolutePath))
                }
            }
        }
    }

    private val takePicturesResultLauncherForUpImgJsBridge: ActivityResultLauncher<Intent> = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) {
            result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            imgTempFile?.let {
                if (it.exists()) {
                    uploadPictureForUpImgJsBridge(mutableListOf(it.absolutePath))
                }
            }
        }
        // isCA is reset after every result, cancelled or not, so a later upload defaults to false
        // unless the page sets it again.
        isCA = false
    }

    override fun onPayResult(succeed: Boolean) {
        mPaySucceed = succeed
    }

    private fun handleTodayRecommend() {
        mViewModel.handleTodayRecommend(h5Url)
    }

    private fun updateUnreadCount(unreadCount: Int) {
        mViewModel.updateUnreadCount(unreadCount)
    }

    /**
     * The login info is inlined into a "javascript:" URL that calls GLOBAL.jsBridgeFn on the page.
     */
    private fun refreshLoginInfo() {
        val accountInfo = WebViewUtil.getLoginInfo(this)
        Tracker.loadUrl(webView, "javascript:GLOBAL.jsBridgeFn($accountInfo)")
    }

    private fun refreshEnterpriseGroupBombH5(enterpriseGroupBombBean: EnterpriseGroupBombBean) {
        mViewModel.refreshEnterpriseGroupBombH5(enterpriseGroupBombBean)
    }

    /**
     * 上传图片
     */
    private fun uploadPicture(pathList: MutableList<String>,isOuterPath:Boolean=false) {
        mViewModel?.uploadPicture(pathList,isOuterPath)
    }


    /**
     * 上传图片 H5+原生JsBridge拍照
     */
    private fun uploadPictureForUpImgJsBridge(pathList: MutableList<String>) {
        mViewModel?.uploadPictureForNApi(pathList, isCA)
    }


    override fun getH5ParamsBean(): H5ParamsBean? {
        return mH5ParamsBean
    }

    override fun openSystemCamera() {
        openSystemCamera(false)
    }

    /**
     * Stores the page's flag so uploadPictureForUpImgJsBridge can pass it to the view model when
     * the photo comes back.
     */
    override fun openSystemCameraForUpImg(isCA: Boolean) {
        this.isCA = isCA
        openSystemCamera(true)
    }

    /**
     * The target file is stored before launching, so whichever launcher fires can find the photo.
     */
    private fun openSystemCamera(isUpImgJsBridge: Boolean) {
        TakePhotoHelper.takePhoto(this) { launch: Intent, file: File ->
            imgTempFile = file
            if (isUpImgJsBridge) {
                takePicturesResultLauncherForUpImgJsBridge.launch(launch)
            } else {
                takePicturesResultLauncher.launch(launch)
            }
        }
    }

    /**
     * Novel pages never show the progress bar. A progress of 0 or below is shown as 10 so the bar
     * is visible at start; for example 0 shows 10, 55 shows 55, and 100 hides the bar.
     */
    override fun onProgressChanged(progress: Int) {
        if (isReadNovel) {
            return
        }
        val p = if (progress <= 0) {
            10
        } else {
            progress
        }
        mViewBinding.progressBar.progress = p
        val isShowProgress = p < 100 //显示进度条
        mViewBinding.progressBar.visible(isShowProgress)
    }
    /**
     * Lets the page override the BI page name, including the one set for novel mode.
     */
    override fun setMarkPageName(markPageName: String?) {
        this.markPageName = markPageName
        LogProxy.instance().i(TAG, "markPageName: $markPageName")
    }

    /**
     * 设置状态栏的样式
     *
     * @param authorizeForWeb 字段表示是否需要覆盖透明状态栏
     * @param backgroundColor 覆盖透明状态栏的背景色
     * @param isDarkForeground 状态栏字体的颜色是否是黑色
     */
    override fun setBarStyle(authorizeForWeb: Boolean, backgroundColor: Int, isDarkForeground: Boolean) {
        // Novel and titled pages keep the bar style set at creation and ignore page requests.
        if (isReadNovel || (mH5ParamsBean?.showTitle == true)) {
            return
        }
        // True lets the page draw under a transparent status bar; false paints the bar with the
        // given color and tints navbarView to match.
        if (authorizeForWeb) {
            getMIStatusBar().immersionBar
                .statusBarColor(android.R.color.transparent)//状态栏颜色，不写默认透明色
                .statusBarDarkFont(isDarkForeground) //状态栏字体是深色，不写默认为亮色
                .fitsSystemWindows(false)  // 设置状态栏内容不占位
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .fullScreen(false)
                .keyboardEnable(true)
                .init()
        } else {
            getMIStatusBar().immersionBar
                .statusBarColorInt(backgroundColor)
                .statusBarDarkFont(isDarkForeground)
                .addViewSupportTransformColor(mViewBinding.navbarView) //可以支持xml中设置为ImmersionBar.getStatusBarColor()的view
                .fitsSystemWindows(true)  // 设置状态栏内容占位
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .fullScreen(false)
                .keyboardEnable(true)
                .init()
        }
    }

    /**
     * 设置页面为全屏/非全屏的状态
     */
    override fun setFullScreen(fullScreen: Boolean) {
        // Same guard as setBarStyle, so novel and titled pages cannot toggle full screen.
        if (isReadNovel || (mH5ParamsBean?.showTitle == true)) {
            return
        }
        // Full screen hides both status and navigation bars; leaving it restores the light bars
        // with dark status text.
        if (fullScreen) {
            getMIStatusBar().immersionBar.fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init()
        } else {
            getMIStatusBar().immersionBar
                .navigationBarColor(R.color.scaffold_fg_light_1)
                .navigationBarDarkIcon(false)
                .statusBarColor(R.color.scaffold_fg_light_1)
                .statusBarDarkFont(true)
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .fitsSystemWindows(true)
                .fullScreen(false)
                .keyboardEnable(true)
                .init()
        }
    }

    /**
     * H5_PARAMS is the extra key initIntentData reads; the other two public keys name the data-bus
     * channels used in onDestroy and subscribeData.
     */
    companion object {
        const val H5_PARAMS = "h5ParamsBean"
        const val SHOW_SIGN_NAME_DIALOG = "show_sign_name_dialog"
        const val UPDATE_H5_UNREAD_COUNT = "update_h5_unread_count"
        private const val TAG = "H5Activity"
    }
}
