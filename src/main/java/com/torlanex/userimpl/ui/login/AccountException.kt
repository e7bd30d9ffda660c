package com.torlanex.userimpl.ui.login

/** A login refused because of the account's state ([code]: 10105 banned, 10037 being deleted). */
data class AccountException(val code: Int, val message: String?)
