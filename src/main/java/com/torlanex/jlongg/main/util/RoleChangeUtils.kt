package com.torlanex.jlongg.main.util

/** The app's role (1 worker, 2 foreman) as the event marks name it. */
object RoleChangeUtils {
    @JvmStatic
    fun getChangeRole(role: Int): String = if (role == 2) "boss" else "worker"
}
