/*
 * Sends a usage report at most once per user per calendar day. log first asks mustLog, which
 * compares today with the last successful send stored per lower-cased user name in the Eclipse
 * configuration-scope preferences. It then posts through UsageLogSender to an address read from
 * Configuration and cached. Only a successful post calls logDone, which records the time and sets
 * a static flag that stops any further send in this run.
 */
package it.smi.usage;

import it.smi.palmax.restutils.ProxyDataProvider;
import it.smi.usage.internal.Configuration;
import it.smi.usage.internal.UsageLogSender;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class UsageLogger {
	
	private static final String USAGE_LOG_NODE = "usageLogNode";
	private static final String USAGE_LOG_LAST_WRITE_SUBNODE = "lastWrite";
	private static final Logger logger = Logger.getLogger(UsageLogger.class);
	private static boolean logDone = false;
	private static String addr;
	
	public static void log(final UsageInfo usageInfo) throws IOException {
		if (!mustLog(usageInfo)) {
			return;
		}
		// Looked up only after mustLog passes, so the configuration resource is read only when a
		// send will actually happen.
		if (addr == null) {
			addr = getUsageLogAddr();
		}
		final boolean result = UsageLogSender.logUse(addr, ProxyDataProvider.getFromSystemForAddress(addr), usageInfo);
		if (result) {
			logDone(usageInfo);
		}
	}
	
	static boolean mustLog(final UsageInfo usageInfo) {
		if (logDone) {
			return false;
		}
		IEclipsePreferences prefNode = ConfigurationScope.INSTANCE.getNode(USAGE_LOG_NODE);
		Preferences lastWriteNode = prefNode.node(USAGE_LOG_LAST_WRITE_SUBNODE);
		// A user with no stored entry gets 0, the epoch, whose year differs from the current one,
		// so the first check for a user returns true. getUser must not be null.
		Date lastWriteDate = new Date(lastWriteNode.getLong(usageInfo.getUser().toLowerCase(), 0L));
		Date today = new Date();
		Calendar lastWriteCalendar = Calendar.getInstance();
		lastWriteCalendar.setTime(lastWriteDate);
		Calendar todayCalendar = Calendar.getInstance();
		todayCalendar.setTime(today);
		// Both fields are needed because day-of-year repeats every year: day 64 of one year
		// against day 64 of the next still returns true through the year check.
		if (
			lastWriteCalendar.get(Calendar.DAY_OF_YEAR) != todayCalendar.get(Calendar.DAY_OF_YEAR) || 
			lastWriteCalendar.get(Calendar.YEAR) != todayCalendar.get(Calendar.YEAR)) {
			return true;
		} else {
			return false;
		}
	}
	
	static void logDone(final UsageInfo usageInfo) {
		logDone = true;
		IEclipsePreferences prefNode = ConfigurationScope.INSTANCE.getNode(USAGE_LOG_NODE);
		Preferences lastWriteNode = prefNode.node(USAGE_LOG_LAST_WRITE_SUBNODE);
		lastWriteNode.putLong(usageInfo.getUser().toLowerCase(), new Date().getTime());
		try {
			// A failed flush is only logged, so the in-memory flag still stops repeat sends in
			// this run.
			lastWriteNode.flush();
		} catch (BackingStoreException ex) {
			logger.warn("Problema salvataggio preferenza ultimo log", ex);
		}
	}
	
	private static String getUsageLogAddr() throws IOException {
		try {
			return new Configuration().getUsageLogAddr();
		} catch (IOException ex) {
			throw new IOException("Problems reading plugin configuration", ex);
		}						
	}
}
