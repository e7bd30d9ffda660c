package com.daltato.pointer.point;

import org.json.JSONObject;

/**
 * One event: its name, its properties and whether the super and preset properties are added when
 * it is committed through PointerCommit. An implementation gives either eventName()/properties()
 * or getName()/getProperties(); each pair falls back on the other.
 */
public interface IPointer {

    default String eventName() {
        return null;
    }

    default JSONObject properties() {
        return null;
    }

    default String getName() {
        String name = eventName();
        return name == null ? "" : name;
    }

    default JSONObject getProperties() {
        JSONObject properties = properties();
        return properties == null ? new JSONObject() : properties;
    }

    default boolean applySupProperties() {
        return true;
    }
}
