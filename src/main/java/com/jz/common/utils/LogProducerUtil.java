/*
 * Defines the log levels and a singleton log producer whose methods accept input but do nothing.
 * The builder-style methods return the shared instance so calls can chain, getClient returns null,
 * and the lowest level is fixed at DEBUG, value 5.
 */
package com.jz.common.utils;

public class LogProducerUtil {

    /**
     * Levels run from 6 for PAGE down to 0 for ERROR, so a larger number means more verbose
     * output.
     */
    public enum LogLevel {
        PAGE(6, "PAGE"),
        DEBUG(5, "DEBUG"),
        TRACE(4, "TRACE"),
        INFO(3, "INFO"),
        NOTICE(2, "NOTICE"),
        WARNING(1, "WARNING"),
        ERROR(0, "ERROR");

        /**
         * 日志等级数值
         */
        private final int level;
        /**
         * 日志等级
         */
        private final String value;

        LogLevel(int level, String value) {
            this.level = level;
            this.value = value;
        }

        /**
         * Scans the constants in order; for example getValue(3) returns "INFO", while any number
         * outside 0 to 6 returns null.
         */
        public static String getValue(int level) {
            for (LogLevel c : LogLevel.values()) {
                if (c.getLevel() == level) {
                    return c.value;
                }
            }
            return null;
        }

        public int getLevel() {
            return level;
        }

        public String getValue() {
            return value;
        }

    }

    private static LogProducerUtil logProducerUtil;

    /**
     * Lazy creation under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized LogProducerUtil getInstance() {
        if (logProducerUtil == null) {
            logProducerUtil = new LogProducerUtil();
        }
        return logProducerUtil;
    }

    /**
     * Ignores its argument and returns the shared static instance for chaining.
     */
    public LogProducerUtil setLevel(LogLevel logLevel) {
        return logProducerUtil;
    }

    public LogProducerUtil putContent(String key, String content) {
        return logProducerUtil;
    }

    public void sendLog() {
    }

    public String getClient() {
        return null;
    }

    /**
     * Fixed at 5 regardless of any setConfigLevel call, since that method has no body.
     */
    public int getLowestLevel() {
        return LogLevel.DEBUG.getLevel();
    }

    public void setConfigLevel(final int level) {
    }
}
