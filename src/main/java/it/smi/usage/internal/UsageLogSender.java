/*
 * Posts one usage report over HTTP. logUse builds a proxy-aware Jersey client, serializes the
 * UsageInfo with a Jackson ObjectMapper, passes the JSON through Crypto.Crypt and sends the result
 * as the form field "json". It returns true only when the server answers 200 OK, and the finally
 * block closes the client on every path.
 */
package it.smi.usage.internal;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.smi.installer.info.utils.Crypto;
import it.smi.palmax.restutils.JerseyClientConfigHelper;
import it.smi.palmax.restutils.ProxyData;
import it.smi.usage.UsageInfo;

import java.io.IOException;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.RequestEntityProcessing;
import org.glassfish.jersey.jackson.JacksonFeature;

public class UsageLogSender {
	
	/**
	 * Synchronized, so concurrent callers send one at a time. Any status other than 200, including
	 * 201 or 204, yields false.
	 */
	public static synchronized boolean logUse(final String endPointAddr, ProxyData proxyData, final UsageInfo usageInfo) throws IOException {
		final Client client = createClient(proxyData);
		try {
			WebTarget target = client.target(endPointAddr);
			final String json = new ObjectMapper().writeValueAsString(usageInfo);
			MultivaluedMap<String, String> formData = new MultivaluedHashMap<>();
			formData.add("json", Crypto.Crypt(json));
			Response response = target
				.request()
				.post(
					Entity.form(formData));
			Status status = Status.fromStatusCode(response.getStatus());
			response.close();
			if (status == Status.OK) {
				return true;
			} else {
				return false;
			}
		} finally {
			client.close();
		}
	}
	
	/**
	 * A new client is built for each call; the caller closes it.
	 */
	private static Client createClient(ProxyData proxyData) {
		final ClientConfig clientConfig = new ClientConfig().register(JacksonFeature.class);
		JerseyClientConfigHelper.configureProxy(clientConfig, proxyData);
		final Client client = ClientBuilder.newClient(clientConfig);
		// Connect and read time out after 2000 ms each, which bounds how long an unreachable
		// endpoint blocks the caller.
		client.property(ClientProperties.CONNECT_TIMEOUT, 2000);
		client.property(ClientProperties.READ_TIMEOUT, 2000);
		// Buffered processing serializes the whole form before sending, so the request carries a
		// Content-Length instead of using chunked transfer.
		client.property(ClientProperties.REQUEST_ENTITY_PROCESSING, RequestEntityProcessing.BUFFERED);
		return client;
	}
}
