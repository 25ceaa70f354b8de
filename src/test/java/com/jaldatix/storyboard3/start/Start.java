package com.jaldatix.storyboard3.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stub.server.StoreServer;

/**
 * The start: runs the stand-in store server, points the app's HTTP at it through the JVM's proxy
 * setting, and shows one entry activity under Robolectric (see {@link StartScreen}).
 * Argument: the entry activity's simple name; none means the manifest's launcher.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		StoreServer server = StoreServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("start.activity", args.length > 0 ? args[0] : "");

		boolean nativeGraphics = canLoadNativeGraphics();
		if (!nativeGraphics) {
			System.out.println("Robolectric's native graphics can't load on " + System.getProperty("os.name") + "/"
					+ System.getProperty("os.arch") + ": no picture, text only.");
		}
		System.setProperty("robolectric.graphicsMode", nativeGraphics ? "NATIVE" : "LEGACY");
		Result result = JUnitCore.runClasses(StartScreen.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The native runtime of nativeruntime-dist-compat 1.0.19 has no build for Linux on Arm. */
	private static boolean canLoadNativeGraphics() {
		String arch = System.getProperty("os.arch");
		return !(System.getProperty("os.name").startsWith("Linux") && (arch.contains("aarch64") || arch.contains("arm")));
	}
}
