/*
 * Takes on IUserEventer and declares no members of its own.
 */
package com.daltato.pointer.volcengine

import com.daltato.pointer.master.IUserEventer

class VolcengineUserHelper : IUserEventer
