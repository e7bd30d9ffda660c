package com.torlanex.workimpl.bean.workdetail

import java.io.Serializable

/** The backend's settings of the points a recruitment's detail offers. */
class WorkDetailIntegralConfig : Serializable
