package com.daltato.data.net.daltato

import java.io.Serializable

/**
 * Base of response payloads; Resource keeps the payload under baseData when it is one of these.
 */
open class BaseData : Serializable
