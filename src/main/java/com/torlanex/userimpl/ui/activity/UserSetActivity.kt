/*
 * Settings screen that lists setting rows and sends a click on each row, by its item type, to
 * another screen, a web-view service, the cache-clear dialog or account settings. On create it
 * inflates the layout and wires the list and click handler. It then reads the image cache size on
 * an IO thread and writes it into the type 7 row on the main thread. Clearing goes through a
 * reused confirm dialog, deletes the cache folders off the main thread, then resets that row to
 * "0M" and shows a toast.
 */
package com.torlanex.userimpl.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.result.ARouterActivityResultApi
import com.torlanex.userimpl.ui.adapter.UserSetAdapter
import com.torlanex.userimpl.service.IUserWebViewService
import com.torlanex.userimpl.viewmodel.UserSetViewModel
import com.jz.basic.tools.file.FileDirUtils
import com.jz.common.mamanger.DataCleanManager
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserActivitySetBinding
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.LazyThreadSafetyMode

/**
 * ClassName:UserSetActivity
 * Description: 设置
 */
@Route(path = "/my/set")
class UserSetActivity : BasicActivity<UserSetViewModel>() {

    private val mViewBinding: UserActivitySetBinding by lazy(LazyThreadSafetyMode.NONE) { UserActivitySetBinding.inflate(layoutInflater) }
    /**
     * Built from mViewModel.getData(this) on first access in initView, so the view model must
     * already exist by then.
     */
    private val setAdapter: UserSetAdapter by lazy(LazyThreadSafetyMode.NONE) { UserSetAdapter(mViewModel.getData(this)) }
    /**
     * Created on the first call to showClearDialog and reused for every later call.
     */
    private var mClearDialog: TextContentDoubleUnfilledBtWctDialog? = null

    override fun createViewModel(): UserSetViewModel = UserSetViewModel(application)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first access to the lazy binding inflates the layout here.
        setContentView(mViewBinding.root)
        mIStatusBar.setStatusBarColor(android.R.color.white)
        initView()
        // Runs after initView because setItemValue reads and refreshes setAdapter.
        getAppCache()
    }

    private fun initView() {
        mViewBinding.rvSetView.run {
            layoutManager = LinearLayoutManager(this@UserSetActivity)
            adapter = setAdapter
        }
        mViewBinding.navbarView.setOnNavbarLeftClickListener { finish() }
        // Types 1 to 8 each map to one action and any other type does nothing. Service calls use
        // ?., so nothing happens when no IUserWebViewService provider is found.
        setAdapter.onItemClickListener = {
            when(it.itemType){
                //消息管理
                1 -> startActivity(Intent(this,MessageManagementActivity::class.java))
                //屏蔽过滤设置页面
                2 -> startActivity(Intent(this,ShieldFilterSettingActivity::class.java))
                //联系我们
                3 -> ServiceHelper.getServiceProvider(IUserWebViewService::class.java)?.openContactUsWebView()
                //检查更新
                4 -> ServiceHelper.getServiceProvider(IUserWebViewService::class.java)?.checkAppVersion(this)
                //用户协议
                5 -> ServiceHelper.getServiceProvider(IUserWebViewService::class.java)?.openUserAgreementWebView()
                //隐私协议
                6 -> ServiceHelper.getServiceProvider(IUserWebViewService::class.java)?.openPrivacyAgreementWebView()
                //清除应用数据
                7 -> showClearDialog()
                //账号设置
                8 -> ARouterActivityResultApi.registerForActivityResult(this, Intent(this, AccountSettingActivity::class.java)){ result: ActivityResult ->
                    if(result.resultCode != RESULT_OK) return@registerForActivityResult
                    // Only a RESULT_OK from account settings closes this screen; any other result
                    // keeps it open.
                    finish()
                }
            }
        }
    }

    /**
     * 获取应用缓存
     */
    private fun getAppCache(){
        // Emits one size string and never completes; the size is computed on the IO thread and the
        // row is updated on the main thread.
        Observable.create(ObservableOnSubscribe<String>{
            it.onNext(DataCleanManager.getImageLoaderTotalCacheSize(this))
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                setItemValue(it)
            }
    }

    /**
     * 设置Cache Item值
     */
    private fun setItemValue(cacheSize: String?){
        setAdapter.data.forEach {
            // Only rows with itemType 7 change, e.g. a size of "0M" is formatted into the
            // user_cache_size string.
            if(it.itemType == 7) it.rightTitle = String.format(getString(R.string.user_cache_size),cacheSize)
        }
        // Refreshes the whole list, since the position of the changed row is not tracked.
        setAdapter.notifyDataSetChanged()
    }

    /**
     * 弹出清除缓存提示框
     */
    private fun showClearDialog(){
        if(mClearDialog == null){
            mClearDialog = TextContentDoubleUnfilledBtWctDialog
                .Builder { TextContentDoubleUnfilledBtWctDialog(this) }
                .setContentText("你确定要清除缓存吗？")
                .setBottomStartBtText("取消".tintWeakColor(this))
                .setBottomEndBtText("确定".tintPrimaryColor(this))
                .setTitleText("温馨提示")
                .setOnDialogViewClickListener { popup, view: View ->
                    popup.dismissPopup()
                    // Both buttons dismiss the dialog first, but only the end (confirm) button
                    // clears the cache.
                    if(view.id == R.id.bt_bottom_end){
                        //清除缓存
                        clearAppCache()
                    }
                }.build()
        }
        mClearDialog?.show()
    }


    /**
     * 清除应用缓存
     */
    private fun clearAppCache(){
        Observable.create(ObservableOnSubscribe<Boolean>{
            deleteCache()
            // Emitted only after deleteCache returns, so the row and the toast update once the
            // deletion has finished.
            it.onNext(true)
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                //设置缓存为0
                setItemValue("0M")
                showShortToast("缓存已清除", 1)
            }
    }

    /**
     * Deletes three named folders under the internal files directory, then the app's own cache
     * directory.
     */
    private fun deleteCache(){
        DataCleanManager.deleteDir(File(FileDirUtils.getInternalFilesDir(),DataCleanManager.IMAGELOADER_PERSONL_CACHE))
        DataCleanManager.deleteDir(File(FileDirUtils.getInternalFilesDir(),DataCleanManager.IMAGELOADER_CACHE))
        DataCleanManager.deleteDir(File(FileDirUtils.getInternalFilesDir(),DataCleanManager.REPOSITORY_FILE))
        DataCleanManager.deleteDir(applicationContext.cacheDir)
    }
}
