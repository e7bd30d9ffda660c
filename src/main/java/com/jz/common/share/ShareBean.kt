package com.jz.common.share

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName

/**
 * A web page's share message (UMShareH5Helper): shareType 1 mini program, 2 web page, 3 picture;
 * another type picks by what the message carries.
 */
class ShareBean {
    @SerializedName("shareType") var shareType: Int = 0
    @SerializedName("title") var title: String? = null
    @SerializedName("describe") var describe: String? = null
    @SerializedName("url") var url: String? = null
    @SerializedName("imgUrl") var imgUrl: String? = null
    /** The mini program's original id and page path. */
    @SerializedName("appId") var appId: String? = null
    @SerializedName("path") var path: String? = null
    /** The picture fetched from imgUrl. */
    @Transient lateinit var imageBitMap: Bitmap
}
