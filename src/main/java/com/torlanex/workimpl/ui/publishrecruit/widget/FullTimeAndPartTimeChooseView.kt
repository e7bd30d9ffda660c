/*
 * A horizontal two-button toggle between full-time and part-time jobs. The chosen type lives in
 * currentJobType and is mirrored into each button's selected flag. A click on the unselected
 * button switches the type and fires that side's listener. setCurrentJobType only updates state
 * and buttons and never fires a listener. employmentType exposes the type as 1 or 2.
 */
package com.torlanex.workimpl.ui.publishrecruit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.bytedance.applog.tracker.Tracker
import com.jz.workimpl.databinding.WorkFullTimeAndPartTimeChooseViewBinding

/**
 * 全职/兼职切换View
 */
class FullTimeAndPartTimeChooseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val _viewBinding = WorkFullTimeAndPartTimeChooseViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * 全职被选中回调
     */
    private var onFullTimeSelectedListener: (() -> Unit)? = null

    /**
     * 兼职被选中回调
     */
    private var onPartTimeSelectedListener: (() -> Unit)? = null

    var currentJobType = FULL_TIME_JOB
        /**
         * Renaming the getter avoids a JVM signature clash with getCurrentJobType() below.
         */
        @JvmName("currentJobTypeValue") get
        private set

    fun getCurrentJobType(): String = currentJobType

    init {
        orientation = HORIZONTAL
        // This matches the FULL_TIME_JOB default, so full-time starts selected.
        _viewBinding.btFullTime.isSelected = true
        _viewBinding.btFullTime.setOnClickListener {
            Tracker.onClick(it)
            // A click on the button that is already selected does nothing, so the listener fires
            // only on a real change.
            if (_viewBinding.btFullTime.isSelected) return@setOnClickListener
            currentJobType = FULL_TIME_JOB
            _viewBinding.btPartTime.isSelected = false
            _viewBinding.btFullTime.isSelected = true
            onFullTimeSelectedListener?.invoke()
        }
        _viewBinding.btPartTime.setOnClickListener {
            Tracker.onClick(it)
            if (_viewBinding.btPartTime.isSelected) return@setOnClickListener
            currentJobType = PART_TIME_JOB
            _viewBinding.btFullTime.isSelected = false
            _viewBinding.btPartTime.isSelected = true
            onPartTimeSelectedListener?.invoke()
        }
    }

    fun setCurrentJobType(jobType: String?) {
        // A null or empty value keeps the previous type.
        if (jobType.isNullOrEmpty()) return
        currentJobType = jobType
        _viewBinding.btFullTime.isSelected = isFullTimeJob()
        _viewBinding.btPartTime.isSelected = isPartTimeJob()
    }

    /**
     * 1 是全职, 2是兼职
     */
    fun setCurrentJobType(employmentType: Int?) {
        // For example, 3 maps to null and the String overload ignores it, so the current type is
        // kept.
        if (employmentType == null) return
        val currentJobType = when (employmentType) {
            1 -> FULL_TIME_JOB
            2 -> PART_TIME_JOB
            else -> null
        }
        setCurrentJobType(currentJobType)
    }

    fun isFullTimeJob(): Boolean {
        return currentJobType == FULL_TIME_JOB
    }

    fun isPartTimeJob(): Boolean {
        return currentJobType == PART_TIME_JOB
    }

    /**
     * 1 是全职， 2 是兼职
     */
    val employmentType: Int
        /**
         * Renaming the getter avoids a clash with getEmploymentType().
         */
        @JvmName("employmentTypeValue") get() = getEmploymentType()

    fun getEmploymentType(): Int {
        // Any type other than full-time reports 2.
        return if (isFullTimeJob()) 1 else 2
    }

    /**
     * Pass null, or no argument, to clear the callback.
     */
    fun setOnFullTimeSelectedListener(onFullTimeSelectedListener: (() -> Unit)? = null) {
        this.onFullTimeSelectedListener = onFullTimeSelectedListener
    }

    fun setOnPartTimeSelectedListener(onPartTimeSelectedListener: (() -> Unit)? = null) {
        this.onPartTimeSelectedListener = onPartTimeSelectedListener
    }


    companion object {

        /**
         * 全职
         */
        private const val FULL_TIME_JOB = "full_time_job"

        /**
         * 兼职
         */
        private const val PART_TIME_JOB = "part_time_job"
    }

}
