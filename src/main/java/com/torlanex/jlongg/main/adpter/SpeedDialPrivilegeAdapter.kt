package com.torlanex.jlongg.main.adpter

/** The speed-dial packages' list: the message part's adapter, which the old sheet shares. */
typealias SpeedDialPrivilegeAdapter = com.torlanex.messageimpl.adapter.SpeedDialPrivilegeAdapter
