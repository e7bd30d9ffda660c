/*
 * Hosts a payment flow as a retained, headless fragment: executePayAction registers a message
 * receiver for pay types 1 and 6 and then asks PayViewModel to pay. Results come by two routes,
 * the view model's LiveData and the PayResultMsgManager receiver, and both end in
 * sendPayResultResponse, which logs the result and forwards it to the helper set through
 * setPayFragmentHelper. The helper should be set before paying, since results that arrive without
 * one are only logged.
 */
package com.jz.common.pay.fragment

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bytedance.applog.tracker.Tracker
import com.jz.basic.log.LogProxy
import com.jz.common.pay.PayResultMsgManager
import com.jz.common.pay.PayResultResponse
import com.jz.common.pay.bean.PayConfigBean

class PayFragment : Fragment() {
    private var mPayViewModel: PayViewModel? = null
    private var payFragmentHelper: IPayFragmentHelper? = null
    /** The context the receiver is registered under: the activity of that time, kept across a rotation. */
    private var receiverContext: Context? = null

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver under the same context it was registered with, so the manager
        // keeps no callback once the fragment is gone.
        receiverContext?.let { PayResultMsgManager.getInstance().removeMsg(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, with its view model field and receiverContext, across configuration
        // changes.
        retainInstance = true
        initViewModel()
        initObserver()
    }

    private fun initViewModel() {
        mPayViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
        ).get(PayViewModel::class.java)
    }

    private fun initObserver() {
        // The fragment is the lifecycle owner, so view model results are delivered only while it
        // is at least started.
        mPayViewModel?.mPayLiveData?.observe(this) { payResultResponse ->
            sendPayResultResponse(
                payResultResponse
            )
        }
    }

    /**
     * 注册微信支付回调，在[pay]之前调用
     *
     */
    private fun registerWXPayResultReceiver(payType: Int) {
        if (payType == 1 || payType == 6) {
            // Drops any earlier registration before adding a new one, so repeated payments do not
            // leave several receivers each reporting the result.
            receiverContext?.let { PayResultMsgManager.getInstance().removeMsg(it) }
            receiverContext = requireContext()
            PayResultMsgManager.getInstance().receiveMsg(requireContext()) { msg ->
                sendPayResultResponse(msg)
            }
        }
    }

    private fun pay(payType: Int, payConfigBean: PayConfigBean?) {
        registerWXPayResultReceiver(payType)
        mPayViewModel?.pay(payType, payConfigBean)
    }

    private fun sendPayResultResponse(payResultResponse: PayResultResponse) {
        LogProxy.instance().d(TAG, "payResultResponse: $payResultResponse")
        // With no helper set, the result is logged and then dropped.
        payFragmentHelper?.onPayResult(payResultResponse)
    }

    /**
     * 设置监听
     *
     * @param payFragmentHelper 监听
     */
    fun setPayFragmentHelper(payFragmentHelper: IPayFragmentHelper) {
        this.payFragmentHelper = payFragmentHelper
    }

    /**
     * 执行支付方法
     *
     * @param payType       支付类型
     * @param payConfigBean 支付配置
     */
    fun executePayAction(payType: Int, payConfigBean: PayConfigBean?) {
        pay(payType, payConfigBean)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Tracker.onHiddenChanged(this, hidden)
        super.onHiddenChanged(hidden)
    }

    override fun onPause() {
        Tracker.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        Tracker.onResume(this)
        super.onResume()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)
        super.setUserVisibleHint(isVisibleToUser)
    }

    companion object {
        private const val TAG = "PayFragment"
    }
}
