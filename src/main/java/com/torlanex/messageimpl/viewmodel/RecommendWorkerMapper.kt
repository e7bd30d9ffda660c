/*
 * Maps a boolean to a pair: the held recruitment when true, otherwise null, always alongside the
 * manual flag.
 */
package com.torlanex.messageimpl.viewmodel

import com.jz.worki.i.bean.IRecruitmentDetail

internal class RecommendWorkerMapper(
    private val recruitment: IRecruitmentDetail?,
    private val manual: Boolean
) : Function1<Boolean, Pair<IRecruitmentDetail?, Boolean>> {
    override fun invoke(it: Boolean): Pair<IRecruitmentDetail?, Boolean> {
        return if (it) recruitment to manual else null to manual
    }
}
