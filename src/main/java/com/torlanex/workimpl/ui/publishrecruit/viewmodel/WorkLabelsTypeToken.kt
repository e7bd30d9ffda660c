/*
 * Captures the WorkLabelsBean type as a Gson TypeToken for JSON conversion.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.google.gson.reflect.TypeToken
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean

class WorkLabelsTypeToken : TypeToken<WorkLabelsBean>()
