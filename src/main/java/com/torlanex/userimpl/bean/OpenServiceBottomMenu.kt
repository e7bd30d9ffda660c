package com.torlanex.userimpl.bean

import com.jz.basic.popup.Displayable

/** One action of the WeChat service page's "more" sheet, shown by its [text]. */
data class OpenServiceBottomMenu(override val text: String?) : Displayable
