/*
 * Declares two classes with no fields or members of their own.
 */
package com.jz.common.bean.message

class UserFollowChatBean
class WorkerPopWindowConfigBean
