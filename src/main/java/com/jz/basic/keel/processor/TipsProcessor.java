package com.jz.basic.keel.processor;

import com.jz.basic.keel.bean.TipsPacked;

/**
 * Takes tips (toasts, dialogs) that some work wants shown. Java, so that the app's processors
 * override it with a TipsPacked or a TipsPacked? (both forms are written).
 */
public interface TipsProcessor {
    void showTips(TipsPacked tipsPacked);
}
