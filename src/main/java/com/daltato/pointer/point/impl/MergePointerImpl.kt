/*
 * Wraps another pointer and copies every entry of dest onto its properties, so dest values replace
 * same-named keys; name and super-property flag come from the wrapped pointer.
 */
package com.daltato.pointer.point.impl

import com.daltato.pointer.point.IPointer

import org.json.JSONObject

class MergePointerImpl(private val pointer: IPointer, private val dest: JSONObject) : IPointer {

    override fun getName(): String = pointer.getName()

    override fun getProperties(): JSONObject {
        return pointer.getProperties().apply {
            dest.keys().forEach {
                put(it, dest.get(it))
            }
        }
    }

    override fun applySupProperties(): Boolean = pointer.applySupProperties()
}
