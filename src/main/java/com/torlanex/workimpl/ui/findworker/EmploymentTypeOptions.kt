package com.torlanex.workimpl.ui.findworker

import com.torlanex.workimpl.bean.vo.EmploymentTypeOption

/** The find-worker filter's choice of full-time (1) or part-time (2) workers. */
fun buildEmploymentTypeOptions(): List<EmploymentTypeOption> =
    listOf(EmploymentTypeOption("全职", 1), EmploymentTypeOption("兼职", 2))
