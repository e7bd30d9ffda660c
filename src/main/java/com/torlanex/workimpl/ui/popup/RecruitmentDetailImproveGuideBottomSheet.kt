/*
 * Builds the improve-detail sheet from its Builder. The builder's title, id and two listeners are
 * read once, when the sheet is created, so later builder changes do not reach an existing sheet.
 */
package com.torlanex.workimpl.ui.popup

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jz.workimpl.databinding.WorkBottomSheetRecruitmentDetailImproveGuideBinding

/**
 * 招聘详情改善引导: the sheet that asks the publisher to improve recruitment [id]'s detail (its
 * title shown); "improve" and "close" go to the listeners with the sheet and the id (they close it).
 */
class RecruitmentDetailImproveGuideBottomSheet private constructor(context: Context, builder: Builder) : BottomSheetDialog(context) {

    init {
        val binding = WorkBottomSheetRecruitmentDetailImproveGuideBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // A null title shows as empty text.
        binding.tvTitle.text = builder.title ?: ""
        // The ?: only fires when no listener was set, because invoke returns Unit. When a listener
        // is set, closing the sheet is left to it.
        binding.tvImprove.setOnClickListener { builder.onImprove?.invoke(this, builder.id) ?: dismiss() }
        binding.tvClose.setOnClickListener { builder.onClose?.invoke(this, builder.id) ?: dismiss() }
    }

    class Builder(val context: Context) {
        internal var title: String? = null
        internal var id: Long? = null
        internal var onImprove: ((Dialog, Long?) -> Unit)? = null
        internal var onClose: ((Dialog, Long?) -> Unit)? = null

        fun setTitle(title: String?) = apply { this.title = title }
        fun setId(id: Long?) = apply { this.id = id }
        fun setOnImproveClickListener(listener: (Dialog, Long?) -> Unit) = apply { onImprove = listener }
        fun setOnCloseClickListener(listener: (Dialog, Long?) -> Unit) = apply { onClose = listener }

        /**
         * Each build creates a new sheet from the builder's current values.
         */
        fun build(): Dialog = RecruitmentDetailImproveGuideBottomSheet(context, this)
    }
}
