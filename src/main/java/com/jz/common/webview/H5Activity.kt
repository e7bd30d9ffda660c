/*
 * Hosts a web page in a bridge-enabled WebView, taken from a pool or built fresh, and sets it up
 * from a parcelable params bean read from the launching intent. onCreate reads the intent, styles
 * the status bar, sets up the navigation bar and then builds and loads the WebView. Lifecycle,
 * back-key, data-bus and activity-result events are forwarded to the page as named script calls
 * through JsFuncHelper, or as payloads through the request-code callback map in NativeFuncHelper.
 * The page calls back through the IH5BridgeConnection overrides for paying, the camera, bar style,
 * full screen and progress. All camera launchers share imgTempFile. onDestroy clears the callback
 * map and returns the WebView to the pool.
 */
package com.jz.common.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.jz.basic.databus.JgjDataBus
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.log.LogProxy
import com.jz.basic.tools.ThemeUtils
import com.jz.common.R
import com.jz.common.bean.h5bridge.EnterpriseGroupBombBean
import com.jz.common.compat.service.IWebViewService
import com.jz.common.databinding.CommonActivityH5Binding
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.selector.TakePhotoHelper
import com.jz.common.webview.faceverify.WBH5FaceVerifySDK
import com.jz.common.webview.jsfunc.JsFuncHelper
import com.jz.common.webview.nativefunc.NativeFuncHelper
import com.jz.common.webview.utils.WebViewPool
import com.jz.common.webview.utils.WebViewUtil
import com.jz.common.webview.x5.BridgeX5WebView
import com.jz.common.webview.x5.chromeclient.BridgeX5WebChromeClient
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.visible
import java.io.File
import java.lang.ref.WeakReference

/**
 * h5跳转
 */
class H5Activity : BasicActivity<H5ViewModel>(), IH5BridgeConnection {
    /**
     * Keys for the intent extra that carries H5ParamsBean and for the data-bus channels this
     * activity observes or posts to.
     */
    companion object {
        const val H5_PARAMS = "h5ParamsBean"

        const val UPDATE_H5_UNREAD_COUNT = "update_h5_unread_count" // 更新H5未读消息数量

        const val SHOW_SIGN_NAME_DIALOG = "show_sign_name_dialog" // 关闭h5页面后，显示签名弹框

        private const val TAG = "H5Activity"
    }

    private lateinit var mViewBinding: CommonActivityH5Binding
    /**
     * Filled lazily by the webView getter and stays null until that getter is first read, so
     * onDestroy recycles only a WebView that was actually obtained.
     */
    private var mWebView: BridgeX5WebView? = null

    /**
     * When true, the hardware back key goes to the page as androidBack instead of the WebView's
     * own history handling.
     */
    private var isAccount: Boolean = false
    /**
     * Set only by openSystemCameraForUpImg, passed to uploadPictureForNApi, and reset to false
     * once that launcher's result arrives.
     */
    private var isCA: Boolean = false

    private var forwardPath: String? = null
    private var backKeyFinishPage: Boolean = false // 根据返回键是否关闭当前页面
    private var isReadNovel = false // 阅读小说

    private var mH5ParamsBean: H5ParamsBean? = null // H5相关信息

    /**
     * Skips the first onResume, so webViewPageShow fires only when the activity comes back into
     * view.
     */
    private var executedResumeMethod = false // 是否已执行过onResume方法
    private var mPaySucceed = false // 支付成功

    /**
     * Shared by all three camera launchers; each takePhoto callback overwrites it, so only the
     * latest capture's file is read.
     */
    private var imgTempFile: File? = null // 图片临时文件
    private var imgUrl: String? = null // 图片地址

    /**
     * Set by the novel navigation bar setup or by the page through setMarkPageName; exposed via
     * getMarkPageName.
     */
    private var markPageName: String? = null

    fun getMarkPageName() = markPageName

    override fun createViewModel(): H5ViewModel = ViewModelProvider(this)[H5ViewModel::class.java]

    /**
     * Order matters: initIntentData must run first because h5Url, isReadNovel, isAccount and
     * backKeyFinishPage all come from the bean, and initWebView runs last because it may finish
     * the activity when the URL is empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = CommonActivityH5Binding.inflate(layoutInflater)
        setContentView(mViewBinding.root)

        initIntentData()
        initStatusBar()
        initNavBarView()
        initWebView()
    }

    /**
     * 检查是否是技工资料online图集
     */
    private fun isJiGongAtlas(): Boolean {
        // Plain substring match on the URL; with no bean h5Url is empty and this returns false.
        return h5Url.contains("jgjview/atlas/list")
    }

    override fun onRestart() {
        super.onRestart()

        // 刷新h5的js方法
        initNativeJsFuncHelper()

        JsFuncHelper.executeJsFunc("webViewRestart", "1")
    }

    override fun onResume() {
        super.onResume()

        // 非首次执行onResume时通知h5页面显示
        if (executedResumeMethod) {
            JsFuncHelper.executeJsFunc("webViewPageShow", "webViewPageShow")
        }
        executedResumeMethod = true
    }

    override fun onPause() {
        super.onPause()
        // 调用h5中暂停背景音乐的方法
        if (isJiGongAtlas()) {
            JsFuncHelper.executeJsFunc("pauseMusic")
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // 清空所有回调事件
        NativeFuncHelper.getJsFuncCallbackMap().clear()

        if (h5Url.contains("my/idcard")) {
            // Posts an empty string on SHOW_SIGN_NAME_DIALOG when an ID-card page closes, so
            // observers can show the signature dialog.
            JgjDataBus.instance().with<String>(SHOW_SIGN_NAME_DIALOG).setData("")
        }

        (window.decorView as ViewGroup?)?.removeAllViews()

        mWebView?.let {
            // Only a WebView obtained through the getter is handed back; the getter is not read
            // here, so none is created just to recycle it.
            WebViewPool.recycleWebView(it)
        }

        mViewBinding.flContainer.removeAllViews()
    }

    override fun onBackPressed() {
        // With backKeyFinishPage the page's history is skipped and the activity closes at once.
        if (backKeyFinishPage) {
            finish()
        } else {
            WebViewUtil.onBackPressed(webView, this)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The page gets androidBack and the key is consumed whether or not the WebView could go
        // back.
        if (keyCode == KeyEvent.KEYCODE_BACK && isAccount) {
            JsFuncHelper.executeJsFunc("androidBack", "1")
            return true
        }
        // WebViewUtil.onKeyDown returning true means the WebView used the key, so it is consumed;
        // otherwise default activity handling runs.
        return if (!WebViewUtil.onKeyDown(webView, keyCode)) {
            super.onKeyDown(keyCode, event)
        } else {
            return true
        }
    }

    override fun finish() {
        // RESULT_OK is set only if the last onPayResult call reported success.
        if (mPaySucceed) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    // 实现onNewIntent方法，将Webview重加载
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later intent reads see the new extras; only the bean fields are
        // refreshed and the URL reloaded, and the bar styling from onCreate stays.
        setIntent(intent)
        initIntentData()
        webView.loadH5Url(h5Url)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 297 builds a success payload (code 0) and 4753 a failure payload (code
        // 10012); any other code gives an empty string and no callback is called.
        val json = when (resultCode) {
            297 -> {
                ServiceHelper.getServiceProvider(IWebViewService::class.java)?.getCallbackData(this, 0, "成功")
            }
            4753 -> {
                ServiceHelper.getServiceProvider(IWebViewService::class.java)?.getCallbackData(this, 10012, "失败")
            }
            else -> {
                ""
            }
        }
        if (!json.isNullOrEmpty()) {
            // The page's callback is found by the request code, not the result code.
            NativeFuncHelper.getJsFuncCallbackMap()[requestCode]?.onCallback(json)
        }
    }

    override fun subscribeData() {
        super.subscribeData()
        mViewModel.mUploadPictureOuterPathLiveData.observe(this) {
            // 加载的H5url路径后拼接图片url参数
            if (it.isNullOrEmpty()) {
                webView.loadH5Url(h5Url)
            } else {
                webView.loadH5Url("$h5Url?pic=${it[0]}")
            }
        }

        // Unread counts posted on the bus by any sender go to the view model while this activity's
        // lifecycle allows.
        JgjDataBus.instance().with<Int>(UPDATE_H5_UNREAD_COUNT).observeIn(this) {
            updateUnreadCount(it)
        }

        // A login anywhere in the app re-sends login info to this page.
        JgjDataBus.instance().with<Any>("login_succeed_sync_data").observeIn(this) {
            // 登陆成功后需要刷新H5调用jsBridgeFn接口
            refreshLoginInfo()
        }

        // 刷新E号楼炸弹H5
        CommonDataBusManager.observeRefreshEnterpriseGroupBombH5(this) {
            // The bean may be null; it is passed to the view model unchanged.
            refreshEnterpriseGroupBombH5(it)
        }
    }

    // 传递参数
    private fun initIntentData() {
        // With no extra the bean is null: every flag falls back to false, forwardPath and imgUrl
        // to null, and h5Url to an empty string.
        mH5ParamsBean = intent.getParcelableExtra(H5_PARAMS)
        isAccount = mH5ParamsBean?.isAccount ?: false
        backKeyFinishPage = mH5ParamsBean?.backKeyFinishPage ?: false
        isReadNovel = mH5ParamsBean?.isReadNovel ?: false
        forwardPath = mH5ParamsBean?.forwardPath
        imgUrl = mH5ParamsBean?.imgUrl
    }

    /**
     * 初始化状态栏
     */
    private fun initStatusBar() {
        // The two branches differ only in status-bar colour and font darkness; the novel page gets
        // the primary colour with light text.
        if (isReadNovel) {
            mIStatusBar.immersionBar?.navigationBarColor(R.color.scaffold_fg_light_1)
                    ?.navigationBarDarkIcon(false)
                    ?.statusBarColor(R.color.scaffold_primary)
                    ?.statusBarDarkFont(false)
                    ?.hideBar(BarHide.FLAG_SHOW_BAR)
                    ?.fitsSystemWindows(true)
                    ?.fullScreen(false)
                    ?.keyboardEnable(true)
                    ?.init()
        } else {
            mIStatusBar.immersionBar?.navigationBarColor(R.color.scaffold_fg_light_1)
                    ?.navigationBarDarkIcon(false)
                    ?.statusBarColor(R.color.scaffold_fg_dark_10)
                    ?.statusBarDarkFont(true)
                    ?.hideBar(BarHide.FLAG_SHOW_BAR)
                    ?.fitsSystemWindows(true)
                    ?.fullScreen(false)
                    ?.keyboardEnable(true)
                    ?.init()
        }
    }

    /**
     * 初始化WebView
     */
    private val webView: BridgeX5WebView
        get() {
            // Uses a pooled WebView when the pool has one, else builds a new one; either way it is
            // cached in mWebView, so every later read returns the same instance.
            if (mWebView == null) {
                mWebView = if (WebViewPool.existCacheWebView()) {
                    WebViewPool.getWebView(this, "")
                } else {
                    BridgeX5WebView(this)
                }
            }
            return mWebView!!
        }

    /**
     * 获取h5链接
     */
    val h5Url: String
        get() {
            // Never null, so callers test emptiness rather than null.
            return mH5ParamsBean?.h5Url ?: ""
        }

    private fun initNavBarView() {
        mViewBinding.navbarView.run {
            setOnNavbarLeftClickListener {
                finish()
            }
            if (isReadNovel) {
                // 设置小说导航栏
                setReadNovelNavBarView()
            }
            // The title is shown only when the bean asks for it, and the bar is made visible only
            // for URLs starting with "http", which also covers https.
            if (mH5ParamsBean != null && mH5ParamsBean!!.showTitle) {
                visible(h5Url.startsWith("http"))
                setFullScreen(false)
                val title = mH5ParamsBean?.title ?: ""
                setNavbarTitleText(title)
            }
        }
    }

    /**
     * 设置看小说导航栏
     */
    private fun setReadNovelNavBarView() {
        mViewBinding.navbarView.run {
            // Fixed page name for the novel screen, also used for the show and close events below.
            markPageName = "/novel/framework"

            // 看小说页面打点
            AppMarKEventUtil.initialize().novelShowPage("/novel/framework", forwardPath)

            // 保存小说开始阅读时间
            val key = "read_novel_time"
            // Stores the current time in milliseconds as the reading start under read_novel_time.
            DataStoreProxy.instance().putValue(key, System.currentTimeMillis(), "jlongg")

            visible(true)
            // 看小说导航栏的背景底色
            setBackgroundColor(ThemeUtils.getThemeColor(this@H5Activity, R.attr.colorPrimary))
            removeNavbarLeftLayoutView()
            setNavbarLeftIcon(R.drawable.scaffold_vector_navbar_back_primary, ContextCompat.getColor(this@H5Activity, R.color.scaffold_fg_light_1))
            setNavbarRightLayout(R.layout.common_read_novel_navbar_right)
            setNavbarTitleText("看小说")
            setNavbarTitleTextColor(ContextCompat.getColor(this@H5Activity, R.color.scaffold_fg_light_1))
            // The right-side close button records a close event before finishing.
            setOnNavbarRightClickListener {
                AppMarKEventUtil.initialize().novelClickBack("/novel/framework", "关闭", forwardPath)

                // 关闭当前页面
                finish()
            }
        }
    }

    private fun initWebView() {
        // Hardware acceleration is turned on for this window before the WebView is created.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        // The status-bar height is handed to WebViewUtil before any page loads.
        WebViewUtil.setMH5StatusBarHeight(ImmersionBar.getStatusBarHeight(this))
        val h5Url = h5Url
        // An empty URL finishes the activity before any WebView is created or added.
        if (h5Url.isEmpty()) {
            finish()
            return
        }
        LogProxy.instance().i(TAG, "---h5Url---$h5Url")

        // 普街链接处理
        handleTodayRecommend()

        // 初始化h5能力方法
        initNativeJsFuncHelper()

        addJavascriptInterface()

        initH5FaceVerify()

        webView.run {
            // Without imgUrl the URL is loaded directly, clearing the cache first for URLs
            // containing "chat". With imgUrl only the user agent is set here and the outer image
            // is uploaded; the page loads later, when the upload observer in subscribeData fires.
            if (imgUrl.isNullOrEmpty()) {
                if (h5Url.contains("chat")) {
                    clearCache(true)
                }
                loadH5Url(h5Url)
            } else {
                // 配置UA后上传外部图片
                configWebUserAgent(h5Url)
                uploadPicture(mutableListOf(imgUrl ?: ""), true)
            }
        }

        // The WebView fills the container; it is attached after loading has started.
        mViewBinding.flContainer.addView(webView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ))

        webView.registerForActivityResult()
        (webView.webChromeClient as? BridgeX5WebChromeClient)?.webChromeClientDelegate = object : BridgeX5WebChromeClient.WebChromeClientDelegate {
            override fun onRequestCameraPermission(callback: (String) -> Unit) {
                // Page-initiated camera requests keep their callback in cameraPathCallback and use
                // their own launcher, separate from the upload flows.
                TakePhotoHelper.takePhoto(this@H5Activity) { cameraIntent, imgTempFile ->
                    this@H5Activity.imgTempFile = imgTempFile
                    cameraPathCallback = callback
                    takePictureForPageLauncher.launch(cameraIntent)
                }
            }
        }
    }

    /** The page's answer for a picture it asked the camera for through the chrome client. */
    private var cameraPathCallback: ((String) -> Unit)? = null

    /**
     * 照相后把图片路径交给页面（chrome client 的相机请求用）
     */
    private val takePictureForPageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val file = imgTempFile
        // As a property initializer this launcher is registered during construction, before the
        // activity starts, as the Activity Result API requires. The path goes back only on
        // RESULT_OK with an existing temp file, and the callback is cleared in every case so a
        // later result can't reuse it.
        if (result.resultCode == Activity.RESULT_OK && file != null && file.exists()) {
            cameraPathCallback?.invoke(file.absolutePath)
        }
        cameraPathCallback = null
    }

    /**
     * 初始化js方法，Native调用Js
     */
    private fun initNativeJsFuncHelper() {
        // get() is called at once, so both helpers receive this activity itself.
        val weakReference = WeakReference(this)
        val jsBridgeHelper = webView.bridgeHelper
        // 初始化Native调用Js的通道
        NativeFuncHelper.init(weakReference.get(), jsBridgeHelper)
        JsFuncHelper.init(weakReference.get(), jsBridgeHelper)
    }

    /**
     * 初始化H5人脸认证
     */
    private fun initH5FaceVerify() {
        // The face-verification SDK applies its settings to the same WebView the page uses.
        WBH5FaceVerifySDK.instance().setWebViewSetting(webView)
    }

    /**
     * 增加js交互的映射对象
     */
    private fun addJavascriptInterface() {
        // JsCallNative is exposed under two script names, as two separate instances, plus a
        // data-store object under _appDataStore.
        webView.addJavascriptInterface(JsCallNative(this), "QuickApk")
        webView.addJavascriptInterface(JsCallNative(this), "AndroidtoJS")
        webView.addJavascriptInterface(JsInterfaceObject(), "_appDataStore")
    }

    /**
     * 普街链接处理
     */
    private fun handleTodayRecommend() {
        mViewModel.handleTodayRecommend(h5Url)
    }

    /**
     * 更新未读消息数量
     */
    private fun updateUnreadCount(unreadCount: Int) {
        mViewModel.updateUnreadCount(unreadCount)
    }

    /**
     * 刷新H5调用jsBridgeFn接口
     */
    private fun refreshLoginInfo() {
        // The login info is spliced straight into a javascript: URL that calls GLOBAL.jsBridgeFn.
        val loginInfo = WebViewUtil.getLoginInfo(this)
        // 回调(强制刷新，如登录)
        webView.loadUrl("javascript:GLOBAL.jsBridgeFn($loginInfo)")
    }

    /**
     * 刷新E号楼炸弹H5
     */
    private fun refreshEnterpriseGroupBombH5(enterpriseGroupBombBean: EnterpriseGroupBombBean?) {
        mViewModel.refreshEnterpriseGroupBombH5(enterpriseGroupBombBean)
    }

    /**
     * 上传图片方法
     */
    private fun uploadPicture(pathList: List<String>, isOuterPath: Boolean = false) {
        // isOuterPath is true only for the imgUrl passed in at start-up; that upload's result
        // drives the reload observed in subscribeData.
        mViewModel?.uploadPicture(pathList.toMutableList(), isOuterPath)
    }

    private fun uploadPictureForUpImgJsBridge(pathList: List<String>) {
        // The UpImg flow uploads through the view model's other method and carries the isCA flag
        // set before the camera opened.
        mViewModel?.uploadPictureForNApi(pathList.toMutableList<String?>(), isCA)
    }

    override fun onPayResult(succeed: Boolean) {
        // Records the latest payment outcome; finish reads it.
        mPaySucceed = succeed
    }

    /**
     * 实现{see IH5BridgeConnection.getH5ParamsBean()}，返回H5相关参数
     * @return H5ParamsBean
     */
    override fun getH5ParamsBean(): H5ParamsBean? {
        return mH5ParamsBean
    }

    /**
     * 照相获取图片
     */
    override fun openSystemCamera() {
        // The plain camera request uploads through uploadPicture.
        openSystemCamera(false)
    }

    override fun openSystemCameraForUpImg(isCA: Boolean) {
        this.isCA = isCA
        // isCA is stored first because it is read only later, when the launcher's result arrives.
        openSystemCamera(true)
    }

    private fun openSystemCamera(isUpImgJsBridge: Boolean) {
        // takePhoto supplies the capture intent and its temp file; the file is stored before the
        // matching launcher starts.
        TakePhotoHelper.takePhoto(this) { cameraIntent, imgTempFile ->
            this.imgTempFile = imgTempFile
            if (isUpImgJsBridge) {
                takePicturesResultLauncherForUpImgJsBridge.launch(cameraIntent)
            } else {
                takePicturesResultLauncher.launch(cameraIntent)
            }
        }

    }

    /**
     * 照相后返回图片地址
     */
    private val takePicturesResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Uploads only on RESULT_OK with an existing temp file; cancellation leaves the page
            // unchanged.
            if (imgTempFile != null && imgTempFile!!.exists()) {
                // 上传本地临时图片
                uploadPicture(mutableListOf(imgTempFile?.absolutePath ?: ""))
            }
        }
    }

    /**
     * 照相后返回图片地址（UpImg用的jsbridge用）
     */
    private val takePicturesResultLauncherForUpImgJsBridge = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Same check as the plain launcher, but the upload goes through the UpImg path.
            if (imgTempFile != null && imgTempFile!!.exists()) {
                // 上传本地临时图片（UpImg用的jsbridge用）
                uploadPictureForUpImgJsBridge(mutableListOf(imgTempFile?.absolutePath ?: ""))
            }
        }
        // Reset whatever the result, so the next UpImg request starts from false unless it sets
        // isCA again.
        isCA = false
    }

    /**
     * 设置进度条监听
     */
    override fun onProgressChanged(progress: Int) {
        // The novel page shows no progress bar. Otherwise values of 0 or less become 10 so the bar
        // stays visible, and it hides once progress reaches 100: e.g. 0 shows 10, 60 shows 60, 100
        // hides the bar.
        if (isReadNovel) {
            // 看小说不显示进度条
        } else {
            // 进度条
            var webProgress = progress
            // 网络延迟时，保证进度条的显示效果
            if (webProgress <= 0) {
                webProgress = 10
            }
            mViewBinding.progressBar.progress = webProgress
            mViewBinding.progressBar.visible(webProgress < 100)
        }
    }

    override fun setMarkPageName(markPageName: String?) {
        // The page may overwrite the novel page name set at start-up.
        this.markPageName = markPageName
        LogProxy.instance().i(TAG, "markPageName: $markPageName")
    }

    /**
     * 设置手机状态栏样式-背景色和亮色模式
     * @param authorizeForWeb 为true时状态栏透明
     * @param backgroundColor 状态栏背景色
     * @param isDarkForeground 字体是否是黑色
     */
    override fun setBarStyle(authorizeForWeb: Boolean, backgroundColor: Int, isDarkForeground: Boolean) {
        // Page requests are ignored on the novel page or when the native title is shown.
        // authorizeForWeb makes the bar transparent with fitsSystemWindows off so the page draws
        // under it; otherwise the given colour is applied and the navbar view follows it.
        if (!isReadNovel && !(mH5ParamsBean != null && mH5ParamsBean!!.showTitle)) {
            if (authorizeForWeb) {
                mIStatusBar.run {
                    immersionBar?.statusBarColor(android.R.color.transparent)
                            ?.statusBarDarkFont(isDarkForeground)
                            ?.fitsSystemWindows(false)
                            ?.hideBar(BarHide.FLAG_SHOW_BAR)
                            ?.fullScreen(false)
                            ?.keyboardEnable(true)
                            ?.init()
                }
            } else {
                mIStatusBar.run {
                    immersionBar?.statusBarColorInt(backgroundColor)
                            ?.statusBarDarkFont(isDarkForeground)
                            ?.addViewSupportTransformColor(mViewBinding.navbarView)
                            ?.fitsSystemWindows(true)
                            ?.hideBar(BarHide.FLAG_SHOW_BAR)
                            ?.fullScreen(false)
                            ?.keyboardEnable(true)
                            ?.init()
                }
            }
        }
    }

    /**
     * 设置全屏
     */
    override fun setFullScreen(fullScreen: Boolean) {
        // Ignored under the same conditions as setBarStyle; leaving full screen applies the light
        // status-bar colour with dark font, not the colour chosen in initStatusBar.
        if (!isReadNovel && !(mH5ParamsBean != null && mH5ParamsBean!!.showTitle)) {
            if (fullScreen) {
                mIStatusBar.immersionBar?.fullScreen(true)
                        ?.hideBar(BarHide.FLAG_HIDE_BAR)
                        ?.init()
            } else {
                mIStatusBar.immersionBar?.navigationBarColor(R.color.scaffold_fg_light_1)
                        ?.navigationBarDarkIcon(false)
                        ?.statusBarColor(R.color.scaffold_fg_light_1)
                        ?.statusBarDarkFont(true)
                        ?.hideBar(BarHide.FLAG_SHOW_BAR)
                        ?.fitsSystemWindows(true)
                        ?.fullScreen(false)
                        ?.keyboardEnable(true)
                        ?.init()
            }
        }
    }
}
