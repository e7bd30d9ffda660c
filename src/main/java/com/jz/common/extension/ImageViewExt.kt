package com.jz.common.extension

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.jz.common.R
import com.jz.common.utils.HandleLoadImageUtils

/** A company's logo; without one, or while and if it fails to load, the default company icon. */
fun ImageView.loadCompanyLogo(url: String?) {
    if (url.isNullOrEmpty()) return loadCompanyLogo(R.drawable.common_ic_company_icon_default)
    Glide.with(this).load(HandleLoadImageUtils.getLoadUrl(url))
        .placeholder(R.drawable.common_ic_company_icon_default)
        .error(R.drawable.common_ic_company_icon_default)
        .into(this)
}

fun ImageView.loadCompanyLogo(@DrawableRes res: Int) {
    Glide.with(this).clear(this)
    setImageResource(res)
}

/** A marketing card's picture, as wide as the view; nothing when there is none. */
fun ImageView.loadMarketingCard(url: String?) {
    if (url.isNullOrEmpty()) {
        Glide.with(this).clear(this)
        setImageDrawable(null)
        return
    }
    adjustViewBounds = true
    Glide.with(this).load(HandleLoadImageUtils.getLoadUrl(url)).into(this)
}
