/*
 * Binding adapters that let layout XML set ConstraintLayout end, bottom and top anchors,
 * horizontal bias and a guideline offset on a view. Each one writes straight into the view's
 * existing ConstraintLayout.LayoutParams and does nothing when the params are of any other type.
 */
package com.daltato.widget.bindingadapter

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.databinding.BindingAdapter
import com.daltato.utils.system.window.DensityUtils

@BindingAdapter("endToStart")
fun View.endToStart(id: Int) {
    (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
        // An id of 0 means there is no view to sit before, so the end is pinned to the parent
        // instead; each branch clears the other end constraint so only one is ever set.
        if (id == 0) {
            this.endToStart = ConstraintSet.UNSET
            this.endToEnd = ConstraintSet.PARENT_ID
        } else {
            this.endToEnd = ConstraintSet.UNSET
            this.endToStart = id
        }
    }

}

@BindingAdapter("bottomToTop")
fun View.bottomToTop(id: Int) {
    (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
        this.bottomToTop = id
    }
}

@BindingAdapter("bottomToBottom")
fun View.bottomToBottom(id: Int) {
    (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
        this.bottomToBottom = id
    }
}

@BindingAdapter("topToTop")
fun View.topToTop(id: Int) {
    (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
        topToTop = id
    }
}

@BindingAdapter("horizontalBias")
fun View.horizontalBias(value: Float) {
    (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
        horizontalBias = value
    }
}

@BindingAdapter("guideBegin")
fun View.guideBegin(value: Float) {
    (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
        // The bound value goes through DensityUtils.dp2px before it is stored as the guideline's
        // begin offset.
        guideBegin = DensityUtils.dp2px(this@guideBegin.context, value)
    }
}
