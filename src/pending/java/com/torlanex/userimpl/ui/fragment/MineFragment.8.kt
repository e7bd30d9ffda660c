package com.torlanex.userimpl.ui.fragment

import androidx.core.view.isVisible
import com.torlanex.userimpl.bean.vo.MyWorkBlockFlipperVo
import com.torlanex.userimpl.ui.adapter.MineBannerPagerAdapter
import com.torlanex.userimpl.viewmodel.MineViewModel
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.scaffold.fullyWithinScreen
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.userimpl.databinding.UserFragmentMineBinding
import com.user.i.IUserInfoReceiver

class MineFragment : BasicFragment<MineViewModel>(), IUserInfoReceiver, IMine {

    private lateinit var mViewBinding: UserFragmentMineBinding
    private val mBanner1Adapter = MineBannerPagerAdapter()
    private val mBanner2Adapter = MineBannerPagerAdapter()


    /**
     * 我的工作
     */
    private fun updateMyWorkBlockFlipper(flipperVo: MyWorkBlockFlipperVo?) {
        // Clears old cells first so repeated updates don't stack children.
        mViewBinding.vfBoss.removeAllViews()
        val bossList = flipperVo?.flipperContent()
        // A null flipperVo or null content shows a single placeholder cell; an empty list is not
        // null and leaves the flipper with no children.
        if (bossList == null) {
            mViewBinding.vfBoss.addView(createFlipperCell(mViewBinding.vfBoss, "充值开工豆"))
            mViewBinding.vfBoss.stopFlipping()
        } else {
            bossList.forEach {
                mViewBinding.vfBoss.addView(
                    createFlipperCell(
                        mViewBinding.vfBoss,
                        it
                    )
                )
            }
            // Only flips with two or more cells, so a single cell stays still.
            if (bossList.size > 1) {
                mViewBinding.vfBoss.startFlipping()
            } else {
                mViewBinding.vfBoss.stopFlipping()
            }
        }

        mViewBinding.vfWorker.removeAllViews()
        val workerList = flipperVo?.flipperContent()
        if (workerList == null) {
            mViewBinding.vfWorker.addView(
                createFlipperCell(
                    mViewBinding.vfWorker,
                    "充值开工豆",
                )
            )
            mViewBinding.vfWorker.stopFlipping()
        } else {
            workerList.forEach {
                mViewBinding.vfWorker.addView(
                    createFlipperCell(
                        mViewBinding.vfWorker,
                        it
                    )
                )
            }
            if (workerList.size > 1) {
                mViewBinding.vfWorker.startFlipping()
            } else {
                mViewBinding.vfWorker.stopFlipping()
            }
        }
    }

    /**
     * 顶部banner
     */
    private fun updateBannerTop(data: BannerInfoResult?) {
        val banner1 =
            data?.banner_list?.filterNotNull()?.firstOrNull { it.position == "home-banner-multi-1" }
        val banner2 =
            data?.banner_list?.filterNotNull()?.firstOrNull { it.position == "home-banner-multi-2" }

        // Both positions must exist with non-empty media; if either is missing, the whole top
        // banner row is hidden and neither banner is filled.
        if (banner1 == null || banner1.medias.isNullOrEmpty() || banner2 == null || banner2.medias.isNullOrEmpty()) {
            mViewBinding.llTopBanner.isVisible = false
            return
        }

        mViewBinding.llTopBanner.isVisible = true
        // roll_time is in seconds and playDelay takes milliseconds, so 5 becomes 5000.
        mViewBinding.banner1.bannerView.playDelay = banner1.roll_time * 1000
        mBanner1Adapter.addNewDataList(banner1.medias)
        mViewBinding.banner1.bannerView.resume()
        // 2 秒后 banner 仍完整可见时上报曝光
        mViewBinding.banner1.bannerView.postDelayed({
            if (mViewBinding.banner1.bannerView.fullyWithinScreen()) {
                onBannerShow(
                    mBanner1Adapter.getBannerData(0)?.id,
                    mViewModel?.bannerTopLive?.value?.banner_list?.filterNotNull()
                        ?.firstOrNull { it.position == "home-banner-multi-1" }?.id
                )
            }
        }, 2000)


        mViewBinding.banner2.bannerView.playDelay = banner2.roll_time * 1000
        mBanner2Adapter.addNewDataList(banner2.medias)
        mViewBinding.banner2.bannerView.resume()
        mViewBinding.banner2.bannerView.postDelayed({
            if (mViewBinding.banner2.bannerView.fullyWithinScreen()) {
                onBannerShow(
                    mBanner2Adapter.getBannerData(0)?.id,
                    mViewModel?.bannerTopLive?.value?.banner_list?.filterNotNull()
                        ?.firstOrNull { it.position == "home-banner-multi-2" }?.id
                )
            }
        }, 2000)

    }

}
