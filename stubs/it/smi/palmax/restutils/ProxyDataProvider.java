/*
 * Stand-in for the maker's it.smi.palmax.restutils.ProxyDataProvider, which no registry serves:
 * asks the JVM's default ProxySelector (http.proxyHost, http.proxyPort, http.nonProxyHosts).
 */
package it.smi.palmax.restutils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;

public class ProxyDataProvider {
	
	/**
	 * The system's HTTP proxy for the address, or null when the address goes direct.
	 */
	public static ProxyData getFromSystemForAddress(String addr) {
		for (Proxy proxy : ProxySelector.getDefault().select(URI.create(addr))) {
			if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
				InetSocketAddress address = (InetSocketAddress) proxy.address();
				return new ProxyData(address.getHostString(), address.getPort());
			}
		}
		return null;
	}
}
