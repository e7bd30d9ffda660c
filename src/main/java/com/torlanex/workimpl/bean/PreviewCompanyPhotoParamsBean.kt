package com.torlanex.workimpl.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * What the company photo preview needs: the recruitment it belongs to (to load its detail again)
 * and the photos, or the photos alone when the user's own company is shown ([isSelf]). It travels
 * as a Parcelable carrying its serialized self.
 */
class PreviewCompanyPhotoParamsBean(
    val pid: Long? = null,
    val proCityCode: String? = null,
    val proAddress: String? = null,
    val proWorkType: String? = null,
    val aiCallFree: Boolean? = null,
    val pageType: Int? = null,
    val photos: List<String>? = null,
    val isSelf: Boolean = false,
) : Serializable, Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    override fun describeContents() = 0

    companion object {
        private const val serialVersionUID = 1L

        @JvmField
        val CREATOR = object : Parcelable.Creator<PreviewCompanyPhotoParamsBean> {
            override fun createFromParcel(source: Parcel) = source.readSerializable() as PreviewCompanyPhotoParamsBean
            override fun newArray(size: Int) = arrayOfNulls<PreviewCompanyPhotoParamsBean>(size)
        }
    }
}
