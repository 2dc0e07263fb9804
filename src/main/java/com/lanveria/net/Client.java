/*
 * Frames packets on a TCP socket as a 4-byte big-endian length followed by that many bytes, and
 * reports every event to the listener from SocketBase. An outgoing client connects on its own
 * thread, and an accepted one starts reading through start(); both end in read(), whose loop ends
 * with closeSocket and onClose. Sends queue on a single-thread executor, so each packet goes out
 * whole and in order. The socket, the output stream and the closed flag are shared between these
 * threads under the Client's lock.
 */
package com.lanveria.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A TCP connection to another game. On the stream a packet is its length (4 bytes, big-endian),
 * then its bytes. Reading runs on its own thread, sending on another.
 */
public class Client extends SocketBase {

	/**
	 * Milliseconds that connect() waits for the other game before it reports ERROR_CONNECT.
	 */
	private static final int CONNECT_TIMEOUT = 5000;

	private final String mHost;
	private final int mPort;
	private Socket mSocket;
	private DataOutputStream mOut;
	private final ExecutorService mSender = Executors.newSingleThreadExecutor();
	private boolean mClosed;

	/** A client that connect() joins to the game at host and port. */
	public Client(String host, int port) {
		mHost = host;
		mPort = port;
	}

	/** A client for a connection that a Server accepted; start() begins reading. */
	public Client(Socket socket) throws IOException {
		mHost = socket.getInetAddress().getHostAddress();
		mPort = socket.getPort();
		mSocket = socket;
		mOut = new DataOutputStream(socket.getOutputStream());
	}

	public void connect() {
		new Thread("Client " + mHost + ":" + mPort) {
			public void run() {
				Socket socket = new Socket();
				synchronized (Client.this) {
					// The socket is published before connecting, so a close() during the attempt
					// closes this socket and connect then fails with ERROR_CONNECT.
					mSocket = socket;
				}
				mListener.onOpen();
				try {
					socket.connect(new InetSocketAddress(mHost, mPort), CONNECT_TIMEOUT);
					synchronized (Client.this) {
						mOut = new DataOutputStream(socket.getOutputStream());
					}
				} catch (IOException e) {
					closeSocket();
					mListener.onError(ERROR_CONNECT);
					return;
				}
				mListener.onConnect();
				read();
			}
		}.start();
	}

	void start() {
		new Thread("Client " + mHost + ":" + mPort) {
			public void run() {
				read();
			}
		}.start();
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(mSocket.getInputStream());
			while (true) {
				// If the stream ends between packets, or partway through one (readFully), the
				// EOFException branch ends the loop quietly.
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				mListener.onRecv(new Packet(data));
			}
		} catch (EOFException e) {
			// the other game closed the connection
		} catch (IOException e) {
			// A read fails anyway once close() has shut the socket; that is an expected end, so
			// only failures on an open connection reach onError.
			if (!isClosed()) {
				mListener.onError(ERROR_IO);
			}
		}
		closeSocket();
		mListener.onClose();
	}

	@Override
	public void send(final Packet packet) {
		mSender.execute(new Runnable() {
			public void run() {
				try {
					DataOutputStream out;
					synchronized (Client.this) {
						// mOut stays null until the connection is made, so a send before then ends
						// in the NullPointerException branch and is reported as ERROR_IO.
						out = mOut;
					}
					out.writeInt(packet.getData().length);
					out.write(packet.getData());
					out.flush();
					mListener.onSend(packet);
				} catch (IOException | NullPointerException e) {
					mListener.onError(ERROR_IO);
				}
			}
		});
	}

	private synchronized boolean isClosed() {
		return mClosed;
	}

	private synchronized void closeSocket() {
		mClosed = true;
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Closes the connection; the reading thread then tells onClose. */
	@Override
	public void close() {
		mSender.shutdown();
		closeSocket();
	}
}
