package com.torlanex.workimpl.ui.address

import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.jz.common.bean.RxBusAddressBean
import com.torlanex.workimpl.bean.address.WorkExpectAddress.ExpectAddressItem

/**
 * The place picked on the address page becomes an expected work address: a new one (added and put in use) or,
 * editing [oldItem], in its place. The district's code is kept when there is one, else the city's.
 */
internal class AddressSelectListener(
    private val oldItem: ExpectAddressItem?,
    private val page: WorkAddressManagerActivity,
) : (RxBusAddressBean) -> Unit {
    override fun invoke(address: RxBusAddressBean) {
        val newItem = ExpectAddressItem(
            cityCode = address.adCode?.takeIf { it.isNotEmpty() } ?: address.cityCode,
            latitude = address.latitude.toString(),
            longitude = address.longitude.toString(),
            poiName = address.snippet,
        )
        page.mViewModel.addAndEditAddress(oldItem, newItem)
    }
}

/** Location permission for relocating: granted, a GPS fix; refused, a network fix (both heard through the page's location callback). */
internal class LocationPermissionListener(private val page: WorkAddressManagerActivity) : PermissionResultListener {
    override fun GrantedPermission() {
        page.getLocationService()?.startGpsLocation()
    }

    override fun DeniedPermission() {
        page.getLocationService()?.startNetWorkLocation()
    }
}
