/*
 * Stateless predicate, shared as a single object, that matches only properties whose type is 7.
 */
package com.torlanex.workimpl.ui.workdetail

import com.torlanex.workimpl.bean.workdetail.WorkProperty

internal object TypeSevenFilter : Function1<WorkProperty, Boolean> {

    override fun invoke(property: WorkProperty): Boolean {
        return property.type == 7
    }
}
