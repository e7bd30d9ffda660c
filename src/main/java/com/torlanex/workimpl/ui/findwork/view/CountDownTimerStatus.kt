package com.torlanex.workimpl.ui.findwork.view

/** State of the browse-reward count-down shown on the find-work home (CountDownView). */
enum class CountDownTimerStatus {
    START, PAUSE, STOP
}
