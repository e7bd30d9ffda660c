/*
 * Declares one class with no fields or members of its own.
 */
package com.jz.common.bean.shieldfilter

class ShieldFilterStatusBean
