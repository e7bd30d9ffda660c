// Stand-in for com.alipay.face.api.ZIMFacade of Alipay's face verification SDK (not served on
// Maven Central; a face/identity service): install is accepted, nothing is verified.
package com.alipay.face.api;

import android.content.Context;

public class ZIMFacade {
    public static void install(Context context) { }
}
