/*
 * Builds the empty-state view for the nearby job list and picks its message by whether the
 * Activity already holds location permission. Without it, a go-open button requests the
 * permission; on grant it registers a callback with the common location service and starts a GPS
 * fix, passing a successful location to onGpsLocationSuccessListener. The listener must be set
 * before the user taps the button to receive that fix, and failures or denials are only logged.
 */
package com.torlanex.workimpl.ui.findwork.fragment.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.bytedance.applog.tracker.Tracker
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.jz.common.utils.CommonLocationInfo
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.scaffold.visible
import com.jz.workimpl.databinding.WorkFindWorkEmptyViewForNearbyBinding

/**
 * @describe : 附近空布局
 */
class EmptyViewForNearby: LinearLayout {
    /**
     * Taken during construction: only the already-granted branch sets it true, and nothing sets it
     * after a later grant.
     */
    private var hasGpsPermission = false

    var onGpsLocationSuccessListener: ((CommonLocationInfo) -> Unit) ?= null

    private lateinit var viewBinding: WorkFindWorkEmptyViewForNearbyBinding

    constructor(context: Context): super(context) { initView() }

    constructor(context: Context?, attributeSet: AttributeSet?): super(context, attributeSet) { initView() }

    private fun initView() {
        viewBinding = WorkFindWorkEmptyViewForNearbyBinding.inflate(LayoutInflater.from(context), this, true)
        // A context that is not an Activity skips the permission check and falls into the granted
        // branch, so no button is shown.
        if (context is Activity && !XPermissionUtils.getInstance().isHaveGpsPermission(context as Activity)) {
            viewBinding.tvGoOpen.visible(true)
            viewBinding.tvEmptyText.text = "定位权限未开启\n没有搜索到相关岗位信息"

            viewBinding.tvGoOpen.setOnClickListener{
                Tracker.onClick(it)
                Log.e("HCS_LOCATION_DEBUG", "=== 点击去开启按钮 ===")
                // 未开启
                XPermissionUtils.getInstance().getLoactionPermission(context as Activity, XPermissionUtils.getInstance().locationInfo, object : PermissionResultListener {
                    override fun GrantedPermission() {
                        Log.e("HCS_LOCATION_DEBUG", "=== GrantedPermission 回调触发 ===")
                        // 授权
                        val locationService = CommonLocationInfoUtil.getLocationService()
                        Log.e("HCS_LOCATION_DEBUG", "=== locationService=$locationService ===")
                        // 成功失败都走回调
                        locationService?.setLocationCallbackListener { status: Boolean, location: CommonLocationInfo ->
                            Log.e("HCS_LOCATION_DEBUG", "=== 定位回调 status=$status, city=${location.cityName}, lat=${location.latitude} ===")
                            if (status) {
                                Log.e("HCS_LOCATION_DEBUG", "=== 定位成功，调用 onGpsLocationSuccessListener ===")
                                onGpsLocationSuccessListener?.invoke(location)
                            } else {
                                Log.e("HCS_LOCATION_DEBUG", "=== 定位失败 status=false ===")
                            }
                        }
                        Log.e("HCS_LOCATION_DEBUG", "=== 开始调用 startGpsLocation ===")
                        locationService?.startGpsLocation()
                    }

                    override fun DeniedPermission() {
                        Log.e("HCS_LOCATION_DEBUG", "=== DeniedPermission 回调触发（用户拒绝了权限）===")
                    }
                })
                hasGpsPermission = false

            }
        } else {
            // 已开启
            viewBinding.tvGoOpen.visible(false)
            viewBinding.tvEmptyText.text = "没有搜索到相关招工信息\n请试试其他工种或城市"
            hasGpsPermission = true

        }
    }

    fun isHavePermission(): Boolean {
        return hasGpsPermission
    }

    /**
     * Replaces whichever message initView chose.
     */
    fun setEmptyViewText(content: String) {
        viewBinding.tvEmptyText.text = content
    }

    /** Who is told when a fix succeeds after the permission was granted here. */
    @JvmName("updateOnGpsLocationSuccessListener")
    fun setOnGpsLocationSuccessListener(listener: (CommonLocationInfo) -> Unit) {
        // Same effect as assigning the property; the JVM rename avoids a clash with the property's
        // generated setter, which has the same erased signature.
        onGpsLocationSuccessListener = listener
    }
}
