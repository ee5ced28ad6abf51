/*
 * Holds one Apache DefaultHttpClient for all requests. The user agent is fixed at construction,
 * execute passes requests straight through, and close shuts the connection manager down, so close
 * must come last.
 */
package com.milerio.license2;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * HTTP connection to the activation server.
 */
final class HttpClient2
{
	private final DefaultHttpClient client;

	/**
	 * @param userAgent the user agent sent with every request
	 */
	HttpClient2(final String userAgent)
	{
		client = new DefaultHttpClient();
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
	}

	HttpResponse execute(final HttpUriRequest request) throws IOException
	{
		return client.execute(request);
	}

	void close()
	{
		client.getConnectionManager().shutdown();
	}
}
