package com.torlanex.messageimpl.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.messageimpl.databinding.MessageViewBlockBinding

/**
 * The recruiter's bar over a chat while the company is not certified: it asks for the
 * certification; a tap opens the company certification page.
 */
class MessageBlockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val binding = MessageViewBlockBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * [hasEnterpriseWorkType] the user's recruitments include work types only certified companies may
     * publish, [verified] the user is verified, [hasOnLineJobs] some of them are online.
     */
    fun initView(activity: Activity, hasEnterpriseWorkType: Boolean, verified: Boolean, hasOnLineJobs: Boolean) {
        binding.tvBlockTips.setOnClickListener {
            CommonH5NavigationUtil.jumpToEnterpriseAuthPage()
        }
        binding.tvBlockTips.tag = Triple(hasEnterpriseWorkType, verified, hasOnLineJobs)
    }
}
