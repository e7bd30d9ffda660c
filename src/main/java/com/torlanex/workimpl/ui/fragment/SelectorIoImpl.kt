package com.torlanex.workimpl.ui.fragment

import android.content.Context
import com.google.android.material.snackbar.Snackbar
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity.SelectorIO

/**
 * What a selection processor may do on the selector page: the picks are the page's view model's,
 * the focus and the answer the fragment's; a warning stays in a bar at the bottom until cleared.
 */
internal class SelectorIoImpl(override val context: Context, private val fragment: WorkTypeSelectorFragment) : SelectorIO {
    private var warning: Snackbar? = null

    override fun showSnakeBarWarring(text: CharSequence?) {
        warning?.dismiss()
        warning = null
        val view = fragment.view
        if (text.isNullOrEmpty() || view == null) return
        warning = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE).also { it.show() }
    }

    override fun reselect(ids: Collection<Long>) = fragment.mViewModel.reselect(ids)

    override fun select(id: Long?): Boolean = fragment.mViewModel.select(id)

    override fun deselect(id: Long?): Boolean = fragment.mViewModel.deselect(id)

    override fun redirect(id: Long?): Boolean = fragment.redirect(id)

    override fun activeLevel1(id: Long?): Boolean = fragment.activeLevel1(id)

    override fun currentSelected(): List<Long> = fragment.mViewModel.selectedBeanLive.value.orEmpty().map { it.id }

    override fun result() = fragment.resultSelected()

    override fun checkIfConstructionWork(id: Long): Boolean = fragment.mViewModel.findWorkTypeById(id)?.precinctType != 1
}
