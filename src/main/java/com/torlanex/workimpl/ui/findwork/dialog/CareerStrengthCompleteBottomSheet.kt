/*
 * Builds a bottom sheet entirely in code from the arguments newInstance stores: the strengths,
 * narrowed by gid, and the preselected option ids. onCreateView uses only the first strength. It
 * seeds picked from the option ids and adds a title, one tappable text per option and a "完成"
 * button. An option tap changes picked and recolors every option. "完成" with at least one pick
 * marks completed, notifies the listener and dismisses, while a cancel without completion reports
 * a close.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlanex.workimpl.bean.dto.resp.CareerStrengthCompleteDto

/**
 * The sheet of a career strength the list asks for (its first strength, opened from the list's
 * guide row): its options to pick (one, or several for a multi-choice strength, those the row was
 * tapped on picked already) and "完成"; the hosting page hears the close or the completion
 * ([OnActionListener]) and asks the backend for the guide again.
 */
class CareerStrengthCompleteBottomSheet : BottomSheetDialogFragment() {

    interface OnActionListener {
        fun onCareerStrengthClose()

        fun onCareerStrengthComplete()
    }

    companion object {
        private const val KEY_STRENGTHS = "career_strengths"
        private const val KEY_WORK_TYPE = "work_type_id"
        private const val KEY_OPTIONS = "option_ids"

        fun newInstance(
            careerStrengths: List<CareerStrengthCompleteDto.CareerStrength>,
            workTypeId: Long?,
            gid: Long?,
            oids: List<Long>?,
        ) = CareerStrengthCompleteBottomSheet().apply {
            // A null gid keeps every strength. If no strength has that id, the filter's empty
            // result falls back to the full list. ArrayList is passed because the bundle stores it
            // as a Serializable, which onCreateView reads back.
            arguments = bundleOf(
                KEY_STRENGTHS to ArrayList(careerStrengths.filter { gid == null || it.id == gid }.ifEmpty { careerStrengths }),
                KEY_WORK_TYPE to workTypeId,
                KEY_OPTIONS to oids?.toLongArray(),
            )
        }
    }

    /**
     * Ids of the chosen options. The option ids argument adds to it in onCreateView, and option
     * taps add or remove ids.
     */
    private val picked = mutableSetOf<Long>()
    /**
     * Set only by 完成, so that onCancel does not also report a close after a completion.
     */
    private var completed = false

    /**
     * Looked up on each use, parent fragment first and then activity. When neither implements the
     * interface, the events are simply not delivered.
     */
    private val listener: OnActionListener?
        get() = (parentFragment as? OnActionListener) ?: (activity as? OnActionListener)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("UNCHECKED_CAST")
        val strength = (arguments?.getSerializable(KEY_STRENGTHS) as? List<CareerStrengthCompleteDto.CareerStrength>)?.firstOrNull()
        arguments?.getLongArray(KEY_OPTIONS)?.let { picked.addAll(it.toList()) }
        val context = inflater.context
        // 16 dp in pixels (density 3 gives 48 px). Options and the button use half of it as
        // vertical padding.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(0xFFFFFFFF.toInt())
        }
        root.addView(TextView(context).apply {
            text = strength?.name.orEmpty()
            textSize = 17f
            setTextColor(0xFF333333.toInt())
        })
        val optionViews = mutableListOf<Pair<Long, TextView>>()
        // Recolors every option from picked: chosen ids get the highlight color, the others the
        // title's text color. It runs once after building and after each tap.
        fun show() = optionViews.forEach { (id, tv) ->
            tv.setTextColor(if (id in picked) 0xFF0B7CEB.toInt() else 0xFF333333.toInt())
        }
        strength?.options?.filterNotNull()?.forEach { option ->
            val id = option.id ?: return@forEach
            val tv = TextView(context).apply {
                text = option.name.orEmpty()
                textSize = 15f
                setPadding(0, pad / 2, 0, pad / 2)
                setOnClickListener {
                    if (id in picked) picked.remove(id) else {
                        // Any selection type other than 2 is single choice. With picked {5},
                        // tapping 7 gives {7}, while with type 2 it gives {5, 7}. Tapping an
                        // option already picked only removes it.
                        if (strength.selectionType != 2) picked.clear()
                        picked.add(id)
                    }
                    show()
                }
            }
            optionViews.add(id to tv)
            root.addView(tv)
        }
        show()
        root.addView(TextView(context).apply {
            text = "完成"
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(0xFFFFFFFF.toInt())
            setBackgroundColor(0xFF0B7CEB.toInt())
            setPadding(0, pad / 2, 0, pad / 2)
            setOnClickListener {
                // With no option picked the tap does nothing, so a completion always carries at
                // least one choice.
                if (picked.isEmpty()) return@setOnClickListener
                completed = true
                listener?.onCareerStrengthComplete()
                dismissAllowingStateLoss()
            }
        })
        return root
    }

    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        // Only a cancel, such as back or an outside tap, reaches here. The dismiss after 完成 does
        // not, and completed guards the close report anyway.
        if (!completed) listener?.onCareerStrengthClose()
    }
}
