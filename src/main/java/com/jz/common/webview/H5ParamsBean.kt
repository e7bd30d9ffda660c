package com.jz.common.webview

import android.os.Parcel
import android.os.Parcelable

/** What an H5 page is opened with: its address and how the native page around it looks. */
class H5ParamsBean() : Parcelable {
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

    /** The user the page is about (a worker's or boss's card); a call from the page tells the app of it. */
    var uid: String? = null

    constructor(h5Url: String?) : this() {
        this.h5Url = h5Url
    }

    private constructor(p: Parcel) : this() {
        h5Url = p.readString()
        title = p.readString()
        showTitle = p.readInt() == 1
        isAccount = p.readInt() == 1
        isReadNovel = p.readInt() == 1
        imgUrl = p.readString()
        forwardPath = p.readString()
        backKeyFinishPage = p.readInt() == 1
        uid = p.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(h5Url)
        dest.writeString(title)
        dest.writeInt(if (showTitle) 1 else 0)
        dest.writeInt(if (isAccount) 1 else 0)
        dest.writeInt(if (isReadNovel) 1 else 0)
        dest.writeString(imgUrl)
        dest.writeString(forwardPath)
        dest.writeInt(if (backKeyFinishPage) 1 else 0)
        dest.writeString(uid)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<H5ParamsBean> {
        override fun createFromParcel(source: Parcel): H5ParamsBean = H5ParamsBean(source)
        override fun newArray(size: Int): Array<H5ParamsBean?> = arrayOfNulls(size)
    }
}
