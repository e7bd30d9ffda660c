package com.torlanex.workimpl.bean.subscribe

import java.io.Serializable

/** A key word the backend suggests while the user types a subscription's search word. */
class SubscribeSearchNewKeyWord(var key_word: String? = null) : Serializable
