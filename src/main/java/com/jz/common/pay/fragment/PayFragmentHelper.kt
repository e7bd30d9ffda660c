/*
 * Builds a payment for a page. with() picks the page's FragmentManager; listener and payParams
 * store the payer and the order. executePayAction hands both to a headless PayFragment. The
 * fragment reports back through onPayResult, which uses reflection to call the payer's method
 * marked for success or failure.
 */
package com.jz.common.pay.fragment

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.jz.common.pay.PayResultResponse
import com.jz.common.pay.annotation.PayResultFail
import com.jz.common.pay.annotation.PayResultSuccess
import com.jz.common.pay.bean.PayConfigBean

/**
 * Pays an order for a page: `PayFragmentHelper.with(page).listener(payer).payParams(config)
 * .executePayAction()` starts the payment through a headless [PayFragment]; the outcome goes to
 * the payer's method marked [PayResultSuccess] or [PayResultFail].
 */
class PayFragmentHelper private constructor(private val fragmentManager: FragmentManager) : IPayFragmentHelper {
    private var listener: Any? = null
    private var payConfigBean: PayConfigBean? = null

    fun listener(listener: Any?) = apply { this.listener = listener }

    fun payParams(payConfigBean: PayConfigBean?) = apply { this.payConfigBean = payConfigBean }

    fun executePayAction() {
        // A PayFragment already under TAG is reused. Otherwise commitNow adds a new one at once,
        // so it is attached before it is asked to pay.
        val fragment = fragmentManager.findFragmentByTag(TAG) as? PayFragment
            ?: PayFragment().also { fragmentManager.beginTransaction().add(it, TAG).commitNow() }
        fragment.setPayFragmentHelper(this)
        fragment.executePayAction(payConfigBean?.payType ?: 0, payConfigBean)
    }

    override fun onPayResult(payResultResponse: PayResultResponse) {
        val target = listener ?: return
        val mark = if (payResultResponse.success) PayResultSuccess::class.java else PayResultFail::class.java
        // The first public method, inherited ones included, that carries the mark is used. Without
        // a listener or a marked method, the result is dropped.
        val method = target.javaClass.methods.firstOrNull { it.isAnnotationPresent(mark) } ?: return
        // A marked method must take (Int, String), or invoke throws. A null message arrives as "".
        method.invoke(target, payResultResponse.payType, payResultResponse.message ?: "")
    }

    companion object {
        private const val TAG = "PayFragment"

        @JvmStatic
        fun with(activity: FragmentActivity) = PayFragmentHelper(activity.supportFragmentManager)

        /** A page that is not a FragmentActivity cannot host the payment. */
        @JvmStatic
        fun with(activity: Activity) = with(activity as FragmentActivity)

        /**
         * The child manager hosts the PayFragment inside this fragment, not in its activity.
         */
        @JvmStatic
        fun with(fragment: Fragment) = PayFragmentHelper(fragment.childFragmentManager)
    }
}
