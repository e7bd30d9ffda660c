package com.torlanex.workimpl.bean.publishrecruit

import com.jz.common.bean.RxBusAddressBean
import java.io.Serializable

/**
 * What a publish or edit page hands "my recruitments" (extra bean_object) about the recruitment it
 * just changed: type 2 an edit, with the recruitment's id, its sticky status before the edit, the
 * status the backend answered and the place it is in.
 */
class TransmitMyRecruitmentInfo : Serializable {
    var type: Int = 0
    var id: String? = null
    var new_sticky_status: Int = 0
    var status: Int = 0
    var rxBusAddress: RxBusAddressBean? = null
    var city_name: String? = null
    var city_code: String? = null
}
