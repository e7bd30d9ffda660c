/*
 * Shows up to one floating banner per slot in a vertical column, loaded once for a pair of slot
 * names given as "a,b". initFloatBannerData checks login, records the page name for analytics and
 * fetches banner info through CommonRepository. It hands each banner whose first media has an
 * image to addItemView, which inflates an item, orders it by slot, loads the image and wires the
 * click and close handlers. Closing a banner records its slot in FloatBannerHelper.mFloatStateMap
 * so later adds skip it. Display and click events go to Meerkat, and the pending request is
 * disposed when the view detaches.
 */
package com.jz.common.widget.floatbanner

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bytedance.applog.tracker.Tracker
import com.jz.basic.imageloader.DrawableRequestListener
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.basic.tools.DisplayUtils
import com.jz.common.R
import com.jz.common.compat.util.BannerJumpServiceUtil
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap
import io.reactivex.disposables.Disposable

/**
 * 浮标广告view
 */
class FloatBannerView : LinearLayout {

    private var isLoadedBanner = false
    /**
     * Holds the banner request so it can be disposed in onDetachedFromWindow.
     */
    private var mDisposable: Disposable? = null

    private var mMarKatPage:String? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mDisposable?.dispose()
    }

    fun initFloatBannerData(position:String,marKatPage:String = "") {
        if (!UserManager.isLogin()) {
            return
        }
        // Set before the already-loaded check, so a later call still updates the page name used by
        // events even when no reload happens.
        this.mMarKatPage = if (marKatPage.isEmpty()) MarkCompatUtil.getMarKatPage() else marKatPage
        if (isLoadedBanner){//已经加载数据过
            return
        }
        // Requires two comma-separated slot names, e.g. "left,right"; a single name or three names
        // return without loading.
        if (position.isEmpty() || !position.contains(",")) {
            return
        }
        val lists = position.split(",")
        if (lists.size!= 2){
            return
        }
        removeAllViews()
        // Marked as loaded before the response arrives, so an empty or failed response is not
        // retried unless setIsLoadedBanner(false) is called first.
        isLoadedBanner = true
        //获取banner位置信息
        mDisposable = CommonRepository.getBannerInfo(position) { bannerInfoResult: BannerInfoResult? ->
            val bannerList = bannerInfoResult?.bannerList
            if (bannerList.isNullOrEmpty()) {
                return@getBannerInfo
            }
            bannerList.forEach { bannerListInfo ->
                if (!bannerListInfo.medias.isNullOrEmpty()) {
                    val mediasInfo = bannerListInfo.medias[0]
                    if (mediasInfo == null || mediasInfo.img.isNullOrEmpty()) {
                        return@forEach
                    }
                    //按位置顺序添加
                    addItemView(bannerListInfo, lists.indexOf(bannerListInfo.position))
                }
            }
        }
    }

    internal fun addItemView(bannerInfo: BannerInfoResult.BannerListInfo, index: Int) {
        val isClosed = FloatBannerHelper.mFloatStateMap[bannerInfo.position]
        if (isClosed == true){
            return
        }
        val view: View = LayoutInflater.from(context).inflate(R.layout.common_item_float_banner_view, null)
        // Insertion keeps slot order whichever item comes first. With slots "a,b", if b arrives
        // first it goes to 0 and a then goes to 0 above it; if a arrives first it goes to 0 and b
        // goes to 1 below it. An empty layout always uses 0, because index 1 would be out of range
        // there, and -1 appends.
        if (childCount == 0) {
            addView(view, 0)
        } else {
            addView(view, index)
        }
        val ivFloatImg = view.findViewById<ImageView>(R.id.iv_float_img)
        val ivFloatClose = view.findViewById<ImageView>(R.id.iv_float_close)
        // The slot name is stored on the close button so the close handler can record which slot
        // was closed.
        ivFloatClose.tag = bannerInfo.position
        val mediasInfo = bannerInfo.medias[0]
        //加载图片
        val option = ImageLoaderOption()
        if (mediasInfo.img.isNotEmpty()) {
            // GIF loading is chosen from the URL suffix alone.
            if (mediasInfo.img.endsWith("gif")) {
                option.asGif()
            }
        }
        option.roundingRadius = DisplayUtils.dp2px(context, 4)
        ImageLoaderProxy.instance().loadInto(context, HandleLoadImageUtils.getLoadUrl(mediasInfo.img),
                ivFloatImg, option, object : DrawableRequestListener() {
            // The display event fires when the image drawable is ready, and only for a logged-in
            // user.
            override fun onPreloadDrawable(resource: Drawable) {
                //上传埋点
                if (UserManager.isLogin(context)){
                    addMeerkatEvent(mediasInfo.id,bannerInfo.id,false)
                }

            }
        })
        ivFloatImg.setOnClickListener {
            Tracker.onClick(it)
            //跳转
            openBannerPage(mediasInfo)
            addMeerkatEvent(mediasInfo.id,bannerInfo.id,true)
        }
        ivFloatClose.setOnClickListener { //关闭当前view,放到mFloatStateMap中
            Tracker.onClick(it)
            removeView(view)
            // Only a String tag is recorded, which addItemView set to the banner's slot; the item
            // view is removed either way.
            if (it.tag!= null && it.tag is String){
                (FloatBannerHelper.mFloatStateMap as MutableMap<Any, Any>)[it.tag.toString()] = true
            }
        }
    }

    private fun openBannerPage(mediasInfo: BannerInfoResult.MediasInfo?) {
        BannerJumpServiceUtil.start(mediasInfo)
    }

    /**
     * 浮标埋点
     */
    private fun addMeerkatEvent(adId:Int,bannerId:Int,isClick:Boolean){
        // Both events carry the same parameters and differ only in name.
        val eventName = if (isClick) "click_suspender" else "display_suspender"
        // Building the parameters converts the user id with toInt(), so a failure there or in
        // sending is caught and only printed.
        try {
            val paramsMap = MeerkatMap()
                .append("user_id",UserManager.getUserId().toInt())
                .append("ad_id",adId)
                .append("page",mMarKatPage)
                .append("sus_id",bannerId)
            Meerkat.onEvent(eventName,paramsMap as MutableMap<String, Any>)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Passing false lets the next initFloatBannerData call clear the column and fetch again.
     */
    fun setIsLoadedBanner(isLoadedBanner: Boolean) {
        this.isLoadedBanner = isLoadedBanner
    }
}
