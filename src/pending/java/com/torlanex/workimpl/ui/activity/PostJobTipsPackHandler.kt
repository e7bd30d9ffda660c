package com.torlanex.workimpl.ui.activity

import com.jz.basic.keel.bean.TipsPacked
import com.jz.scaffold.extension.processingTipsPack

internal class PostJobTipsPackHandler(private val activity: PostJobActivity) {
    /**
     * Hands the packed tips to the processingTipsPack extension, with this activity as the
     * receiver.
     */
    suspend operator fun invoke(packed: TipsPacked) {
        activity.processingTipsPack(packed)
    }
}
