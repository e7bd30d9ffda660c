package com.jz.common.keel.model.dto.setupconfig

import java.io.Serializable

/** The backend's answer to a look-up of configuration keys: each asked key under its name. */
data class RawSystemConfig(
    val configs: RawSystemConfigs? = null,
) : Serializable

/** One configuration entry: its key and its value as text. */
data class RawSystemConfigData(
    val sys_key: String? = null,
    val sys_value: String? = null,
) : Serializable {
    /** 1 while the entry is switched on. */
    var status: Int = 0
}
