package com.torlanex.workimpl.bean.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A recruitment as the publish page edits and posts it (the page's `snapshots` argument, and what it
 * posts): its id and state, work time type, work types, labels (properties, licences as type 14),
 * place, title, detail and contact. Parcelled as its JSON.
 */
data class PostJobSnapshot(
    val id: Long? = null,
    val postType: Int? = null,
    val online: Int? = null,
    val status: Int? = null,
    val workTimeType: Int? = null,
    val workTypeIds: List<Long>? = null,
    val properties: List<Property>? = null,
    val areaCode: String? = null,
    val cityCode: String? = null,
    val provinceCode: String? = null,
    val addressName: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val townCode: String? = null,
    val townName: String? = null,
    val title: String? = null,
    val detail: String? = null,
    val verify: Boolean? = null,
    val username: String? = null,
    val telephone: String? = null,
) : Parcelable {

    /** One label group: its type (14 licences) and the chosen ids, or a note. */
    data class Property(val note: String? = null, val children: List<Long>? = null, val type: Long? = null)

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PostJobSnapshot> {
            override fun createFromParcel(source: Parcel): PostJobSnapshot =
                Gson().fromJson(source.readString(), PostJobSnapshot::class.java) ?: PostJobSnapshot()
            override fun newArray(size: Int): Array<PostJobSnapshot?> = arrayOfNulls(size)
        }
    }
}
