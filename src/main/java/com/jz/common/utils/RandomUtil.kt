package com.jz.common.utils

import kotlin.random.Random

/** A/B buckets. */
object RandomUtil {
    /**
     * The bucket for an A/B switch of the backend: 1 or 2 when the switch names one, else drawn
     * at random between 1 and 2.
     */
    @JvmStatic
    fun generateRandomNumber(config: Int): Int = if (config == 1 || config == 2) config else Random.nextInt(1, 3)
}
