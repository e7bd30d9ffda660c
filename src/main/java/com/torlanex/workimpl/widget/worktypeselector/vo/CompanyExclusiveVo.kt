package com.torlanex.workimpl.widget.worktypeselector.vo

import com.torlanex.workimpl.bean.dto.resp.CompanyExclusiveDto

/** A company-exclusive entry listed under a group in the selector; [isBig] for the big poster style. */
data class CompanyExclusiveVo(val isBig: Boolean, val companyExclusiveDto: CompanyExclusiveDto)
