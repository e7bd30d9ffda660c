/*
 * Holds the parsed response: the entries, the nick_name shown for their poster, and for each entry
 * an id, text fields and a nested user_info with two name forms.
 */
package com.torlanex.jlongg.new_base_ui.bean

/** A page of another user's recruitments (MApiOfContactEncrypt.getMoreJob). */
class ContactRecordMoreJobBean {
    var list: List<ListDTO>? = null
    var nick_name: String? = null

    class ListDTO {
        var id: Long = 0
        var title: String? = null
        var detail: String? = null
        var address: String? = null
        var user_info: UserInfoDTO? = null
    }

    class UserInfoDTO {
        var show_name: String? = null
        var real_name: String? = null
    }
}
