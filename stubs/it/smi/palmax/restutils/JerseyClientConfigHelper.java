/*
 * Stand-in for the maker's it.smi.palmax.restutils.JerseyClientConfigHelper, which no registry
 * serves: points a Jersey client at the given HTTP proxy.
 */
package it.smi.palmax.restutils;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;

public class JerseyClientConfigHelper {
	
	/**
	 * Sets the proxy URI on the configuration; a null proxy leaves it going direct.
	 */
	public static void configureProxy(ClientConfig clientConfig, ProxyData proxyData) {
		if (proxyData != null) {
			clientConfig.property(ClientProperties.PROXY_URI, "http://" + proxyData.getHost() + ":" + proxyData.getPort());
		}
	}
}
