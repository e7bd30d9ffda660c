package com.hcs.uclient.utils

/** The old app's name for the density tools, which the common layer holds. */
typealias DensityUtils = com.jz.common.utils.DensityUtils
