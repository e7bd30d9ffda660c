package com.jz.common.compat.service;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;

/** The event tracker's view of the app: the page now shown and the live pages. */
public interface IMarKatService extends IProvider {
    /** The page events are reported under now. */
    String getMarKatPage();

    /** The live activities, oldest first. */
    List<Activity> getActivityList();
}
