package com.torlanex.userimpl.bean

/** Keeps the login page's mini program offer (service/auth/notice-turn-on) for the one-key page. */
class YpMiniProgramDataHolder(var ypMiniProgramData: YpMiniProgramData? = null)
