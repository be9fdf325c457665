package info.selnorex.appcenter;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Builds a new client and connection manager for each call.
 */
final class HttpHelper {
	/**
	 * A GET through the system's proxy settings, as URL connections go. The game center's servers
	 * speak plain http; the platform's own older org.apache.http.conn.ssl classes would shadow
	 * httpclient's ssl socket factory, so none is set up.
	 */
	static HttpResponse get(String url) throws IOException {
		// Only the "http" scheme is registered, so an https URL finds no socket factory and fails.
		BasicHttpClientConnectionManager connections = new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		// useSystemProperties makes the client read the http.proxyHost and http.proxyPort
		// properties, which the tests set to reach their local server.
		return HttpClientBuilder.create().useSystemProperties().setConnectionManager(connections).build().execute(new HttpGet(url));
	}
}
