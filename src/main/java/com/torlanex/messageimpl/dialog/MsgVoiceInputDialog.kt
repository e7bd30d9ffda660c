package com.torlanex.messageimpl.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.jz.messageimpl.databinding.MessageDialogVoiceInputBinding

/**
 * The panel shown while the hold-to-talk button records: the loudness, and the tip (slide up to
 * cancel, release to cancel, time left, too short).
 */
class MsgVoiceInputDialog(activity: Activity) : Dialog(activity) {

    private val binding = MessageDialogVoiceInputBinding.inflate(LayoutInflater.from(activity))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
    }

    fun setTipsText(text: String) {
        binding.pbVoiceLevel.visibility = View.VISIBLE
        binding.tvTips.text = text
    }

    fun setTipsBg(resId: Int) {
        binding.tvTips.setBackgroundResource(resId)
    }

    /** Recording goes on, but the tip tells it will not be sent. */
    fun setCancelTipsText(text: String) {
        binding.pbVoiceLevel.visibility = View.INVISIBLE
        binding.tvTips.text = text
    }

    fun setCancelTipsBg(resId: Int) {
        binding.tvTips.setBackgroundResource(resId)
    }

    fun updateVoiceLevel(level: Int) {
        binding.pbVoiceLevel.progress = level
    }
}
