/*
 * Reads the usage-log address from a properties resource on the classpath, loading the file on the
 * first getUsageLogAddr call of each instance and reusing it afterwards; a missing key yields
 * null.
 */
package it.smi.usage.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Configuration {
	
	private static final String CONFIG_FILE_PATH = "/resources/config.properties";
	private static final String USAGE_LOG_ADDR_PROP = "USAGE_LOG_ADDR_PROP";
	
	private Properties configProperties;

	public String getUsageLogAddr() throws IOException {
		if (configProperties == null) {
			loadProperties();
		}
		return configProperties.getProperty(USAGE_LOG_ADDR_PROP);
	}
	
	private void loadProperties() throws IOException {
		configProperties = new Properties();
		try (InputStream in = Configuration.class.getResourceAsStream(CONFIG_FILE_PATH)) {
			configProperties.load(in);
		}
	}
}
