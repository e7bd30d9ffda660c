/*
 * Sends events to the SLS log helper. Only the single-argument autoCommit sends anything. The
 * topic overload and the timer methods do nothing.
 */
package com.daltato.pointer.sls

import com.daltato.pointer.master.IMaster
import com.daltato.pointer.point.IPointer

class IMasterSLSLogImpl : IMaster {
    
    override fun autoCommitBeforeInit(pointer: IPointer) {
        // Uses the IMaster default behaviour, with nothing SLS-specific added.
        super.autoCommitBeforeInit(pointer)
    }
    
    override fun autoCommit(pointer: IPointer) {
        // The log name is the pointer name plus "_sls", so a pointer named login is committed as
        // login_sls.
        SLSLogHelper.instance.autoCommit(pointer.getName() + "_sls", pointer.getProperties())
    }
    
    override fun autoCommit(pointer: IPointer, source: String?, topic: String?) {
        
    }
    
    override fun trackTimerStart(event: String): String {
        return ""
    }
    
    override fun trackTimerEnd(pointer: IPointer) {
        
    }
    
    override fun trackTimerPause(eventName: String) {
        
    }
    
    override fun trackTimerResume(eventName: String) {
        
    }
}
