package com.torlanex.jlongg.account.recordWorkAlert

import java.io.Serializable

/** The daily record-work reminder's settings, as the backend answers them; the reminder page takes them as they are. */
class SwitchInfoBean : Serializable
