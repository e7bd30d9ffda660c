package com.torlanex.jlongg.main.ad.point

import com.daltato.utils.system.asm.AndroidSystemUtil
import com.torlanex.jlongg.R

/** The app's id with the Volcengine analytics service (a placeholder, like the other SDK keys). */
internal fun volcengineAppId(): String = "YOUR_VOLCENGINE_APP_ID"

/** The app's name as the analytics service shows it: the app's label. */
internal fun volcengineAppName(): String = AndroidSystemUtil.getContext().getString(R.string.app_name)
