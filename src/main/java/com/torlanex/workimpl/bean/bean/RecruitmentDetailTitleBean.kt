package com.torlanex.workimpl.bean.bean

/** A section title in a recruitment detail's lists (e.g. "谁联系过我"). */
class RecruitmentDetailTitleBean(val title: String)
