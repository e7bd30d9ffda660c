package com.jz.common.keel.model.dto.banner

/**
 * 横幅 (service/system/banner): the banners of the positions asked for, each position with its
 * medias (pictures and where a tap leads), plus the layer and popup ads of those positions.
 */
class BannerInfoResult {
    var banner_list: List<BannerListInfo>? = null
    var layer_list: List<BannerListInfo>? = null
    var popup_list: List<BannerListInfo>? = null

    val bannerList: List<BannerListInfo>? get() = banner_list

    /** One banner position. roll_time: seconds between two medias. */
    class BannerListInfo {
        var id: Int = 0
        var position: String? = null
        var roll_time: Int = 0
        var medias: List<MediasInfo> = emptyList()
    }

    /**
     * One picture of a position and its target: url_type 3 a WeChat mini program (android_url its
     * page, android_appid its id), otherwise url (a web page) or android_url (an app page).
     */
    class MediasInfo {
        var id: Int = 0
        var img: String = ""
        var url_type: Int = 0
        var url: String? = null
        var android_url: String? = null
        var ios_url: String? = null
        var android_appid: String? = null
    }
}
