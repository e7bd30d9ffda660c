package com.jz.common.compat.service;

/**
 * Who the signed-in user is, as IUserService tells other parts. Declared in Java so that Kotlin
 * callers may read these as properties (service.userId).
 */
public interface IUserIdentity {
    /** The signed-in user's id, or null when nobody is signed in. */
    String getUserId();

    String getTelephone();
}
