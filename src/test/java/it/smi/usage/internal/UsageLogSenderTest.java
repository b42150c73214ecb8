/*
 * Calls UsageLogSender.logUse directly against the local usage-log service, which is started
 * afresh on the configured address for each test and collects the decrypted records it receives.
 * It checks that a plain post returns true and is recorded, that a post getting another answer
 * returns false, and that a post routed through a proxy is recorded.
 */
package it.smi.usage.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import it.smi.palmax.restutils.ProxyData;
import it.smi.usage.UsageInfo;
import it.smi.usage.stub.UsageLogService;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UsageLogSenderTest {
	
	private final List<String> records = new CopyOnWriteArrayList<>();
	private HttpServer service;
	private String addr;
	
	@Before
	public void startService() throws Exception {
		addr = new Configuration().getUsageLogAddr();
		service = UsageLogService.start(records::add);
	}
	
	@After
	public void stopService() {
		service.stop(0);
	}
	
	@Test
	public void sendsARecordToTheService() throws Exception {
		assertTrue(UsageLogSender.logUse(addr, null, UsageInfo.builder("soft", "1.0").withConnectedUser("alice").build()));
		assertEquals(1, records.size());
		assertTrue(records.get(0), records.get(0).startsWith("{\"software\":\"soft\",\"softwareVersion\":\"1.0\",\"user\":\"alice\","));
	}
	
	@Test
	public void answersOtherThanOkFailAndAProxyIsUsed() throws Exception {
		URI uri = URI.create(addr);
		UsageInfo usageInfo = UsageInfo.builder("soft", "1.0").withConnectedUser("bob").build();
		// Same host and port but path /other: the service does not answer 200, so logUse returns
		// false and no record is kept.
		assertFalse(UsageLogSender.logUse(addr.replace(uri.getPath(), "/other"), null, usageInfo));
		assertTrue(records.isEmpty());
		ProxyData proxy = new ProxyData(uri.getHost(), uri.getPort());
		// The .invalid host cannot resolve, so a record arriving shows that the request went
		// through the proxy, which here is the service itself.
		assertTrue(UsageLogSender.logUse("http://usage.invalid" + uri.getPath(), proxy, usageInfo));
		assertEquals(1, records.size());
		assertTrue(records.get(0), records.get(0).contains("\"user\":\"bob\""));
	}
}
