/*
 * Exercises the C2DM push path end to end against a local PushAppServer over TLS. Class setup
 * creates a self-signed key with the JDK keytool, makes the JVM trust store point at it, and
 * builds the server's SSLContext from it. Each test starts a server on port 443 and stops it
 * afterwards. push() delivers a C2DM broadcast the way the platform would, and waitFor polls until
 * the app's post reaches the server. The tests cover registering only once, turning a payload into
 * a notification and message screen, reporting a read by message id, and the icon and launcher
 * fallback.
 */
package com.quavavex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import example.push.PushAppServer;
import lv.libraries.c2dm.C2DMActivity;
import lv.libraries.c2dm.MessageReceivedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The JDK's own TLS on both ends: its server can't start a handshake with Conscrypt installed. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushTest extends AppTestBase {

	/**
	 * A new server for each test, so registrations and read counts don't carry over between tests.
	 */
	PushAppServer server;
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Built once for the class and handed to every server.
	 */
	static SSLContext tls;

	/** Makes the server's key for push.example with the JDK's keytool; the app is told to trust it. */
	@BeforeClass
	public static void makeServerKey() throws Exception {
		// createTempFile only reserves a unique name; the empty file is deleted so that keytool
		// writes a new keystore at that path.
		File store = File.createTempFile("push", ".p12");
		store.delete();
		store.deleteOnExit();
		// The key names the host both as the CN and as a DNS SAN and is valid for two days; the
		// call waits for keytool to finish before the store is read.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "push",
				"-keyalg", "RSA", "-dname", "CN=push.example", "-ext", "SAN=dns:push.example", "-validity", "2",
				"-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start().waitFor();
		// The client side trusts the same keystore, which holds the self-signed certificate.
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "changeit".toCharArray());
		}
		// Key managers and context both come from the SunJSSE provider.
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keyManagers.init(keys, "changeit".toCharArray());
		tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(keyManagers.getKeyManagers(), null, null);
	}

	@Before
	public void startServer() throws Exception {
		server = new PushAppServer(443, tls);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Sends a C2DM broadcast whose action ends with the given suffix, addressed by category to
	 * this package, with one string extra, then lets the looper run the receiver.
	 */
	void push(String action, String extra, String value) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent." + action)
				.addCategory(app.getPackageName()).putExtra(extra, value));
		idle(10);
	}

	/** Waits up to five seconds for the app's post to reach the server. */
	static void waitFor(java.util.concurrent.Callable<Boolean> arrived) throws Exception {
		// The check runs before each sleep, so a post that has already arrived returns at once. On
		// timeout the loop returns quietly and the caller's assertion reports the failure.
		for (int i = 0; i < 250 && !arrived.call(); i++) {
			Thread.sleep(20);
			idle(10);
		}
	}

	@Test
	public void startRegistersOnceAndTheIdReachesTheAppServer() throws Exception {
		// Before any push, the stored launcher activity is the message screen.
		assertEquals(MessageReceivedActivity.class.getName(),
				app.getSharedPreferences("launcherAct", Context.MODE_PRIVATE).getString("launcher", ""));
		follow(launcher, C2DMActivity.class);
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());

		// The registration broadcast carries the id, and the app posts it to the server
		// asynchronously, hence the wait.
		push("REGISTRATION", "registration_id", "reg-1");
		waitFor(() -> server.registration("reg-1") != null);
		Map<String, String> posted = server.registration("reg-1");
		// The post carries the package name as app_id and Android as platform.
		assertEquals("com.quavavex.shoppinglist Android", posted.get("app_id") + " " + posted.get("platform"));

		// After a restart the launcher does not ask to register again, so no service is started.
		startApp();
		follow(launcher, C2DMActivity.class);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void messageIsNotifiedStoredShownAndReportedAsRead() throws Exception {
		// The payload is the message text, a double semicolon, then the message id 42.
		push("RECEIVE", "payload", "Milk is on sale;;42");
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertEquals(R.drawable.icon, notification.icon);
		assertEquals(app.getString(R.string.msg_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Milk is on sale", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's pending intent opens the message screen. Building that screen shows
		// the text in the first child of its content layout and reports message 42 as read once.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MessageReceivedActivity.class.getName(), opens.getComponent().getClassName());
		MessageReceivedActivity screen = Robolectric.buildActivity(MessageReceivedActivity.class, opens).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Milk is on sale", ((TextView) layout.getChildAt(0)).getText().toString());
		waitFor(() -> server.readCount("42") == 1);
		assertEquals(1, server.readCount("42"));

		// A second message also uses notification id 0, so it replaces the first, and its intent
		// carries the new payload.
		push("RECEIVE", "payload", "Bread is fresh;;43");
		notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Bread is fresh", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("payload"));
	}

	@Test
	public void withNoSavedIconOrAnUnknownLauncherTheMessageShowsWithTheAppIconOnTheMessageScreen() {
		// With no saved icon and a launcher class that doesn't exist, the notification still uses
		// the app icon and still opens the message screen.
		app.getSharedPreferences("defaultIconC2DM", Context.MODE_PRIVATE).edit().clear().commit();
		app.getSharedPreferences("launcherAct", Context.MODE_PRIVATE).edit().putString("launcher", "gone.Screen").commit();
		push("RECEIVE", "payload", "Hello");
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertEquals(R.drawable.icon, notification.icon);
		assertEquals(MessageReceivedActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aMessageWithNoIdIsNotReported() throws Exception {
		// A payload without the separator has no id; after a fixed pause the server has recorded
		// no read for an empty id.
		push("RECEIVE", "payload", "Hello");
		Thread.sleep(200);
		assertEquals(0, server.readCount(""));
	}
}
