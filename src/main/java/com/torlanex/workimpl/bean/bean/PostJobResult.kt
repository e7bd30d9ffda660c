package com.torlanex.workimpl.bean.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * What posting a recruitment came to: [action] 1 published, 2 modified, 3 kept by the backend as a
 * draft (status 7), 4 a draft published; [snapshot] what was posted, with the backend's id and status.
 * The label page takes it as `publish_info`. Parcelled as its JSON.
 */
data class PostJobResult(val action: Int, val snapshot: PostJobSnapshot) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PostJobResult> {
            override fun createFromParcel(source: Parcel): PostJobResult = Gson().fromJson(source.readString(), PostJobResult::class.java)
            override fun newArray(size: Int): Array<PostJobResult?> = arrayOfNulls(size)
        }
    }
}
