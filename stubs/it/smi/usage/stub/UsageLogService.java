/*
 * Stand-in for the maker's usage-log service, which can't be had: a plain JDK HTTP server on the
 * host, port and path of the configured address. It takes the form that UsageLogSender posts,
 * decrypts its "json" field with the Crypto stand-in, prints the record on one line and answers
 * 200 OK; a body without the field, or one that does not decrypt to JSON, gets 400. Runs until
 * stopped.
 */
package it.smi.usage.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import it.smi.installer.info.utils.Crypto;
import it.smi.usage.internal.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class UsageLogService {
	
	public static void main(String[] args) throws IOException {
		start(System.out::println);
		System.out.println("Usage-log stand-in listening on " + new Configuration().getUsageLogAddr());
	}
	
	/**
	 * Starts the service on the configured address; each record received is handed to records as
	 * one line of JSON.
	 */
	public static HttpServer start(Consumer<String> records) throws IOException {
		URI addr = URI.create(new Configuration().getUsageLogAddr());
		HttpServer server = HttpServer.create(new InetSocketAddress(addr.getHost(), addr.getPort()), 0);
		server.createContext(addr.getPath(), exchange -> {
			int status = 400;
			try (InputStream body = exchange.getRequestBody()) {
				String record = readRecord(new String(body.readAllBytes(), StandardCharsets.UTF_8));
				if (record != null) {
					records.accept(record);
					status = 200;
				}
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		return server;
	}
	
	// The decrypted record, reprinted as one line, or null when the form has no such record.
	private static String readRecord(String form) {
		for (String field : form.split("&")) {
			if (field.startsWith("json=")) {
				try {
					String json = Crypto.Decrypt(URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8));
					return new ObjectMapper().readTree(json).toString();
				} catch (Exception ex) {
					return null;
				}
			}
		}
		return null;
	}
}
