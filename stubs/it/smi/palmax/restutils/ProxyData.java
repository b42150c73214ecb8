/*
 * Stand-in for the maker's it.smi.palmax.restutils.ProxyData, which no registry serves: only what
 * this plug-in uses, the host and port of an HTTP proxy.
 */
package it.smi.palmax.restutils;

public class ProxyData {
	
	private final String host;
	private final int port;
	
	public ProxyData(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	public String getHost() {
		return host;
	}
	
	public int getPort() {
		return port;
	}
}
