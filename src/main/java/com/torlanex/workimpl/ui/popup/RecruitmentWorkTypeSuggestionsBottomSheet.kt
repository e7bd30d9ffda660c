/*
 * Shows grouped work-type suggestions in a bottom sheet and lets the user pick one group before
 * choosing to keep or apply. Builder collects the groups and three click callbacks and copies them
 * into the sheet's private fields before it is shown. onCreate then fills the list and wires the
 * buttons, and onStart caps the sheet's height. The selection lives in the adapter: the first
 * group is preselected, tapping a row selects that group's first entry, and getApplied reads the
 * current selection back for the callbacks.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.ui.adapter.SuggestedWorkTypeAdapter
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.popup.lisetner.OnEnvironmentClickListener
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkBottomSheetRecruitmentWorkTypeSuggestionsBinding

class RecruitmentWorkTypeSuggestionsBottomSheet(context: Context) : BottomSheetDialog(
    context,
    R.style.ScaffoldBottomSheetDialogWithBackground_DisableDrag_NotFloat
) {
    private var _suggestions: List<List<WorkTypeBean>> = emptyList()
    private var _onCloseClickListener: OnEnvironmentClickListener<RecruitmentWorkTypeSuggestionsBottomSheet>? = null
    private var _onKeepUnchangedClickListener: OnEnvironmentClickListener<RecruitmentWorkTypeSuggestionsBottomSheet>? = null
    private var _onApplySuggestion: OnEnvironmentClickListener<RecruitmentWorkTypeSuggestionsBottomSheet>? = null

    private val _viewbinding by lazy {
        WorkBottomSheetRecruitmentWorkTypeSuggestionsBinding.inflate(layoutInflater)
    }
    private val _adapter = SuggestedWorkTypeAdapter()

    /**
     * Reads the adapter's selection, which initializeUi and row taps set through submitSelected
     * with a bean id.
     */
    fun getApplied(): WorkTypeBean? {
        return _adapter.selected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press and outside taps cannot close the sheet, so closing is left to the button
        // callbacks.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(_viewbinding.getRoot())
        initializeUi()
        setViewListener()
    }

    override fun onStart() {
        super.onStart()
        // 限制最大高度为屏幕高度的80%
        val view: View = _viewbinding.getRoot()
        // 按屏幕宽度精确测量宽度、以屏幕高度为上限测量 view 自身所需的高度
        view.measure(
            View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.heightPixels, View.MeasureSpec.AT_MOST)
        )
        // Uses 80% of the screen height as a ceiling. With a 2000 px screen the cap is 1600, so
        // 1800 px of content becomes 1600 while 1200 px stays 1200.
        val targetHeight = Math.min((context.resources.displayMetrics.heightPixels * 0.8).toInt(), view.measuredHeight)
        val checkHeight = targetHeight
        // The height is skipped when the root has no layout params yet. The peek height is still
        // set, with animation, so the collapsed sheet shows the whole computed height.
        view.layoutParams?.height = checkHeight
        behavior.setPeekHeight(checkHeight, true)
    }

    private fun initializeUi() {
        _viewbinding.rvSuggestions.layoutManager = LinearLayoutManager(context)
        _viewbinding.rvSuggestions.adapter = _adapter
        _adapter.submitList(_suggestions)
        // Groups are sorted by descending level in Builder.setSuggestions, so this preselects the
        // highest-level entry of the first group. With no groups, or an empty first group, the id
        // passed is null.
        val autoSelection = _suggestions.firstOrNull()?.firstOrNull()
        _adapter.submitSelected(autoSelection?.id)
    }

    private fun setViewListener() {
        val dialog = this
        _viewbinding.rvSuggestions.attachOnItemClickListener { _, position, _ ->
            val group = _suggestions.getOrNull(position) ?: return@attachOnItemClickListener true
            // Picks the group's first bean, which is its highest-level one, matching the
            // preselection rule.
            _adapter.submitSelected(group.firstOrNull()?.id)
            true
        }

        _viewbinding.ibClose.setOnClickListener { env ->
            _onCloseClickListener?.onSourceViewClick(dialog, env)
        }

        _viewbinding.btKeepUnchanged.setOnClickListener { env ->
            _onKeepUnchangedClickListener?.onSourceViewClick(dialog, env)
        }

        _viewbinding.btApplySuggestion.setOnClickListener { env ->
            _onApplySuggestion?.onSourceViewClick(dialog, env)
        }
    }

    /**
     * By default the close callback just dismisses and the keep and apply callbacks are null, so
     * those two buttons do nothing unless set.
     */
    class Builder(private val _context: Context) {
        private var suggestions: List<List<WorkTypeBean>> = emptyList()
        private var onCloseClickListener: OnEnvironmentClickListener<RecruitmentWorkTypeSuggestionsBottomSheet>? = OnEnvironmentClickListener { e, _ ->
            e.dismiss()
        }
        private var onKeepUnchangedClickListener: OnEnvironmentClickListener<RecruitmentWorkTypeSuggestionsBottomSheet>? = null
        private var onApplySuggestion: OnEnvironmentClickListener<RecruitmentWorkTypeSuggestionsBottomSheet>? = null

        fun setSuggestions(workTypes: List<List<WorkTypeBean>>): Builder {
            // Each group is copied and sorted by level, highest first, so levels [1, 3, 2] become
            // [3, 2, 1]. The order of the groups is kept.
            suggestions = workTypes.map { group -> group.sortedByDescending { it.level } }
            return this
        }

        fun setOnCloseClickListener(listener: OnEnvironmentClickListener<RecruitmentWorkTypeSuggestionsBottomSheet>): Builder {
            onCloseClickListener = listener
            return this
        }

        fun setOnKeepUnchangedClickListener(listener: OnEnvironmentClickListener<RecruitmentWorkTypeSuggestionsBottomSheet>): Builder {
            onKeepUnchangedClickListener = listener
            return this
        }

        fun setOnApplySuggestion(listener: OnEnvironmentClickListener<RecruitmentWorkTypeSuggestionsBottomSheet>): Builder {
            onApplySuggestion = listener
            return this
        }

        fun build(): RecruitmentWorkTypeSuggestionsBottomSheet {
            val dialog = RecruitmentWorkTypeSuggestionsBottomSheet(_context)
            // These are assigned before show, so onCreate sees them. Later builder changes do not
            // reach this dialog.
            dialog._suggestions = suggestions
            dialog._onCloseClickListener = onCloseClickListener
            dialog._onKeepUnchangedClickListener = onKeepUnchangedClickListener
            dialog._onApplySuggestion = onApplySuggestion
            return dialog
        }
    }
}
