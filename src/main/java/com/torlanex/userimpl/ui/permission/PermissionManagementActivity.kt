/*
 * Shows which of seven runtime permissions the app lacks, and sends the user to the system app
 * settings to change them. onCreate inflates the binding, wires the back button and sets up the
 * list, and the lazy adapter is created on its first use in initView. onResume runs after
 * onCreate, so it rebuilds the list each time the page comes back into view, and a permission
 * changed in settings shows up on return. The ViewModel turns the list of denied permission names
 * into item beans.
 */
package com.torlanex.userimpl.ui.permission

import android.Manifest
import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.bytedance.applog.tracker.Tracker
import com.jz.basic.permission.PermissionHelper
import com.jz.basic.permission.PermissionUtils
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.getDp
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserActivityPermissionManagementBinding

import kotlin.LazyThreadSafetyMode

/**
 * Description：权限管理
 */
internal class PermissionManagementActivity : BasicActivity<PermissionManagementViewModel>() {

    override fun createViewModel(): PermissionManagementViewModel =
        ViewModelProvider(this).get(PermissionManagementViewModel::class.java)

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, returning from the settings page refreshes the list.
        mAdapter.addNewDataList(getPermissionManagementData())
    }

    private lateinit var mViewBinding: UserActivityPermissionManagementBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = UserActivityPermissionManagementBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)

        initView()
    }

    private fun initView() {
        mIStatusBar.setStatusBarColor(R.color.scaffold_background_light)

        mViewBinding.navbarView.setOnNavbarLeftClickListener { view ->
            Tracker.onClick(view)
            finish()
        }
        with(mViewBinding.rvPermissions) {
            // The spacing values are converted to pixels with getDp before they are passed in.
            addItemDecoration(SimpleSpaceDecoration(0, 27.getDp(), 8.getDp(), 0))
            adapter = mAdapter
            // 点击任意权限项跳转到应用设置页
            attachOnItemClickListener(intArrayOf(), true) { _, _, _ ->
                PermissionHelper.with(this@PermissionManagementActivity).startAppSettings()
                true
            }
        }
    }

    /**
     * Unsynchronized lazy init is enough here because the adapter is only touched from lifecycle
     * callbacks and view setup on the main thread.
     */
    private val mAdapter: PermissionManagementAdapter by lazy(LazyThreadSafetyMode.NONE) { PermissionManagementAdapter() }

    private fun getPermissionManagementData(): List<PermissionManagementItemBean> {
        return mViewModel.getPermissionManagementData(getDeniedPermissions())
    }

    private fun getDeniedPermissions(): List<String> {
        // Only the permissions from this fixed set that are not currently granted come back, so an
        // empty list means all seven are granted.
        return PermissionUtils.findDeniedPermissions(
            this,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS
        )
    }
}
