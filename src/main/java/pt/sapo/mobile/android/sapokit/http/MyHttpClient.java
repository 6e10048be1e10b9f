package pt.sapo.mobile.android.sapokit.http;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * Makes the Apache HTTP clients of the kit from an {@link IHttpClientConfiguration}: its timeouts and
 * User-Agent, and the proxy of the system properties http.proxyHost and http.proxyPort.
 */
public class MyHttpClient {

	private static MyHttpClient instance;

	private IHttpClientConfiguration configuration;

	private MyHttpClient(IHttpClientConfiguration configuration) {
		this.configuration = configuration;
	}

	public static synchronized MyHttpClient getInstance(IHttpClientConfiguration configuration) {
		if (instance == null) {
			instance = new MyHttpClient(configuration);
		}
		instance.configuration = configuration;
		return instance;
	}

	/**
	 * @param threadSafe
	 *            whether the client may be used by several threads at once
	 * @return a new client with the current configuration
	 */
	public HttpClient getHttpClient(boolean threadSafe) {
		HttpParams params = new BasicHttpParams();
		params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, configuration.getConnectionTimeout());
		params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, configuration.getSocketTimeout());
		params.setParameter(CoreProtocolPNames.USER_AGENT, configuration.getUserAgent());

		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null && proxyHost.length() > 0) {
			int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
		}

		ClientConnectionManager connectionManager = threadSafe ? new PoolingClientConnectionManager()
				: new BasicClientConnectionManager();
		return new DefaultHttpClient(connectionManager, params);
	}
}
