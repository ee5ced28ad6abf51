/*
 * Hands out loggers that write to the Android log, each tagged with its category. All loggers
 * share one static level, so setLevel on any logger changes the filtering for every category. Each
 * call maps to a numeric level, is dropped if that level is below the shared one, is formatted
 * only when arguments are given, and is printed with the matching Log priority.
 */
package com.milerio.android.logger;

import android.util.Log;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerProvider;

/**
 * The provider that LoggerFactory loads by name on Android: each category logs through
 * {@link Log} under its own tag. One level serves all categories: 0 trace, 1 debug, 2 info,
 * 3 warn, 4 error, 5 fatal; messages below it are dropped.
 */
public final class AndroidLoggerFactory implements LoggerProvider {

	/**
	 * Volatile, so a level set on one thread is seen by loggers on other threads; the starting
	 * value 0 lets every message through.
	 */
	private static volatile short level = 0;

	@Override
	public Logger getLogger(String category) {
		return new AndroidLogger(category);
	}

	private static final class AndroidLogger implements Logger {

		private final String tag;

		AndroidLogger(String tag) {
			this.tag = tag;
		}

		@Override
		public void setLevel(short newLevel) {
			// Writes the shared static field, not a value kept per logger.
			level = newLevel;
		}

		@Override
		public void trace(String format, Object... args) {
			print(0, format, null, args);
		}

		@Override
		public void debug(String format, Object... args) {
			print(1, format, null, args);
		}

		@Override
		public void debug(String msg, Throwable ex, Object... args) {
			print(1, msg, ex, args);
		}

		@Override
		public boolean isDebugEnabled() {
			// True for levels 0 and 1, so a trace level also counts as debug enabled.
			return level <= 1;
		}

		@Override
		public void info(String format, Object... args) {
			print(2, format, null, args);
		}

		@Override
		public void info(String msg, Throwable ex, Object... args) {
			print(2, msg, ex, args);
		}

		@Override
		public boolean isInfoEnabled() {
			return level <= 2;
		}

		@Override
		public void warn(String format, Object... args) {
			print(3, format, null, args);
		}

		@Override
		public void warn(String msg, Throwable ex, Object... args) {
			print(3, msg, ex, args);
		}

		@Override
		public void error(String format, Object... args) {
			print(4, format, null, args);
		}

		@Override
		public void error(String msg, Throwable ex, Object... args) {
			print(4, msg, ex, args);
		}

		@Override
		public boolean isErrorEnabled() {
			return level <= 4;
		}

		@Override
		public void fatal(String format, Object... args) {
			print(5, format, null, args);
		}

		@Override
		public void fatal(String msg, Throwable ex, Object... args) {
			print(5, msg, ex, args);
		}

		private void print(int messageLevel, String msg, Throwable ex, Object... args) {
			// Example: with level 3, info (2) is dropped while warn (3) and error (4) are printed.
			if (messageLevel < level) {
				return;
			}
			// Formatted only when arguments are given, as SimpleLogger does.
			String line = args == null || args.length == 0 ? msg : String.format(msg, args);
			// Level 0 becomes VERBOSE, and 5 or any value above 4 becomes ASSERT.
			int priority = messageLevel == 0 ? Log.VERBOSE : messageLevel == 1 ? Log.DEBUG
					: messageLevel == 2 ? Log.INFO : messageLevel == 3 ? Log.WARN
					: messageLevel == 4 ? Log.ERROR : Log.ASSERT;
			// A throwable's stack trace follows a newline within the same log entry.
			Log.println(priority, tag, ex == null ? line : line + '\n' + Log.getStackTraceString(ex));
		}
	}
}
