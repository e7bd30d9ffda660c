/*
 * A fixed recruitment-detail entry with id 0 and the title "全部岗位" (all positions), usable wherever
 * an IRecruitmentDetail is expected; most other readers return null, so callers must cope with
 * null for those fields.
 */
package com.torlanex.messageimpl.viewmodel

import com.jz.worki.i.bean.IRecruitmentDetail
import com.jz.worki.i.bean.IRecruitmentProperty

class AllPositionsDetail : IRecruitmentDetail {
    override fun readPid(): Long? = 0L

    override fun readTitle(): CharSequence? = "全部岗位"

    override fun readDescription(): CharSequence? {
        return null
    }

    override fun readContacted(): Boolean? {
        TODO("Not yet implemented")
    }

    override fun readRecruitState(): Int? {
        return null
    }

    override fun enterpriseId(): Int? {
        return null
    }

    override fun readWorkType(): MutableList<IRecruitmentProperty>? {
        return null
    }

    override fun readProperty(): MutableList<IRecruitmentProperty>? {
        return null
    }

    override fun readAddress(): CharSequence? {
        return null
    }

    override fun readCityCode(): String? {
        return null
    }
}
