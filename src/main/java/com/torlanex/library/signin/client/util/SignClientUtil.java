/*
 * Builds the group sign-in page's menu as a list, and each call makes a new one, so callers never
 * share a list.
 */
package com.torlanex.library.signin.client.util;

import android.app.Activity;

import com.torlanex.jlongg.main.bean.ChatManagerItem;

import java.util.Arrays;
import java.util.List;

/** The group sign-in list's "more" menu: attendance settings (6), exceptions (7), attendance statistics (8). */
public class SignClientUtil {
    /**
     * Arrays.asList returns a fixed-size list: an entry may be replaced, but adding or removing
     * one throws UnsupportedOperationException.
     */
    public static List<ChatManagerItem> MoreGroup(Activity activity) {
        return Arrays.asList(
                new ChatManagerItem("考勤设置", false, true, 6),
                new ChatManagerItem("异常处理", false, true, 7),
                new ChatManagerItem("考勤统计", false, false, 8));
    }
}
