/*
 * Sends a GET to the base URL plus a method name with the parameters as a URL-encoded query string
 * and reads the body as UTF-8 text. Every error, and any status other than 200, comes back as
 * null, so callers check one value.
 */
package com.rallalia.mobappcreator.HelperClasses;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Calls the app builder's web service.
 */
public class WebService {

	private String baseUrl;

	public WebService(String serviceName) {
		baseUrl = serviceName;
	}

	/**
	 * GETs baseUrl + methodName with the URL-encoded params.
	 *
	 * @return the body of the answer, or null on any failure
	 */
	public String webGet(String methodName, Map<String, String> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Puts "&" only between pairs; the pairs follow the map's iteration order.
				if (query.length() > 0)
					query.append('&');
				// A null key or value makes encode throw, and the catch below turns that into
				// null.
				query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			// With the empty methodName callers pass, this is baseUrl followed by "?" and the
			// query.
			HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + methodName + "?" + query).openConnection();
			// Any status but 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
