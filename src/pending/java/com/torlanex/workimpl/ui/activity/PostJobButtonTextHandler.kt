package com.torlanex.workimpl.ui.activity

import kotlin.text.isBlank

internal class PostJobButtonTextHandler(private val activity: PostJobActivity) {
    suspend operator fun invoke(sequence: CharSequence) {
        // Blank or whitespace-only text falls back to 提交, so the button never shows empty.
        activity._viewbinding.btPost.text = sequence.takeIf {
            !it.isBlank()
        } ?: "提交"
    }
}
