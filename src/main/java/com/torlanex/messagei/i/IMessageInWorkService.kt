package com.torlanex.messagei.i

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider
import com.google.gson.JsonElement
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable

/** What the work module does for the message module (looked up through ServiceHelper). */
interface IMessageInWorkService : IProvider {
    /** Collects (1) or uncollects (0) the worker [uid] from a chat. */
    fun collectWorker(uid: String, collected: Int): Observable<RespRoot<JsonElement>>

    /** Marks the worker [uid] unsuitable for the reason [collected] (an id), or takes it back (isCancel 1). */
    fun uninterestOfMessage(uid: String, collected: Long, isCancel: Int): Observable<RespRoot<Any>>

    /** The interactions page (viewed me, contact records) for the message tab. */
    fun getInteractiveFragment(): Fragment

    /** The recruitments of these ids, as a list. */
    fun getJobsDetail(pids: List<Long>): Observable<RespRoot<Any>>

    /** The interactions page's dots: viewed me and contact records. */
    fun setInteractiveChildDotNum(viewedMeDotNum: Int, contactRecordDotNum: Int)
}
