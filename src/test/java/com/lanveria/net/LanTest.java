/*
 * Tests the LAN layer end to end through real loopback sockets. LuaEvent opens servers and clients
 * and sends packets, the Java side answers Lua from background threads, and heard waits for each
 * NativeNet callback through LuaCalls.await. Setup pins the Wi-Fi DHCP info to loopback so address
 * lookups, including the broadcast address, resolve under 127. Ports come from freePort, which
 * binds an ephemeral port and releases it. Broadcast state is read by reflection from its static
 * fields mThread and mSendSocket, and the broadcast tests end with stopRecvBroadcast or
 * broadcastEnd.
 */
package com.lanveria.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.lanveria.lordland.zongcaipoker.Game;
import com.lanveria.made.LuaEvent;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import engine.LuaActivity;
import engine.LuaCalls;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanTest {

	private Game game;

	@Before
	public void startGameOnLoopback() {
		LuaActivity.dicts.clear();
		LuaActivity.luaCalls.clear();
		game = Robolectric.buildActivity(Game.class).setup().get();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007F; // 127.0.0.1
		dhcp.netmask = 0x000000FF; // 255.0.0.0
		// The shadow WifiManager now reports this DhcpInfo, and the broadcast-address assertion in
		// the last test depends on it.
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	private static int freePort() throws Exception {
		// The socket closes when the try block ends, so the returned port is unbound again and
		// ready for the test to use.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static Map<String, Object> heard(String function) throws InterruptedException {
		// await removes the call from luaCalls, so the same function can be awaited again for a
		// later callback, as onClientRecv is twice.
		return LuaCalls.await("NativeNet." + function);
	}

	@Test
	public void twoGamesConnectTalkAndClose() throws Exception {
		int port = freePort();
		LuaActivity.dict_set_int("openServer", "port", port);
		// openServer returns the handle at once; onServerOpen carrying the same handle confirms
		// that the listening socket opened.
		int server = LuaEvent.openServer();
		assertEquals(server, heard("onServerOpen").get("handle"));

		LuaActivity.dict_set_string("connect", "host", "127.0.0.1");
		LuaActivity.dict_set_int("connect", "port", port);
		int client = LuaEvent.connect();
		assertEquals(client, heard("onClientOpen").get("handle"));
		// A client reports open and then connect, both under its own handle. The server side
		// reports the accepted connection as a separate handle in onServerAccept's client field.
		assertEquals(client, heard("onClientConnect").get("handle"));
		int accepted = (Integer) heard("onServerAccept").get("client");

		LuaActivity.dict_set_int("sendPacket", "handle", client);
		LuaActivity.dict_set_string("sendPacket", "packet", "play 3 of hearts");
		LuaEvent.sendPacket();
		// Both ends report received data as onClientRecv and are told apart by handle: the
		// client's packet arrives under the accepted handle, and the reply arrives under the
		// client handle.
		Map<String, Object> recv = heard("onClientRecv");
		assertEquals(accepted, recv.get("handle"));
		assertEquals("play 3 of hearts", recv.get("packet"));
		LuaActivity.dict_set_int("sendPacket", "handle", accepted);
		LuaActivity.dict_set_string("sendPacket", "packet", "pass");
		LuaEvent.sendPacket();
		recv = heard("onClientRecv");
		assertEquals(client, recv.get("handle"));
		assertEquals("pass", recv.get("packet"));

		LuaActivity.dict_set_int("closeClient", "handle", client);
		LuaEvent.closeClient();
		// onClientClose is taken off the list before the server is closed, so the later await
		// matches only the server's own close.
		heard("onClientClose");
		LuaActivity.dict_set_int("closeServer", "handle", server);
		LuaEvent.closeServer();
		assertEquals(server, heard("onServerClose").get("handle"));
	}

	@Test
	public void aTakenPortFailsAndNobodyListeningIsAnError() throws Exception {
		// Holding taken open keeps its port bound, so the Server cannot bind it and must report
		// onConnectFailed rather than onOpen.
		try (ServerSocket taken = new ServerSocket(0)) {
			final CountDownLatch failed = new CountDownLatch(1);
			new Server(taken.getLocalPort(), new Server.ServerListener() {
				public void onOpen() {
				}

				public void onAccept(Client client) {
				}

				public void onClose() {
				}

				public void onConnectFailed() {
					failed.countDown();
				}
			}).open();
			// await returns false after five seconds without a countdown, which fails the test
			// instead of hanging it.
			assertTrue(failed.await(5, TimeUnit.SECONDS));
		}
		LuaActivity.dict_set_string("connect", "host", "127.0.0.1");
		// freePort returns a port that was just released and has no listener, so the connect is
		// refused and surfaces as onClientError with ERROR_CONNECT.
		LuaActivity.dict_set_int("connect", "port", freePort());
		int client = LuaEvent.connect();
		Map<String, Object> error = heard("onClientError");
		assertEquals(client, error.get("handle"));
		assertEquals(SocketBase.ERROR_CONNECT, error.get("error"));
	}

	@Test
	public void announcementsArriveFromAnotherGame() throws Exception {
		int port = freePort();
		LuaActivity.dict_set_int("startRecvBroadcast", "port", port);
		LuaEvent.startRecvBroadcast();
		// The announcement carries the same ip, port and name fields that the broadcast test reads
		// back. It is sent from an unbound socket straight to the listening port.
		byte[] announcement = "{\"ip\":\"127.0.0.1\",\"port\":5000,\"name\":\"Ann\"}".getBytes("UTF-8");
		try (DatagramSocket other = new DatagramSocket()) {
			other.send(new DatagramPacket(announcement, announcement.length, InetAddress.getLoopbackAddress(), port));
		}
		JSONObject heard = new JSONObject((String) heard("onRecvBroadcast").get("packet"));
		assertEquals("127.0.0.1", heard.getString("ip"));
		assertEquals(5000, heard.getInt("port"));
		assertEquals("Ann", heard.getString("name"));

		// Listening on another port ends the thread that listened on the first.
		Field thread = Broadcast.class.getDeclaredField("mThread");
		thread.setAccessible(true);
		// mThread is static, so get(null) reads the listening thread before the second start
		// replaces it.
		Thread first = (Thread) thread.get(null);
		port = freePort();
		LuaActivity.dict_set_int("startRecvBroadcast", "port", port);
		LuaEvent.startRecvBroadcast();
		// join waits up to five seconds; isAlive afterwards shows whether the first listener
		// really ended.
		first.join(5000);
		assertFalse(first.isAlive());
		try (DatagramSocket other = new DatagramSocket()) {
			other.send(new DatagramPacket(announcement, announcement.length, InetAddress.getLoopbackAddress(), port));
		}
		heard("onRecvBroadcast");
		// Stops the second listener so its thread does not carry into other tests.
		LuaEvent.stopRecvBroadcast();
	}

	/** The announcing socket, bound to the broadcast port, hears what went out on loopback. */
	private static JSONObject announced() throws Exception {
		Field field = Broadcast.class.getDeclaredField("mSendSocket");
		field.setAccessible(true);
		DatagramSocket socket = null;
		// mSendSocket is set from another thread, so it is polled every 10 ms for up to 500 tries,
		// about five seconds. If it never appears, socket stays null and setSoTimeout throws.
		for (int i = 0; i < 500 && socket == null; i++) {
			socket = (DatagramSocket) field.get(null);
			Thread.sleep(10);
		}
		// The timeout makes receive throw after five seconds rather than block forever.
		socket.setSoTimeout(5000);
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		// receive fills at most 1024 bytes, and getLength limits the decoded text to what actually
		// arrived.
		socket.receive(packet);
		return new JSONObject(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
	}

	@Test
	public void aGameIsAnnouncedToTheBroadcastAddress() throws Exception {
		assertEquals(InetAddress.getByName("127.255.255.255"), Broadcast.getBroadcastAddress());
		LuaActivity.dict_set_int("broadcast", "port", freePort());
		// port is where the announcement is sent and gamePort is the value advertised inside it,
		// so 5001 comes back as the announcement's port.
		LuaActivity.dict_set_int("broadcast", "gamePort", 5001);
		LuaActivity.dict_set_string("broadcast", "name", "Bob");
		LuaEvent.broadcast();
		JSONObject announcement = announced();
		assertEquals("127.0.0.1", announcement.getString("ip"));
		assertEquals(5001, announcement.getInt("port"));
		assertEquals("Bob", announcement.getString("name"));
		Broadcast.broadcastEnd();
	}
}
