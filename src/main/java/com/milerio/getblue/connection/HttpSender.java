/*
 * Wraps an Apache HttpClient that sends one form per call to a fixed URL, as a POST body or a GET
 * query, and passes the response entity to an EntityCallback. The request field holds the
 * in-flight request so abort and close can cancel it. sendForm clears that field after the
 * callback or aborts the request in its finally. close also shuts down the connection manager and
 * nulls the client, so the sender cannot be used after it.
 */
package com.milerio.getblue.connection;

import com.milerio.getblue.GetBlueException;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpSender {

	private HttpRequestBase	request		= null;
	private HttpClient		client;
	private boolean			post;
	private String			url;

	public HttpSender(final String url) {

		HttpParams params = new BasicHttpParams();
		// Connect and read timeouts are 20000 ms each; http and https use ports 80 and 443 through
		// a thread-safe connection manager.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpProtocolParams.setUserAgent(params, "TEC-IT webclient");

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

		client = new DefaultHttpClient(cm, params);

		this.url = url;
		this.request = null;
	}

	public void close() throws GetBlueException {
		try {
			abort();
		} catch (GetBlueException e) {
			throw new GetBlueException(GetBlueException.CONNECTION_CLOSE_FAIL, e);
		} finally {
			client.getConnectionManager().shutdown();
			client = null;
		}
	}

	public void abort() throws GetBlueException {
		if (this.request != null)
			try {
				this.request.abort();
				this.request = null;
			} catch (Exception e) {
				throw new GetBlueException(GetBlueException.CONNECTION_CLOSE_FAIL, e);
			}
	}

	public void setPost(boolean post) {
		this.post = post;
	}

	public void sendProperties(Properties p, EntityCallback callback) throws GetBlueException {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Properties keeps no key order, so the fields are not sent in the order they were
		// written.
		for (Object key : p.keySet()) {
			String name = key.toString();
			nvps.add(new BasicNameValuePair(name, p.getProperty(name)));
		}
		sendForm(nvps, callback);
	}

	public void sendForm(List<NameValuePair> nvps, EntityCallback callback) throws GetBlueException {
		// The platform default charset is used both to encode the fields and in the POST
		// content-type header.
		String charsetName = Charset.defaultCharset().displayName();

		try {
			String s = null;

			// Post or get?
			if (this.post) {
				HttpPost request = new HttpPost(url);
				request.setEntity(new UrlEncodedFormEntity(nvps, charsetName));
				this.request = request;
				this.request.setHeader("content-type", "application/x-www-form-urlencoded; charset=" + charsetName);

			} else {
				s = URLEncodedUtils.format(nvps, charsetName);

				// Uses '&' when the URL already has a query and '?' otherwise. For example, base
				// "path?x=1" with field a=1 gives "path?x=1&a=1".
				char c = url.lastIndexOf('?') >= 0 ? '&' : '?';
				this.request = new HttpGet(url + c + s);
			}

			// Set on the request, this user agent takes precedence over the one given to the
			// client in the constructor.
			this.request.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "GetBlue Demo");

			HttpResponse response = client.execute(this.request);

			// Only status 200 counts as success; the Throwable catch below wraps this exception
			// again as ERROR_WRITE.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new GetBlueException(100, "HTTP error "
						+ response.getStatusLine().getStatusCode());

			HttpEntity entity = response.getEntity();

			// send content to callback interface and release connection
			if (entity != null) {
				callback.onEntity(entity);
				this.request = null;
			}

		} catch (UnknownHostException e) {
			throw new GetBlueException(GetBlueException.CONNECTION_OPEN_FAIL, e);
		} catch (ConnectException e) {
			throw new GetBlueException(GetBlueException.CONNECTION_OPEN_FAIL, e);
		} catch (Throwable e) {
			throw new GetBlueException(GetBlueException.ERROR_WRITE, e);
		} finally {
			// A request is still set here when there was no entity or the call failed; aborting it
			// releases its pooled connection.
			if (this.request != null) {
				this.request.abort();
				this.request = null;
			}
		}
	}
}
