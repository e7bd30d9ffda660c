/*
 * Shows competitive work-type suggestions in a two-column grid under a title and reports taps to a
 * caller callback. Builder copies the title, the suggestions and two callbacks into private fields
 * before the sheet is shown, and onCreate expands the sheet and fills the grid. An item tap stores
 * the item, so the callback can read it through getClickedSuggestion. Dismissal takes two steps:
 * the first dismiss only shows a hint toast. A later dismiss really closes the sheet, removes it
 * from FindWorkDialogQueueUtil's queue and runs the closed listener.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torlanex.workimpl.bean.dto.resp.ResumeCompetitiveWorkTypeSuggestionDto
import com.torlanex.workimpl.ui.adapter.ResumeCompetitiveWorkTypeSuggestionAdapter
import com.torlanex.workimpl.util.worklist.FindWorkDialogQueueUtil
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.common.utils.dialogqueue.IDismissDialog
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.getDp
import com.jz.scaffold.popup.lisetner.OnEnvironmentClickListener
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkBottomSheetResumeCompetitiveWorkTypeSelectSuggestionsBinding

class ResumeCompetitiveWorkTypeSelectSuggestionsBottomSheet(
    context: Context
) : BottomSheetDialog(
    context,
    R.style.ScaffoldBottomSheetDialogTransparent_NotFloating_DisableDrag
), IDismissDialog {

    /**
     * Only item taps set this, so it stays null until one happens.
     */
    private var _clickedSuggestion: ResumeCompetitiveWorkTypeSuggestionDto? = null
    private var _title: CharSequence? = null
    private var _workTypes: List<ResumeCompetitiveWorkTypeSuggestionDto> = emptyList()
    private var _onClickSuggestionListener: OnEnvironmentClickListener<ResumeCompetitiveWorkTypeSelectSuggestionsBottomSheet>? = null
    private var _onClosedListener: Runnable? = null
    private val _viewbinding by lazy {
        WorkBottomSheetResumeCompetitiveWorkTypeSelectSuggestionsBinding.inflate(layoutInflater)
    }
    /**
     * Stays true until the first dismiss call, which flips it and shows the hint instead of
     * closing.
     */
    private var _blockingDismiss = true

    private val _adapter = ResumeCompetitiveWorkTypeSuggestionAdapter()

    fun getClickedSuggestion(): ResumeCompetitiveWorkTypeSuggestionDto? {
        return _clickedSuggestion
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(_viewbinding.root)
        // The sheet opens fully expanded rather than at a peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        initializeUI()
        setViewListener()
    }

    private fun initializeUI() {
        _viewbinding.tvTitle.text = _title
        _viewbinding.rvWorkTypes.layoutManager = GridLayoutManager(context, 2)
        val space = SimpleSpaceDecoration(
            0, 0,
            getDp(12), getDp(8)
        )
        _viewbinding.rvWorkTypes.addItemDecoration(space)
        _viewbinding.rvWorkTypes.adapter = _adapter
        _adapter.submitList(_workTypes)
    }

    private fun setViewListener() {
        val dialog = this
        // This goes through the overridden dismiss, so the first tap only shows the hint.
        _viewbinding.ibClose.setOnClickListener { v ->
            dialog.dismiss()
        }
        _viewbinding.rvWorkTypes.attachOnItemClickListener { _, position, view ->
            val clicked = _workTypes.getOrNull(position) ?: return@attachOnItemClickListener true
            _clickedSuggestion = clicked
            // The sheet stays open after a tap. Closing is left to the callback, which can call
            // dismiss or dismissForce on the passed sheet.
            _onClickSuggestionListener?.onSourceViewClick(dialog, view)
            return@attachOnItemClickListener true
        }
    }

    override fun dismiss() {
        // 首次关闭时只提示，不真正关闭
        if (_blockingDismiss) {
            _blockingDismiss = false
            val toast = JgjCommonToast.instance()
            toast.showShortToast(context, "选一个，给自己多一个机会", null)
            return
        }
        // Order matters: close the window, leave the dialog queue, then notify the closed
        // listener.
        super.dismiss()
        dismissDialog()
        _onClosedListener?.run()
    }

    /**
     * Closes at once, skipping the hint, the queue removal and the closed listener.
     */
    fun dismissForce() {
        super.dismiss()
    }

    /**
     * Part of IDismissDialog, and called from dismiss only after the real close.
     */
    override fun dismissDialog() {
        FindWorkDialogQueueUtil.getInstance().removeDialog(this)
    }

    /**
     * Unset fields leave the title null, the grid empty and both callbacks absent.
     */
    class Builder(
        val context: Context
    ) {
        private var title: CharSequence? = null
        private var suggestions: List<ResumeCompetitiveWorkTypeSuggestionDto> = emptyList()
        private var onSuggestionClickListener: OnEnvironmentClickListener<ResumeCompetitiveWorkTypeSelectSuggestionsBottomSheet>? = null
        private var onClosedListener: Runnable? = null

        fun setTitle(title: CharSequence): Builder {
            this.title = title
            return this
        }

        fun setSuggestions(suggestions: List<ResumeCompetitiveWorkTypeSuggestionDto>): Builder {
            this.suggestions = suggestions
            return this
        }

        fun setOnSuggestionClickListener(listener: OnEnvironmentClickListener<ResumeCompetitiveWorkTypeSelectSuggestionsBottomSheet>): Builder {
            this.onSuggestionClickListener = listener
            return this
        }

        fun setOnClosedListener(listener: Runnable): Builder {
            this.onClosedListener = listener
            return this
        }

        fun build(): ResumeCompetitiveWorkTypeSelectSuggestionsBottomSheet {
            val instance = ResumeCompetitiveWorkTypeSelectSuggestionsBottomSheet(context)
            instance._title = title
            instance._workTypes = suggestions
            instance._onClickSuggestionListener = onSuggestionClickListener
            instance._onClosedListener = onClosedListener
            return instance
        }
    }

}
