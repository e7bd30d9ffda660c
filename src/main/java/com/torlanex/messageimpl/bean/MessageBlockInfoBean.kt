package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** The recruiter's recruitments as the block bar reads them: each one's status (1 online) and whether workers may be blocked. */
class MessageBlockInfoBean {
    @SerializedName("project_list") var list: List<Item?>? = null
    @SerializedName("can_block_worker") var canBlockWorker: Int? = null

    class Item {
        @SerializedName("status") var status: Int? = null
    }
}
