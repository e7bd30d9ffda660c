/*
 * Links the starter interface to the SLS log helper. inInit builds the producer, and isInit
 * reports whether the helper has started. login and logout pass the user identity on. Data
 * collection, install tracking and device ID changes are accepted but ignored.
 */
package com.daltato.pointer.sls

import com.daltato.pointer.entity.PointInitEntity
import com.daltato.pointer.master.IPointStarter

import org.json.JSONObject

class SLSLogOpenHelper : IPointStarter {
    
    override fun inInit(initEntity: PointInitEntity) {
        SLSLogHelper.instance.initProducer(initEntity)
    }
    
    override fun login(userId: String) {
        // A blank user ID is handled as a logout, not a login.
        if (userId.isNotBlank()) {
            // The helper takes a numeric ID, so a value such as "abc" is sent as 0.
            SLSLogHelper.instance.login(userId.toLongOrNull() ?: 0L)
        } else {
            SLSLogHelper.instance.logout()
        }
    }
    
    override fun logout() {
        SLSLogHelper.instance.logout()
    }
    
    override fun isInit(): Boolean {
        return SLSLogHelper.instance.hasStarted()
    }
    
    override fun dataCollectEnable(enable: Boolean) {
        
    }
    
    override fun trackAppInstall() {
        
    }
    
    override fun trackAppInstall(properties: JSONObject) {
        
    }
    
    override fun deviceIdModify(oaid: String) {
        
    }
    
    override fun androidIDModify(androidId: String?) {
        
    }
}
