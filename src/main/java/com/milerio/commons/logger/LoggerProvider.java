/*
 * Maps a category name to the Logger used for it.
 */
package com.milerio.commons.logger;

/**
 * Source of loggers by category; LoggerFactory holds one provider for every getLogger call.
 */
public interface LoggerProvider {

	Logger getLogger(String category);
}
