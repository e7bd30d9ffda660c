package com.jz.worki.iservice

import com.alibaba.android.arouter.facade.template.IProvider
import io.reactivex.Observable

/** The work module's calls around a contact's other recruitments (implemented by serviceimpl.WorkInAppService). */
interface IWorkInAppService : IProvider {
    /** Opens the page of the recruitments user [uid] published. */
    fun openMoreJobPage(uid: String?)

    /** Whether user [uid] has published recruitments (emits once). */
    fun checkMoreJob(uid: String?): Observable<Boolean>?
}
