/*
 * Builds a REST service URL for a server and probes it to choose a reachable address. buildURL
 * picks a port by role, forms a URL on the primary address and opens a HEAD connection to it. If
 * that connection fails, it tries the other address and chooses between the two by the outcome.
 * The SSL and plain HTTP paths differ in what counts as success and in which errors lead to the
 * fallback.
 */
package com.jaltelio.transport.restful.def;

import com.jaltelio.flow.model.ExsoFlowServerInfo;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class URLBuilderRestful {

	// Connect time-out in milliseconds used when probing a URL
	private int    urlTimeOut = 2000;
	
	/**
	 * Selects which of the server's configured ports the URL uses; each role has its own default
	 * when the configured value does not parse.
	 */
	public enum URL_PORT {
		PUBLIC_PORT,
		CERTIFICATE_PORT,
		MANAGEMENT_PORT
	} // enum URL_PORT

	public URLBuilderRestful() {}

	/**
	 * Replaces the 2000 ms default connect timeout for every probe this instance makes.
	 */
	public URLBuilderRestful(int _TimeOut) {
		this.urlTimeOut = _TimeOut;
	}	// constructor
	
	public String buildURL(ExsoFlowServerInfo serverInfo, URL_PORT urlPort, String sService, boolean isSSL) {
		// Delegates with useFallbackAddress false, so the server name is tried first and the
		// fallback IP second.
		return buildURL(serverInfo, urlPort, sService, isSSL, false);
	} // buildURL()

	public String buildURL(ExsoFlowServerInfo serverInfo, URL_PORT urlPort, String sService, boolean isSSL, boolean useFallbackAddress) {
		String	 restfulUrl	      = null;
		String	 primaryURL	      = null;
		String   primaryAddress   = serverInfo.getServerName();
		String   secondaryAddress = serverInfo.getFallbackIP();

		// Swapping the two addresses makes the fallback IP the first candidate and the server name
		// the second.
		if (useFallbackAddress) {
			primaryAddress   = serverInfo.getFallbackIP();
			secondaryAddress = serverInfo.getServerName();
		} // if
		
		// -------------------
		//  Choose the port
		// -------------------
		int      nPort   = 0;
		if (urlPort == URL_PORT.PUBLIC_PORT) {
			try {
				nPort = Integer.parseInt(serverInfo.getPublicPort());
			} catch (Exception e) {
				nPort = 8080;
			} // try-catch
		} // if
		//--
		if (urlPort == URL_PORT.MANAGEMENT_PORT) {
			try {
				nPort = Integer.parseInt(serverInfo.getManagementPort());
			} catch (Exception e) {
				nPort = 60103;
			} // try-catch			
		} // if
		//--
		if (urlPort == URL_PORT.CERTIFICATE_PORT) {
			try {
				nPort = Integer.parseInt(serverInfo.getCertificatePort());
			} catch (Exception e) {
				nPort = 60104;
			} // try-catch			
		} // if
		
		if (isSSL) {
			// Accept any host name when probing
			
			// Prepare and test first URL
			primaryURL = new StringBuilder("https://").append(primaryAddress).append(":").append(nPort).append("/").append(sService).toString();
			// restfulUrl holds the candidate returned at the end; it stays the primary URL when
			// the probe connects without error.
			restfulUrl = primaryURL;
			
			try {
				URL url = new URL(primaryURL);
			    HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();

			    httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
				    
					@Override
					public boolean verify(String hostname, SSLSession session) {
					    return true;
					}
				    
				});
			    
			    httpsURLConnection.setRequestMethod("HEAD");
			    httpsURLConnection.setConnectTimeout(this.urlTimeOut);
			    // For HTTPS, connect() opens the connection and completes the TLS handshake
			    // without reading a response code, so a finished handshake counts as reachable.
			    httpsURLConnection.connect();

			} catch (Exception ex) {
			    // Accept certificate that is unknown
				if (ex.getMessage().endsWith("unable to find valid certification path to requested target")) return primaryURL;
				if (ex.getMessage().endsWith("No subject alternative names present")) return primaryURL;

				// Only timeouts and connect failures move on to the fallback; certificate errors
				// and other failures keep the primary URL.
				if (!(ex instanceof SocketTimeoutException) &&
					!(ex instanceof ConnectException)) return primaryURL;
				
				// First URL not available, try second URL (if available)
				if (secondaryAddress == null) return primaryURL;
				if (secondaryAddress.trim().equals("")) return primaryURL;
				
				String sRestfulUrl = new StringBuilder("https://").append(secondaryAddress).append(":").append(nPort).append("/").append(sService).toString(); 
				// From here restfulUrl holds the secondary URL, which is returned if its probe
				// connects.
				restfulUrl = sRestfulUrl;

				// Test fallback
				try {
					URL url = new URL(sRestfulUrl);
				    HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();
	
				    httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
					    
						@Override
						public boolean verify(String hostname, SSLSession session) {
						    return true;
						}
					    
					});				    
				    httpsURLConnection.setRequestMethod("HEAD");
				    httpsURLConnection.setConnectTimeout(this.urlTimeOut);
				    httpsURLConnection.connect();
				} catch (Exception exfallback) {
					// The primary URL is returned only when the fallback's failure message is
					// exactly one of these two texts; any other failure, such as a certificate
					// error, still returns the secondary URL.
					if (!exfallback.getMessage().equals("connect timed out") &&
						!exfallback.getMessage().equals("Connection refused: connect")) return restfulUrl;
					return primaryURL;
				} // try-catch				
			} // try-catch
			
			return restfulUrl;
		} // if - SSL
		
		// Handle non-SSL
		
		// Prepare and test first URL
		primaryURL = new StringBuilder("http://").append(primaryAddress).append(":").append(nPort).append("/").append(sService).toString();
		restfulUrl = primaryURL;
		
		try {
		    HttpURLConnection httpURLConnection = (HttpURLConnection)(new URL(primaryURL)).openConnection();
		    httpURLConnection.setRequestMethod("HEAD");
		    httpURLConnection.setConnectTimeout(this.urlTimeOut);
		    int responseCode = httpURLConnection.getResponseCode();
			// Unlike the SSL path, this reads a response code: 200 and 404 both show the server
			// answers, and any other code is turned into an exception so it joins the fallback
			// path.
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NOT_FOUND) return primaryURL;
			throw new Exception();
		} catch (Exception e) {
			// First url not available, try second url
			if (serverInfo.getFallbackIP() == null)   return primaryURL;
			if (serverInfo.getFallbackIP().trim().equals(""))  return primaryURL;
			
			String sRestfulUrl = new StringBuilder("http://").append(secondaryAddress).append(":").append(nPort).append("/").append(sService).toString();
			restfulUrl = sRestfulUrl;

			// Test fallback
			try {
				URL url = new URL(sRestfulUrl);
			    HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
			    httpURLConnection.setRequestMethod("HEAD");
			    httpURLConnection.setConnectTimeout(this.urlTimeOut);
			    // The fallback probe only opens the connection and returns the secondary URL once
			    // that succeeds, without reading a response code.
			    httpURLConnection.connect();
			    return sRestfulUrl;
			} catch (Exception exfallback) {
				// Other failure messages also keep the secondary URL; a timeout or refused
				// connection falls through to return the primary URL.
				if (!exfallback.getMessage().equals("connect timed out") &&
					!exfallback.getMessage().equals("Connection refused: connect")) return sRestfulUrl;
			} // try-catch
		} // try-catch
		
		return primaryURL;
	} // buildURL()
	
	
} // class URLBuilderRestful
