/*
 * Declares InnerMessageReq, an empty request type with no fields.
 */
package com.jz.common.keel.model.req

class InnerMessageReq
