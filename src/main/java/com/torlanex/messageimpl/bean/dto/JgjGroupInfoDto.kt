package com.torlanex.messageimpl.bean.dto

import com.google.gson.annotations.SerializedName

/**
 * One conversation of the chat list API (service/chat/list): the group, what it says about the other
 * side, its extension, its last message and the other side's read mark.
 */
class JgjGroupInfoDto {
    @SerializedName("group_info")
    var groupInfo: GroupInfo? = null

    @SerializedName("group_other_info")
    var groupOtherInfo: GroupOtherInfo? = null

    @SerializedName("extend_info")
    var extendInfo: ExtendInfo? = null

    @SerializedName("last_message_info")
    var lastMessageInfo: JgjMessageInfoDto? = null

    @SerializedName("group_last_message_info")
    var groupLastMessageInfo: GroupLastMessageInfo? = null

    /** Of an opened single chat (service/chat/single): 1 when it was opened just now. */
    @SerializedName("is_new")
    var isNew: Int? = null

    class GroupInfo {
        @SerializedName("group_id") var groupId: Long? = null
        @SerializedName("group_name") var groupName: String? = null
        /** The other side's user id. */
        @SerializedName("be_uid") var beUid: Long? = null
        /** The user's role in this conversation: 1 worker, 2 recruiter. */
        @SerializedName("role_type") var roleType: Int? = null
        @SerializedName("head_pic") var headPic: String? = null
        @SerializedName("unread_num") var unreadNum: Int? = null
        @SerializedName("is_sticked") var isSticked: Int? = null
        @SerializedName("is_no_disturbed") var isNoDisturbed: Int? = null
        @SerializedName("create_time") var createTime: Long? = null
        /** The first message id to pull; the one before it was pulled last time. */
        @SerializedName("start_msg_id") var startMsgId: Long? = null
    }

    class GroupLastMessageInfo {
        @SerializedName("last_read_msg_id") var lastReadMsgId: Long? = null
    }
}
