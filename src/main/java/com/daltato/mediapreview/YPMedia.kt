/*
 * Carries a media item's path, type, cover and title between screens as a Parcelable, plus a
 * duration the video preview sets once known. Items are equal when path and type match.
 */
package com.daltato.mediapreview

import android.os.Parcel
import android.os.Parcelable

data class YPMedia(
    val path: String,
    val mediaType: MediaType,
    val coverImg: String? = null,
    val title: String? = null
) : Parcelable {
    /**
     * Not a constructor property, so it is left out of equals, hashCode and the parcel; a copy
     * read from a parcel starts at 0.
     */
    var duration = 0
        internal set

    /**
     * 居中显示的标题
     */
    fun getCenterTitle() = title

    override fun hashCode(): Int {
        return path.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as YPMedia
        if (path != other.path) return false
        if (mediaType != other.mediaType) return false
        return true
    }

    /**
     * Reads fields in the order writeToParcel writes them; the type is stored by enum name and
     * restored through valueOf.
     */
    private constructor(parcel: Parcel) : this(
        path = parcel.readString()!!,
        mediaType = MediaType.valueOf(parcel.readString()!!),
        coverImg = parcel.readString(),
        title = parcel.readString(),
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(mediaType.name)
        dest.writeString(coverImg)
        dest.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<YPMedia> {
        override fun createFromParcel(parcel: Parcel): YPMedia {
            return YPMedia(parcel)
        }

        override fun newArray(size: Int): Array<YPMedia?> {
            return arrayOfNulls(size)
        }
    }
}
