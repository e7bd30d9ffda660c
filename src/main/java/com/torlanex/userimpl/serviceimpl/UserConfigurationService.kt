package com.torlanex.userimpl.serviceimpl

import android.content.Context
import com.jz.common.compat.service.IUserConfiguration
import com.torlanex.userimpl.config.UserConfiguration

/** The user's A/B groups as the user part keeps them (UserConfiguration), for the other parts. */
class UserConfigurationService : IUserConfiguration {

    override fun init(context: Context?) {
    }

    override fun readRoleGuideAbtest(): String? = UserConfiguration.roleGuideAbtest

    override fun readResumePurchaseGuideClassify(): String? = UserConfiguration.resumePurchaseGuideClassify
}
