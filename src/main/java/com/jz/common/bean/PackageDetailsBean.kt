package com.jz.common.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A privilege package on sale (activity custom configs): its name, price, what it grants, whether it is the default pick. */
data class PackageDetailsBean(
    @SerializedName("show_name") var showName: String = "",
    @SerializedName("actual_price") var actualPrice: String? = null,
    @SerializedName("equity_call_times") var equityCallTimes: Int = 0,
    @SerializedName("annual_consume_num") var annualConsumeNum: Int = 0,
    @SerializedName("is_default") var isDefault: Int = 0,
) : Parcelable {
    /** What the package costs in all (yuan, as the backend writes it); null when not priced. */
    fun readTotalPrice(): String? = actualPrice

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(showName)
        dest.writeString(actualPrice)
        dest.writeInt(equityCallTimes)
        dest.writeInt(annualConsumeNum)
        dest.writeInt(isDefault)
    }

    companion object CREATOR : Parcelable.Creator<PackageDetailsBean> {
        override fun createFromParcel(p: Parcel) =
            PackageDetailsBean(p.readString().orEmpty(), p.readString(), p.readInt(), p.readInt(), p.readInt())

        override fun newArray(size: Int) = arrayOfNulls<PackageDetailsBean>(size)
    }
}
