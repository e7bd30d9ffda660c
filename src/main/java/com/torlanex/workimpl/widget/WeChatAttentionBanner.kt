/*
 * Shows a dismissable banner that invites the user to follow a WeChat account, with its text and a
 * from number taken from XML attributes once in init. Tapping the action button, when WeChat is
 * installed, fetches a mini-program descriptor, appends from to its path and passes the JSON to
 * the work-detail service to open it. Closing stores the formatted current date in preferences,
 * hides the banner and posts a WeChatEvent on the RxBus. From then on the overridden setVisibility
 * turns every VISIBLE request into GONE while the formatted date still equals the stored one.
 */
package com.torlanex.workimpl.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.bytedance.applog.tracker.Tracker
import com.google.gson.Gson
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.jz.basic.network.ApiManager
import com.jz.common.bean.MiniProgramBean
import com.jz.common.compat.service.IWorkDetailService
import com.jz.common.compat.util.RxBus
import com.jz.common.keel.net.MApiOfCommon
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.common.pay.wxapi.WXAPIConfig
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.extension.toDashYMDTextOnMillis
import com.jz.scaffold.jgjui.layout.JGJUILinearLayout
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 微信关注横幅
 */
@Deprecated("废弃")
class WeChatAttentionBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    LinearLayoutCompat(context, attrs) {

    /**
     * Holds the subscription of the latest mini-program request, so onDetachedFromWindow can
     * dispose it.
     */
    private var disposable: Disposable? = null
    private var view: View? = null
    /**
     * Replaced by the common_text attribute when present; it is also the label sent with the click
     * and show tracking events.
     */
    private var content: String = "点击关注公众号，工人联系通知你"
    private var hideBanner: String = ""
    private var onVisibilityListener: ((Boolean) -> Unit)? = null

    @JvmField
    internal var from = 0

    init {
        gravity = Gravity.CENTER
        // With attachToRoot true, inflate returns this banner itself, so the it.visibility calls
        // below go through the overridden setVisibility.
        view = LayoutInflater.from(context)
            .inflate(R.layout.work_wechat_attention_banner_view, this, true)

        view?.let {
            it.findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener { v ->
                Tracker.onClick(v)
                // The stored date string is what setVisibility compares against, so the banner
                // stays hidden until the formatted date changes.
                SPCompatUtils.setWechatBanner(System.currentTimeMillis().toDashYMDTextOnMillis())
                it.visibility = View.GONE
                RxBus.getDefault().post(WeChatEvent())
            }

            it.findViewById<AppCompatTextView>(R.id.tv_start_attention).setOnClickListener { v ->
                Tracker.onClick(v)
                AppMarKEventUtil.initialize().clickInfo(getMarkMap())
                // A null WXAPI counts as not installed and shows the toast instead of making the
                // request.
                if (WXAPIConfig.WXAPI?.isWXAppInstalled == true) {
                    disposable = ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
                        .getMiniProgram()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ root: RespRoot<MiniProgramBean> ->

                            if (root.success()) {
                                // Adds from as a query parameter; path "pages/a" with from 2
                                // becomes "pages/a?from=2", and "pages/a?x=1" becomes
                                // "pages/a?x=1&from=2".
                                root.data?.let { data ->
                                    data.path = "${data.path}${if (data.path.contains("?")) "&" else "?"}from=$from"
                                    // The whole bean goes over as JSON; if no service provider is
                                    // registered, nothing is opened.
                                    ServiceHelper.getServiceProvider(IWorkDetailService::class.java)
                                        ?.startMiniProgram(Gson().toJson(data))
                                }
                            }

                        }, { })
                } else {
                    JgjCommonToast.instance()
                        .showLongToast(it.context, "请先安装微信应用", -3)
                }


            }

            // The TypedArray is read first and only then recycled.
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.Common_WeChatAttentionBanner)
            content =
                typedArray.getString(R.styleable.Common_WeChatAttentionBanner_common_text)
                    ?: content
            from = typedArray.getInteger(R.styleable.Common_WeChatAttentionBanner_common_from, 0)

            it.findViewById<AppCompatTextView>(R.id.tv_attention_content).text = content
            typedArray.recycle()
        }
    }

    fun getLlContent(): JGJUILinearLayout? = view?.findViewById(R.id.ll_content)

    fun setOnVisibilityListener(listener: (Boolean) -> Unit) {
        onVisibilityListener = listener
    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, ends up as GONE.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == VISIBLE) {
            val dateStr = System.currentTimeMillis().toDashYMDTextOnMillis()
            val showCheck = dateStr != SPCompatUtils.getWechatBanner()
            super.setVisibility(if (showCheck) VISIBLE else GONE)
        } else {
            super.setVisibility(GONE)
        }
    }

    private fun getMarkMap(): MeerkatMap {
        return getPublicInfoMap(content, "tips", 1)
    }

    /**
     * Fires for changes on this view or its ancestors; the impression event is logged only when
     * the changed view is a WeChatAttentionBanner becoming VISIBLE.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (changedView is WeChatAttentionBanner && visibility == VISIBLE) {
            AppMarKEventUtil.initialize().showInfo(getMarkMap())
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable?.dispose()
    }

    /**
     * Carries no data; posted on the RxBus when the close icon is tapped.
     */
    class WeChatEvent
    companion object {
        const val WECHAT_HIDE_BANNER = "WECHAT_HIDE_BANNER_"
        const val WECHAT_HIDE_RX = "WECHAT_HIDE_RX"
    }

}
