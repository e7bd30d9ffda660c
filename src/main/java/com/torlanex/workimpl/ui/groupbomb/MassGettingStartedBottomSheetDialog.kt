/*
 * A bottom-sheet guide dialog with a close button and a pay button, configured only through its
 * nested Builder. build() copies the builder's listeners, button text and enabled flag into
 * private fields, and onCreate applies them to the inflated layout when the dialog is first shown.
 * Clicks on either button are reported to Tracker and then handed to the stored listener, with the
 * dialog passed as the environment. onStart sizes the sheet to its content, at full screen width
 * and at most 88% of screen height, and uses that height as the peek height.
 */
package com.torlanex.workimpl.ui.groupbomb

import android.content.Context
import android.os.Bundle
import android.view.View
import com.bytedance.applog.tracker.Tracker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jz.basic.tools.DisplayUtils
import com.jz.scaffold.popup.lisetner.OnEnvironmentClickListener
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkBottomSheetMassGettingStartedBinding

/**
 * 群爆新手引导弹窗
 */
internal class MassGettingStartedBottomSheetDialog(context: Context) :
    BottomSheetDialog(context, R.style.ScaffoldBottomSheetDialogTransparent_NotFloating_DisableDrag) {
    //<editor-fold desc="普通变量">
    private var _onCloseClickListener: OnEnvironmentClickListener<MassGettingStartedBottomSheetDialog>? = null
    /**
     * Both listeners may be null, and then the matching click does nothing beyond the tracking
     * call.
     */
    private var _onPayClickListener: OnEnvironmentClickListener<MassGettingStartedBottomSheetDialog>? = null

    /** 支付按钮的文字 */
    private var _paymentButtonText: CharSequence? = null

    /** 支付按钮是否可用 */
    private var _paymentButtonEnable: Boolean = false
    //</editor-fold>

    //<editor-fold desc="单例变量">
    private val viewBinding by lazy {
        // Inflated on first access, which happens in onCreate through setContentView, so onStart
        // measures the same attached view tree.
        WorkBottomSheetMassGettingStartedBinding.inflate(layoutInflater)
    }
    //</editor-fold>

    //<editor-fold desc="可重写方法">
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With both cancel options off, neither back press nor a tap on the dim area closes the
        // sheet, so the close listener is the way out; by default it dismisses.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        setContentView(viewBinding.root)

        // 初始化布局
        initializeUi()

        // 设置为监听
        setViewListener()
    }
    //</editor-fold>

    //<editor-fold desc="私有方法">
    /**
     * 初始化布局
     */
    private fun initializeUi() {
        // 设置支付按钮的文字
        viewBinding.btPay.text = _paymentButtonText

        // 设置支付按钮的状态
        viewBinding.btPay.isEnabled = _paymentButtonEnable
    }

    /**
     * 设置为监听
     */
    private fun setViewListener() {
        viewBinding.run {
            ibClose.setOnClickListener {
                Tracker.onClick(it)
                // The dialog itself is passed as the environment, so a listener can dismiss it or
                // read its state.
                _onCloseClickListener?.onSourceViewClick(this@MassGettingStartedBottomSheetDialog, it)
            }

            btPay.setOnClickListener {
                Tracker.onClick(it)
                _onPayClickListener?.onSourceViewClick(this@MassGettingStartedBottomSheetDialog, it)
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="公共方法">
    override fun onStart() {
        super.onStart()

        // Caps the height at 88% of the screen: a 2000 px screen gives 1760, and toInt drops any
        // fraction.
        val windowHeight = (DisplayUtils.getScreenHeight(context) * 0.88).toInt()
        val windowWidth: Int = DisplayUtils.getScreenWidth(context)

        // Width is forced to the screen width while height may be anything up to the cap, so
        // measuredHeight becomes the content height clipped to 88%.
        viewBinding.root.measure(
            // 窗口的宽度
            View.MeasureSpec.makeMeasureSpec(windowWidth, View.MeasureSpec.EXACTLY),
            // 窗口的高度(最大高度不大于窗口高度的88%)
            View.MeasureSpec.makeMeasureSpec(windowHeight, View.MeasureSpec.AT_MOST)
        )

        // 调整当前BottomSheetDialog的高度
        viewBinding.root.layoutParams?.apply {
            // layoutParams is null-checked, so a root without params keeps its height unchanged.
            this.height = viewBinding.root.measuredHeight
        }

        // 弹窗高度已经动态调整了, 必须调用调整最高高度方法
        behavior.setPeekHeight(viewBinding.root.measuredHeight, true)
    }
    //</editor-fold>

    class Builder(private val context: Context) {
        //<editor-fold desc="生命周期变量">
        /** 关闭按钮点击事件 */
        private var onCloseClickListener: OnEnvironmentClickListener<MassGettingStartedBottomSheetDialog>? =
            OnEnvironmentClickListener { env, _ -> env.dismiss() }
        /** 支付按钮点击事件 */
        private var onPayClickListener: OnEnvironmentClickListener<MassGettingStartedBottomSheetDialog>? = null

        /** 支付按钮的文本 */
        private var paymentButtonText: CharSequence? = null

        /** 支付按钮是否可用 */
        private var paymentButtonEnable: Boolean = false
        //</editor-fold>

        /**
         * 设置关闭按钮的点击事件
         */
        fun setOnCloseClickListener(listener: OnEnvironmentClickListener<MassGettingStartedBottomSheetDialog>): Builder {
            // Replaces the default close listener that dismisses the dialog, so a custom listener
            // must dismiss it itself if the sheet should close.
            this.onCloseClickListener = listener
            return this
        }

        /**
         * 设置支付按钮的点击事件
         */
        fun setOnPayClickListener(listener: OnEnvironmentClickListener<MassGettingStartedBottomSheetDialog>): Builder {
            this.onPayClickListener = listener
            return this
        }

        /**
         * 设置支付按钮是否可用
         */
        fun setPaymentButtonEnable(enable: Boolean): Builder {
            this.paymentButtonEnable = enable
            return this
        }

        /**
         * 设置支付按钮的文本
         */
        fun setPaymentButtonText(text: CharSequence?): Builder {
            this.paymentButtonText = text
            return this
        }

        /**
         * Creates a new dialog on each call from the current builder values; these are only read
         * in onCreate, so they must be set before build.
         */
        fun build(): MassGettingStartedBottomSheetDialog {
            return MassGettingStartedBottomSheetDialog(context).apply {
                this._onCloseClickListener = onCloseClickListener
                this._onPayClickListener = onPayClickListener

                this._paymentButtonText = paymentButtonText
                this._paymentButtonEnable = paymentButtonEnable
            }
        }
    }
}
