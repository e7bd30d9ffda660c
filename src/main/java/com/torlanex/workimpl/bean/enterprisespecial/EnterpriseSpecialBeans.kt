package com.torlanex.workimpl.bean.enterprisespecial

import java.io.Serializable

/** How many recruitments of an enterprise zone the user may contact free for the work types asked. */
class EnterpriseFreeContactConfig : Serializable {
    var free_contact_num: Int? = null
}

/**
 * An enterprise zone (专区): its name and pictures, the word for its workers, and the user's
 * standing in it (company verified / VIP, 1 yes; whether the user may publish there; the zone's status).
 */
class EnterpriseSpecialConfig : Serializable {
    var name: String? = null
    var worker_name: String? = null
    var worker_img: String? = null
    var project_img: String? = null
    var company_verified: Int? = null
    var company_vip: Int? = null
    var publish_position: Int? = null
    var special_status: Int? = null
}
