// Stand-in for com.bytedance.applog.picker.Picker of the Volcengine AppLog SDK (the visual event
// picker, a device feature): kept, does nothing.
package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class Picker {
    public Picker(Application application, InitConfig config) {
    }
}
