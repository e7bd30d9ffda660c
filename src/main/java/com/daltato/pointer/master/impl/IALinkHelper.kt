/*
 * An IALink with no state and nothing to implement.
 */
package com.daltato.pointer.master.impl

import com.daltato.pointer.master.IALink

class IALinkHelper : IALink
