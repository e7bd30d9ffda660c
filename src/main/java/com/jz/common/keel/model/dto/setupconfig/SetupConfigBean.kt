package com.jz.common.keel.model.dto.setupconfig

/**
 * The system configuration the backend sends at start (service/system/config): each asked field
 * under its name, with a number, text or structure as value. Kept as a map because the set of
 * fields is whatever the app asks for (SetupConfigManager.getSystemConfigAllField).
 */
class SetupConfigBean : LinkedHashMap<String, Any?>()
