package com.jz.common.webview

import java.io.Serializable

/** What an H5 page is opened with: its address and how the native page around it looks. */
class H5ParamsBean() : Serializable {
    var h5Url: String? = null
    var title: String? = null

    /** Whether the native title bar shows (with [title]). */
    var showTitle: Boolean = false

    /** Whether the page is an account page (it refreshes the login state when closed). */
    var isAccount: Boolean = false

    /** Whether the page is the novel reader (its own title bar, reading time kept). */
    var isReadNovel: Boolean = false

    /** An outside image to upload once the page is up. */
    var imgUrl: String? = null

    /** The page the user came from, for events. */
    var forwardPath: String? = null

    /** Whether the back key closes the page instead of going back in the web history. */
    var backKeyFinishPage: Boolean = false

    constructor(h5Url: String?) : this() {
        this.h5Url = h5Url
    }
}
