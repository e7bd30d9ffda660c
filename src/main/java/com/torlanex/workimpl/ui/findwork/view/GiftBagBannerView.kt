/*
 * Gift bag banner that lists which unused gift items remain and routes taps to a host listener.
 * setUpdateGiftData reads the bean's isReceive flag into mStatus and shows one label for each
 * unused item with id 1, 2 or 3. It then picks a vertical or horizontal image from the item count
 * and sets the action label from abTest. Click handlers read mStatus and the action label text to
 * decide between the charge page, the gift dialog and receiving. The listener should be set before
 * data arrives, because an empty gift list is closed through it.
 */
package com.torlanex.workimpl.ui.findwork.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.bytedance.applog.tracker.Tracker
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.dialogqueue.CheckFactorNewGiftBean
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkGiftBagBannerViewBinding

import java.text.DecimalFormat

/**
 * desc: 礼包 banner
 */
class GiftBagBannerView : ConstraintLayout {

    /**
     * Inflated and attached in each constructor before initView(), which wires clicks on the bound
     * views.
     */
    private val mBinding: WorkGiftBagBannerViewBinding
    var mGiftData: CheckFactorNewGiftBean? = null
    private var mStatus: Boolean = false // 是否已领取 true：已领取 false：未领取
    /**
     * When unset, every callback is silently skipped.
     */
    private var mViewListener: GiftBannerViewClickListener? = null

    constructor(context: Context) : super(context) {
        mBinding = WorkGiftBagBannerViewBinding.inflate(LayoutInflater.from(context), this, true)
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        mBinding = WorkGiftBagBannerViewBinding.inflate(LayoutInflater.from(context), this, true)
        initView()
    }

    private fun initView() {
        // The root reacts only after the gift is received: a "使用" label opens the charge page with
        // 12, any other label opens the gift dialog, and before receipt a root tap does nothing.
        mBinding.clRoot.setOnClickListener {
            Tracker.onClick(it)
            if (mStatus) {
                if (mBinding.tvAction.text.toString() == "使用") {
                    CommonH5NavigationUtil.jumpToChargeBean2(12)
                } else
                    mViewListener?.showGiftDialog()
            }
        }
        // Same as the root click, except that before receipt it asks the listener to go receive
        // the gift.
        mBinding.tvAction.setOnClickListener {
            Tracker.onClick(it)
            if (mStatus) {
                if (mBinding.tvAction.text.toString() == "使用") {
                    CommonH5NavigationUtil.jumpToChargeBean2(12)
                } else
                    mViewListener?.showGiftDialog()
            } else {
                mViewListener?.goToReceive()
            }
        }

        mBinding.ivClose.setOnClickListener {
            Tracker.onClick(it)
            mViewListener?.close()
        }
    }

    fun setUpdateGiftData(data: CheckFactorNewGiftBean) {
        mGiftData = data
        mGiftData?.let {
            mStatus = it.isReceive
            // All three labels are reset on each call, so items from an earlier bean don't stay
            // visible.
            mBinding.tvGiftTipsOne.visibility = GONE
            mBinding.tvGiftTipsTwo.visibility = GONE
            mBinding.tvGiftTipsThree.visibility = GONE
            // Counts matching entries, not distinct ids, so two unused id 1 entries give size 2
            // while only one label shows, with the later entry's text.
            var size = 0
            it.list?.forEach { type ->
                if (type.id == 1 && type.isUsed == false) {//开工豆
                    size++
                    mBinding.tvGiftTipsOne.visibility = VISIBLE
                    // A missing num is shown as 1.
                    mBinding.tvGiftTipsOne.text = "开工豆${type.num ?: 1}个"
                }
                if (type.id == 2 && type.isUsed == false) {//优惠券
                    size++
                    mBinding.tvGiftTipsTwo.visibility = VISIBLE
                    // num is in tenths: 85 gives "8.5折优惠券", 80 gives "8折优惠券" because "#.#" drops a
                    // trailing zero, and null gives "0折优惠券".
                    mBinding.tvGiftTipsTwo.text =
                        "${DecimalFormat("#.#").format((type.num ?: 0) / 10f)}折优惠券"
                }
                // This label keeps its layout text; only its visibility changes.
                if (type.id == 3 && type.isUsed == false) {
                    size++
                    mBinding.tvGiftTipsThree.visibility = VISIBLE
                }
            }
            // Returns before the image, label and visibility are touched; hiding is left to the
            // listener's close().
            if (0 == size) {  //如果没有可用的礼包 不显示
                mViewListener?.close()
                return
            }

            // More than one unused item uses the vertical image, exactly one the horizontal.
            if (size > 1) {
                mBinding.ivBannerImg.setImageResource(R.drawable.work_icon_gift_bag_ver)
            } else {
                mBinding.ivBannerImg.setImageResource(R.drawable.work_icon_gift_bag_hor)
            }

            if (mStatus) {
                // "A" shows "查看", which makes taps open the gift dialog; any other value or null
                // shows "使用", which opens the charge page.
                if ("A" == (mGiftData?.abTest ?: "")) {
                    mBinding.tvAction.text = "查看"
                } else {
                    mBinding.tvAction.text = "使用"
                }

                mBinding.tvAction.setTextColor(Color.parseColor("#FF794A"))
                mBinding.tvAction.setBackgroundResource(R.drawable.work_bg_fill_gift_bag_look_btn)
            } else {
                // Nothing here sets VISIBLE, so a banner hidden by an earlier call stays hidden
                // after later received data unless the host shows it.
                visibility = GONE
            }
        }
    }

    /**
     * The default hides both the close icon and its spacer; returning this allows chaining after
     * construction.
     */
    fun showClose(show: Boolean = false): GiftBagBannerView {
        mBinding.ivClose.visibility = if (show) VISIBLE else GONE
        mBinding.viewSpace.visibility = if (show) VISIBLE else GONE
        return this
    }

    interface GiftBannerViewClickListener {
        fun goToReceive()
        fun close()
        fun showGiftDialog()
    }

    fun setGiftBannerViewClickListener(listener: GiftBannerViewClickListener) {
        mViewListener = listener
    }

    /**
     * isCard picks the card background, otherwise the long banner background.
     */
    fun setBackGroundImg(isCard: Boolean) {
        mBinding.clRoot.setBackgroundResource(if (isCard) R.drawable.work_bg_gift_bag_banner else R.drawable.work_bg_gift_bag_long_banner)
    }

}
