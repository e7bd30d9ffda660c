package com.torlanex.workimpl.ui.publishrecruit.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.workimpl.databinding.WorkLayoutPublishRecruitAddressViewBinding
import io.reactivex.disposables.Disposable

/**
 * The publishing forms' work place row (工作地点): the picked address (city, district and the
 * place's name), and under it the phone's located place offered for one tap until an address is
 * picked. The codes and coordinates the forms send are read from the shown address.
 */
class PublishRecruitAddressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = WorkLayoutPublishRecruitAddressViewBinding.inflate(LayoutInflater.from(context), this)
    private var clickListener: (() -> Unit)? = null
    private var showContentCallBack: (() -> Unit)? = null
    private var locationBeforeListener: (() -> Unit)? = null
    private var locationListener: ((RxBusAddressBean) -> Unit)? = null
    private var locatedAddress: RxBusAddressBean? = null
    private var disposable: Disposable? = null

    /** The address shown, null before one is picked. */
    var rxBusAddress: RxBusAddressBean? = null
        @JvmName("rxBusAddressValue") get
        private set

    fun getRxBusAddress(): RxBusAddressBean? = rxBusAddress

    /** The shown address as text ("" when none). */
    val inputContent: String get() = binding.tvAddress.text?.toString().orEmpty()

    /** The code of the place's district, else its city, else its province. */
    val selectCityCode: String?
        get() = rxBusAddress?.run { adCode?.takeIf { it.isNotEmpty() } ?: cityCode?.takeIf { it.isNotEmpty() } ?: provinceCode }

    /** The place's detailed address. */
    val detailAddress: String? get() = rxBusAddress?.snippet

    /** "longitude,latitude" of the place, null without coordinates. */
    val lonLat: String?
        get() = rxBusAddress?.takeIf { it.latitude != 0.0 || it.longitude != 0.0 }?.let { "${it.longitude},${it.latitude}" }

    init {
        orientation = VERTICAL
        binding.tvAddress.setOnClickListener { clickListener?.invoke() }
        binding.tvTitle.setOnClickListener { clickListener?.invoke() }
        binding.tvUseLocation.setOnClickListener {
            val located = locatedAddress ?: return@setOnClickListener
            locationBeforeListener?.invoke()
            showProjectAddress(located)
            hideLocationLayout()
            locationListener?.invoke(located)
        }
    }

    /** Shows [address] (nothing changes for null) and tells the form. */
    fun showProjectAddress(address: RxBusAddressBean?) {
        address ?: return
        rxBusAddress = address
        binding.tvAddress.text = listOf(address.cityName, address.adName, address.snippet)
            .filterNot { it.isNullOrEmpty() }.distinct().joinToString("")
        binding.tvTitle.isSelected = true
        showContentCallBack?.invoke()
    }

    /** Shows a recruitment's kept place ([PublishRecruitmentResult.AddressInfo]) as the forms' address. */
    fun showProjectAddress(info: com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult.AddressInfo?) {
        info ?: return
        showProjectAddress(RxBusAddressBean(
            province = info.province_name, provinceCode = info.province_no, cityName = info.city_name, cityCode = info.city_no,
            adName = info.adName, adCode = info.adCode, snippet = info.detail_address, latitude = info.latitude, longitude = info.longitude,
        ))
    }

    fun hideLocationLayout() {
        binding.llLocation.visibility = View.GONE
    }

    /** Asks for the phone's location (GPS, else the network's city) and offers it while no address is shown. */
    fun getLocationInfo() {
        val activity = context as? Activity ?: return
        disposable?.dispose()
        disposable = CommonLocationInfoUtil.getLocationInfoFromGpsAndNet(activity) { info ->
            if (info.cityCode.isNullOrEmpty() || rxBusAddress != null) return@getLocationInfoFromGpsAndNet
            locatedAddress = RxBusAddressBean(
                province = info.provinceName, provinceCode = info.provinceCode, cityName = info.cityName,
                cityCode = info.cityCode, adName = info.hometownName, adCode = info.hometownCode,
                snippet = info.detailAddress, latitude = info.latitude, longitude = info.longitude,
            )
            binding.tvLocation.text = listOf(info.cityName, info.hometownName, info.detailAddress)
                .filterNot { it.isNullOrEmpty() }.joinToString("")
            binding.llLocation.visibility = View.VISIBLE
        }
    }

    fun setClickListener(clickListener: () -> Unit) {
        this.clickListener = clickListener
    }

    fun callSelectAddress() {
        clickListener?.invoke()
    }

    fun setShowContentCallBack(showContentCallBack: () -> Unit) {
        this.showContentCallBack = showContentCallBack
    }

    /** Told when the located place is tapped, before it is shown. */
    fun setOnClickLocationInfoBeforeListener(listener: () -> Unit) {
        locationBeforeListener = listener
    }

    /** Told the located place once it is shown. */
    fun setOnClickLocationInfoListener(listener: (RxBusAddressBean) -> Unit) {
        locationListener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable?.dispose()
    }
}
