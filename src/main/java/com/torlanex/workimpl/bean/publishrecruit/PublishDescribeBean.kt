package com.torlanex.workimpl.bean.publishrecruit

import java.io.Serializable

/** The recruitment description the publish page suggests (sent with the local one, answered with the backend's). */
class PublishDescribeBean(var describe: String? = null) : Serializable
