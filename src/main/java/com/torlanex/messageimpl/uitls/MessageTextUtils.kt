package com.torlanex.messageimpl.uitls

/** Texts the chat page puts together. */
object MessageTextUtils {

    /** The chat's subtitle: the other side's work types ("、"-joined), then the company, "·" between. */
    fun getConversationSubTitle(workTypeNames: List<String>?, companyName: String?): String =
        listOfNotNull(
            workTypeNames?.filter { it.isNotBlank() }?.joinToString("、")?.takeIf { it.isNotEmpty() },
            companyName?.takeIf { it.isNotBlank() }
        ).joinToString(" · ")
}
