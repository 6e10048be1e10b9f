package pt.sapo.mobile.android.sapokit.http;

import java.io.Serializable;

/**
 * Settings of the HTTP client made by {@link MyHttpClient}.
 */
public interface IHttpClientConfiguration extends Serializable {

	/** @return the socket timeout in ms */
	int getSocketTimeout();

	void setSocketTimeout(int timeout);

	/** @return the connection timeout in ms */
	int getConnectionTimeout();

	void setConnectionTimeout(int timeout);

	String getUserAgent();

	void setUserAgent(String value);
}
