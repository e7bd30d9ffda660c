/*
 * Shows the page named by an H5ParamsBean extra in a WebView, with a title bar, a progress bar and
 * a back icon. openPage builds the intent and either starts it through ARouterActivityResultApi,
 * when a result callback and a FragmentActivity are both given, or starts it plainly. onCreate
 * runs the setup steps in a fixed order, and loadUrl closes the screen when there is no URL. The
 * back key and the back icon both step back through WebView history before leaving. After a page
 * finishes loading, a script rewrites page text on certain article URLs.
 */
package com.jz.common.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.result.ARouterActivityResultApi
import com.bytedance.applog.tracker.Tracker
import com.jz.common.R

/**
 * 用于展示H5页面的Activity
 */
class PrivateH5Activity : AppCompatActivity() {

    companion object {

        private const val TAG = "PrivateH5Activity"

        const val H5_PARAMS = "h5ParamsBean"

        /**
         * 打开页面
         * @param context
         * @param h5ParamsBean 入参对象
         * @param activityResultCallback activity结果回调
         */
        @JvmStatic
        @JvmOverloads
        fun openPage(
            context: Context?,
            h5ParamsBean: H5ParamsBean,
            activityResultCallback: ActivityResultCallback<ActivityResult>? = null
        ) {
            // The bean travels as a Parcelable extra under H5_PARAMS, and initIntentData reads it
            // back with the same key.
            val intent = Intent(context, PrivateH5Activity::class.java).apply {
                putExtra(H5_PARAMS, h5ParamsBean)
            }

            // Result delivery needs both a callback and a FragmentActivity; otherwise any callback
            // is dropped and the page starts without a result.
            if (activityResultCallback != null && context is FragmentActivity) {
                ARouterActivityResultApi.registerForActivityResult(
                    context,
                    intent,
                    activityResultCallback
                )
            } else {
                // A non-Activity context has no task to join, so the intent needs
                // FLAG_ACTIVITY_NEW_TASK; with a null context nothing starts.
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context?.startActivity(intent)
            }
        }
    }

    private var mWebView: WebView? = null
    private var mTvTitle: TextView? = null
    private var mProgressBar: ProgressBar? = null
    private var mH5ParamsBean: H5ParamsBean? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_private_h5)

        // The bean must be read before initTitleBar, which takes its title from it. The title and
        // progress views must exist before the WebView clients can update them. The load comes
        // last, so that both clients are already in place.
        initStatusBar()
        initIntentData()
        initTitleBar()
        initWebView()
        loadUrl()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both clients are detached before destroy, so late callbacks no longer touch this
        // activity's views.
        mWebView?.apply {
            stopLoading()
            webChromeClient = null
            webViewClient = WebViewClient()
            destroy()
        }
        mWebView = null
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The key is consumed only while WebView history exists; otherwise default handling closes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView?.canGoBack() == true) {
            mWebView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // 初始化状态栏
    private fun initStatusBar() {
        // The light status bar flag needs API 23; on older versions the window keeps its default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.WHITE
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    // 初始化Intent
    private fun initIntentData() {
        // This is null when the extra is missing. Later steps use safe calls, and loadUrl then
        // finishes the activity.
        mH5ParamsBean = intent.getParcelableExtra(H5_PARAMS)
    }

    // 初始化顶部栏
    private fun initTitleBar() {
        mTvTitle = findViewById(R.id.tv_title)
        mProgressBar = findViewById(R.id.progress_bar)
        // A null or empty title keeps the layout's text; onReceivedTitle may replace it once a
        // page reports its own title.
        mH5ParamsBean?.title?.let {
            if (it.isNotEmpty()) {
                mTvTitle?.text = it
            }
        }
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            Tracker.onClick(it)
            if (mWebView?.canGoBack() == true) {
                mWebView?.goBack()
            } else {
                finish()
            }
        }
    }

    // 初始化WebView
    private fun initWebView() {
        mWebView = findViewById(R.id.web_view)
        mWebView?.apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                // Compatibility mode lets an HTTPS page load some HTTP subresources, instead of
                // blocking them all.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                cacheMode = WebSettings.LOAD_DEFAULT
            }

            webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // Titles starting with "http" are ignored. The marker is then stripped and the
                    // rest trimmed, so "招聘 (示例应用)" becomes "招聘".
                    if(!title.isNullOrEmpty() && !title.startsWith("http"))
                        mTvTitle?.text = title.replace("(示例应用)","").trim()
                }
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    Tracker.onProgressChanged(this, view, newProgress)
                    super.onProgressChanged(view, newProgress)
                    // The bar shows while progress is below 100 and hides at 100.
                    if (newProgress < 100) {
                        mProgressBar?.visibility = View.VISIBLE
                        mProgressBar?.progress = newProgress
                    } else {
                        mProgressBar?.visibility = View.GONE
                    }
                }
            }

            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    val url = request?.url?.toString()
                    // Returning true stops the WebView from loading non-http(s) links such as
                    // "tel:", and nothing here handles them instead. For http(s) URLs or a null
                    // request it returns false, and the WebView loads normally.
                    return url?.let { !it.startsWith("http://") && !it.startsWith("https://") }
                        ?: false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // 只在目标 URL 时注入 JS
                    if (shouldReplaceText(url)) {
                        injectTextReplacement(view)
                    }
                }
            }
        }
    }

    // 判断 URL 是否包含目标 ID
    private fun shouldReplaceText(url: String?): Boolean {
        // Matching is by substring: the URL must contain the article path and at least one listed
        // ID, otherwise the result is false.
        if (url.isNullOrEmpty()) return false
        val targetIds = listOf(
            "2069612041882411087",
            "2069683995876372508",
            "2069684116991098958",
            "2080537210918387786"
        )
        if (url.contains("h5.recruit.example/article-out")) {
            for (id in targetIds) {
                if (url.contains(id)) return true
            }
        }
        return false
    }

    // 注入 JS 代码
    private fun injectTextReplacement(webView: WebView?) {
        val newText = "建筑工地招聘"
        if (newText == "示例应用") return
        // The script walks every text node under body and uses split/join to replace all
        // occurrences of the marker, not just the first. It runs once per onPageFinished, so text
        // added to the page later is not rewritten.
        val jsCode = """
            (function() {
                var replacements = {'示例应用': '$newText'};
                var walk = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
                while(walk.nextNode()) {
                    var node = walk.currentNode;
                    for(var key in replacements) {
                        if(node.nodeValue.indexOf(key) !== -1) {
                            node.nodeValue = node.nodeValue.split(key).join(replacements[key]);
                        }
                    }
                }
            })();
        """.trimIndent()
        // A null callback means the script's return value is ignored.
        webView?.evaluateJavascript(jsCode, null)
    }

    // 加载Url
    private fun loadUrl() {
        val url = mH5ParamsBean?.h5Url
        // A null or empty URL closes the screen, and nothing is loaded.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        // The load goes through Tracker with this WebView, rather than calling loadUrl on the
        // WebView itself.
        mWebView?.let { Tracker.loadUrl(it, url) }
    }
}
