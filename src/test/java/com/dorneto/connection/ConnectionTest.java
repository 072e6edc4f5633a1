/*
 * Robolectric tests drive the Connection singleton against a local ServerSocket that acts as the
 * server, checking login on connect, framed sends, delivery of received JSON to Engine controlers,
 * delayed reconnect, and start or stop driven by broadcasts. setUp points Connection.Instance at
 * the socket's port, installs a login callback whose offline() releases a semaphore, and marks
 * NetMonitor available. tearDown stops any live connection and waits for that signal, so the
 * shared singleton is idle before the next test. Frames are a 4-byte big-endian length followed by
 * UTF-8 JSON. Main-looper work runs only when a test idles the shadow looper.
 */
package com.dorneto.connection;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.dorneto.controler.Controler;
import com.dorneto.controler.Engine;
import com.dorneto.ipackage.IPackage;
import com.dorneto.ipackage.PackageFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A ServerSocket on 127.0.0.1 plays the message server; every wait is bounded. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	/**
	 * Made fresh for each test on port 0, so the OS picks a free port, and closed in tearDown.
	 */
	ServerSocket server;
	/**
	 * Starts at zero, so tryAcquire succeeds only after the connection has called offline() since
	 * the last drain.
	 */
	final Semaphore offline = new Semaphore(0);
	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Records every JSON it is given and calls handlerMessage only for type 3, its one target
	 * type; the test expects each such call to reach the handler as a Message whose what is 3.
	 */
	static class Recorder extends Controler {
		final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

		Recorder(String name, Handler handler) {
			controlerName = name;
			targetType = new int[] { 3 };
			handlers.add(handler);
		}

		@Override
		public void parser(JSONObject json) {
			if (isTargetType(json.optInt("type"))) {
				handlerMessage(json.optInt("type"));
			}
			// Recorded whatever the type, so type 2 still shows that delivery happened.
			received.add(json);
		}
	}

	@Before
	public void setUp() throws IOException {
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// accept gives up after 5 s with SocketTimeoutException instead of hanging when Connection
		// never dials.
		server.setSoTimeout(5000);
		Config config = new Config();
		config.setAddress("127.0.0.1");
		config.setPort(server.getLocalPort());
		Connection.Instance.setConfig(config);
		Connection.Instance.setLoginCallback(new LoginCallback() {
			@Override
			public void offline() {
				offline.release();
			}

			@Override
			public IPackage getLoginPackage() {
				return PackageFactory.createMessage("server", "login");
			}
		});
		NetMonitor.networkAvailabe = true;
	}

	@After
	public void tearDown() throws Exception {
		NetMonitor.networkAvailabe = false;
		if (Connection.Instance.isConnected()) {
			// Clears releases left by earlier events, so the wait below is for the offline() that
			// this stop causes.
			offline.drainPermits();
			Connection.Instance.stop();
			// The result is ignored, so a slow shutdown never fails teardown.
			offline.tryAcquire(5, SECONDS);
		}
		// Reset unconditionally because Connection.Instance outlives each test.
		Connection.Instance.setStatus(Connection.STATUS.DISCONNECT);
		server.close();
	}

	Socket acceptLogin() throws Exception {
		Socket peer = server.accept();
		peer.setSoTimeout(5000);
		// Every new connection must send the login package first.
		assertEquals("login", readFrame(peer).getString("content"));
		return peer;
	}

	static JSONObject readFrame(Socket peer) throws Exception {
		DataInputStream in = new DataInputStream(peer.getInputStream());
		// readInt takes the 4-byte length; {"type":2} is 10 bytes, so its frame starts 00 00 00
		// 0A.
		byte[] payload = new byte[in.readInt()];
		in.readFully(payload);
		return new JSONObject(new String(payload, "UTF-8"));
	}

	static void writeFrame(Socket peer, String text) throws IOException {
		DataOutputStream out = new DataOutputStream(peer.getOutputStream());
		byte[] payload = text.getBytes("UTF-8");
		out.writeInt(payload.length);
		out.write(payload);
		out.flush();
	}

	void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
		// sendBroadcast only queues delivery on the main looper; idling runs the receivers now.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void startConnectsAndLogsIn() throws Exception {
		Connection.Instance.start();
		acceptLogin();
		assertTrue(Connection.Instance.isConnected());
	}

	@Test
	public void sendWritesMessageFrame() throws Exception {
		Connection.Instance.start();
		Socket peer = acceptLogin();
		// A null package must write nothing and leave the link open, because the next frame read
		// must be bob's.
		Connection.Instance.send(null);
		Connection.Instance.send(PackageFactory.createMessage("bob", "hi"));
		JSONObject message = readFrame(peer);
		assertEquals("bob", message.getString("address"));
		assertEquals("hi", message.getString("content"));
	}

	@Test
	public void receivedJsonReachesEveryControlerOnce() throws Exception {
		final List<Integer> whats = new ArrayList<Integer>();
		Handler handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
			}
		};
		Recorder first = new Recorder("first", handler);
		Recorder second = new Recorder("second", handler);
		// Shares the name "first", and the test expects Engine to keep only one controler per
		// name, so this one never receives.
		Recorder sameName = new Recorder("first", handler);
		Engine.Instance.addControler(first);
		Engine.Instance.addControler(second);
		Engine.Instance.addControler(sameName);
		Connection.Instance.start();
		Socket peer = acceptLogin();
		// A frame that is not JSON must be skipped without dropping the connection, since the two
		// frames after it still arrive.
		writeFrame(peer, "not json");
		writeFrame(peer, "{\"type\":2}");
		writeFrame(peer, "{\"type\":3}");
		assertEquals(2, first.received.poll(5, SECONDS).getInt("type"));
		assertEquals(3, first.received.poll(5, SECONDS).getInt("type"));
		assertEquals(2, second.received.poll(5, SECONDS).getInt("type"));
		assertEquals(3, second.received.poll(5, SECONDS).getInt("type"));
		assertNull(sameName.received.poll());
		// Handler messages run only on idle; both named recorders match type 3 once, giving [3,
		// 3].
		shadowOf(getMainLooper()).idle();
		assertEquals(List.of(3, 3), whats);
	}

	@Test
	public void reconnectsAfterServerClosesWithDelay() throws Exception {
		Connection.Instance.start();
		acceptLogin().close();
		assertTrue(offline.tryAcquire(5, SECONDS));
		// Bounds the reconnect delay: the what-0 message is still pending at 1900 ms and has run
		// by 2000 ms, when a new login arrives.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertTrue(Connection.Instance.mHandler.hasMessages(0));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		acceptLogin();
	}

	@Test
	public void sendWithoutSocketReconnects() throws Exception {
		// With no socket, send is expected to report offline at once (tryAcquire without waiting),
		// and runToEndOfTasks runs the queued reconnect.
		Connection.Instance.stop();
		Connection.Instance.send(PackageFactory.createMessage("bob", "hi"));
		assertTrue(offline.tryAcquire());
		shadowOf(getMainLooper()).runToEndOfTasks();
		acceptLogin();
	}

	@Test
	public void networkChangeStartsAndStopsConnection() throws Exception {
		TelephonyManager tm = context.getSystemService(TelephonyManager.class);
		WifiManager wm = context.getSystemService(WifiManager.class);
		ShadowConnectivityManager cm = shadowOf(context.getSystemService(ConnectivityManager.class));
		// wifi radio on but not joined, mobile data connected
		shadowOf(tm).setDataState(TelephonyManager.DATA_CONNECTED);
		shadowOf(wm).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		// Wi-Fi is enabled but not joined and mobile is connected; this must count as available.
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Cleared so that only the broadcast can make it true.
		NetMonitor.networkAvailabe = false;
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(NetMonitor.networdAvailable());
		acceptLogin();
		assertTrue(NetMonitor.networkAvailable(context));

		// No active network must clear the flag and stop the connection without queuing a
		// reconnect message.
		cm.setActiveNetworkInfo(null);
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		assertFalse(NetMonitor.networdAvailable());
		assertTrue(offline.tryAcquire(5, SECONDS));
		assertFalse(Connection.Instance.isConnected());
		assertFalse(Connection.Instance.mHandler.hasMessages(0));
		// With the flag true, networkAvailable(context) still answers false, so it must read the
		// system state rather than the flag.
		NetMonitor.networkAvailabe = true;
		assertFalse(NetMonitor.networkAvailable(context));
	}

	@Test
	public void bootCompletedReachesReceiver() {
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		// The receiver logs under the tag ConnectionBroadcastReceiver.
		assertEquals("action boot completed",
				ShadowLog.getLogsForTag("ConnectionBroadcastReceiver").get(0).msg);
	}

	@Test
	public void keepAliveStartsOneConnection() throws Exception {
		broadcast(ConnectionBroadcastReceiver.KEEPALIVE);
		acceptLogin();
		// A second KEEPALIVE while connected must not dial again; any accept within 500 ms fails
		// the test.
		broadcast(ConnectionBroadcastReceiver.KEEPALIVE);
		server.setSoTimeout(500);
		try {
			server.accept();
			fail("a second connection was opened");
		} catch (SocketTimeoutException expected) {
		}
	}
}
