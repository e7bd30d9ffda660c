package com.jz.basic.keel.processor

import com.jz.basic.keel.bean.TipsPacked

/** Takes tips (toasts, dialogs) that some work wants shown. */
interface TipsProcessor {
    fun showTips(tipsPacked: TipsPacked)
}
