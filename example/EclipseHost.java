/*
 * Example host: does the part of the Eclipse workbench and of the product for the usage tracking
 * plug-in, and no more. It boots the Eclipse runtime (Debian's Eclipse bundles, the bundles given
 * on the command line and the plug-in), points the plug-in at a collector on this machine through
 * preferences.override, hands in the product's version info, calls earlyStartup() on the class
 * registered under org.eclipse.ui.startup as the workbench does, runs until Enter or end of input,
 * then shuts the platform down, so that the plug-in's bundle stops.
 *
 * Usage: java -cp <org.eclipse.osgi jar> example/EclipseHost.java <work folder> <collector port>
 *            [reuse] <bundle>...
 * "reuse" keeps the configuration and instance areas of an earlier run in the work folder.
 */
package com.bea.workshop.common.usagetrack.example;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class EclipseHost {

	static final String PLUGIN_ID = "com.bea.workshop.common.usagetrack";
	/**
	 * Bundles listed in osgi.bundles are only installed, so boot starts these itself, one after
	 * another in this order; main needs the extension registry service they bring up, and a name
	 * missing from the runtime makes boot throw IllegalStateException.
	 */
	static final String[] FIRST_STARTED = { "org.apache.felix.scr", "org.eclipse.equinox.common",
			"org.eclipse.equinox.registry", "org.eclipse.core.runtime", "org.eclipse.core.resources" };

	public static void main(String[] args) throws Exception {
		File work = new File(args[0]).getAbsoluteFile();
		// The optional "reuse" word sits right after the port: "w 9000 reuse a.jar" keeps the old
		// areas and gives bundles [a.jar], while "w 9000 a.jar" starts fresh with the same
		// bundles.
		boolean reuse = "reuse".equals(args[2]);
		List<String> bundles = Arrays.asList(args).subList(reuse ? 3 : 2, args.length);
		BundleContext context = boot(work, !reuse, bundles);

		// Written after boot, because a fresh boot empties the whole configuration area, and
		// before any plug-in class is loaded below; the port is copied as given.
		File pluginConfiguration = new File(work, "configuration/" + PLUGIN_ID);
		pluginConfiguration.mkdirs();
		Files.writeString(new File(pluginConfiguration, "preferences.override").toPath(),
				"reportingHost=localhost\nreportingPort=" + args[1] + "\nreportIntervalInSeconds=10\n");

		// The product hands in its version info.
		Bundle plugin = bundle(context, PLUGIN_ID);
		// Loaded through the plug-in bundle so the proxy implements the very interface class the
		// plug-in sees.
		Class<?> provider = plugin.loadClass(PLUGIN_ID + ".IUsageTrackerVersionInfoProvider");
		// The proxy answers each call with the entry named after the method, so a method not in
		// this map, such as getBuildDate, answers null.
		Map<String, String> product = Map.of("getProductName", "Example Product", "getProductVersion", "1.0",
				"getBuildId", "example-build-1");
		// Reflection is needed because the host's class loader cannot see the plug-in's classes;
		// the target is null since the method is static.
		plugin.loadClass(PLUGIN_ID + ".startup.TrackableProduct").getMethod("setVersionInfoProvider", provider)
				.invoke(null, Proxy.newProxyInstance(provider.getClassLoader(), new Class<?>[] { provider },
						(proxy, method, arguments) -> product.get(method.getName())));

		// The workbench calls earlyStartup() on each org.eclipse.ui.startup contribution.
		Bundle registry = bundle(context, "org.eclipse.equinox.registry");
		Class<?> registryType = registry.loadClass("org.eclipse.core.runtime.IExtensionRegistry");
		Class<?> elementType = registry.loadClass("org.eclipse.core.runtime.IConfigurationElement");
		Method createExtension = elementType.getMethod("createExecutableExtension", String.class);
		// With no org.eclipse.ui.startup contributions the array is empty and nothing is started.
		Object[] startups = (Object[]) registryType.getMethod("getConfigurationElementsFor", String.class)
				.invoke(context.getService(context.getServiceReference(registryType.getName())), "org.eclipse.ui.startup");
		for (Object startup : startups) {
			// The element's class attribute names the class to create; earlyStartup is then found
			// on that object's own class and called, one contribution at a time in registry order.
			Object extension = createExtension.invoke(startup, "class");
			extension.getClass().getMethod("earlyStartup").invoke(extension);
			System.out.println("started " + extension.getClass().getName());
		}

		File state = new File(work, "workspace/.metadata/.plugins/" + PLUGIN_ID);
		System.out.println("tracking; reports every 10 s. State files (last_message.xml, ws_guid.txt, QueuedReportData,"
				+ " timeSinceLastReport) in " + state + ", system GUID in " + pluginConfiguration
				+ ". Press Enter to stop.");
		int c;
		// Reads a byte at a time until a newline or end of input (-1), so input that is closed
		// from the start ends the run at once.
		while ((c = System.in.read()) != -1 && c != '\n') {
			// wait
		}
		// Stops the framework that osgi.noShutdown kept running, and with it every bundle, the
		// plug-in included.
		EclipseStarter.shutdown();
		System.out.println("stopped; state written to " + state);
	}

	/**
	 * Starts the framework with every Eclipse bundle Debian installs, the OSGi bundles among the other
	 * jars of /usr/share/java, and the given bundles (jars or folders); a fresh start first deletes
	 * the configuration and instance areas under work.
	 */
	public static BundleContext boot(File work, boolean fresh, List<String> bundles) throws Exception {
		File configuration = new File(work, "configuration");
		File instance = new File(work, "workspace");
		if (fresh) {
			delete(configuration);
			delete(instance);
		}
		List<String> urls = new ArrayList<String>();
		// Seeded with the framework's own name so its jar, already running as the system bundle,
		// is never listed again; add() then refuses any name seen before.
		Set<String> names = new HashSet<String>(Set.of("org.eclipse.osgi"));
		// The folders are scanned in this order and each list is sorted by file name, so for a
		// duplicate symbolic name the first one wins: foo_1.0.jar beats foo_2.0.jar, and the first
		// folder beats the second.
		for (String folder : new String[] { "/usr/lib/eclipse/plugins", "/usr/share/java" }) {
			File[] jars = new File(folder).listFiles((dir, name) -> name.endsWith(".jar"));
			Arrays.sort(jars);
			for (File jar : jars) {
				String name = symbolicName(jar);
				if (null != name && names.add(name)) {
					// The reference: prefix makes the framework use the jar in place instead of
					// copying it into the configuration area.
					urls.add("reference:" + jar.toURI());
				}
			}
		}
		// Caller bundles are added without a name check, so a folder such as target/classes can be
		// a bundle too.
		for (String bundle : bundles) {
			urls.add("reference:" + new File(bundle).getAbsoluteFile().toURI());
		}
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.bundles", String.join(",", urls));
		properties.put("osgi.configuration.area", configuration.toURI().toString());
		properties.put("osgi.instance.area", instance.toURI().toString());
		// The framework runs no Eclipse application and keeps running after startup returns, so
		// main or the tests can drive it.
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.noShutdown", "true");
		EclipseStarter.setInitialProperties(properties);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		for (String name : FIRST_STARTED) {
			bundle(context, name).start();
		}
		return context;
	}

	/**
	 * Returns the first bundle with that symbolic name in getBundles order, or throws
	 * IllegalStateException when none has it.
	 */
	public static Bundle bundle(BundleContext context, String symbolicName) {
		for (Bundle bundle : context.getBundles()) {
			if (symbolicName.equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		throw new IllegalStateException(symbolicName + " is not installed");
	}

	/**
	 * Keeps the Bundle-SymbolicName header up to its first ';', so "org.foo; singleton:=true"
	 * gives "org.foo"; null when there is no manifest or no such header.
	 */
	private static String symbolicName(File jar) throws Exception {
		try (JarFile file = new JarFile(jar)) {
			String name = (null == file.getManifest()) ? null
					: file.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
			return (null == name) ? null : name.split(";")[0].trim();
		}
	}

	/**
	 * Deletes depth first because a folder can only be deleted once it is empty; a missing file
	 * has no children, its delete just fails, and every failure is ignored.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (null != children) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
