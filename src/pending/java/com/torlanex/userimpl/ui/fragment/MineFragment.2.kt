package com.torlanex.userimpl.ui.fragment

import android.view.View
import com.torlanex.userimpl.ui.adapter.MineBannerPagerAdapter
import com.torlanex.userimpl.ui.adapter.MineBlockCommonFuncAdapter
import com.torlanex.userimpl.viewmodel.MineViewModel
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.selector.TakePhotoHelper
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.fullyWithinScreen
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.userimpl.databinding.UserFragmentMineBinding
import com.user.i.IUserInfoReceiver

/**
 * Mine page: four banner carousels, three function-block lists, user and role entries, and avatar
 * upload, with click and show events reported for the "/user/index" page.
 */
class MineFragment : BasicFragment<MineViewModel>(), IUserInfoReceiver, IMine {

    private lateinit var mViewBinding: UserFragmentMineBinding
    private val mMyServiceFuncAdapter = MineBlockCommonFuncAdapter()
    private val mMyBenefitsFuncAdapter = MineBlockCommonFuncAdapter()
    private val mMyRecordFuncAdapter = MineBlockCommonFuncAdapter()
    private val mBanner1Adapter = MineBannerPagerAdapter()
    private val mBanner2Adapter = MineBannerPagerAdapter()
    private val mBanner3Adapter = MineBannerPagerAdapter()
    private val mBanner4Adapter = MineBannerPagerAdapter()

    /**
     * Last page index seen per carousel; each starts at 0 until its page listener fires.
     */
    private var banner1CurrentIndex = 0
    private var banner2CurrentIndex = 0
    private var banner3CurrentIndex = 0
    private var banner4CurrentIndex = 0
    /**
     * mViewBinding is lateinit, so this must run only after the binding is assigned, or the first
     * access throws UninitializedPropertyAccessException.
     */
    private fun setUiListener() {
        // ----- Banner -----

        // banner 点击
        mViewBinding.banner1.bannerView.setOnBannerClickListener { position ->
            mBanner1Adapter.getBannerData(position).also {
                onBannerClick(it)
                if (null != it) {
                    // Runs only for a non-null banner, though onBannerClick above still gets the
                    // null. The slot id is looked up by the "home-banner-multi-1" key in the top
                    // list; -1 is sent when no slot matches.
                    AppMarKEventUtil.initialize().clickBanner("/user/index",
                        it.id,
                        mViewModel?.bannerTopLive?.value?.banner_list?.find { it?.position == "home-banner-multi-1" }?.id
                            ?: -1
                    )
                }
            }
        }
        // The index is stored on every page change, even off screen, so it always names the page
        // shown. A show event is sent only when the whole carousel is on screen.
        mViewBinding.banner1.bannerView.setOnPageListener {
            banner1CurrentIndex = it
            if (mViewBinding.banner1.fullyWithinScreen()) {
                // Unlike the click event, a missing slot passes null here, not -1.
                onBannerShow(
                    mBanner1Adapter.getBannerData(it)?.id,
                    mViewModel?.bannerTopLive?.value?.banner_list?.find { it?.position == "home-banner-multi-1" }?.id
                )
            }
        }
        mViewBinding.banner2.bannerView.setOnBannerClickListener { position ->
            mBanner2Adapter.getBannerData(position).also {
                onBannerClick(it)
                if (null != it) {
                    AppMarKEventUtil.initialize().clickBanner("/user/index",
                        it.id,
                        mViewModel?.bannerTopLive?.value?.banner_list?.find { it?.position == "home-banner-multi-2" }?.id
                            ?: -1
                    )
                }
            }
        }
        mViewBinding.banner2.bannerView.setOnPageListener {
            banner2CurrentIndex = it
            if (mViewBinding.banner2.fullyWithinScreen()) {
                onBannerShow(
                    mBanner2Adapter.getBannerData(it)?.id,
                    mViewModel?.bannerTopLive?.value?.banner_list?.find { it?.position == "home-banner-multi-2" }?.id
                )
            }
        }
        // Banners 3 and 4 read their slot ids from bannerBottomLive; banners 1 and 2 read from
        // bannerTopLive. Moving a carousel means changing both the list and its position key.
        mViewBinding.banner3.bannerView.setOnBannerClickListener { position ->
            mBanner3Adapter.getBannerData(position).also {
                onBannerClick(it)
                if (null != it) {
                    AppMarKEventUtil.initialize().clickBanner("/user/index",
                        it.id,
                        mViewModel?.bannerBottomLive?.value?.banner_list?.find { it?.position == "home-banner-multi-3" }?.id
                            ?: -1
                    )
                }
            }
        }
        mViewBinding.banner3.bannerView.setOnPageListener {
            banner3CurrentIndex = it
            if (mViewBinding.banner3.fullyWithinScreen()) {
                onBannerShow(
                    mBanner3Adapter.getBannerData(it)?.id,
                    mViewModel?.bannerBottomLive?.value?.banner_list?.find { it?.position == "home-banner-multi-3" }?.id
                )
            }
        }
        mViewBinding.banner4.bannerView.setOnBannerClickListener { position ->
            mBanner4Adapter.getBannerData(position).also {
                onBannerClick(it)
                if (null != it) {
                    AppMarKEventUtil.initialize().clickBanner("/user/index",
                        it.id,
                        mViewModel?.bannerBottomLive?.value?.banner_list?.find { it?.position == "home-banner-multi-4" }?.id
                            ?: -1
                    )
                }
            }
        }
        mViewBinding.banner4.bannerView.setOnPageListener {
            banner4CurrentIndex = it
            if (mViewBinding.banner4.fullyWithinScreen()) {
                onBannerShow(
                    mBanner4Adapter.getBannerData(it)?.id,
                    mViewModel?.bannerBottomLive?.value?.banner_list?.find { it?.position == "home-banner-multi-4" }?.id
                )
            }
        }


        // ----- 事件 -----
        mViewBinding.layoutFuncBlockMyBenefits.rvFunction.attachOnItemClickListener { _, position: Int, _ ->
            onBlockFunClick(mMyBenefitsFuncAdapter.getItem(position))
            // The item is fetched again, not shared with the call above, so onBlockFunClick also
            // gets null for a missing position while the event is skipped.
            mMyBenefitsFuncAdapter.getItem(position)?.also {
                AppMarKEventUtil.initialize().onFuncClick("/user/index",
                    it.id()?.toInt(),
                    it.name()?.toString())
            }
            // The same true is returned whether or not an item existed at the position.
            true
        }
        mViewBinding.layoutFuncBlockMyService.rvFunction.attachOnItemClickListener { _, position: Int, _ ->
            onBlockFunClick(mMyServiceFuncAdapter.getItem(position))
            mMyServiceFuncAdapter.getItem(position)?.also {
                AppMarKEventUtil.initialize().onFuncClick("/user/index",
                    it.id()?.toInt(),
                    it.name()?.toString())
            }
            true
        }
        mViewBinding.layoutFuncBlockMyRecord.rvFunction.attachOnItemClickListener { _, position: Int, _ ->
            onBlockFunClick(mMyRecordFuncAdapter.getItem(position))
            mMyRecordFuncAdapter.getItem(position)?.also {
                AppMarKEventUtil.initialize().onFuncClick("/user/index",
                    it.id()?.toInt(),
                    it.name()?.toString())
            }
            true
        }
        // Fires on every scroll step, so markBannerShow runs very often while scrolling.
        mViewBinding.nsvBody.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ ->
            markBannerShow()
        })

        // All these views share onViewClick, which has to tell them apart by the view it is
        // passed; a view added here needs its own case there.
        mViewBinding.llUserInfo.setOnClickListener(this::onViewClick)
        mViewBinding.tvCertification.setOnClickListener(this::onViewClick)
        mViewBinding.tvWorkStatue.setOnClickListener(this::onViewClick)
        mViewBinding.llWorkStatueHide.setOnClickListener(this::onViewClick)
        mViewBinding.univKaigongbean.setOnClickListener(this::onViewClick)
        mViewBinding.univPoints.setOnClickListener(this::onViewClick)
        mViewBinding.univCollects.setOnClickListener(this::onViewClick)
        mViewBinding.univContactRecord.setOnClickListener(this::onViewClick)
        mViewBinding.clSwitchRoleBoss.setOnClickListener(this::onViewClick)
        mViewBinding.clSwitchRoleWorker.setOnClickListener(this::onViewClick)
        mViewBinding.vfBoss.setOnClickListener(this::onViewClick)
        mViewBinding.vfWorker.setOnClickListener(this::onViewClick)
        mViewBinding.llGroupBomb.setOnClickListener(this::onViewClick)
        mViewBinding.llPosition.setOnClickListener(this::onViewClick)
        mViewBinding.llQuickCall.setOnClickListener(this::onViewClick)
        mViewBinding.llUnlimitedChat.setOnClickListener(this::onViewClick)
        mViewBinding.llPointsLayout.setOnClickListener(this::onViewClick)
        mViewBinding.llResumeLayout.setOnClickListener(this::onViewClick)
        mViewBinding.llUrgentLayout.setOnClickListener(this::onViewClick)
        mViewBinding.llPropsStore.setOnClickListener(this::onViewClick)
        mViewBinding.clSave.setOnClickListener(this::onViewClick)
        mViewBinding.clVipJobSingle.setOnClickListener(this::onViewClick)
        mViewBinding.tvScan.setOnClickListener(this::onViewClick)
        mViewBinding.tvSwitchRole.setOnClickListener(this::onViewClick)
        mViewBinding.clContactService.setOnClickListener(this::onViewClick)
        mViewBinding.userBossPropTv.setOnClickListener(this::onViewClick)
        mViewBinding.clResumeLayout.setOnClickListener(this::onViewClick)
        mViewBinding.flCompanyVerify.setOnClickListener(this::onViewClick)
        mViewBinding.llRecruitmentData.setOnClickListener(this::onViewClick)

        // resultCode is ignored, so every result with a path starts an avatar upload.
        TakePhotoHelper.setOnTakePictureResultListener(object :
            TakePhotoHelper.OnTakePictureResultListener {
            override fun onResult(resultCode: Int, imgPath: String) {
                uploadAvatarFile(imgPath) // 头像
            }
        })
    }


}
