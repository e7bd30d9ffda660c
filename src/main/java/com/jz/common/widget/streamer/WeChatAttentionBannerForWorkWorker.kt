/*
 * Shows a closable banner asking the user to turn on WeChat reminders; its suffix text and its
 * jump target both depend on the integer from, read from the common_from XML attribute. A tap
 * first checks that WeChat is installed. It then takes a mini-program target from the configured
 * jump-link JSON, or from a network request when that yields nothing. It appends from=<from> to
 * the target's path and passes the target as JSON to the IWorkDetailService provider. Visibility
 * changes log a show event and, when an ancestor change leaves the banner on screen, query the
 * bind status to fire the followed callback; both subscriptions are disposed on detach.
 */
package com.jz.common.widget.streamer

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.bytedance.applog.tracker.Tracker
import com.google.gson.Gson
import com.jz.basic.json.JsonProxy
import com.jz.basic.network.ApiManager
import com.jz.common.R
import com.jz.common.bean.MiniProgramBean
import com.jz.common.bean.streamer.AttentionWechatJumpData
import com.jz.common.compat.service.IWorkDetailService
import com.jz.common.databinding.CommonTipsSubscribeOfficialAccountViewBinding
import com.jz.common.keel.net.MApiOfCommon
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.common.pay.wxapi.WXAPIConfig
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.font
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WeChatAttentionBannerForWorkWorker @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private lateinit var mViewBinding: CommonTipsSubscribeOfficialAccountViewBinding
    /**
     * Internal, so code in the same module can assign it directly as well as through
     * setOnClickGoLookListener.
     */
    internal var onClickGoLookListener: (() -> Unit)? = null
    private var onClickCloseListener: (() -> Unit)? = null
    private var onWeChatFollowedListener: (() -> Unit)? = null
    /**
     * It is read again on every tap, so a later assignment changes the jump target and the query
     * parameter. The text is not rebuilt until setIcon is called.
     */
    var from = 0
    private var mActivity: Activity? = null
    /**
     * Holds the fallback mini-program request. Each tap that has no configured target replaces it,
     * so detaching disposes only the latest request.
     */
    private var disposable: Disposable? = null
    private var disposableWXBind: Disposable? = null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.Common_WeChatAttentionBanner)
        // Without the attribute, from is 0 and the text falls into the else branch of initIcon.
        from = array?.getInteger(R.styleable.Common_WeChatAttentionBanner_common_from, 0) ?: 0
        array?.recycle()
        initView()
    }

    private fun initView() {
        if (context is Activity) mActivity = context as Activity
        mViewBinding =
                CommonTipsSubscribeOfficialAccountViewBinding.inflate(
                        LayoutInflater.from(context),
                        this,
                        true
                )
        initIcon()
        initOnClickListener()
    }

    private fun initIcon() {
        // A from of 7 picks the suffix by user role, with role 2 getting one text and every other
        // role the other. A from of 9 has its own text, and any other value, including 0 and 8,
        // gets the default.
        val text = when (from) {
            7 -> {
                if (UserManager.getUserRole() == 2) "不错过求职者重要信息" else "不错过老板重要信息"
            }

            9 -> {
                "抢看优质牛人"
            }

            else -> {
                "抢先查看最薪职位"
            }
        }
        mViewBinding.ivText.text = SpannedString(SpannableStringBuilder().apply {
            append(
                "开启微信提醒".font(
                    context,
                    R.font.scaffold_alishuhe_family
                )
            )
            append("·${text}")
        })

    }

    /**
     * Changes the text only when from is 7. For example, assigning from = 7 after construction and
     * then calling this switches the suffix, while from = 9 leaves the text that init set.
     */
    fun setIcon() {
        val text = when (from) {
            7 -> {
                if (UserManager.getUserRole() == 2) "不错过求职者重要信息" else "不错过老板重要信息"
            }

            else -> {
                null
            }
        }
        text?.let {
            mViewBinding.ivText.text = SpannedString(SpannableStringBuilder().apply {
                append(
                    "开启微信提醒".font(
                        context,
                        R.font.scaffold_alishuhe_family
                    )
                )
                append("·${it}")
            })
        }
    }

    private fun getSkipData(): MiniProgramBean? {
        // The configured JSON is parsed on every call. If parsing yields null, every branch below
        // returns null and the click falls back to the network request.
        val attentionWechatJumpData: AttentionWechatJumpData? = JsonProxy.instance()
                .fromJson(
                        SetupConfigManager.getAttentionWechatStreamerJumpLink(),
                        AttentionWechatJumpData::class.java
                )
        // A from of 7 chooses chatBoss for role 2 and chatWorker otherwise. A from of 9 chooses
        // findWorker, and 8 or any other value chooses findWork.
        return when (from) {
            7 -> {
                if (UserManager.getUserRole() == 2) attentionWechatJumpData?.chatBoss else attentionWechatJumpData?.chatWorker
            }

            8 -> {
                attentionWechatJumpData?.findWork
            }

            9 -> {
                attentionWechatJumpData?.findWorker
            }

            else -> {
                attentionWechatJumpData?.findWork
            }
        }
    }

    /**
     * 判断微信是否安装的状态
     *
     * @return true 为安装了微信, false 为未安装微信
     */
    fun checkWechatInstallStatus(context: Context?): Boolean {
        val wxapi = WXAPIConfig.getWXAPI()
        // A null API object is treated the same as WeChat not being installed: the toast is shown
        // and false is returned.
        return if (wxapi != null && wxapi.isWXAppInstalled) {
            true
        } else {
            JgjCommonToast.instance().showLongToast(context, "请先安装微信应用", -3)
            false
        }
    }

    private fun initOnClickListener() {
        mViewBinding.clParentWechatAttention.setOnClickListener {
            Tracker.onClick(it)
            // 先验证微信有无安装
            val wechatInstallStatus = checkWechatInstallStatus(context)
            // When WeChat is missing, nothing is launched and no callback runs, but the click
            // event below is still logged.
            if (wechatInstallStatus) {
                val data = getSkipData()
                if (data != null) {
                    // Separator example: "pages/a" becomes "pages/a?from=7", while "pages/a?x=1"
                    // becomes "pages/a?x=1&from=7".
                    data.path =
                            data.path + (if (data.path.contains("?")) "&" else "?") + "from=$from"
                    val serviceProvider =
                            ServiceHelper.getServiceProvider(IWorkDetailService::class.java)
                    // Without a registered provider nothing is launched, yet the host callback
                    // below still runs.
                    if (serviceProvider != null) {
                        val str = Gson().toJson(data)
                        serviceProvider.startMiniProgram(str)
                    }
                    onClickGoLookListener?.invoke()

                } else {
                    // The loading indicator is tied to mActivity, which is null when the context
                    // is not an Activity. The work runs on the io scheduler and the results arrive
                    // on the main thread.
                    disposable = ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
                            .getMiniProgram()
                            .compose(
                                    LoadingCountProcessTransformer(ActivityLoadingCountProcessor(mActivity, null))
                            )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // The host callback runs in every outcome: success with data,
                                // success without data, failure response and stream error. A
                                // mini-program is launched only on success with data.
                                if (it.success()) {
                                    it.data?.let {
                                        it.path =
                                                it.path + (if (it.path.contains("?")) "&" else "?") + "from=$from"
                                        val serviceProvider =
                                                ServiceHelper.getServiceProvider(IWorkDetailService::class.java)
                                        if (serviceProvider != null) {
                                            val str = Gson().toJson(it)
                                            serviceProvider.startMiniProgram(str)
                                        }
                                    }
                                    onClickGoLookListener?.invoke()
                                } else {
                                    onClickGoLookListener?.invoke()
                                }
                            }, {
                                onClickGoLookListener?.invoke()
                            })
                }
            }
            // Logged on every tap regardless of install state, and before any fallback request has
            // returned.
            AppMarKEventUtil.initialize().clickInfo(getMarkMap())
        }
        mViewBinding.ivOfficialAccountClose.setOnClickListener {
            Tracker.onClick(it)
            onClickCloseListener?.invoke()
        }
    }

    private fun getMarkMap(): MeerkatMap = getPublicInfoMap(
            "公众号_去看看"
    )

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (changedView is WeChatAttentionBannerForWorkWorker && visibility == VISIBLE) {
            AppMarKEventUtil.initialize().showInfo(getMarkMap())
        }
        // The bind-status query runs only when an ancestor's visibility changed and this banner is
        // shown. Each such change starts a new query and replaces the stored subscription.
        if (changedView !is WeChatAttentionBannerForWorkWorker && isShown) {
            disposableWXBind = CommonRepository.getWxBindStatus()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { resp ->
                        if (resp.success()) {
                            val wechatInfo = resp.data
                            // The answer arrives later, so attachment and visibility are checked
                            // again. A null data object or a false flag does not fire the
                            // callback.
                            if (wechatInfo?.is_bind_official_account() == true && isAttachedToWindow && isShown) {
                                onWeChatFollowedListener?.invoke()
                            }
                        }
                    }
        }

        super.onVisibilityChanged(changedView, visibility)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposing both subscriptions stops their callbacks from touching the view or the host
        // after it has left the window.
        disposable?.dispose()
        disposableWXBind?.dispose()
    }

    fun setOnClickGoLookListener(onClickGoLookListener: (() -> Unit)?) {
        this.onClickGoLookListener = onClickGoLookListener
    }

    fun setOnClickCloseListener(onClickCloseListener: (() -> Unit)?) {
        this.onClickCloseListener = onClickCloseListener
    }

    fun setOnWeChatFollowedListener(onWeChatFollowedListener: (() -> Unit)) {
        this.onWeChatFollowedListener = onWeChatFollowedListener
    }
}
