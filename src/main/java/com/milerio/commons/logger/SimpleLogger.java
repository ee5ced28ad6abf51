/*
 * Console logger that is also its own provider: every category gets the same instance, all levels
 * are always enabled and setLevel does nothing. Each level method funnels into print. print writes
 * one line to standard output, prefixed with a three-letter level label, and follows it with the
 * stack trace when a Throwable is given.
 */
package com.milerio.commons.logger;

import java.io.PrintStream;

/**
 * Implementation of {@link Logger} interface.
 * 
 * This is a default logger mechanism which writes log level and message text to {@link System#out} with optional String formatting.
 * 
 */
public class SimpleLogger implements Logger, LoggerProvider {

	private PrintStream out = System.out;

	@Override
	public final void setLevel(short level) {
	}

	@Override
	public final void trace(String format, Object... args) {
		print(format, null, "TRC", args);
	}

	@Override
	public final boolean isErrorEnabled() {
		return true;
	}

	@Override
	public final void debug(String format, Object... args) {
		debug(format, null, args);
	}

	@Override
	public final void debug(String msg, Throwable ex, Object... args) {
		print(msg, ex, "DBG", args);
	}

	@Override
	public final boolean isDebugEnabled() {
		return true;
	}

	@Override
	public final void info(String format, Object... args) {
		info(format, null, args);
	}

	@Override
	public final void info(String msg, Throwable ex, Object... args) {
		print(msg, ex, "INF", args);
	}

	@Override
	public final boolean isInfoEnabled() {
		return true;
	}

	@Override
	public final void warn(String format, Object... args) {
		warn(format, null, args);
	}

	@Override
	public final void warn(String msg, Throwable ex, Object... args) {
		print(msg, ex, "WRN", args);
	}

	@Override
	public final void error(String format, Object... args) {
		error(format, null, args);
	}

	@Override
	public final void error(String msg, Throwable ex, Object... args) {
		print(msg, ex, "ERR", args);
	}

	@Override
	public final void fatal(String format, Object... args) {
		fatal(format, null, args);
	}

	@Override
	public final void fatal(String msg, Throwable ex, Object... args) {
		print(msg, ex, "FAT", args);
	}

	@Override
	public final Logger getLogger(String category) {
		return this;
	}

	private void print(String msg, Throwable ex, String label, Object... args) {
		// String.format runs only when arguments are given, so a message without arguments is
		// printed verbatim: info("50%") prints "INF> 50%", while info("%d items", 3) prints "INF>
		// 3 items".
		String line = args == null || args.length == 0 ? msg : String.format(msg, args);
		out.println(label + "> " + line);
		if (ex != null) {
			// The trace goes to the same stream, right after the message line.
			ex.printStackTrace(out);
		}
	}
}
