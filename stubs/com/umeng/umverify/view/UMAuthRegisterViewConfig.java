// Stand-in for com.umeng.umverify.view.UMAuthRegisterViewConfig of Umeng's one-tap phone sign-in
// SDK: a custom view added to the carrier's sign-in page, with its click callback.
package com.umeng.umverify.view;

import android.content.Context;
import android.view.View;

/**
 * Builder setters fill the view, root view id and click callback, and build() copies them into a
 * config whose fields never change afterwards, so later builder calls leave it as built.
 */
public class UMAuthRegisterViewConfig {
    private final View view;
    private final int rootViewId;
    private final CustomInterface customInterface;

    public interface CustomInterface {
        void onClick(Context context);
    }

    private UMAuthRegisterViewConfig(Builder b) {
        this.view = b.view;
        this.rootViewId = b.rootViewId;
        this.customInterface = b.customInterface;
    }

    public View getView() { return view; }
    public int getRootViewId() { return rootViewId; }
    public CustomInterface getCustomInterface() { return customInterface; }

    public static class Builder {
        private View view;
        private int rootViewId;
        private CustomInterface customInterface;

        public Builder setView(View view) { this.view = view; return this; }
        public Builder setRootViewId(int id) { this.rootViewId = id; return this; }
        public Builder setCustomInterface(CustomInterface c) { this.customInterface = c; return this; }
        public UMAuthRegisterViewConfig build() { return new UMAuthRegisterViewConfig(this); }
    }
}
