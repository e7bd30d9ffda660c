package com.torlanex.workimpl.bean.enterprisespecial

import java.io.Serializable

/** How many recruitments of an enterprise zone the user may contact free for the work types asked. */
class EnterpriseFreeContactConfig : Serializable {
    var free_contact_num: Int? = null
}

/**
 * An enterprise zone (专区): its name and pictures, the word for its workers, and the user's
 * standing in it (company verified, VIP, whether the user may publish there; the zone page reads them as
 * Booleans); the zone's status (1 open) and whether its workers are shown desensitised (vague_status).
 */
class EnterpriseSpecialConfig : Serializable {
    var name: String? = null
    var worker_name: String? = null
    var worker_img: String? = null
    var project_img: String? = null
    var company_verified: Boolean = false
    var company_vip: Boolean = false
    var publish_position: Boolean = false
    var special_status: Int? = null
    var vague_status: Boolean = false
}
