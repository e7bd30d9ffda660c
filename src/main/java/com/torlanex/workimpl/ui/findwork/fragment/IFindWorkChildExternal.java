package com.torlanex.workimpl.ui.findwork.fragment;

import com.jz.common.bean.RxBusAddressBean;
import com.jz.common.city.bean.CityDataBean;
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean;
import com.torlanex.workimpl.ui.labelfilter.WorkLabelsBean;

import java.util.List;

/**
 * A list page of a find-work home: the home hands on the filters chosen and its own state. Java,
 * so the pages take the lists as read-only or mutable as they please.
 */
public interface IFindWorkChildExternal {
    void onSelectedCityData(List<CityDataBean> cityDataList);

    void onSelectedNearbyCityData(RxBusAddressBean nearbyCityData);

    void onSelectedSortFilterData(SortFilterBean sortFilterBean);

    void onSelectedLabelFilterData(List<WorkLabelsBean> labelList);

    /** The home asks the page at [index] to load again. */
    void refreshAssignTab(int index);

    void onParentFragmentHidden(boolean hidden);

    void removeRecTipView();

    void onStartBrowseRecruitTimer();

    /** Binds the page to its home when the home is the tagged one (FRAGMENT_TAG). */
    default void tryAttachToParent() {}

    default boolean needSwitchToRefresh() { return false; }

    default int get_position() { return -1; }

    default int getFrom() { return 0; }

    default boolean needRegisterEventBus() { return false; }

    /** The home refreshes; true when this page is one of the home's and took it. */
    default boolean childNotifyOfParentRefresh(RefreshLevel refreshLevel) { return false; }

    default boolean isFirstServiceNeedParams() { return false; }
}
