/*
 * Turns an IPointer into a JSON event and pushes it through an ordered interceptor chain on a
 * background coroutine. The singleton keeps one shared list of custom interceptors: pre batches go
 * to the front and post batches to the end. Each emission copies that list, appends a new
 * CommitInterceptor, and starts PointerProcessImpl at index 0 with the merged event.
 */
package com.daltato.pointer.performer

import com.daltato.pointer.expand.InterceptorConfig
import com.daltato.pointer.function.properties.PointerSuperProperties
import com.daltato.pointer.function.system.PointerPreseter
import com.daltato.pointer.interceptor.IInterceptor
import com.daltato.pointer.interceptor.impl.CommitInterceptor
import com.daltato.pointer.interceptor.impl.PointerProcessImpl
import com.daltato.pointer.point.IPointer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * 埋点处理与流通管理-性能机
 */
class PointerPerformerImpl private constructor(): IPerformer {
    companion object {
        const val EVENT_ID = "event_id"
        const val EVENT_NAME = "event_name"

        /**
         * Built on first access; SYNCHRONIZED mode keeps it to one instance even when threads race
         * to read it.
         */
        val instance: PointerPerformerImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PointerPerformerImpl()
        }
    }

    //内部拦截器
    private val innerInterceptors = mutableListOf<IInterceptor>()

    /**
     * Returns immediately; merging, property application and interceptor processing all run on
     * Dispatchers.IO.
     */
    override fun pointerEmitter(pointer: IPointer) {
        GlobalScope.launch(Dispatchers.IO) {
            pointerCommit(pointer)
        }
    }


    private suspend fun pointerCommit(pointer: IPointer) {
        val mergeJSO = mergeEventName(pointer)
        withContext(Dispatchers.IO) {
            // Only pointers whose applySupProperties() is true get super and then preset
            // properties, both written onto the merged object before the chain runs.
            if (needSuperProperties(pointer)) {
                PointerSuperProperties.instance.applySuperProperties(mergeJSO)
                PointerPreseter.instance.applyPresetProperties(mergeJSO)
            }

            pointerProcess(mergeJSO)
        }
    }

    private fun needSuperProperties(pointer: IPointer) = pointer.applySupProperties()

    override fun preInterceptors(interceptors: List<IInterceptor>) {
        // Index 0 puts the whole batch ahead of earlier interceptors while keeping its own order,
        // e.g. existing [A] plus pre [B, C] gives [B, C, A].
        innerInterceptors.addAll(0, interceptors)
    }

    override fun postInterceptors(interceptors: List<IInterceptor>) {
        innerInterceptors.addAll(interceptors)
    }

    private fun mergeEventName(pointer: IPointer): JSONObject {
        val pointerNameProperties = pointer.properties
        val jso = JSONObject()
        try {
            // The name goes under event_name unless properties already holds a non-blank
            // event_name, then under event_id; e.g. properties {event_name: "x"} and name "y" give
            // event_id "y".
            val keyValue =
                if (pointerNameProperties.optString(EVENT_NAME)
                        .isNullOrBlank()
                ) EVENT_NAME else EVENT_ID
            jso.put(keyValue, pointer.name)
            // Properties are copied after the name, so a property with the chosen key replaces
            // pointer.name.
            for (key in pointerNameProperties.keys()) {
                jso.put(key, pointerNameProperties.get(key))
            }
            return jso
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // After a failure the partly filled object is still returned and processed.
        return jso
    }

    private fun pointerProcess(pointer: JSONObject) {
        val interceptors = mutableListOf<IInterceptor>()
        interceptors.addAll(innerInterceptors)
        // Main interceptors go after all custom ones, so CommitInterceptor is always the last
        // element of the chain.
        interceptors.addAll(getMainInterceptors())
        PointerProcessImpl(interceptors, pointer, 0).process(pointer)
    }

    private fun getMainInterceptors(): List<IInterceptor> {
        val interceptors = mutableListOf<IInterceptor>()
        interceptors.add(CommitInterceptor())
        return interceptors
    }


    /**
     * isPre chooses between inserting the config's interceptors at the front and appending them at
     * the end.
     */
    fun insertInterceptor(config: InterceptorConfig) {
        if (config.isPre) {
            preInterceptors(config.customInterceptors)
        } else {
            postInterceptors(config.customInterceptors)
        }
    }
}
