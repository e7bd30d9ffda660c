package com.daltato.pointer.point.impl.internal

/** How a user-profile event applies its properties: always, or only where not set before. */
enum class ProfilerType(val eventName: String) {
    PROFILER("profile_set"),
    PROFILER_ONCE("profile_set_once")
}
