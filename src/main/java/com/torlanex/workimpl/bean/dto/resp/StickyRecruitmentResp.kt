package com.torlanex.workimpl.bean.dto.resp

import java.io.Serializable

/**
 * The sticky packages on sale: the packages, the purchase notes, how many provinces and cities one
 * sticking may cover, and whether the user is new (1).
 */
class StickyRecruitmentResp : Serializable {
    var privileges: List<Privilege?>? = null
    var notes: String? = null
    var maxProvinceCount: Int? = null
    var maxCityCount: Int? = null
    var newUser: Int? = null

    /** One package: its name, how long it sticks (hours), its discount and price before it (cents); recommend 1 is picked first. */
    class Privilege : Serializable {
        var name: String = ""
        var hours: Int? = null
        var discount: Int? = null
        var originPrice: Long? = null
        var recommend: Int = 0
    }
}
