package com.torlanex.workimpl.bean

import java.io.Serializable

/** A share of a recruitment that finished (posted on the RxBus for the detail page). */
class ShareBean : Serializable
