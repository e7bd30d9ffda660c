package com.torlanex.workimpl.bean.bean

import android.os.Parcel
import android.os.Parcelable

/** One filter of the worker list (a key and its chosen values), handed between pages as a Parcelable. */
class ResumeFilter(var key: String? = null, var values: List<String> = emptyList()) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeStringList(values)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ResumeFilter> {
        override fun createFromParcel(source: Parcel) =
            ResumeFilter(source.readString(), source.createStringArrayList().orEmpty())

        override fun newArray(size: Int) = arrayOfNulls<ResumeFilter>(size)
    }
}
