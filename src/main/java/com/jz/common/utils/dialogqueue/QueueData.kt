package com.jz.common.utils.dialogqueue

import com.jz.common.bean.JobExpireData
import com.jz.common.bean.MyJobStatusBean
import com.jz.common.bean.PopupConfig
import com.jz.common.keel.model.dto.banner.BannerInfoResult

/**
 * One dialog waiting in a page's dialog queue: its kind (parentType, which also orders the queue,
 * see BaseDialogQueueUtil.sortQueue) and what the dialog shows.
 */
class QueueData(var parentType: Int = 0) {
    /** The data of the dialog as JSON, for kinds that carry a bean of their own. */
    var extraJson: String? = null
    /** The advertising dialog's banners. */
    var banner: BannerInfoResult? = null
    /** The recruitments about to expire. */
    var expireSelfList: List<JobExpireData> = emptyList()
    /** The backend's popup switch (and its extra settings) this dialog came from. */
    var popupConfig: PopupConfig? = null
    var jobStatusList: MyJobStatusBean? = null
    var signUpDailyNum: Int = 0
    var viewNum: Int = 0
    var contactNum: Int = 0
    /** Set once the dialog is on screen. */
    var isShowing: Boolean = false

    constructor(parentType: Int, banner: BannerInfoResult?) : this(parentType) {
        this.banner = banner
    }

    constructor(parentType: Int, expireSelfList: List<JobExpireData>) : this(parentType) {
        this.expireSelfList = expireSelfList
    }

    constructor(parentType: Int, popupConfig: PopupConfig?) : this(parentType) {
        this.popupConfig = popupConfig
    }

    /** Which dialog of its kind ([parentType]) this is. */
    var childType: Int = 0
}
