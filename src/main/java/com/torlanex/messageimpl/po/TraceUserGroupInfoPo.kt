package com.torlanex.messageimpl.po

/** A conversation to follow up on: the other side, and the time of the user's own last message in it. */
class TraceUserGroupInfoPo {
    var groupId: Long? = null
    var groupName: String? = null
    var beUid: Long? = null
    var headPic: String? = null
    var sendTime: Long? = null
}
