package com.torlanex.workimpl.bean

/**
 * What sticking a recruitment came to, for the sticky page: [code] 0 done (400 refused), [action]
 * 1 stuck, 2 taken down; [way] 1 by the annual package, 2 paid; the annual package's uses it took.
 */
class StickyResultVo(val code: Int, val action: Int, val way: Int?, val annualPackageConsumed: Int?)
