package com.milerio.license2;

import java.util.ArrayList;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Query parameters of a request to the license server.
 */
public final class ServerRequest extends ArrayList
{
	final LicenseRequestFactory factory;

	private String url;

	/**
	 * Initialize factory and url.
	 * 
	 * @param factory the factory that creates this request
	 * @param url
	 */
	public ServerRequest(final LicenseRequestFactory factory, final String url)
	{
		this.factory = factory;

		this.url = url;
	}

	/**
	 * Add the specified parameter.
	 * 
	 * @param key 参数名
	 * @param value 参数值
	 * @return <code>true</code> if the value is not <code>null</code> or
	 *         <code>false</code>
	 *         otherwise.
	 */
	public final boolean addParam(final String key, final Object value)
	{
		boolean result = false;
		if (value != null)
		{
			super.add(new BasicNameValuePair(key, value.toString()));
			result = true;
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 * 返回完整请求url
	 */
	@Override
	public final String toString()
	{
		return url + "?" + URLEncodedUtils.format(this, "UTF-8");
	}
}
