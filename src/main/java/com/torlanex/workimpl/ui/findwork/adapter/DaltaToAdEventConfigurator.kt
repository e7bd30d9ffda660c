/*
 * Acts as a function that fills a MeerkatParamConfigurator with the current user id and the
 * wrapped work item's id.
 */
package com.torlanex.workimpl.ui.findwork.adapter

import com.torlanex.workimpl.bean.worklist.DaltaToGuideWorkInfoDto
import com.jz.common.meerkat.MeerkatParamConfigurator

class DaltaToAdEventConfigurator(
    private val item: DaltaToGuideWorkInfoDto
) : (MeerkatParamConfigurator) -> Unit {
    override fun invoke(configurator: MeerkatParamConfigurator) {
        configurator.userId()
        configurator.infoId(item.id)
    }
}
