package com.torlanex.workimpl.util

import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.mamanger.UserManager
import java.util.concurrent.TimeUnit

/**
 * Keeps the recruiter's guide dialogs (real-name and enterprise verification, VIP purchase, renewal
 * of expired recruitments) from coming back too often, per user: a dialog's cooldown starts when it
 * is shown and lasts [GUIDE_COOLDOWN_MS]; the renewal dialog's window is what the backend sends
 * (fatigueValue fatigueUnits) and starts when a check lets it through.
 */
object GuideDialogCooldownController {

    /** One day between two showings of the same verification or purchase guide. */
    const val GUIDE_COOLDOWN_MS = 24 * 60 * 60 * 1000L

    private const val REAL_NAME = "guide_cooldown_real_name_"
    private const val ENTERPRISE = "guide_cooldown_enterprise_"
    private const val VIP = "guide_cooldown_vip_"
    private const val RENEWAL = "guide_cooldown_renewal_"

    private fun key(prefix: String) = prefix + UserManager.getUserId()

    private fun lastShown(prefix: String): Long = DataStoreProxy.instance().getValue(key(prefix), 0L) ?: 0L

    private fun start(prefix: String) = DataStoreProxy.instance().putValue(key(prefix), System.currentTimeMillis())

    private fun complete(prefix: String, windowMs: Long) = System.currentTimeMillis() - lastShown(prefix) >= windowMs

    fun checkRealNameVerificationIsCooldownComplete() = complete(REAL_NAME, GUIDE_COOLDOWN_MS)
    fun startRealNameVerificationCooldown() = start(REAL_NAME)

    fun checkEnterpriseVerificationIsCooldownComplete() = complete(ENTERPRISE, GUIDE_COOLDOWN_MS)
    fun startEnterpriseVerificationCooldown() = start(ENTERPRISE)

    fun checkVIPPurchaseIsCooldownComplete() = complete(VIP, GUIDE_COOLDOWN_MS)
    fun startVIPPurchaseCooldown() = start(VIP)

    /**
     * Whether the renewal dialog may show now: no window (a missing or non-positive value) always
     * lets it; else at least fatigueValue fatigueUnits ("minute", "hour", "day"; days when unknown)
     * must have passed since it last showed. Competition and plain renewals keep separate windows.
     * When it may show, its window starts now.
     */
    fun checkRenewalExpiredJobsCooldownComplete(fatigueValue: Int?, fatigueUnits: String?, competition: Boolean): Boolean {
        val prefix = RENEWAL + (if (competition) "competition_" else "")
        val value = fatigueValue ?: 0
        if (value > 0) {
            val unit = when (fatigueUnits?.lowercase()) {
                "minute", "minutes", "min" -> TimeUnit.MINUTES
                "hour", "hours", "h" -> TimeUnit.HOURS
                else -> TimeUnit.DAYS
            }
            if (!complete(prefix, unit.toMillis(value.toLong()))) return false
        }
        start(prefix)
        return true
    }
}
