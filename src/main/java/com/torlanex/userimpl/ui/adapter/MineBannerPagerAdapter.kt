/*
 * The data list is replaced as a whole, and each page is a new ImageView loaded by Glide from its
 * media's img.
 */
package com.torlanex.userimpl.ui.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.userimpl.R
import com.torlanex.userimpl.widget.MineBannerView

/** The pages of one mine-page banner: one picture per media of the banner's position. */
class MineBannerPagerAdapter : MineBannerView.Adapter() {

    val bannerDataList: MutableList<BannerInfoResult.MediasInfo> = mutableListOf()

    fun addNewDataList(list: List<BannerInfoResult.MediasInfo?>?) {
        bannerDataList.clear()
        // Null entries are dropped, so positions count only real media: [a, null, b] gives two
        // pages, 0 and 1. A null list empties the banner.
        list?.filterNotNull()?.let { bannerDataList.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * Returns null for a position out of range instead of throwing.
     */
    fun getBannerData(position: Int): BannerInfoResult.MediasInfo? = bannerDataList.getOrNull(position)

    override fun getCount(): Int = bannerDataList.size

    override fun createPageView(parent: MineBannerView, position: Int): View {
        val imageView = ImageView(parent.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // The same placeholder shows while loading and when loading fails.
        Glide.with(imageView).load(bannerDataList[position].img)
            .placeholder(R.drawable.user_bg_banner_placeholder)
            .error(R.drawable.user_bg_banner_placeholder)
            .into(imageView)
        return imageView
    }
}
