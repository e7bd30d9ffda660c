package com.torlanex.library.base.utils;

import android.content.Context;

import com.jz.basic.toast.JgjAbstractToast;
import com.jz.scaffold.popup.toast.JgjCommonToast;

/** The old library's short tip; a negative kind is an error tip. */
public final class WeakTips {
    private WeakTips() {
    }

    public static void showTips(Context context, int kind, String text) {
        JgjCommonToast.instance().showShortToast(context, text,
                kind < 0 ? JgjAbstractToast.MOOD_ERROR : JgjAbstractToast.MOOD_SUCCESS);
    }
}
