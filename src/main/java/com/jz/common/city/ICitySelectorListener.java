package com.jz.common.city;

import com.jz.common.city.bean.CityDataBean;

import java.util.List;

/** What a city selector asks of its page and hands back to it. */
public interface ICitySelectorListener {
    /** The codes picked last time, shown picked again. */
    default List<String> lastSelectedCityCodes() { return null; }

    /** The places picked, in the order picked. */
    default void selectedCityDataList(List<CityDataBean> cityDataList) {}

    /** A level's own limit (provinces, cities or districts) is reached. */
    default void configReachedSelectorMaxNumTips() {}

    /** The limit of [maxNum] places in all is reached: true lets the selector say so itself. */
    default boolean showDefaultMultipleSelectorMaxNumTips(int maxNum) { return true; }
}
