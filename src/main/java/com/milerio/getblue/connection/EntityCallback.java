/*
 * Receives the response entity that HttpSender gets for each request.
 */
package com.milerio.getblue.connection;

import java.io.IOException;

import org.apache.http.HttpEntity;

public interface EntityCallback {
	void onEntity(HttpEntity entity) throws IOException;
}
