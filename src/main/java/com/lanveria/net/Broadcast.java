/*
 * Announces this device on the local network with UDP broadcasts and listens for such
 * announcements on a background thread. broadCast sends a JSON object with ip, port and name
 * through a shared send socket. broadcastEnd sends a closing notice to the subnet broadcast
 * address from getBroadcastAddress, then closes that socket. startRecv binds a receive socket
 * under a Wi-Fi multicast lock and passes each datagram, wrapped in a Packet, to the listener;
 * stopRecv releases the lock and closes the socket, which ends the thread. All state lives in
 * static fields, so there is one send session and one receive session per process.
 */
package com.lanveria.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lanveria.entity.common.APNUtil;
import com.lanveria.made.AppActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

public class Broadcast {
	public interface BroadcastListener {
		public void receive(Packet packet);
	}

	private static DatagramSocket mRecvSocket = null;
	public static String mIP;
	private static int mCastPort = 0;
	private static DatagramSocket mSendSocket = null;

	public static synchronized void broadCast(final InetAddress broadIp,
			final int broadPort, final int port, final String nick)
			throws SocketException {
		Log.i("LANVERIA", "mIp = " + mIP + " broadIp = " + broadIp + " broadPort = "
				+ broadPort + " port = " + port);
		// The send socket is bound to the broadcast port only when it is first created. Later
		// calls reuse it and only change the destination port stored here, which broadcastEnd also
		// uses.
		mCastPort = broadPort;
		if (mSendSocket == null) {
			mSendSocket = new DatagramSocket(mCastPort);
		}
		DatagramSocket sendSocket = mSendSocket;
		sendSocket.setBroadcast(true);
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("ip", mIP);
			dataObject.put("port", port);
			dataObject.put("name", nick);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		byte[] msg = null;
		try {
			msg = dataObject.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DatagramPacket pack = new DatagramPacket(msg, msg.length);
		pack.setAddress(broadIp);
		pack.setPort(mCastPort);
		try {
			sendSocket.send(pack);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public static synchronized void broadcastEnd() {
		DatagramSocket sendSocket = null;
		try {
			sendSocket = mSendSocket;
			if (sendSocket != null) {
				sendSocket.setBroadcast(true);
			}
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		if (sendSocket == null) {
			return;
		}
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("ip", APNUtil.getLocalIpAddress());
			dataObject.put("closing", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		byte[] msg = dataObject.toString().getBytes();
		DatagramPacket pack = new DatagramPacket(msg, msg.length);
		InetAddress broadAddress = null;
		try {
			broadAddress = getBroadcastAddress();
		} catch (IOException e) {
			e.printStackTrace();
		}
		pack.setAddress(broadAddress);
		pack.setPort(mCastPort);
		try {
			sendSocket.send(pack);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			sendSocket.disconnect();
			sendSocket.close();
			mSendSocket = null;
		}
	}

	public static InetAddress getBroadcastAddress() throws IOException {
		WifiManager wifi = (WifiManager) AppActivity.mActivity.getSystemService(
				Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		if (dhcp == null) {
			return null;
		}

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		// Bytes are taken from lowest to highest, so the example yields 192, 168, 1, 255.
		for (int k = 0; k < 4; k++) {
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		}
		return InetAddress.getByAddress(quads);
	}

	private static Thread mThread;
	private static boolean mRecving = false;

	private static int mRecvPort = 0;
	private static WifiManager.MulticastLock mRecvLock = null;

	public static void startRecv(final int port,
			final BroadcastListener listener) {
		// A repeat call for the port already open keeps the running session and its first
		// listener. Any other port tears down the previous lock and socket first.
		if (port == mRecvPort && mRecvSocket != null) {
			return;
		} else if (mRecvLock != null) {
			try {
				mRecvLock.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecvLock = null;
		}
		mRecvPort = port;

		if (mRecvSocket != null) {
			try {
				mRecvSocket.close();
				mRecvSocket = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			WifiManager wifi = (WifiManager) AppActivity.mActivity
					.getSystemService(Context.WIFI_SERVICE);
			mRecvLock = wifi
					.createMulticastLock("LanveriaLandLordWifiBattleMulticastLock");
			// The multicast lock is held for the whole receive session. It is released by stopRecv,
			// by a restart on another port, or at once when the port cannot be bound.
			mRecvLock.acquire();
			mRecvSocket = new DatagramSocket(port);
		} catch (IOException e) {
			e.printStackTrace();
			mRecvLock.release();
			mRecvLock = null;
			return;
		}

		mRecving = true;
		// Each thread reads its own socket and ends once that socket is closed.
		final DatagramSocket recvSocket = mRecvSocket;
		mThread = new Thread() {

			public void run() {
				// Closing the socket makes receive throw; the exception is logged, then the loop
				// sees isClosed and exits.
				while (mRecving && !recvSocket.isClosed()) {
					try {
						// A fresh buffer for each datagram; longer datagrams are cut to 1024
						// bytes, and getData hands over the whole array, not just the received
						// length.
						byte[] recvBuffer = new byte[1024];
						DatagramPacket datapacket = new DatagramPacket(
								recvBuffer, recvBuffer.length);
						recvSocket.receive(datapacket);
						Packet receivedPacket = new Packet(datapacket.getData());
						// The listener runs on this receiver thread, not on the caller's.
						listener.receive(receivedPacket);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		};

		mThread.start();
	}

	public static void stopRecv() {
		try {
			mRecvLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mRecvLock = null;

		mRecving = false;
		mRecvPort = 0;

		if (mRecvSocket != null) {
			try {
				if (mRecvSocket.isConnected()) {
					mRecvSocket.disconnect();
				}

				mRecvSocket.close();
				mRecvSocket = null;
				mThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
