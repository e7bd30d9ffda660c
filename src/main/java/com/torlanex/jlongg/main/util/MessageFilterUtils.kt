package com.torlanex.jlongg.main.util

import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.common.bean.MyJobPreViewBean

/**
 * The message list's local entries: the preview of how the user's recruitments are viewed
 * (职位预览), kept as the backend last answered it until the backend no longer has one.
 */
object MessageFilterUtils {
    private const val STORE_NAME = "message_filter"
    private const val KEY_MY_JOB_PREVIEW = "my_job_preview"

    @JvmStatic
    fun createMyJobPreviewMessageGroupInfo(preview: MyJobPreViewBean) {
        DataStoreProxy.instance().putValue(KEY_MY_JOB_PREVIEW, JsonProxy.instance().toJson(preview), STORE_NAME)
    }

    @JvmStatic
    fun removeMyJobPreviewMessageGroupInfo() {
        DataStoreProxy.instance().putValue(KEY_MY_JOB_PREVIEW, "", STORE_NAME)
    }
}
