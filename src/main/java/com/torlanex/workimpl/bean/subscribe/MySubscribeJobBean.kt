package com.torlanex.workimpl.bean.subscribe

/** The user's subscription as the subscription list asks for it (its cities, work types and push status). */
typealias MySubscribeJobBean = SubscribeWorkTypeBean
