/*
 * Forwards each IPointStarter call to the optional volcengine delegate passed to the constructor.
 * With no delegate, every call is a no-op.
 */
package com.daltato.pointer.master.base

import com.daltato.pointer.entity.PointInitEntity
import com.daltato.pointer.master.IPointStarter
import org.json.JSONException
import org.json.JSONObject

class BasePointStarterHelper(val volcengine: IPointStarter? = null) : IPointStarter {
    @Throws(JSONException::class)
    override fun inInit(initEntity: PointInitEntity) {
        volcengine?.inInit(initEntity)
    }

    override fun login(userId: String) {
        volcengine?.login(userId)
    }

    override fun logout() {
        volcengine?.logout()
    }

    override fun trackAppInstall(properties: JSONObject) {
        volcengine?.trackAppInstall(properties)
    }

    override fun trackAppInstall() {
        volcengine?.trackAppInstall()
    }

    override fun deviceIdModify(oaid: String) {
        volcengine?.deviceIdModify(oaid)
    }

    override fun dataCollectEnable(enable: Boolean) {
        volcengine?.dataCollectEnable(enable)
    }

    override fun androidIDModify(androidId: String?) {
        volcengine?.androidIDModify(androidId)
    }

    /**
     * Without a delegate this reports false, so a helper built with no argument always counts as
     * not initialized.
     */
    override fun isInit(): Boolean {
        return volcengine?.isInit() ?: false
    }
}
