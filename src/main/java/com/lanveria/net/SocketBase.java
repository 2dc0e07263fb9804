/*
 * The base of a connection: it holds the listener that every event goes to and leaves sending and
 * closing to subclasses.
 */
package com.lanveria.net;

/**
 * A connection to another game, and what it tells its listener.
 */
public abstract class SocketBase {

	public interface SocketListener {
		void onOpen();

		void onConnect();

		void onClose();

		void onError(int err);

		void onRecv(Packet packet);

		void onSend(Packet packet);
	}

	/** The connection could not be made. */
	public static final int ERROR_CONNECT = 1;
	/** Reading or writing failed. */
	public static final int ERROR_IO = 2;

	/**
	 * Volatile because it is set on the caller's thread and read on the connection's reading and
	 * sending threads.
	 */
	protected volatile SocketListener mListener;

	public void setListener(SocketListener listener) {
		mListener = listener;
	}

	public abstract void send(Packet packet);

	public abstract void close();
}
