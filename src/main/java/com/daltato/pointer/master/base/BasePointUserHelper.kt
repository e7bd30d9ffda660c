/*
 * Holds an optional IUserEventer; since it has no members, nothing is forwarded.
 */
package com.daltato.pointer.master.base

import com.daltato.pointer.master.IUserEventer

class BasePointUserHelper(val volcengine: IUserEventer? = null) : IUserEventer
