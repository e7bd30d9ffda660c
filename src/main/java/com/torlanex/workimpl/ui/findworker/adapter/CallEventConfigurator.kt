/*
 * Builds the tracking parameters for a call button: it calls userId() and page() with no
 * arguments, fixes the block to "main", and uses the button's current text as the title.
 */
package com.torlanex.workimpl.ui.findworker.adapter

import com.jz.common.meerkat.MeerkatParamConfigurator
import com.jz.workimpl.databinding.WorkV3ItemListFindWorkerBinding

internal class CallEventConfigurator(private val binding: WorkV3ItemListFindWorkerBinding) : (MeerkatParamConfigurator) -> Unit {

    override fun invoke(configurator: MeerkatParamConfigurator) {
        configurator.userId()
        configurator.page()
        configurator.block("main")
        configurator.title(binding.tvBtnCall.text.toString())
    }
}
