/*
 * Builds an ARouter navigation to the company photo preview route, passing the tapped photo index
 * and the parameter bean, and registers a result callback on the fragment.
 */
package com.torlanex.workimpl.ui.workdetail

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.workimpl.bean.PreviewCompanyPhotoParamsBean

/**
 * Opens the company photo preview and refreshes the detail when it reports a change.
 */
internal class CompanyPhotoPreviewLauncher(
    private val photoParams: PreviewCompanyPhotoParamsBean,
    private val fragment: WorkDetailFragment
) : Function1<Int, Unit> {
    override fun invoke(currentIndex: Int) {
        ARouter.getInstance().build("/work_impl/preview_company_photo")
            .withInt("current_index", currentIndex)
            .withParcelable("params", photoParams)
            .navigation(fragment) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Only an OK result reloads the detail; a cancelled or any other result code
                    // leaves the shown data as it is.
                    fragment.refreshData()
                }
            }
    }
}
