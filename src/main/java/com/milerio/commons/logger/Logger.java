/*
 * Leveled logging contract: each level takes a format string with arguments, and every level
 * except trace also has a variant that takes a Throwable. Only debug, info and error expose an
 * enabled check, which lets callers skip building costly messages.
 */
package com.milerio.commons.logger;

public interface Logger {

	void debug(String msg, Throwable ex, Object... args);

	void debug(String format, Object... args);

	void setLevel(short level);

	/** Check if log level is debug enabled. */
	boolean isDebugEnabled();

	void info(String msg, Throwable ex, Object... args);

	void info(String format, Object... args);

	boolean isInfoEnabled();

	void error(String msg, Throwable ex, Object... args);

	void error(String format, Object... args);

	boolean isErrorEnabled();

	void fatal(String msg, Throwable ex, Object... args);

	void fatal(String format, Object... args);

	void warn(String msg, Throwable ex, Object... args);

	void trace(String format, Object... args);

	void warn(String format, Object... args);
}
