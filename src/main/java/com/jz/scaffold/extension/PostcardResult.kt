package com.jz.scaffold.extension

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.exception.NoRouteFoundException
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.enums.RouteType
import java.util.concurrent.atomic.AtomicInteger

/**
 * Opens a route's page and hands its result to [callback], the form in which the pages call
 * `postcard.navigation(activity) { result -> … }` (ARouter's Postcard has no such member). The page
 * starts through the activity's result registry; a route that does not exist or is not a page opens
 * nothing, as ARouter's own navigation does.
 */
fun Postcard.navigation(activity: Activity?, callback: (ActivityResult) -> Unit) {
    val host = activity as? ComponentActivity ?: return
    try {
        LogisticsCenter.completion(this)
    } catch (e: NoRouteFoundException) {
        return
    }
    if (type != RouteType.ACTIVITY) return
    val intent = Intent(host, destination).putExtras(extras)
    if (flags != 0) intent.flags = flags
    var launcher: ActivityResultLauncher<Intent>? = null
    launcher = host.activityResultRegistry.register("postcard#${keys.incrementAndGet()}", ActivityResultContracts.StartActivityForResult()) { result ->
        launcher?.unregister()
        callback(result)
    }
    launcher.launch(intent)
}

fun Postcard.navigation(fragment: Fragment, callback: (ActivityResult) -> Unit) = navigation(fragment.activity, callback)

private val keys = AtomicInteger()
