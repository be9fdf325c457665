package info.selnorex.appcenter;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;

final class HttpHelper {
	/** a GET through the system's proxy settings, as URL connections go */
	static HttpResponse get(String url) throws IOException {
		return HttpClients.createSystem().execute(new HttpGet(url));
	}
}
