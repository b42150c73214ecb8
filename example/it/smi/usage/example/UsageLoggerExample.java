package it.smi.usage.example;

import it.smi.usage.MamTrace;
import it.smi.usage.UsageInfo;
import it.smi.usage.UsageLogger;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.core.internal.preferences.Activator;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * What a calling plug-in does, outside Eclipse: the host's part first (an embedded Equinox
 * framework and its preferences service), then one usage logged for the user given as the first
 * argument. The second argument is the configuration folder that keeps the day of the last send.
 */
public class UsageLoggerExample {
	
	public static void main(String[] args) throws Exception {
		// Only the folder argument is optional. Without a first argument, args[0] throws before
		// anything is logged. The default folder is relative to the working directory.
		final Framework framework = startHost(new File(args.length > 1 ? args[1] : "target/configuration"));
		try {
			UsageLogger.log(UsageInfo.builder("UsageLoggerExample", "1.0")
				.withConnectedUser(args[0])
				.withSoInfos(System.getProperty("os.name"), System.getProperty("os.version"))
				.withCustomizations("example")
				.withMamTraces(Collections.singletonList(MamTrace.builder("Example run", 1).withInsertTime(new Date()).build()))
				.build());
		} finally {
			// Framework.stop only starts the shutdown and returns at once.
			framework.stop();
			// A timeout of 0 waits with no limit, so main returns only after the framework has
			// stopped.
			framework.waitForStop(0);
		}
	}
	
	/**
	 * Starts what a running Eclipse provides: the framework, with its configuration area in the
	 * given folder, and the preferences service behind ConfigurationScope.
	 */
	public static Framework startHost(File configurationArea) throws Exception {
		// The preferences behind ConfigurationScope are kept under this area, so the day of the
		// last send survives between runs.
		final Map<String, String> config = Collections.singletonMap("osgi.configuration.area", configurationArea.getAbsolutePath());
		// The first FrameworkFactory on the class path is used. Without one, next() throws
		// NoSuchElementException.
		final Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		// This has to run after start, because the system bundle has no context until then.
		new Activator().start(framework.getBundleContext());
		return framework;
	}
}
