/*
 * Opens a listening socket on its own thread and accepts connections until close() shuts that
 * socket; accept then throws, which ends the loop with onClose. Each accepted socket becomes a
 * Client and goes to onAccept before its reading starts, so the listener can set the client's
 * SocketListener first. If the port cannot be bound, only onConnectFailed is reported.
 */
package com.lanveria.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on a port for other games and hands each connection to its listener as a Client.
 */
public class Server {

	public interface ServerListener {
		void onOpen();

		void onAccept(Client client);

		void onClose();

		/** The port could not be listened on. */
		void onConnectFailed();
	}

	private final int mPort;
	private final ServerListener mListener;
	private ServerSocket mServerSocket;

	public Server(int port, ServerListener listener) {
		mPort = port;
		mListener = listener;
	}

	public void open() {
		new Thread("Server " + mPort) {
			public void run() {
				ServerSocket serverSocket;
				try {
					serverSocket = new ServerSocket(mPort);
				} catch (IOException e) {
					mListener.onConnectFailed();
					return;
				}
				synchronized (Server.this) {
					mServerSocket = serverSocket;
				}
				mListener.onOpen();
				while (true) {
					Socket socket;
					try {
						socket = serverSocket.accept();
					} catch (IOException e) {
						break;
					}
					try {
						Client client = new Client(socket);
						mListener.onAccept(client);
						client.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mListener.onClose();
			}
		}.start();
	}

	public synchronized void close() {
		try {
			if (mServerSocket != null) {
				mServerSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
