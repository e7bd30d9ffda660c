package com.torlanex.jlongg.main.dialog.message

/** What the publish-job prompt keeps per user: how often it was shown (less one) and when last. */
data class TenSecPublishJobBean(var time: Int, var updateTime: Long)
