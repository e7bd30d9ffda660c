/*
 * Keeps page-navigation state in a singleton. activityLifeChange records the current and previous
 * page codes. fragmentOnResume reports a fragment page view whose referrer path comes from that
 * state, then updates the state, then replays onActivityResumed on the registered callback.
 * buildReferPath exposes the previous code as JSON.
 */
package com.daltato.pointer.volcengine.autotrack

import android.app.Activity
import android.app.Application
import org.json.JSONObject

object VolcanoLifecycleChanger {
    /**
     * Stays null until set from outside; triggerLifeChange does nothing while it is null.
     */
    var volcanoLifeCallback: Application.ActivityLifecycleCallbacks? = null

    var pageTrackEntity = PageTrackEntity()

    private var lastFragmentPageCode:String?=null


    fun triggerLifeChange(activity: Activity?){
        activity?.let { volcanoLifeCallback?.onActivityResumed(it) }
    }

    fun fragmentOnResume(manualAutoTrackEntity: ManualAutoTrackEntity,activity: Activity?){
        // Seeded from the last paused page only when no fragment referrer is pending, for example
        // after a pause has cleared it.
        if (lastFragmentPageCode==null){
            lastFragmentPageCode = pageTrackEntity.lastPageCode
        }

        val trackEntity=ManualAutoTrackEntity(
            manualAutoTrackEntity.page_key,
            manualAutoTrackEntity.page_path,
            manualAutoTrackEntity.page_title,
            manualAutoTrackEntity.refer_page_key,
            lastFragmentPageCode,
            manualAutoTrackEntity.refer_page_title,
        )
        ManualAutoTrack.track(trackEntity)



        //上面 track 结束之后 整理数据
        activityLifeChange(true,lastFragmentPageCode?:"")
        activityLifeChange(false,manualAutoTrackEntity.page_path?:"")

        //上一页
        lastFragmentPageCode =  manualAutoTrackEntity.page_path

        triggerLifeChange(activity)
    }

    fun activityLifeChange(isPause:Boolean,pageCode: String) {
        if (isPause) {
            pageTrackEntity.lastPageCode = pageCode
            // Cleared so that the next fragment resume seeds its referrer again from lastPageCode.
            lastFragmentPageCode = null
        }else{
            pageTrackEntity.curPageCode = pageCode
        }
    }

    fun buildReferPath(): JSONObject? {
        return runCatching {
            val jsonObject = JSONObject()
            // If lastPageCode is null, put removes the key and the result is an empty object; any
            // exception from put yields null instead.
            jsonObject.put("referrer_page_path", pageTrackEntity.lastPageCode)
            jsonObject
        }.getOrNull()
    }
}
