package com.jz.basic.datastore;

import android.content.Context;
import android.content.SharedPreferences;

import com.jz.basic.json.JsonProxy;
import com.jz.basic.log.LogProxy;

import java.util.Map;
import java.util.Set;

/**
 * Key-value store of the app (base framework), one SharedPreferences file per store name.
 * Callers name an optional store ("jlongg", "store_user_data" ...); null or "" is the default
 * store. Strings, numbers and booleans keep their type; any other value is kept as JSON together
 * with its class name, so {@code getValue(key, null as Bean?)} can still read it back.
 * {@link #putValue} writes in the background, {@link #putValueSync} before it returns.
 * The Application calls {@link #init(Context)} once at the start.
 */
public final class DataStoreProxy {
    public static final String DEFAULT_STORE = "jgj_data_store";
    private static final String CLASS_SUFFIX = "#class";
    private static final DataStoreProxy INSTANCE = new DataStoreProxy();

    private volatile Context appContext;

    private DataStoreProxy() {
    }

    public static DataStoreProxy instance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences prefs(String storeName) {
        Context context = appContext;
        if (context == null) {
            throw new IllegalStateException("DataStoreProxy.init(context) has not been called");
        }
        String name = storeName == null || storeName.isEmpty() ? DEFAULT_STORE : storeName;
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public <T> T getValue(String key, T defaultValue) {
        return getValue(key, defaultValue, null);
    }

    /**
     * The stored value of {@code key}, converted to the default's type where it is a number,
     * or the default when nothing (or nothing readable) is stored.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String key, T defaultValue, String storeName) {
        SharedPreferences sp = prefs(storeName);
        Object raw = sp.getAll().get(key);
        if (raw == null) {
            return defaultValue;
        }
        if (defaultValue == null) {
            String className = sp.getString(key + CLASS_SUFFIX, null);
            if (className == null || !(raw instanceof String)) {
                return (T) raw;
            }
            try {
                return (T) JsonProxy.instance().fromJson((String) raw, Class.forName(className));
            } catch (ClassNotFoundException e) {
                LogProxy.instance().e("DataStoreProxy", "no class " + className + " for " + key);
                return null;
            }
        }
        Object value = convert(raw, defaultValue);
        return value == null ? defaultValue : (T) value;
    }

    private static Object convert(Object raw, Object defaultValue) {
        if (defaultValue instanceof String) {
            return String.valueOf(raw);
        }
        if (defaultValue instanceof Boolean) {
            if (raw instanceof Boolean) return raw;
            if (raw instanceof String) return Boolean.parseBoolean((String) raw);
            return null;
        }
        if (defaultValue instanceof Number) {
            Number n;
            if (raw instanceof Number) {
                n = (Number) raw;
            } else if (raw instanceof String) {
                try {
                    n = Double.parseDouble(((String) raw).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            } else {
                return null;
            }
            if (defaultValue instanceof Integer) return n.intValue();
            if (defaultValue instanceof Long) return n.longValue();
            if (defaultValue instanceof Float) return n.floatValue();
            if (defaultValue instanceof Double) return n.doubleValue();
            if (defaultValue instanceof Short) return n.shortValue();
            if (defaultValue instanceof Byte) return n.byteValue();
            return n;
        }
        if ((defaultValue.getClass().isInstance(raw) || (defaultValue instanceof Set && raw instanceof Set))
                && !(raw instanceof String)) {
            return raw;
        }
        if (raw instanceof String) {
            return JsonProxy.instance().fromJson((String) raw, defaultValue.getClass());
        }
        return null;
    }

    public <T> void putValue(String key, T value) {
        putValue(key, value, null);
    }

    public <T> void putValue(String key, T value, String storeName) {
        write(prefs(storeName).edit(), key, value).apply();
    }

    /** Like putValue, but the value is on disk when this returns; false if the write failed. */
    public boolean putValueSync(String key, Object value) {
        return putValueSync(key, value, null);
    }

    public boolean putValueSync(String key, Object value, String storeName) {
        return write(prefs(storeName).edit(), key, value).commit();
    }

    public void remove(String key) {
        remove(key, null);
    }

    public void remove(String key, String storeName) {
        prefs(storeName).edit().remove(key).remove(key + CLASS_SUFFIX).apply();
    }

    public boolean contains(String key) {
        return prefs(null).contains(key);
    }

    @SuppressWarnings("unchecked")
    private static SharedPreferences.Editor write(SharedPreferences.Editor editor, String key, Object value) {
        editor.remove(key + CLASS_SUFFIX);
        if (value == null) {
            return editor.remove(key);
        }
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            editor.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            // SharedPreferences has no double: kept as text so no precision is lost, with its class
            // so that a read with a null default gives a Double back.
            editor.putString(key, value.toString());
            editor.putString(key + CLASS_SUFFIX, Double.class.getName());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set && allStrings((Set<?>) value)) {
            editor.putStringSet(key, (Set<String>) value);
        } else if (value instanceof CharSequence) {
            editor.putString(key, value.toString());
        } else {
            editor.putString(key, JsonProxy.instance().toJson(value));
            if (!(value instanceof Map) && !(value instanceof Iterable)) {
                editor.putString(key + CLASS_SUFFIX, value.getClass().getName());
            }
        }
        return editor;
    }

    private static boolean allStrings(Set<?> set) {
        for (Object o : set) {
            if (!(o instanceof String)) return false;
        }
        return true;
    }
}
