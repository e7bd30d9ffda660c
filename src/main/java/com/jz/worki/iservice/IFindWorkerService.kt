package com.jz.worki.iservice

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/** What the find-worker pages ask of the app: sharing a recruitment and the picture viewer. */
interface IFindWorkerService : IProvider {
    /** Shares the recruitment just published ([publishedShare]) together with its find-worker page ([findWorkerShare]). */
    fun doShareAction(publishedShare: Any, findWorkerShare: Any)

    /** Shows [urls] full screen from the [position]th (1 = the first). */
    fun doShowBigImages(activity: Activity, urls: ArrayList<String>, position: Int)
}
