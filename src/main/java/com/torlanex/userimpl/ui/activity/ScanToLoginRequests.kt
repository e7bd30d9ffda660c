package com.torlanex.userimpl.ui.activity

import android.app.Activity
import android.net.Uri
import com.google.gson.JsonElement
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.userimpl.bean.dto.req.ScanToLoginReq
import com.torlanex.userimpl.net.MApiOfUser

/** The scanned QR code's key: the `login_key` of the page's [ScanToLoginResultActivity.ARG_URI_STRING]. */
private fun Activity.scannedLoginKey(): String = runCatching {
    Uri.parse(intent.getStringExtra(ScanToLoginResultActivity.ARG_URI_STRING) ?: "").getQueryParameter("login_key")
}.getOrNull().orEmpty()

/** Tells the backend the code was scanned (the other device then asks to confirm). */
internal suspend fun requestQrCodeScanned(activity: Activity): RespRoot<JsonElement?> =
    ApiManager.getAnnotationApiService(MApiOfUser::class.java).reportLoginQrcodeScanned(ScanToLoginReq(activity.scannedLoginKey()))

/** Confirms the sign-in of the device that shows the code. */
internal suspend fun requestLogin(activity: Activity): RespRoot<JsonElement?> =
    ApiManager.getAnnotationApiService(MApiOfUser::class.java).loginWithScan(ScanToLoginReq(activity.scannedLoginKey()))
