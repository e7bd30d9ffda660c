// Stand-in for com.bytedance.applog.IPageMeta of the Volcengine AppLog SDK: a page's path, title and
// properties for auto-tracked page events.
package com.bytedance.applog;

import org.json.JSONObject;

public interface IPageMeta {
    String path();

    String title();

    JSONObject pageProperties();
}
