/*
 * Logging contract: short level methods such as d, i, v, w and e take a format message with
 * arguments, e also accepts a Throwable, and currentLevel, setTag and getLogLine expose the
 * logger's state.
 */
package com.lanmelix.core.log;

/**
 * The logging calls that the library's parts make.
 */
public interface ILogger {

    int currentLevel();

    void d(String message, Object... args);

    void e(String message, Object... args);

    void e(Throwable throwable);

    void e(Throwable throwable, String message, Object... args);

    void error(String message, Object... args);

    String getLogLine();

    void i(String message, Object... args);

    void s(String message, Object... args);

    void setTag(String tag);

    void user(String message, Object... args);

    void v(String message, Object... args);

    void w(String message, Object... args);

    void x(String message, Object... args);
}
