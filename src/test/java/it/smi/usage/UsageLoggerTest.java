/*
 * Exercises UsageLogger inside a real OSGi framework whose configuration area is a temporary
 * folder. In it, the preferences node usageLogNode/lastWrite keeps the time of the last successful
 * send under the lower-cased user name. The first test writes that time directly to drive mustLog,
 * then sends to a server that fails. The second sends to the local usage-log service and checks
 * that only the first call of the run reaches it.
 */
package it.smi.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import it.smi.usage.example.UsageLoggerExample;
import it.smi.usage.internal.Configuration;
import it.smi.usage.stub.UsageLogService;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.osgi.framework.launch.Framework;
import org.osgi.service.prefs.Preferences;

/**
 * Runs in name order: once a send succeeds, every later call in this JVM returns early.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UsageLoggerTest {
	
	/**
	 * As a class rule, the folder exists before startHost runs and is deleted only after stopHost.
	 */
	@ClassRule
	public static final TemporaryFolder configurationArea = new TemporaryFolder();
	private static Framework host;
	
	@BeforeClass
	public static void startHost() throws Exception {
		host = UsageLoggerExample.startHost(configurationArea.getRoot());
	}
	
	@AfterClass
	public static void stopHost() throws Exception {
		host.stop();
		host.waitForStop(0);
	}
	
	private static Preferences lastWrite() {
		return ConfigurationScope.INSTANCE.getNode("usageLogNode").node("lastWrite");
	}
	
	private static UsageInfo usage(String user) {
		return UsageInfo.builder("soft", "1.0").withConnectedUser(user).build();
	}
	
	@Test
	public void a_sendsOnlyWhenTheLastSendIsNotToday() throws Exception {
		Calendar day = Calendar.getInstance();
		// A send stored today means no send, even though "ALICE" differs in case from the stored
		// key.
		lastWrite().putLong("alice", day.getTimeInMillis());
		assertFalse(UsageLogger.mustLog(usage("ALICE")));
		day.add(Calendar.DAY_OF_YEAR, -1);
		lastWrite().putLong("alice", day.getTimeInMillis());
		assertTrue(UsageLogger.mustLog(usage("ALICE")));
		// Moving back to today and then a year back gives the same day of the year but another
		// year, and that must still send.
		day.add(Calendar.DAY_OF_YEAR, 1);
		day.add(Calendar.YEAR, -1);
		lastWrite().putLong("alice", day.getTimeInMillis());
		assertTrue(UsageLogger.mustLog(usage("ALICE")));
		// A server with no handler answers 404: nothing is recorded, so the next call tries again.
		URI uri = URI.create(new Configuration().getUsageLogAddr());
		// This binds the configured host and port, so the send reaches a live server and fails on
		// its answer rather than on connecting.
		HttpServer failing = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		failing.start();
		try {
			UsageLogger.log(usage("carol"));
		} finally {
			failing.stop(0);
		}
		// 0 is the default that getLong returns here, so no time was stored for carol.
		assertEquals(0L, lastWrite().getLong("carol", 0L));
		assertTrue(UsageLogger.mustLog(usage("carol")));
	}
	
	@Test
	public void b_logsOnceARun() throws Exception {
		List<String> records = new CopyOnWriteArrayList<>();
		HttpServer service = UsageLogService.start(records::add);
		try {
			// Only Dave's record arrives: his send succeeds, so erin's call returns before
			// sending, and his time is stored under "dave".
			UsageLogger.log(usage("Dave"));
			UsageLogger.log(usage("erin"));
		} finally {
			service.stop(0);
		}
		assertEquals(1, records.size());
		assertTrue(records.get(0), records.get(0).contains("\"user\":\"Dave\""));
		assertTrue(lastWrite().getLong("dave", 0L) > 0L);
	}
}
