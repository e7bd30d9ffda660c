package com.torlanex.workimpl.bean.workdetail

import java.io.Serializable

/** The publisher's company as a recruitment's detail carries it. */
class CompanyInfo : Serializable {
    var id: Long = 0
    var name: String? = null
    var job_count: Int = 0
    var humanNum: String? = null
    var companyPhotos: List<String>? = null
    var logo: String? = null
    /** The company's industry ids and its kind (named through the user part's company config). */
    var industries: List<Long>? = null
    var category: Long? = null
}
