package com.jz.common.city;

import java.util.List;

/**
 * How a city selector works: how many places may be picked (in all and per level), which "all"
 * items it offers, how deep its lists go and the places it refuses. By default several places
 * (up to 5, as the card pages keep) are picked from provinces and cities.
 */
public interface ICitySelectorConfig {
    /** How many places may be picked in all (1: a tap picks and closes). */
    default int configSelectorMaxNum() { return 5; }

    default int configSelectorProvinceMaxNum() { return configSelectorMaxNum(); }

    default int configSelectorCityMaxNum() { return configSelectorMaxNum(); }

    default int configSelectorDistrictMaxNum() { return configSelectorMaxNum(); }

    /** A "全国" item heads the provinces. */
    default boolean configShowAllProvinceItem() { return false; }

    /** A "全省" item (the province itself) heads a province's cities. */
    default boolean configShowAllCityItem() { return false; }

    /** A "全市" item (the city itself) heads a city's districts. */
    default boolean configShowAllDistrictItem() { return false; }

    /** 2: provinces and cities; 3: down to districts. */
    default int configListLevel() { return 2; }

    /** Places (name, full name or code) that cannot be picked: there is no service there. */
    default List<String> configDisableSelectionCitys() { return null; }
}
