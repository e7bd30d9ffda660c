/*
 * Shows a non-cancelable bottom sheet that lists leave reasons in a two-column grid, lets the user
 * pick one, and offers close, leave and resume buttons. The nested Builder gathers the reasons and
 * three click callbacks, and build() copies them into a new sheet. The grid only receives the
 * reasons in onCreate, so they must be in place before the sheet is first shown. Each button click
 * is tracked and then passed, with the sheet itself, to its callback, and callers read the picked
 * reason through selected.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.bytedance.applog.tracker.Tracker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torlanex.workimpl.bean.bean.PostJobLeaveReasonBean
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.dp
import com.jz.scaffold.adapter.CommonOptionAdapter
import com.jz.scaffold.popup.lisetner.OnEnvironmentClickListener
import com.jz.workimpl.databinding.WorkBottomSheetPostJobLeaveReasonBinding

class PostJobLeaveReasonBottomSheet constructor(
    context: Context
) : BottomSheetDialog(
    context,
    com.jz.scaffold.R.style.ScaffoldBottomSheetDialogWithBackground_DisableDrag_NotFloat
) {
    private val _viewbinding: WorkBottomSheetPostJobLeaveReasonBinding by lazy {
        WorkBottomSheetPostJobLeaveReasonBinding.inflate(layoutInflater)
    }
    private val _reasonAdapter = CommonOptionAdapter<PostJobLeaveReasonBean>()
    /**
     * Filled by Builder.build() and handed to the adapter once in initializeUi; this class never
     * submits it again after that.
     */
    private val _reasons = mutableListOf<PostJobLeaveReasonBean>()

    private var _onCloseClickListener: OnEnvironmentClickListener<PostJobLeaveReasonBottomSheet>? =
        null
    private var _onLeaveClickListener: OnEnvironmentClickListener<PostJobLeaveReasonBottomSheet>? =
        null
    private var _onResumeClickListener: OnEnvironmentClickListener<PostJobLeaveReasonBottomSheet>? =
        null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches are ignored, so the sheet closes only when code
        // dismisses it, such as the default close callback.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(_viewbinding.root)
        initializeUi()
        setViewListener()
    }

    override fun onStart() {
        super.onStart()

        val root = _viewbinding.root
        // Measuring at the exact screen width and at most the screen height makes the peek height
        // below equal the full content height, capped at the screen.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(
                context.resources.displayMetrics.widthPixels,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                context.resources.displayMetrics.heightPixels,
                View.MeasureSpec.AT_MOST
            )
        )
        // With the peek set to the measured height the sheet opens showing all of its content; the
        // second argument animates the change.
        behavior.setPeekHeight(root.measuredHeight, true)
    }

    private fun initializeUi() {
        _viewbinding.rvReasons.layoutManager = GridLayoutManager(context, 2)
        _viewbinding.rvReasons.addItemDecoration(
            SimpleSpaceDecoration(0, 0, 16.dp, 20.dp)
        )
        _viewbinding.rvReasons.adapter = _reasonAdapter
        _reasonAdapter.submitList(_reasons)
    }

    private fun setViewListener() {
        _viewbinding.ibClose.setOnClickListener {
            Tracker.onClick(it)
            _onCloseClickListener?.onSourceViewClick(this, it)
        }
        _viewbinding.btLeave.setOnClickListener {
            Tracker.onClick(it)
            _onLeaveClickListener?.onSourceViewClick(this, it)
        }
        _viewbinding.btResume.setOnClickListener {
            Tracker.onClick(it)
            _onResumeClickListener?.onSourceViewClick(this, it)
        }
        _viewbinding.rvReasons.attachOnItemClickListener { _, position, _ ->
            val currentList = _reasonAdapter.currentList
            // A position outside the current list leaves the selection untouched; both paths
            // return true.
            val reason = currentList.getOrNull(position) ?: return@attachOnItemClickListener true

            // Each click replaces the selection with a one-item list, so after any click the
            // selection holds just the clicked reason.
            _reasonAdapter.selected = listOf(reason)

            return@attachOnItemClickListener true
        }
    }

    val selected: List<PostJobLeaveReasonBean> get() = _reasonAdapter.selected

    class Builder constructor(
        private val context: Context
    ) {
        /**
         * By default the close button only dismisses the sheet; a replacement callback has to
         * dismiss it itself, because the sheet is not cancelable.
         */
        private var _onCloseClickListener: OnEnvironmentClickListener<PostJobLeaveReasonBottomSheet>? =
            OnEnvironmentClickListener { environment, _ ->
                environment.dismiss()
            }
        /**
         * Left null unless set, in which case tapping leave or resume is only tracked.
         */
        private var _onLeaveClickListener: OnEnvironmentClickListener<PostJobLeaveReasonBottomSheet>? =
            null
        private var _onResumeClickListener: OnEnvironmentClickListener<PostJobLeaveReasonBottomSheet>? =
            null

        private var reasons: List<PostJobLeaveReasonBean> = mutableListOf()

        fun setReasons(reasons: List<PostJobLeaveReasonBean>) = apply {
            this.reasons = reasons
        }

        fun setOnCloseClickListener(listener: OnEnvironmentClickListener<PostJobLeaveReasonBottomSheet>) =
            apply {
                _onCloseClickListener = listener
            }

        fun setOnLeaveClickListener(listener: OnEnvironmentClickListener<PostJobLeaveReasonBottomSheet>) =
            apply {
                _onLeaveClickListener = listener
            }

        fun setOnResumeClickListener(listener: OnEnvironmentClickListener<PostJobLeaveReasonBottomSheet>) =
            apply {
                _onResumeClickListener = listener
            }

        /**
         * Each call makes a fresh sheet with its own list holding the same reason objects and the
         * same callbacks.
         */
        fun build(): PostJobLeaveReasonBottomSheet {
            val environment = PostJobLeaveReasonBottomSheet(context)

            environment._reasons.clear()
            environment._reasons.addAll(reasons)
            environment._onCloseClickListener = _onCloseClickListener
            environment._onLeaveClickListener = _onLeaveClickListener
            environment._onResumeClickListener = _onResumeClickListener

            return environment
        }
    }
}
