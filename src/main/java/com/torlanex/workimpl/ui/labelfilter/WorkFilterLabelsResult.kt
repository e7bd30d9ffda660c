package com.torlanex.workimpl.ui.labelfilter

import java.io.Serializable

/** The backend's label groups for a filter page (MApiOfWork.getFilterLabels). */
class WorkFilterLabelsResult(var tags: List<WorkLabelsBean>? = null) : Serializable
