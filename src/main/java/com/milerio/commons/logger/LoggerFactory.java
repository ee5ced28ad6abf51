/*
 * Hands out loggers by category through one provider chosen when the class loads. It reflectively
 * instantiates an Android-specific provider class and, if that fails for any reason, falls back to
 * SimpleLogger. Every getLogger call goes through that single shared instance.
 */
package com.milerio.commons.logger;

/**
 * Mechanism to obtain by name needed logger instance.
 * 
 */
public final class LoggerFactory {

	private static LoggerFactory instance;

	private LoggerProvider provider;

	static {
		instance = new LoggerFactory();
	}

	private LoggerFactory() {
		loadAndroidLogClass();
		provider = createAndroidProvider();
		
		if (provider == null) {
			provider = new SimpleLogger();
		}
	}

	private static LoggerProvider createAndroidProvider() {
		LoggerProvider ret;
		try {
			ret = (LoggerProvider) Class.forName("com.milerio.android.logger.AndroidLoggerFactory").newInstance();
		} catch (Throwable e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	private static Class loadAndroidLogClass() {
		Class loggerClass = null;
		try {
			loggerClass = Class.forName("android.util.Log");
		} catch (Throwable e) {
		}
		return loggerClass;
	}

	public static Logger getLogger(String category) {
		return instance.provider.getLogger(category);
	}

}
