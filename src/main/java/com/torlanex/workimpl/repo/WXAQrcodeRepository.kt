/*
 * Requests a mini-program QR code from the WX API with the given access token and only logs the
 * outcome.
 */
package com.torlanex.workimpl.repo

import androidx.collection.ArrayMap

import com.torlanex.workimpl.net.WXApiOfWork
import com.jz.basic.log.LogProxy
import com.jz.basic.network.ApiManager

import io.reactivex.schedulers.Schedulers

class WXAQrcodeRepository {

    fun getWXAQrcode(accessToken:String) {

        val arrayMap = ArrayMap<String,String>()
        arrayMap["page"] = ""
        arrayMap["scene"] = ""

        // Fire-and-forget: the Disposable is not kept, and both the result and any error are
        // written with LogProxy at error level under TAG.
        ApiManager.getAnnotationApiService(WXApiOfWork::class.java)
            .getWXAQrcode(accessToken,arrayMap)
            .subscribeOn(Schedulers.io())
            .subscribe({
                LogProxy.instance().e(TAG,it.toString())
            }, {
                LogProxy.instance().e(TAG,it.toString())
            })

    }

    companion object {
        private const val TAG = "WXAQrcodeRepository"
    }
}
