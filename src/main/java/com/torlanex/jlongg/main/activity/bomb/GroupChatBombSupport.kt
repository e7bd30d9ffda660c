package com.torlanex.jlongg.main.activity.bomb

import com.jz.scaffold.keel.ui.BasicUiActivity
import com.jz.scaffold.keel.ui.IStatusBar

/** The page's status bar, under the name the group bomb page uses. */
internal val BasicUiActivity.miStatusBar: IStatusBar get() = mIStatusBar
