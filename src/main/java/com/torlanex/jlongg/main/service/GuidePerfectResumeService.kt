package com.torlanex.jlongg.main.service

import android.content.Context
import com.jz.common.bean.MiniProgramBean
import com.jz.common.bean.dto.InfoCompleteGuideResp
import com.jz.common.compat.service.IGuidePerfectResume
import com.jz.common.compat.util.BannerJumpServiceUtil

/**
 * Where the info-completion guide's button leads (the backend's InfoCompleteGuideResp): its web page,
 * else its WeChat mini program page, else the app page its url names.
 */
class GuidePerfectResumeService : IGuidePerfectResume {

    override fun init(context: Context?) {}

    override fun guideSkip(context: Context?, guideInfo: Any?) {
        val guide = guideInfo as? InfoCompleteGuideResp ?: return
        when {
            !guide.h5Url.isNullOrEmpty() -> BannerJumpServiceUtil.openPageForWeb(guide.h5Url!!)
            !guide.wxAppId.isNullOrEmpty() -> BannerJumpServiceUtil.openMiniProgram(MiniProgramBean(guide.wxAppId, guide.url.orEmpty()))
            else -> BannerJumpServiceUtil.openPage(guide.url.orEmpty())
        }
    }
}
