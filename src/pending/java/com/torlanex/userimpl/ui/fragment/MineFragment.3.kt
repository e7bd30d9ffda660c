package com.torlanex.userimpl.ui.fragment

import com.torlanex.userimpl.ui.adapter.MineBannerPagerAdapter
import com.torlanex.userimpl.viewmodel.MineViewModel
import com.jz.scaffold.fullyWithinScreen
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.userimpl.databinding.UserFragmentMineBinding
import com.user.i.IUserInfoReceiver

// Holds the banner fields and the routine that checks which of the four home
// banners are fully on screen and reports the visible banner's id along with
// its matching top or bottom entry.
class MineFragment : BasicFragment<MineViewModel>(), IUserInfoReceiver, IMine {
    private lateinit var mViewBinding: UserFragmentMineBinding

    private val mBanner1Adapter = MineBannerPagerAdapter()
    private val mBanner2Adapter = MineBannerPagerAdapter()
    private val mBanner3Adapter = MineBannerPagerAdapter()
    private val mBanner4Adapter = MineBannerPagerAdapter()

    /**
     * Current page of each banner. It is passed to getBannerData so the report names the item
     * showing at that moment.
     */
    private var banner1CurrentIndex = 0
    private var banner2CurrentIndex = 0
    private var banner3CurrentIndex = 0
    private var banner4CurrentIndex = 0

    /**
     * Each of the four banners is checked on its own, so one call can report none to four shows. A
     * banner is reported only when its view is fully on screen and its adapter holds data.
     */
    private fun markBannerShow() {
        // 判断第一个banner区域是否在屏幕内完全显示
        val banner1View = mViewBinding.banner1.bannerView
        val isBanner1ViewFullyVisible = banner1View.fullyWithinScreen()

        if (isBanner1ViewFullyVisible
            && mBanner1Adapter.bannerDataList.isNotEmpty()
            && mBanner1Adapter.bannerDataList.size > 0) {
            val banner1Data = mBanner1Adapter.getBannerData(banner1CurrentIndex)
            // bannerId is null when the adapter returns no item for the current index, and the
            // show is still reported.
            val bannerId = banner1Data?.id

            val bannerTopData = mViewModel?.bannerTopLive?.value
            val bannerTopDataList = bannerTopData?.banner_list ?: arrayListOf()
            // Banners 1 and 2 take their group from the top list and banners 3 and 4 from the
            // bottom list. Only the first non-null entry with the matching position counts.
            val banner1Group = bannerTopDataList.filterNotNull().firstOrNull { it.position == "home-banner-multi-1" }
            val groupId = banner1Group?.id
            // A missing view model, list or matching position leaves groupId null, yet the show is
            // still reported.
            onBannerShow(bannerId, groupId)
        }

        // 判断第二个banner区域是否在屏幕内完全显示
        val banner2View = mViewBinding.banner2.bannerView
        val isBanner2ViewFullyVisible = banner2View.fullyWithinScreen()

        if (isBanner2ViewFullyVisible
            && mBanner2Adapter.bannerDataList.isNotEmpty()
            && mBanner2Adapter.bannerDataList.size > 0) {
            val banner2Data = mBanner2Adapter.getBannerData(banner2CurrentIndex)
            val bannerId = banner2Data?.id

            val bannerTopData = mViewModel?.bannerTopLive?.value
            val bannerTopDataList = bannerTopData?.banner_list ?: arrayListOf()
            val banner2Group = bannerTopDataList.filterNotNull().firstOrNull { it.position == "home-banner-multi-2" }
            val groupId = banner2Group?.id
            onBannerShow(bannerId, groupId)
        }

        // 判断第三个banner区域是否在屏幕内完全显示
        val banner3View =mViewBinding.banner3.bannerView
        val isBanner3ViewFullyVisible = banner3View.fullyWithinScreen()

        if (isBanner3ViewFullyVisible
            && mBanner3Adapter.bannerDataList.isNotEmpty()
            && mBanner3Adapter.bannerDataList.size > 0) {
            val banner3Data = mBanner3Adapter.getBannerData(banner3CurrentIndex)
            val bannerId = banner3Data?.id

            val bannerBottomData = mViewModel?.bannerBottomLive?.value
            val bannerBottomDataList = bannerBottomData?.banner_list ?: arrayListOf()
            val banner3Group = bannerBottomDataList.filterNotNull().firstOrNull { it.position == "home-banner-multi-3" }
            val groupId = banner3Group?.id
            onBannerShow(bannerId, groupId)
        }

        // 判断第四个banner区域是否在屏幕内完全显示
        val banner4View = mViewBinding.banner4.bannerView
        val isBanner4ViewFullyVisible = banner4View.fullyWithinScreen()

        if (isBanner4ViewFullyVisible
            && mBanner4Adapter.bannerDataList.isNotEmpty()
            && mBanner4Adapter.bannerDataList.size > 0) {
            val banner4Data = mBanner4Adapter.getBannerData(banner4CurrentIndex)
            val bannerId = banner4Data?.id

            val bannerBottomData = mViewModel?.bannerBottomLive?.value
            val bannerBottomDataList = bannerBottomData?.banner_list ?: arrayListOf()
            val banner4Group = bannerBottomDataList.filterNotNull().firstOrNull { it.position == "home-banner-multi-4" }
            val groupId = banner4Group?.id
            onBannerShow(bannerId, groupId)
        }
    }
}
