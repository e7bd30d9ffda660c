package com.torlanex.share.bean

import android.graphics.Bitmap

/**
 * What is shared to WeChat (ShareUtils): a page, an image or a mini program, with its title,
 * description and picture; the picture's bitmap is filled in once loaded.
 */
class ShareWechatInfo {
    var title: String? = null
    var describe: String? = null
    /** The shared page; for the timeline also the picture's address. */
    var redirect_url: String? = null
    /** The picture's address. */
    var icon: String? = null
    var mini_program: MiniProgram? = null
    /** The loaded picture (a blank one until loaded). */
    var share_pic_bitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    class MiniProgram {
        /** The mini program's original id. */
        var app_id: String? = null
        var path: String? = null
    }
}
