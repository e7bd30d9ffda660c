package com.torlanex.workimpl.bean.publishrecruit

import java.io.Serializable

/** How many of the user's recruitments are still hiring (未招满). */
class MyPublishJobCountResult : Serializable {
    var count: Int? = null
}
