/*
 * Runs one delayed action at a time on a Handler, and cancels it when a bound activity or fragment
 * view is destroyed. Each postDelay replaces any action still waiting, and removeDelayRunnable
 * cancels it by hand.
 */
package com.jz.common.utils

import android.content.Context
import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.jz.basic.log.LogProxy

class PostDelayTask private constructor(context:Any):DefaultLifecycleObserver {

    private val delayHandler: Handler
    private var delayRunnable : Runnable? = null
    companion object{

        private const val TAG = "PostDelayHelper"

        fun with(activity: FragmentActivity):PostDelayTask{
            return PostDelayTask(activity)
        }

        fun with(fragment: Fragment):PostDelayTask{
            return PostDelayTask(fragment)
        }

        fun with(context: Context):PostDelayTask{
            return PostDelayTask(context)
        }
    }

    init {
        // The check uses the runtime type, so a FragmentActivity passed through with(Context) is
        // still observed; any other context gets no observer and the caller must cancel.
        if(context is FragmentActivity){
            context.lifecycle.addObserver(this)
        }else if(context is Fragment){
            // viewLifecycleOwner throws if the fragment has no view yet, so the task must be
            // created once the view exists.
            context.viewLifecycleOwner.lifecycle.addObserver(this)
        }
        // The no-argument Handler binds to the current thread's Looper, so the task must be
        // created on a Looper thread, and actions run there.
        delayHandler = Handler()
    }


    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        removeDelayRunnable()
        LogProxy.instance().i(TAG, "onDestroy")

    }

    fun removeDelayRunnable(){
        delayRunnable?.let {
            delayHandler.removeCallbacks(it)
            delayRunnable = null
        }
    }

    fun postDelay(runnableAction: () -> Unit, delayMillis: Long = 0){
        removeDelayRunnable()
        delayRunnable = Runnable {
            runnableAction()
        }
        delayHandler.postDelayed(delayRunnable!!, delayMillis)
    }

}
